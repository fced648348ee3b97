// Stand-in for Minecraft 1.20.1 net.minecraft.client.multiplayer.ServerData (SRG names): a server's address (none in single-player).
package net.minecraft.client.multiplayer;

public class ServerData {
    public String f_105363_;
}

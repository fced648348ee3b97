// Stand-in for Minecraft 1.20.1 net.minecraft.client.multiplayer.ServerData (SRG names): a server's name and address.
package net.minecraft.client.multiplayer;

public class ServerData {
    public String f_105362_;
    public String f_105363_;

    public ServerData(String name, String ip, boolean lan) {
        f_105362_ = name;
        f_105363_ = ip;
    }
}

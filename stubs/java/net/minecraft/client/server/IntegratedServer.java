// Stand-in for Minecraft 1.20.1 net.minecraft.client.server.IntegratedServer (SRG names): the single-player server run inside the client.
package net.minecraft.client.server;

import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;

public class IntegratedServer extends MinecraftServer {
    public IntegratedServer(Minecraft minecraft, String levelName) {
        super(levelName);
        minecraft.f_91007_ = this;
    }
}

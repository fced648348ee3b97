// Stand-in for TACZ 1.1.x com.tacz.guns.network.message.ServerMessageRefreshRefitScreen: tells the client to rebuild
// an open refit screen after its gun changed.
package com.tacz.guns.network.message;

import com.tacz.guns.client.gui.GunRefitScreen;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class ServerMessageRefreshRefitScreen {
    public static void encode(ServerMessageRefreshRefitScreen message, FriendlyByteBuf buf) {
    }

    public static ServerMessageRefreshRefitScreen decode(FriendlyByteBuf buf) {
        return new ServerMessageRefreshRefitScreen();
    }

    public static void handle(ServerMessageRefreshRefitScreen message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            if (Minecraft.m_91087_().f_91080_ instanceof GunRefitScreen screen) screen.refresh();
        });
        context.setPacketHandled(true);
    }
}

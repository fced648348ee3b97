/*
 * An empty client-to-server message: encode writes nothing and decode reads nothing. handle queues
 * Scp5kNetwork.sendServerConfig for the sending player on the server thread and ignores messages
 * without one.
 */
package com.minefen.scp5ktacz.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Asks the server to send its config snapshot again. */
public record ServerConfigRequestPacket() {
    public static void encode(ServerConfigRequestPacket message, FriendlyByteBuf buffer) {
    }

    public static ServerConfigRequestPacket decode(FriendlyByteBuf buffer) {
        return new ServerConfigRequestPacket();
    }

    public static void handle(ServerConfigRequestPacket message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        ServerPlayer player = context.getSender();
        if (player != null) context.enqueueWork(() -> Scp5kNetwork.sendServerConfig(player));
        context.setPacketHandled(true);
    }
}

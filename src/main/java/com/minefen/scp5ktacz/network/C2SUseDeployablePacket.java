/*
 * A client-to-server message carrying one block position. encode and decode must stay in step,
 * because the value written by m_130064_ is what m_130135_ reads back. handle runs on the network
 * thread and queues the completion for the server thread.
 */
package com.minefen.scp5ktacz.network;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Asks the server to finish a held F-use; the server checks the hold timer itself. */
public record C2SUseDeployablePacket(BlockPos pos) {
    public static void encode(C2SUseDeployablePacket message, FriendlyByteBuf buffer) {
        buffer.m_130064_(message.pos);
    }

    public static C2SUseDeployablePacket decode(FriendlyByteBuf buffer) {
        return new C2SUseDeployablePacket(buffer.m_130135_());
    }

    public static void handle(C2SUseDeployablePacket message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        ServerPlayer player = context.getSender();
        // A message without a sending player is dropped. enqueueWork moves
        // DeployableHoldTracker.complete onto the main server thread; the packet is marked handled
        // either way.
        if (player != null) context.enqueueWork(() -> DeployableHoldTracker.complete(player, message.pos));
        context.setPacketHandled(true);
    }
}

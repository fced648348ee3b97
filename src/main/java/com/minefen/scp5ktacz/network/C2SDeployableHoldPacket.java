/*
 * Carries a block position and a held flag from client to server, where the handler passes them to
 * DeployableHoldTracker.update on the server thread.
 */
package com.minefen.scp5ktacz.network;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Declares that F is physically held. The server treats this only as entitlement to start the configured timer. */
public record C2SDeployableHoldPacket(BlockPos pos, boolean holding) {
    public static void encode(C2SDeployableHoldPacket message, FriendlyByteBuf buffer) {
        // decode reads the position first and the flag second, so this write order must stay the
        // same.
        buffer.m_130064_(message.pos);
        buffer.writeBoolean(message.holding);
    }

    public static C2SDeployableHoldPacket decode(FriendlyByteBuf buffer) {
        return new C2SDeployableHoldPacket(buffer.m_130135_(), buffer.readBoolean());
    }

    public static void handle(C2SDeployableHoldPacket message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        ServerPlayer player = context.getSender();
        // With no sender the message is dropped, yet it is still marked handled.
        if (player != null) context.enqueueWork(() -> DeployableHoldTracker.update(player, message.pos, message.holding));
        context.setPacketHandled(true);
    }
}

/*
 * Carries a client's physical aim state to the server: four flags, six float offsets and a
 * sequence number. The server passes it to PhysicalAimStateManager.accept.
 */
package com.minefen.scp5ktacz.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public record PhysicalAimPacket(
        boolean directionActive,
        boolean originActive,
        boolean adsSightline,
        boolean wallDeflected,
        float aimingProgress,
        float pitchOffset,
        float yawOffset,
        float sideOffset,
        float forwardOffset,
        float upOffset,
        long sequence
) {
    public static void encode(PhysicalAimPacket message, FriendlyByteBuf buffer) {
        // decode reads four booleans, six floats and a long in exactly this order, matching the
        // record's component order.
        buffer.writeBoolean(message.directionActive);
        buffer.writeBoolean(message.originActive);
        buffer.writeBoolean(message.adsSightline);
        buffer.writeBoolean(message.wallDeflected);
        buffer.writeFloat(message.aimingProgress);
        buffer.writeFloat(message.pitchOffset);
        buffer.writeFloat(message.yawOffset);
        buffer.writeFloat(message.sideOffset);
        buffer.writeFloat(message.forwardOffset);
        buffer.writeFloat(message.upOffset);
        buffer.writeLong(message.sequence);
    }

    public static PhysicalAimPacket decode(FriendlyByteBuf buffer) {
        return new PhysicalAimPacket(
                buffer.readBoolean(), buffer.readBoolean(), buffer.readBoolean(), buffer.readBoolean(),
                buffer.readFloat(), buffer.readFloat(), buffer.readFloat(), buffer.readFloat(),
                buffer.readFloat(), buffer.readFloat(), buffer.readLong());
    }

    public static void handle(PhysicalAimPacket message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        ServerPlayer sender = context.getSender();
        // accept is called directly rather than through enqueueWork; a null sender drops the
        // message.
        if (sender != null) PhysicalAimStateManager.accept(sender, message);
    }

    public boolean hasFiniteValues() {
        // True only if all six floats are finite, so a single NaN or infinity, such as yawOffset =
        // NaN, makes it false; the flags and the sequence are not checked.
        return Float.isFinite(aimingProgress) && Float.isFinite(pitchOffset) && Float.isFinite(yawOffset)
                && Float.isFinite(sideOffset) && Float.isFinite(forwardOffset) && Float.isFinite(upOffset);
    }
}

/*
 * Carries the server's synced config as one NBT compound: the server writes it, and the client
 * reads it and applies it through SyncedServerConfig.applySnapshot on its main thread.
 */
package com.minefen.scp5ktacz.network;

import com.minefen.scp5ktacz.config.SyncedServerConfig;

import java.util.function.Supplier;

import net.minecraftforge.network.NetworkEvent;

/** Carries a snapshot of the server's synced config to the client. */
public record ServerConfigPacket(
    net.minecraft.nbt.CompoundTag values
) {
    public static void encode(
        ServerConfigPacket message,
        net.minecraft.network.FriendlyByteBuf buffer
    ) {
        buffer.m_130079_(message.values);
    }

    public static ServerConfigPacket decode(
        net.minecraft.network.FriendlyByteBuf buffer
    ) {
        // The read can yield null, so decode substitutes an empty compound and applySnapshot
        // always receives a tag.
        net.minecraft.nbt.CompoundTag values = buffer.m_130260_();
        return new ServerConfigPacket(
            values == null ? new net.minecraft.nbt.CompoundTag() : values
        );
    }

    public static void handle(
        ServerConfigPacket message,
        Supplier<NetworkEvent.Context> contextSupplier
    ) {
        NetworkEvent.Context context = contextSupplier.get();
        // Applied through enqueueWork so config changes happen on the main thread, not during
        // network handling.
        context.enqueueWork(
            () -> SyncedServerConfig.applySnapshot(message.values)
        );
        context.setPacketHandled(true);
    }
}

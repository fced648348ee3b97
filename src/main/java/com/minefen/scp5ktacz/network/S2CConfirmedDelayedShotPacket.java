/*
 * An empty server-to-client signal: the server sends it after confirming a shot from a delayed
 * gun, and the client then runs Scp5kFiringFx.onConfirmedDelayedShot on its main thread.
 */
package com.minefen.scp5ktacz.network;

import com.minefen.scp5ktacz.client.fx.Scp5kFiringFx;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.network.NetworkEvent;

/** Tells the shooting client that the server confirmed a delayed shot. */
public record S2CConfirmedDelayedShotPacket() {
    /**
     * There is no payload; the packet's arrival is the whole message.
     */
    public static void encode(
        S2CConfirmedDelayedShotPacket message,
        FriendlyByteBuf buffer
    ) {
    }

    public static S2CConfirmedDelayedShotPacket decode(FriendlyByteBuf buffer) {
        return new S2CConfirmedDelayedShotPacket();
    }

    public static void handle(
        S2CConfirmedDelayedShotPacket message,
        Supplier<NetworkEvent.Context> contextSupplier
    ) {
        NetworkEvent.Context context = contextSupplier.get();
        // Network handlers are not called on the main thread, so the FX call is queued onto it.
        context.enqueueWork(ClientHandler::handle);
        context.setPacketHandled(true);
    }

    /**
     * The client-only nested class keeps the Scp5kFiringFx call out of the record's shared code.
     */
    @OnlyIn(Dist.CLIENT)
    private static final class ClientHandler {
        private static void handle() {
            Scp5kFiringFx.onConfirmedDelayedShot();
        }
    }
}

// Stand-in for TACZ 1.1.x com.tacz.guns.network.message.ClientMessagePlayerShoot: the client asks the server to fire
// the held gun; lambda$handle$0 is TACZ's server-side body.
package com.tacz.guns.network.message;

import com.tacz.guns.api.entity.IGunOperator;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class ClientMessagePlayerShoot {
    private final long timestamp;

    public ClientMessagePlayerShoot(long timestamp) {
        this.timestamp = timestamp;
    }

    public static void encode(ClientMessagePlayerShoot message, FriendlyByteBuf buf) {
        buf.writeLong(message.timestamp);
    }

    public static ClientMessagePlayerShoot decode(FriendlyByteBuf buf) {
        return new ClientMessagePlayerShoot(buf.readLong());
    }

    public static void handle(ClientMessagePlayerShoot message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(new Runnable() {
            @Override
            public void run() {
                lambda$handle$0(context, message);
            }
        });
        context.setPacketHandled(true);
    }

    private static void lambda$handle$0(NetworkEvent.Context context, ClientMessagePlayerShoot message) {
        ServerPlayer entity = context.getSender();
        if (entity == null) return;
        IGunOperator.fromLivingEntity(entity).shoot(entity::m_146909_, entity::m_146908_, message.timestamp, 0);
    }
}

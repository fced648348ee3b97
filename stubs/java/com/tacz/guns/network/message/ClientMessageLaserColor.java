// Stand-in for TACZ 1.1.x com.tacz.guns.network.message.ClientMessageLaserColor: sets the colour of a gun's laser
// attachment; lambda$handle$1 is TACZ's server-side body.
package com.tacz.guns.network.message;

import com.tacz.guns.api.item.IGun;
import com.tacz.guns.api.item.attachment.AttachmentType;

import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;

public class ClientMessageLaserColor {
    public static final String LASER_COLOR_TAG = "LaserColor";
    private int gunSlotIndex;
    private int color;

    public ClientMessageLaserColor(int gunSlotIndex, int color) {
        this.gunSlotIndex = gunSlotIndex;
        this.color = color;
    }

    public static void encode(ClientMessageLaserColor message, FriendlyByteBuf buf) {
        buf.m_130130_(message.gunSlotIndex);
        buf.writeInt(message.color);
    }

    public static ClientMessageLaserColor decode(FriendlyByteBuf buf) {
        return new ClientMessageLaserColor(buf.m_130242_(), buf.readInt());
    }

    public static void handle(ClientMessageLaserColor message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(new Runnable() {
            @Override
            public void run() {
                lambda$handle$1(context, message);
            }
        });
        context.setPacketHandled(true);
    }

    private static void lambda$handle$1(NetworkEvent.Context context, ClientMessageLaserColor message) {
        ServerPlayer player = context.getSender();
        if (player == null) return;
        ItemStack gun = player.m_150109_().m_8020_(message.gunSlotIndex);
        IGun iGun = IGun.getIGunOrNull(gun);
        CompoundTag laser = iGun == null ? null : iGun.getAttachmentTag(gun, AttachmentType.LASER);
        if (laser != null) laser.m_128405_(LASER_COLOR_TAG, message.color);
    }
}

// Stand-in for TACZ 1.1.x com.tacz.guns.network.message.ClientMessagePlayerZoom: steps the held gun's scope to its
// next zoom number.
package com.tacz.guns.network.message;

import com.tacz.guns.api.item.IGun;
import com.tacz.guns.api.item.attachment.AttachmentType;
import com.tacz.guns.api.item.nbt.AttachmentItemDataAccessor;

import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;

public class ClientMessagePlayerZoom {
    public ClientMessagePlayerZoom() {
    }

    public static void encode(ClientMessagePlayerZoom message, FriendlyByteBuf buf) {
    }

    public static ClientMessagePlayerZoom decode(FriendlyByteBuf buf) {
        return new ClientMessagePlayerZoom();
    }

    public static void handle(ClientMessagePlayerZoom message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            ItemStack gun = player == null ? ItemStack.f_41583_ : player.m_21205_();
            IGun iGun = IGun.getIGunOrNull(gun);
            CompoundTag scopeTag = iGun == null ? null : iGun.getAttachmentTag(gun, AttachmentType.SCOPE);
            if (scopeTag != null) {
                AttachmentItemDataAccessor.setZoomNumberToTag(scopeTag, AttachmentItemDataAccessor.getZoomNumberFromTag(scopeTag) + 1);
            }
        });
        context.setPacketHandled(true);
    }
}

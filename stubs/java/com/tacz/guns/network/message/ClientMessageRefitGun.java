// Stand-in for TACZ 1.1.x com.tacz.guns.network.message.ClientMessageRefitGun: installs an attachment from the
// player's inventory on a gun; lambda$handle$0 is TACZ's server-side body.
package com.tacz.guns.network.message;

import com.tacz.guns.api.item.IGun;
import com.tacz.guns.api.item.attachment.AttachmentType;
import com.tacz.guns.network.NetworkHandler;
import com.tacz.guns.resource.modifier.AttachmentPropertyManager;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.items.ItemHandlerHelper;
import net.minecraftforge.network.NetworkEvent;

public class ClientMessageRefitGun {
    private final int attachmentSlotIndex;
    private final int gunSlotIndex;
    private final AttachmentType attachmentType;

    public ClientMessageRefitGun(int attachmentSlotIndex, int gunSlotIndex, AttachmentType attachmentType) {
        this.attachmentSlotIndex = attachmentSlotIndex;
        this.gunSlotIndex = gunSlotIndex;
        this.attachmentType = attachmentType;
    }

    public static void encode(ClientMessageRefitGun message, FriendlyByteBuf buf) {
        buf.m_130130_(message.attachmentSlotIndex);
        buf.m_130130_(message.gunSlotIndex);
        buf.m_130130_(message.attachmentType.ordinal());
    }

    public static ClientMessageRefitGun decode(FriendlyByteBuf buf) {
        return new ClientMessageRefitGun(buf.m_130242_(), buf.m_130242_(), AttachmentType.values()[buf.m_130242_()]);
    }

    public static void handle(ClientMessageRefitGun message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(new Runnable() {
            @Override
            public void run() {
                lambda$handle$0(context, message);
            }
        });
        context.setPacketHandled(true);
    }

    private static void lambda$handle$0(NetworkEvent.Context context, ClientMessageRefitGun message) {
        ServerPlayer player = context.getSender();
        if (player == null) return;
        Inventory inventory = player.m_150109_();
        ItemStack attachment = inventory.m_8020_(message.attachmentSlotIndex);
        ItemStack gun = inventory.m_8020_(message.gunSlotIndex);
        IGun iGun = IGun.getIGunOrNull(gun);
        if (iGun == null || attachment.m_41619_() || !iGun.allowAttachment(gun, attachment)) return;
        ItemStack old = iGun.getAttachment(gun, message.attachmentType);
        iGun.installAttachment(gun, attachment);
        attachment.m_41774_(1);
        if (!old.m_41619_()) ItemHandlerHelper.giveItemToPlayer(player, old);
        AttachmentPropertyManager.postChangeEvent(player, gun);
        if (message.attachmentType == AttachmentType.EXTENDED_MAG) iGun.dropAllAmmo(player, gun);
        player.f_36095_.m_38946_();
        NetworkHandler.sendToClientPlayer(new ServerMessageRefreshRefitScreen(), player);
    }
}

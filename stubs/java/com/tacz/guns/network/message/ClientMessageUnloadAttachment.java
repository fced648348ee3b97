// Stand-in for TACZ 1.1.x com.tacz.guns.network.message.ClientMessageUnloadAttachment: takes an attachment off a gun
// into the player's inventory; lambda$handle$0 is TACZ's server-side body.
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
import net.minecraftforge.network.NetworkEvent;

public class ClientMessageUnloadAttachment {
    private final int gunSlotIndex;
    private final AttachmentType attachmentType;

    public ClientMessageUnloadAttachment(int gunSlotIndex, AttachmentType attachmentType) {
        this.gunSlotIndex = gunSlotIndex;
        this.attachmentType = attachmentType;
    }

    public static void encode(ClientMessageUnloadAttachment message, FriendlyByteBuf buf) {
        buf.m_130130_(message.gunSlotIndex);
        buf.m_130130_(message.attachmentType.ordinal());
    }

    public static ClientMessageUnloadAttachment decode(FriendlyByteBuf buf) {
        return new ClientMessageUnloadAttachment(buf.m_130242_(), AttachmentType.values()[buf.m_130242_()]);
    }

    public static void handle(ClientMessageUnloadAttachment message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(new Runnable() {
            @Override
            public void run() {
                lambda$handle$0(context, message);
            }
        });
        context.setPacketHandled(true);
    }

    private static void lambda$handle$0(NetworkEvent.Context context, ClientMessageUnloadAttachment message) {
        ServerPlayer player = context.getSender();
        if (player == null) return;
        Inventory inventory = player.m_150109_();
        ItemStack gun = inventory.m_8020_(message.gunSlotIndex);
        IGun iGun = IGun.getIGunOrNull(gun);
        if (iGun == null) return;
        ItemStack attachment = iGun.getAttachment(gun, message.attachmentType);
        if (attachment.m_41619_() || inventory.m_36062_() == -1) return;
        iGun.unloadAttachment(gun, message.attachmentType);
        inventory.m_36054_(attachment);
        AttachmentPropertyManager.postChangeEvent(player, gun);
        if (message.attachmentType == AttachmentType.EXTENDED_MAG) iGun.dropAllAmmo(player, gun);
        player.f_36095_.m_38946_();
        NetworkHandler.sendToClientPlayer(new ServerMessageRefreshRefitScreen(), player);
    }
}

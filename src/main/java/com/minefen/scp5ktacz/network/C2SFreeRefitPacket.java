/*
 * Installs a requested attachment onto the stack from m_21205_() after a chain of server checks,
 * building a fresh attachment stack from the id rather than taking one from the player. The
 * handler runs on the server thread and checks the config switch, the slot, GunsmithRefitRules and
 * that the id has a common attachment index. It then lets the gun accept or reject the candidate
 * before installing it and refreshing the client's refit screen.
 */
package com.minefen.scp5ktacz.network;

import com.minefen.scp5ktacz.config.Scp5kCommonConfig;
import com.minefen.scp5ktacz.refit.GunsmithRefitRules;
import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.item.IAttachment;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.api.item.attachment.AttachmentType;
import com.tacz.guns.api.item.builder.AttachmentItemBuilder;
import com.tacz.guns.network.NetworkHandler;
import com.tacz.guns.network.message.ServerMessageRefreshRefitScreen;
import com.tacz.guns.resource.modifier.AttachmentPropertyManager;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;

/** Server-validated free attachment installation. */
public record C2SFreeRefitPacket(ResourceLocation attachmentId, int gunSlot) {
    public static void encode(C2SFreeRefitPacket packet, FriendlyByteBuf buffer) {
        // decode must read the id first and the slot second, mirroring this order.
        buffer.m_130085_(packet.attachmentId);
        buffer.m_130130_(packet.gunSlot);
    }

    public static C2SFreeRefitPacket decode(FriendlyByteBuf buffer) {
        return new C2SFreeRefitPacket(buffer.m_130281_(), buffer.m_130242_());
    }

    public static void handle(C2SFreeRefitPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        ServerPlayer player = context.getSender();

        if (player != null) context.enqueueWork(() -> {
            // The sent slot must equal f_35977_ of m_150109_(), so a packet naming any other slot
            // does nothing; any failed check drops the request silently and sends no reply.
            if (Scp5kCommonConfig.FREE_ATTACHMENTS.get()
                    && packet.gunSlot == player.m_150109_().f_35977_
                    && GunsmithRefitRules.mayRefit(player)
                    && TimelessAPI.getCommonAttachmentIndex(packet.attachmentId).isPresent()) {
                ItemStack gun = player.m_21205_();
                IGun iGun = IGun.getIGunOrNull(gun);
                // The candidate is built from the id alone, so nothing is taken from the player's
                // inventory to pay for it.
                ItemStack candidate = AttachmentItemBuilder.create().setId(packet.attachmentId).build();
                IAttachment attachment = IAttachment.getIAttachmentOrNull(candidate);

                if (iGun != null && attachment != null && !iGun.hasAttachmentLock(gun)
                        && iGun.allowAttachment(gun, candidate)) {
                    AttachmentType type = attachment.getType(candidate);
                    // A NONE type installs nothing and sends no refresh.
                    if (type != AttachmentType.NONE) {
                        iGun.installAttachment(gun, candidate);
                        AttachmentPropertyManager.postChangeEvent(player, gun);
                        // For EXTENDED_MAG attachments, dropAllAmmo runs after the install has
                        // been made and announced.
                        if (type == AttachmentType.EXTENDED_MAG) iGun.dropAllAmmo(player, gun);
                        player.f_36095_.m_38946_();
                        // Only a successful install sends the refit refresh message to the client.
                        NetworkHandler.sendToClientPlayer(new ServerMessageRefreshRefitScreen(), player);
                    }
                }
            }
        });

        context.setPacketHandled(true);
    }
}

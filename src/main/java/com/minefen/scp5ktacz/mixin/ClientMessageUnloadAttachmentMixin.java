/*
 * Exposes the unload message's gun slot and attachment type through UnloadAttachmentAccess and
 * takes over its server handling lambda. A sender that fails the refit rules, or that names a slot
 * other than its m_150109_().f_35977_ value, is rejected outright. With FREE_ATTACHMENTS off, the
 * original handler then runs. With it on, the handler is cancelled, this method unloads the
 * attachment itself, and the client's refit screen is refreshed.
 */
package com.minefen.scp5ktacz.mixin;

import com.minefen.scp5ktacz.config.Scp5kCommonConfig;
import com.minefen.scp5ktacz.refit.GunsmithRefitRules;
import com.minefen.scp5ktacz.refit.UnloadAttachmentAccess;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.api.item.attachment.AttachmentType;
import com.tacz.guns.network.NetworkHandler;
import com.tacz.guns.network.message.ClientMessageUnloadAttachment;
import com.tacz.guns.network.message.ServerMessageRefreshRefitScreen;
import com.tacz.guns.resource.modifier.AttachmentPropertyManager;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = ClientMessageUnloadAttachment.class, remap = false)
public abstract class ClientMessageUnloadAttachmentMixin implements UnloadAttachmentAccess {
    @Shadow
    @Final
    private int gunSlotIndex;

    @Shadow
    @Final
    private AttachmentType attachmentType;

    @Override
    public int pneuma$gunSlot() {
        return this.gunSlotIndex;
    }

    @Override
    public AttachmentType pneuma$attachmentType() {
        return this.attachmentType;
    }

    @Inject(
            method = "lambda$handle$0(Lnet/minecraftforge/network/NetworkEvent$Context;Lcom/tacz/guns/network/message/ClientMessageUnloadAttachment;)V",
            at = @At("HEAD"),
            cancellable = true,
            require = 1
    )
    private static void pneuma$checkOrFreeUnload(NetworkEvent.Context context,
            ClientMessageUnloadAttachment message, CallbackInfo ci) {
        ServerPlayer sender = context.getSender();
        if (sender == null || !GunsmithRefitRules.mayRefit(sender)
                || ((UnloadAttachmentAccess) message).pneuma$gunSlot() != sender.m_150109_().f_35977_) {
            ci.cancel();
            return;
        }
        // Only free-attachment mode goes past this point; otherwise the original handler performs
        // the unload.
        if (!Boolean.TRUE.equals(Scp5kCommonConfig.FREE_ATTACHMENTS.get())) {
            return;
        }

        // The original handler is cancelled before the early returns below, so a request that
        // cannot be served is simply ignored.
        ci.cancel();
        UnloadAttachmentAccess fields = (UnloadAttachmentAccess) message;
        AttachmentType type = fields.pneuma$attachmentType();
        if (type == AttachmentType.NONE) {
            return;
        }
        ItemStack gun = sender.m_21205_();
        IGun iGun = IGun.getIGunOrNull(gun);
        // Nothing is unloaded from a non-gun item, from a gun with its attachment lock set, or
        // when getAttachment returns a stack whose m_41619_ is true.
        if (iGun == null || iGun.hasAttachmentLock(gun) || iGun.getAttachment(gun, type).m_41619_()) {
            return;
        }
        iGun.unloadAttachment(gun, type);
        // The change event is posted after unloadAttachment, so it sees the gun without the
        // attachment.
        AttachmentPropertyManager.postChangeEvent(sender, gun);
        // Only an extended magazine triggers dropAllAmmo; unloading any other type leaves the
        // loaded ammo alone.
        if (type == AttachmentType.EXTENDED_MAG) {
            iGun.dropAllAmmo(sender, gun);
        }
        // f_36095_.m_38946_() is called on the sender, and a ServerMessageRefreshRefitScreen is
        // then sent so the client's refit screen can redraw.
        sender.f_36095_.m_38946_();
        NetworkHandler.sendToClientPlayer(new ServerMessageRefreshRefitScreen(), sender);
    }
}

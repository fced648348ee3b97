/*
 * Exposes the refit message's gun slot through RefitMessageAccess and guards the message's server
 * handling lambda. The handler is cancelled, so nothing is installed, when there is no sender,
 * when the slot does not match the sender's m_150109_().f_35977_ value, when FREE_ATTACHMENTS is
 * on, or when GunsmithRefitRules.mayRefit rejects the sender.
 */
package com.minefen.scp5ktacz.mixin;

import com.minefen.scp5ktacz.config.Scp5kCommonConfig;
import com.minefen.scp5ktacz.refit.GunsmithRefitRules;
import com.minefen.scp5ktacz.refit.RefitMessageAccess;
import com.tacz.guns.network.message.ClientMessageRefitGun;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = ClientMessageRefitGun.class, remap = false)
public abstract class ClientMessageRefitGunMixin implements RefitMessageAccess {
    @Shadow
    @Final
    private int gunSlotIndex;

    @Override
    public int pneuma$gunSlot() {
        return this.gunSlotIndex;
    }

    @Inject(
            method = "lambda$handle$0(Lnet/minecraftforge/network/NetworkEvent$Context;Lcom/tacz/guns/network/message/ClientMessageRefitGun;)V",
            at = @At("HEAD"),
            cancellable = true,
            require = 1
    )
    private static void pneuma$checkRefit(NetworkEvent.Context context, ClientMessageRefitGun message,
            CallbackInfo ci) {
        ServerPlayer sender = context.getSender();
        // The null-sender test comes first because the later tests dereference the sender.
        // Boolean.TRUE.equals keeps a null config value from counting as enabled.
        if (sender == null
                || ((RefitMessageAccess) message).pneuma$gunSlot() != sender.m_150109_().f_35977_
                || Boolean.TRUE.equals(Scp5kCommonConfig.FREE_ATTACHMENTS.get())
                || !GunsmithRefitRules.mayRefit(sender)) {
            ci.cancel();
        }
    }
}

/*
 * Exposes the laser-colour message's gun slot through LaserColorMessageAccess and checks it at the
 * head of the message's server handling lambda. The lambda is cancelled, so the colour change is
 * dropped, when GunsmithRefitRules.mayRefit rejects the sender or when the message's slot differs
 * from the sender's m_150109_().f_35977_ value.
 */
package com.minefen.scp5ktacz.mixin;

import com.minefen.scp5ktacz.refit.GunsmithRefitRules;
import com.minefen.scp5ktacz.refit.LaserColorMessageAccess;
import com.tacz.guns.network.message.ClientMessageLaserColor;

import net.minecraftforge.network.NetworkEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = ClientMessageLaserColor.class, remap = false)
public abstract class ClientMessageLaserColorMixin implements LaserColorMessageAccess {
    @Shadow
    private int gunSlotIndex;

    @Override
    public int pneuma$gunSlot() {
        return this.gunSlotIndex;
    }

    /**
     * require = 1 makes mixin application fail if this lambda cannot be found, so a changed
     * handler shows up at load instead of leaving the check unapplied.
     */
    @Inject(
            method = "lambda$handle$1(Lnet/minecraftforge/network/NetworkEvent$Context;Lcom/tacz/guns/network/message/ClientMessageLaserColor;)V",
            at = @At("HEAD"),
            cancellable = true,
            require = 1
    )
    private static void pneuma$checkLaserRefit(NetworkEvent.Context context,
            ClientMessageLaserColor message, CallbackInfo ci) {
        if (!GunsmithRefitRules.mayRefit(context.getSender())
                || ((LaserColorMessageAccess) message).pneuma$gunSlot() != context.getSender().m_150109_().f_35977_) {
            ci.cancel();
        }
    }
}

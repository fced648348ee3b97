/*
 * Stops TaCZ's keyboard, mouse and controller interact handlers whenever
 * Scp5kInteraction.activeForGun() is true. When it is false, each handler runs as before. The
 * controller path also forwards its pressed state to Scp5kInteraction.
 */
package com.minefen.scp5ktacz.mixin.client;

import com.minefen.scp5ktacz.client.Scp5kInteraction;
import com.tacz.guns.client.input.InteractKey;

import net.minecraftforge.client.event.InputEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = InteractKey.class, remap = false)
public abstract class TaczInteractKeyMixin {
    @Inject(method = "onInteractKeyPress", at = @At("HEAD"), cancellable = true)
    private static void pneuma$replaceKeyboardInteract(InputEvent.Key event, CallbackInfo ci) {
        if (Scp5kInteraction.activeForGun()) {
            ci.cancel();
        }
    }

    @Inject(method = "onInteractMousePress", at = @At("HEAD"), cancellable = true)
    private static void pneuma$replaceMouseInteract(InputEvent.MouseButton.Post event, CallbackInfo ci) {
        if (Scp5kInteraction.activeForGun()) {
            ci.cancel();
        }
    }

    /**
     * The controller handler returns a Boolean, so it takes a CallbackInfoReturnable.
     * setReturnValue(true) ends the method with true instead of running TaCZ's logic.
     */
    @Inject(method = "onInteractControllerPress", at = @At("HEAD"), cancellable = true)
    private static void pneuma$replaceControllerInteract(boolean pressed, CallbackInfoReturnable<Boolean> cir) {
        if (Scp5kInteraction.activeForGun()) {
            // Both presses and releases are forwarded, so Scp5kInteraction can follow whether the
            // controller button is held.
            Scp5kInteraction.setControllerDown(pressed);
            cir.setReturnValue(true);
        }
    }
}

/*
 * Adjusts TaCZ's gun click guard. While Scp5kInteraction is dispatching, the guard is skipped.
 * While an interaction is active for a gun, the triggering click is cancelled without a hand
 * swing.
 */
package com.minefen.scp5ktacz.mixin.client;

import com.minefen.scp5ktacz.client.Scp5kInteraction;
import com.tacz.guns.client.event.ClientPreventGunClick;

import net.minecraftforge.client.event.InputEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = ClientPreventGunClick.class, remap = false)
public abstract class TaczInteractClickMixin {
    @Inject(method = "onClickInput", at = @At("HEAD"), cancellable = true)
    private static void pneuma$allowCompletedInteraction(InputEvent.InteractionKeyMappingTriggered event, CallbackInfo ci) {
        // During dispatch only TaCZ's handler is skipped; the event itself stays uncancelled so
        // the dispatched click proceeds.
        if (Scp5kInteraction.isDispatching()) {
            ci.cancel();
        } else if (Scp5kInteraction.activeForGun()) {
            // Forge swings the arm for a cancelled interaction event unless swingHand is cleared,
            // so both calls are needed.
            event.setSwingHand(false);
            event.setCanceled(true);
            ci.cancel();
        }
    }
}

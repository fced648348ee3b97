/*
 * Skips first-person hand rendering while TerminalController.hideHands() reports true, by
 * cancelling GameRenderer.renderItemInHand before its body runs.
 */
package com.minefen.scp5ktacz.mixin.tablet;

import com.minefen.scp5ktacz.tablet.client.TerminalController;

import net.minecraft.client.renderer.GameRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(GameRenderer.class)
public abstract class GameRendererMixin {
    /**
     * Both method names are listed so the injection matches whichever one the class has;
     * cancelling at HEAD skips the whole method.
     */
    @Inject(method = {"renderItemInHand", "m_109120_"}, at = @At("HEAD"), cancellable = true, remap = false)
    private void gocTablet$hideVanillaAndGunHands(CallbackInfo ci) {
        if (TerminalController.hideHands()) ci.cancel();
    }
}

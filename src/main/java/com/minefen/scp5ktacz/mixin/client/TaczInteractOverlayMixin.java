/*
 * Hides TaCZ's interact-key text prompt while Scp5kInteraction reports an interaction active for
 * the held gun, by cancelling its render at the head. Otherwise the prompt draws as usual.
 */
package com.minefen.scp5ktacz.mixin.client;

import com.minefen.scp5ktacz.client.Scp5kInteraction;
import com.tacz.guns.client.gui.overlay.InteractKeyTextOverlay;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraftforge.client.gui.overlay.ForgeGui;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = InteractKeyTextOverlay.class, remap = false)
public abstract class TaczInteractOverlayMixin {
    /**
     * The signature mirrors render's full parameter list. None of the arguments are used; the
     * decision rests only on activeForGun().
     */
    @Inject(method = "render", at = @At("HEAD"), cancellable = true)
    private void pneuma$replacePrompt(ForgeGui gui, GuiGraphics graphics, float partialTick, int width, int height, CallbackInfo ci) {
        if (Scp5kInteraction.activeForGun()) {
            ci.cancel();
        }
    }
}

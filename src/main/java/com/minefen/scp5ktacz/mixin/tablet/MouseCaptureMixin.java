/*
 * Substitutes CaptureContext's mouse coordinates for MouseHandler's xpos and ypos while capture is
 * active, so code reading the cursor sees the captured position.
 */
package com.minefen.scp5ktacz.mixin.tablet;

import com.minefen.scp5ktacz.tablet.client.compat.CaptureContext;

import net.minecraft.client.MouseHandler;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(MouseHandler.class)
public abstract class MouseCaptureMixin {
    @Inject(method = {"xpos", "m_91589_"}, at = @At("HEAD"), cancellable = true, remap = false)
    private void gocTablet$mapMouseX(CallbackInfoReturnable<Double> cir) {
        // When capture is inactive the handler's own value is returned unchanged; mouseX and
        // mouseY are read only while active.
        if (CaptureContext.active()) cir.setReturnValue(CaptureContext.mouseX());
    }

    @Inject(method = {"ypos", "m_91594_"}, at = @At("HEAD"), cancellable = true, remap = false)
    private void gocTablet$mapMouseY(CallbackInfoReturnable<Double> cir) {
        if (CaptureContext.active()) cir.setReturnValue(CaptureContext.mouseY());
    }
}

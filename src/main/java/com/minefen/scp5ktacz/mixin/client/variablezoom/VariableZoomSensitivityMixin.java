/*
 * Cancels MathUtil.zoomSensitivityRatio at its head and always returns 1.0, ignoring all three
 * arguments, so aiming through a zoomed scope no longer scales sensitivity through this method.
 */
package com.minefen.scp5ktacz.mixin.client.variablezoom;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "com.tacz.guns.util.math.MathUtil", remap = false, priority = 2000)
public abstract class VariableZoomSensitivityMixin {

    @Inject(method = "zoomSensitivityRatio(DDD)D", at = @At("HEAD"), cancellable = true, require = 0)
    private static void minefenPneuma$disableZoomSensitivityReduction(
            double currentFov,
            double originFov,
            double coefficient,
            CallbackInfoReturnable<Double> cir) {
        cir.setReturnValue(1.0);
    }
}

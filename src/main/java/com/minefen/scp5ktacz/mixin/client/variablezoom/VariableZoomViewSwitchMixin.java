/*
 * Intercepts the zoom key handlers at their heads. When
 * VariableZoomViewSwitch.handleZoomKeyPress() returns true, the original handling is cancelled.
 * For the controller handler, the true return value reports the press as handled. Controller
 * releases never reach handleZoomKeyPress, because isPress is checked first and short-circuits.
 */
package com.minefen.scp5ktacz.mixin.client.variablezoom;

import com.minefen.scp5ktacz.client.variablezoom.VariableZoomViewSwitch;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "com.tacz.guns.client.input.ZoomKey", remap = false, priority = 1500)
public abstract class VariableZoomViewSwitchMixin {

    @Inject(method = "doZoomLogic", at = @At("HEAD"), cancellable = true, remap = false, require = 0)
    private static void minefenPneuma$switchPhysicalView(CallbackInfo ci) {
        if (VariableZoomViewSwitch.handleZoomKeyPress()) {
            ci.cancel();
        }
    }

    @Inject(
            method = "onZoomControllerPress",
            at = @At("HEAD"),
            cancellable = true,
            remap = false,
            require = 0
    )
    private static void minefenPneuma$switchControllerView(
            boolean isPress,
            CallbackInfoReturnable<Boolean> cir
    ) {
        if (isPress && VariableZoomViewSwitch.handleZoomKeyPress()) {
            cir.setReturnValue(true);
        }
    }
}

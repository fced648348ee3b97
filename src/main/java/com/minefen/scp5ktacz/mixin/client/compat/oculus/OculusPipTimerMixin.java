/*
 * Cancels Timer.beginFrame at its head whenever ScopePipCapture.shouldGuardOculusTemporalState()
 * is true, so that call's frameStartTime is dropped; @Pseudo and require = 0 let loading continue
 * if the target is absent.
 */
package com.minefen.scp5ktacz.mixin.client.compat.oculus;

import com.minefen.scp5ktacz.client.variablezoom.ScopePipCapture;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Stops Iris from advancing timer-driven shader state while a PIP is rendered.
 */
@Pseudo
@Mixin(targets = "net.irisshaders.iris.uniforms.SystemTimeUniforms$Timer", remap = false)
public abstract class OculusPipTimerMixin {

    @Inject(method = "beginFrame", at = @At("HEAD"), cancellable = true, require = 0)
    private void pneuma$ignoreScopeFrameTime(long frameStartTime, CallbackInfo ci) {
        if (ScopePipCapture.shouldGuardOculusTemporalState()) {
            ci.cancel();
        }
    }
}

package com.minefen.scp5ktacz.mixin.client.compat.oculus;

import com.minefen.scp5ktacz.client.variablezoom.ScopePipCapture;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Keeps the Iris frame counter bound to the real world frame by skipping its advance
 * while the scope PIP is rendered.
 */
@Pseudo
@Mixin(targets = "net.irisshaders.iris.uniforms.SystemTimeUniforms$FrameCounter", remap = false)
public abstract class OculusPipFrameCounterMixin {

    /**
     * Cancelling at HEAD keeps the counter unchanged during the PIP pass, so only normal frames
     * advance it. require = 0 lets loading go on if Iris has no such method.
     */
    @Inject(method = "beginFrame", at = @At("HEAD"), cancellable = true, require = 0)
    private void pneuma$ignoreScopeFrame(CallbackInfo ci) {
        if (ScopePipCapture.shouldGuardOculusTemporalState()) {
            ci.cancel();
        }
    }
}

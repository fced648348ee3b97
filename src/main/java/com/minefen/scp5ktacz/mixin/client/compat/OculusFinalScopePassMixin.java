package com.minefen.scp5ktacz.mixin.client.compat;

import com.minefen.scp5ktacz.client.compat.oculus.OculusScopeCompat;
import com.minefen.scp5ktacz.client.variablezoom.ScopePipCapture;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Records that the Iris/Oculus pipeline finished level rendering, outside of scope capture
 * passes. {@code @Pseudo} and {@code require = 0} let it be skipped when the target is absent.
 */
@Pseudo
@Mixin(targets = "net.irisshaders.iris.pipeline.IrisRenderingPipeline", remap = false,
        priority = 900)
public abstract class OculusFinalScopePassMixin {

    /**
     * TAIL places the note after the pipeline has finished its final framebuffer work.
     */
    @Inject(method = "finalizeLevelRendering()V", at = @At("TAIL"), remap = false,
            require = 0)
    private void pneuma$afterOculusFinalFramebuffer(CallbackInfo ci) {
        // Scope capture passes also reach this method; skipping them means only the main frame
        // records the hook.
        if (ScopePipCapture.isRenderingCapture()) {
            return;
        }
        OculusScopeCompat.noteFinalFramebufferHook();
    }
}

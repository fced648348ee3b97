/*
 * Keeps Iris's temporal history for the scope PIP pass separate from the normal world's history.
 * At the start of a guarded level pass, it records every render-target texture, custom image and
 * shader storage buffer into reference lists. It hands a snapshot of them to OculusPipHistoryBank,
 * swaps in the clear and dirty-depth flags left by the previous PIP pass, and skips hand
 * rendering. When the pass finalizes, it snapshots the same resources again, keeps the PIP flags
 * for next time, puts the normal flags back and passes the new snapshot to the bank. The resource
 * lists and flag fields carry state from the start hook to the end hook of one pass.
 */
package com.minefen.scp5ktacz.mixin.client.compat.oculus;

import com.minefen.scp5ktacz.client.compat.oculus.OculusPipHistoryBank;
import com.minefen.scp5ktacz.client.compat.oculus.OculusPipHistorySnapshot;
import com.minefen.scp5ktacz.client.variablezoom.ScopePipCapture;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.irisshaders.iris.gl.buffer.ShaderStorageBuffer;
import net.irisshaders.iris.gl.buffer.ShaderStorageBufferHolder;
import net.irisshaders.iris.gl.image.GlImage;
import net.irisshaders.iris.pipeline.IrisRenderingPipeline;
import net.irisshaders.iris.targets.RenderTarget;
import net.irisshaders.iris.targets.RenderTargets;

import org.lwjgl.opengl.GL11;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = IrisRenderingPipeline.class, remap = false)
public abstract class OculusPipPipelineHistoryMixin {

    /**
     * Read each guarded pass for the target count, the color textures and the two depth textures,
     * and cast to the accessor to reach the three flags.
     */
    @Shadow
    @Final
    private RenderTargets renderTargets;

    @Shadow
    @Final
    private Set<GlImage> customImages;

    @Shadow
    private ShaderStorageBufferHolder shaderStorageBufferHolder;

    /**
     * Resource lists built at the start of a guarded pass and reused at its end, so both snapshots
     * cover the same textures and buffers; they are null outside such a pass.
     */
    @Unique
    private List<OculusPipHistorySnapshot.TextureRef> pneuma$pipTextures;

    @Unique
    private List<OculusPipHistorySnapshot.BufferRef> pneuma$pipBuffers;

    /**
     * Flags the normal world had when a guarded pass began, written back to the render targets
     * when that pass finalizes.
     */
    @Unique
    private boolean pneuma$normalFullClear;

    @Unique
    private boolean pneuma$normalTranslucentDepthDirty;

    @Unique
    private boolean pneuma$normalHandDepthDirty;

    /**
     * Flags as they stood when the last PIP pass finalized, installed at the start of the next
     * one.
     */
    @Unique
    private boolean pneuma$pipFullClear;

    @Unique
    private boolean pneuma$pipTranslucentDepthDirty;

    @Unique
    private boolean pneuma$pipHandDepthDirty;

    /**
     * False until a PIP pass has finalized, so the first PIP pass simply inherits the normal
     * flags.
     */
    @Unique
    private boolean pneuma$pipFlagsValid;

    @Inject(method = "destroy", at = @At("HEAD"), require = 0)
    private void pneuma$clearStaleBanksOnPipelineDestroy(CallbackInfo ci) {
        // Dropping stored history and the saved PIP flags here stops values from a torn-down
        // pipeline being applied to the next one.
        OculusPipHistoryBank.clearAll();
        pneuma$pipFlagsValid = false;
    }

    @Inject(method = "beginLevelRendering", at = @At("HEAD"), require = 0)
    private void pneuma$swapNormalHistoryForPipHistory(CallbackInfo ci) {
        if (!ScopePipCapture.shouldGuardOculusTemporalState()) {
            return;
        }

        OculusRenderTargetsAccessor targetState = (OculusRenderTargetsAccessor) (Object) renderTargets;
        // Saved before the PIP flags are installed below; otherwise the normal values would be
        // lost.
        pneuma$normalFullClear = targetState.pneuma$getFullClearRequired();
        pneuma$normalTranslucentDepthDirty = targetState.pneuma$getTranslucentDepthDirty();
        pneuma$normalHandDepthDirty = targetState.pneuma$getHandDepthDirty();

        List<OculusPipHistorySnapshot.TextureRef> textures = new ArrayList<>();

        // Each non-null target adds two entries, main then alt. For example, three targets plus
        // one custom image give 3*2 + 2 depth + 1 = 9 texture refs.
        for (int i = 0; i < renderTargets.getRenderTargetCount(); i++) {
            RenderTarget target = renderTargets.get(i);
            if (target == null) {
                continue;
            }
            textures.add(new OculusPipHistorySnapshot.TextureRef(target.getMainTexture(), GL11.GL_TEXTURE_2D));
            textures.add(new OculusPipHistorySnapshot.TextureRef(target.getAltTexture(), GL11.GL_TEXTURE_2D));
        }

        textures.add(new OculusPipHistorySnapshot.TextureRef(renderTargets.getDepthTextureNoTranslucents().getTextureId(), GL11.GL_TEXTURE_2D));
        textures.add(new OculusPipHistorySnapshot.TextureRef(renderTargets.getDepthTextureNoHand().getTextureId(), GL11.GL_TEXTURE_2D));

        if (customImages != null) {
            for (GlImage image : customImages) {
                if (image == null) {
                    continue;
                }
                // Custom images keep their own GL target type, while the other entries above are
                // 2D.
                textures.add(new OculusPipHistorySnapshot.TextureRef(image.getId(), image.getTarget().getGlType()));
            }
        }

        List<OculusPipHistorySnapshot.BufferRef> buffers = new ArrayList<>();
        if (shaderStorageBufferHolder != null) {
            ShaderStorageBuffer[] shaderBuffers =
                    ((OculusShaderStorageBufferHolderAccessor) (Object) shaderStorageBufferHolder).pneuma$getBuffers();
            if (shaderBuffers != null) {
                for (ShaderStorageBuffer buffer : shaderBuffers) {
                    if (buffer != null) {
                        buffers.add(new OculusPipHistorySnapshot.BufferRef(buffer.getId(), buffer.getSize()));
                    }
                }
            }
        }

        pneuma$pipTextures = textures;
        pneuma$pipBuffers = buffers;
        // The snapshot is taken before the PIP flags are applied and before any PIP drawing.
        OculusPipHistoryBank.begin(OculusPipHistorySnapshot.capture(textures, buffers));

        if (pneuma$pipFlagsValid) {
            targetState.pneuma$setFullClearRequired(pneuma$pipFullClear);
            targetState.pneuma$setTranslucentDepthDirty(pneuma$pipTranslucentDepthDirty);
            targetState.pneuma$setHandDepthDirty(pneuma$pipHandDepthDirty);
        }
    }

    /**
     * Cancelled during the PIP pass so its hand step never runs.
     */
    @Inject(method = "beginHand", at = @At("HEAD"), cancellable = true, require = 0)
    private void pneuma$skipHandDepthHistoryForPip(CallbackInfo ci) {
        if (ScopePipCapture.shouldGuardOculusTemporalState()) {
            ci.cancel();
        }
    }

    @Inject(method = "finalizeLevelRendering", at = @At("RETURN"), require = 0)
    private void pneuma$savePipHistoryAndRestoreNormalHistory(CallbackInfo ci) {
        if (!ScopePipCapture.shouldGuardOculusTemporalState()) {
            return;
        }

        // Reached when the start hook did not record lists for this pass; only the bank's normal
        // state is restored, and the flags are left as they are.
        if (pneuma$pipTextures == null || pneuma$pipBuffers == null) {
            OculusPipHistoryBank.restoreNormal();
            return;
        }

        OculusRenderTargetsAccessor targetState = (OculusRenderTargetsAccessor) (Object) renderTargets;
        OculusPipHistorySnapshot nextPip =
                OculusPipHistorySnapshot.capture(pneuma$pipTextures, pneuma$pipBuffers);
        pneuma$pipFullClear = targetState.pneuma$getFullClearRequired();
        pneuma$pipTranslucentDepthDirty = targetState.pneuma$getTranslucentDepthDirty();
        pneuma$pipHandDepthDirty = targetState.pneuma$getHandDepthDirty();
        pneuma$pipFlagsValid = true;

        targetState.pneuma$setFullClearRequired(pneuma$normalFullClear);
        targetState.pneuma$setTranslucentDepthDirty(pneuma$normalTranslucentDepthDirty);
        targetState.pneuma$setHandDepthDirty(pneuma$normalHandDepthDirty);

        // Clearing the lists marks the pass as finished, so a later finalize without a matching
        // guarded start takes the early branch above.
        pneuma$pipTextures = null;
        pneuma$pipBuffers = null;
        OculusPipHistoryBank.finish(nextPip);
    }
}

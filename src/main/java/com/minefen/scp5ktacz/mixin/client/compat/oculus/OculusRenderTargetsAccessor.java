package com.minefen.scp5ktacz.mixin.client.compat.oculus;

import net.irisshaders.iris.targets.RenderTargets;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Accessor for the clear and dirty-depth flags of Iris's render targets.
 * The pipeline-level history guard swaps these flags between normal and PIP rendering.
 */
@Mixin(value = RenderTargets.class, remap = false)
public interface OculusRenderTargetsAccessor {
    /**
     * Each getter and setter pair names the same Iris field. remap is off, so these names must
     * match the Iris field names exactly.
     */
    @Accessor("fullClearRequired")
    boolean pneuma$getFullClearRequired();

    @Accessor("fullClearRequired")
    void pneuma$setFullClearRequired(boolean value);

    @Accessor("translucentDepthDirty")
    boolean pneuma$getTranslucentDepthDirty();

    @Accessor("translucentDepthDirty")
    void pneuma$setTranslucentDepthDirty(boolean value);

    @Accessor("handDepthDirty")
    boolean pneuma$getHandDepthDirty();

    @Accessor("handDepthDirty")
    void pneuma$setHandDepthDirty(boolean value);
}

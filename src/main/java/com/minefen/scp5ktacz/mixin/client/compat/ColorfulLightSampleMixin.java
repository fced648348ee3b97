/*
 * Redirects the dynamic-light call inside ColoredLightEngine's packed light sampling, so occluded
 * glowstick light is combined with the compat's result at each sampled position.
 */
package com.minefen.scp5ktacz.mixin.client.compat;

import com.minefen.scp5ktacz.client.glowstick.OccludedGlowstickLights;

import me.erykczy.colorfullighting.compat.dynamiclights.DynamicLightsCompat;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(targets = "me.erykczy.colorfullighting.common.ColoredLightEngine", remap = false)
public abstract class ColorfulLightSampleMixin {
    @Redirect(method = "sampleLightColorPacked(Lme/erykczy/colorfullighting/common/ColoredLightEngine$SectionCursor;III)I",
            at = @At(value = "INVOKE", target = "Lme/erykczy/colorfullighting/compat/dynamiclights/DynamicLightsCompat;maxWithDynamicLightPacked(IIII)I"), remap = false, require = 0)
    private int pneuma$sampleOccludedGlowstick(int x, int y, int z, int base) {
        // The original method is still called so other dynamic lights keep contributing. Its
        // packed result becomes the base for the next step.
        int otherLights = DynamicLightsCompat.maxWithDynamicLightPacked(x, y, z, base);
        // OccludedGlowstickLights merges its light at x, y, z into that packed value, and the
        // merged value is what sampleLightColorPacked receives.
        return OccludedGlowstickLights.maxWithOccludedLight(x, y, z, otherLights);
    }
}

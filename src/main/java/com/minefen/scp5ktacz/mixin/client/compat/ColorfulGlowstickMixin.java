/*
 * Hooks the Colorful Lighting dynamic-lights compat class so glowstick and signal-flare light is
 * routed through OccludedGlowstickLights. Entity tracking is forced on after init. Luminance for
 * those entities and held items is forced to 0. Each clientTick ends with an occlusion update.
 * Every injection uses require = 0, so a missing target method is skipped instead of failing the
 * load.
 */
package com.minefen.scp5ktacz.mixin.client.compat;

import com.minefen.scp5ktacz.client.glowstick.OccludedGlowstickLights;
import com.minefen.scp5ktacz.flare.SignalFlareEntity;
import com.minefen.scp5ktacz.flare.SignalFlareRegistry;
import com.minefen.scp5ktacz.glowstick.GlowstickEntity;
import com.minefen.scp5ktacz.glowstick.GlowstickRegistry;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "me.erykczy.colorfullighting.compat.dynamiclights.DynamicLightsCompat", remap = false)
public abstract class ColorfulGlowstickMixin {
    /**
     * Shadowed static flag, set to true at the end of init whatever value init chose.
     */
    @Shadow
    private static boolean trackEntities;

    @Inject(method = "init", at = @At("TAIL"), remap = false, require = 0)
    private static void pneuma$trackProjectileLights(CallbackInfo ci) {
        trackEntities = true;
    }

    /**
     * Returning 0 means the compat emits no light of its own for these two entity types; all other
     * entities keep their computed luminance.
     */
    @Inject(method = "getEntityLuminance", at = @At("HEAD"), cancellable = true, remap = false, require = 0)
    private static void pneuma$suppressProjectileDistanceLight(Entity entity, CallbackInfoReturnable<Integer> cir) {
        if (entity instanceof GlowstickEntity || entity instanceof SignalFlareEntity) {
            cir.setReturnValue(0);
        }
    }

    @Inject(method = "getStackLuminance", at = @At("HEAD"), cancellable = true, remap = false, require = 0)
    private static void pneuma$suppressHeldDistanceLight(ItemStack stack, CallbackInfoReturnable<Integer> cir) {
        // Only the glowstick item and the burning signal flare are matched; every other stack
        // falls through to the compat's own value.
        if (stack.m_150930_(GlowstickRegistry.GLOWSTICK.get())
                || stack.m_150930_(SignalFlareRegistry.BURNING.get())) {
            cir.setReturnValue(0);
        }
    }

    /**
     * TAIL placement runs the occlusion update after the compat's own per-tick work, for the same
     * level.
     */
    @Inject(method = "clientTick", at = @At("TAIL"), remap = false, require = 0)
    private static void pneuma$occludeGlowstickLight(ClientLevel level, CallbackInfo ci) {
        OccludedGlowstickLights.update(level);
    }
}

/*
 * Hooks every return of LevelRenderer's light-colour lookup and replaces the packed int with what
 * VanillaPneumaDynamicLights.maxWithVanillaLight computes from the block position and the vanilla
 * result. Because remap is false, the method names are matched literally; listing both the
 * descriptor and m_109537_ lets either naming match.
 */
package com.minefen.scp5ktacz.mixin.client;

import com.minefen.scp5ktacz.client.glowstick.VanillaPneumaDynamicLights;

import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Without Colorful Lighting, glowsticks and flares light what Minecraft draws through its block light sampling. */
@Mixin(LevelRenderer.class)
public abstract class VanillaDynamicLightMixin {
    @Inject(method = {"getLightColor(Lnet/minecraft/world/level/BlockAndTintGetter;Lnet/minecraft/world/level/block/state/BlockState;Lnet/minecraft/core/BlockPos;)I",
            "m_109537_"}, at = @At("RETURN"), cancellable = true, remap = false)
    private static void pneuma$addDynamicLight(BlockAndTintGetter level, BlockState state, BlockPos pos, CallbackInfoReturnable<Integer> cir) {
        // The vanilla value is passed in unchanged, so every caller of the lookup receives
        // whatever the helper returns.
        cir.setReturnValue(VanillaPneumaDynamicLights.maxWithVanillaLight(pos, cir.getReturnValueI()));
    }
}

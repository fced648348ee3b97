/*
 * Draws the smoke effect from Scp5kArc9SmokeSystem right after the game renders the held item in
 * first person, using the current camera.
 */
package com.minefen.scp5ktacz.mixin.client;

import com.minefen.scp5ktacz.client.fx.Scp5kArc9SmokeSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.GameRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(GameRenderer.class)
public abstract class FirstPersonSmokeLayerMixin {
    @Inject(method = "renderItemInHand", at = @At("TAIL"))
    private void minefen$renderSmokeAfterHand(PoseStack poseStack,
                                              Camera camera,
                                              float partialTick,
                                              CallbackInfo callback) {
        // Injecting at the TAIL of renderItemInHand puts the smoke call after the whole hand and
        // gun pass in every frame.
        Scp5kArc9SmokeSystem.renderAfterHand(camera);
    }
}

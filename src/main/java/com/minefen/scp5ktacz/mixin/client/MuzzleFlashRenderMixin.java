/*
 * Intercepts TaCZ's muzzle-flash render call before any of its body runs. When Scp5kFiringFx
 * reports the effect enabled, it hands the current pose stack, display context and the shadowed
 * gun model to Scp5kThirdPersonMuzzleCapture and stops TaCZ's own draw. Otherwise TaCZ renders
 * normally.
 */
package com.minefen.scp5ktacz.mixin.client;

import com.minefen.scp5ktacz.client.fx.Scp5kFiringFx;
import com.minefen.scp5ktacz.client.fx.Scp5kThirdPersonMuzzleCapture;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.tacz.guns.client.model.BedrockGunModel;
import com.tacz.guns.client.model.functional.MuzzleFlashRender;

import net.minecraft.world.item.ItemDisplayContext;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Replaces TaCZ's muzzle-flash rendering with a capture for the custom firing effects
 * while those effects are enabled.
 */
@Mixin(value = MuzzleFlashRender.class, remap = false)
public abstract class MuzzleFlashRenderMixin {

    /**
     * Shadows the target's final gun-model field, so the handler passes the same model instance
     * that TaCZ would have rendered with.
     */
    @Shadow @Final private BedrockGunModel bedrockGunModel;

    /**
     * cancellable = true is required for ci.cancel() below to take effect.
     */
    @Inject(method = "render", at = @At("HEAD"), cancellable = true)
    private void minefen$renderScp5kFlash(PoseStack poseStack, VertexConsumer buffer,
                                          ItemDisplayContext context, int light, int overlay,
                                          CallbackInfo ci) {
        // With the effects off, the callback returns without cancelling and TaCZ's own flash draws
        // unchanged.
        if (!Scp5kFiringFx.enabled()) {
            return;
        }

        // The pose stack is passed as it stands on entry to render. The buffer, light and overlay
        // arguments are ignored, so nothing is written to the vertex consumer here.
        Scp5kThirdPersonMuzzleCapture.captureFunctional(poseStack, context, bedrockGunModel);
        // Cancelling skips TaCZ's flash so it is not drawn alongside the capture.
        ci.cancel();
    }
}

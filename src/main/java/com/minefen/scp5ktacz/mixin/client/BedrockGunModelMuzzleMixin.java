/*
 * Hooks both ends of the gun model's render call so muzzle tracking and muzzle flashes follow the
 * model's own transforms. At the start, the pose stack, item and display context go to the muzzle
 * position capture. When the context's check passes, the first-person capture also records that
 * stack. After the model has drawn, the flash renderer draws with the same pose stack, light and
 * overlay.
 */
package com.minefen.scp5ktacz.mixin.client;

import com.minefen.scp5ktacz.client.fx.Scp5kFirstPersonMuzzleCapture;
import com.minefen.scp5ktacz.client.fx.Scp5kMuzzleFlashRenderer;
import com.minefen.scp5ktacz.client.fx.Scp5kMuzzlePosCapture;
import com.mojang.blaze3d.vertex.PoseStack;
import com.tacz.guns.client.model.BedrockGunModel;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = BedrockGunModel.class, remap = false)
public abstract class BedrockGunModelMuzzleMixin {
    @Inject(method = "render", at = @At("HEAD"))
    private void minefen$beginThirdPersonGunRender(PoseStack poseStack, ItemStack currentItem,
                                                   ItemDisplayContext transformType, RenderType renderType,
                                                   int light, int overlay, CallbackInfo callbackInfo) {
        // Runs before any model geometry is drawn, so the capture sees the incoming pose, not one
        // altered by the render body.
        Scp5kMuzzlePosCapture.beginGunRender((BedrockGunModel) (Object) this,
                currentItem, transformType, poseStack);
        if (transformType.m_269069_()) Scp5kFirstPersonMuzzleCapture.capture(poseStack, (BedrockGunModel) (Object) this);
    }

    @Inject(method = "render", at = @At("RETURN"))
    private void minefen$finishThirdPersonGunRender(PoseStack poseStack, ItemStack currentItem,
                                                    ItemDisplayContext transformType, RenderType renderType,
                                                    int light, int overlay, CallbackInfo callbackInfo) {
        // Placed at RETURN so the flash is drawn after the gun itself, using the same pose stack,
        // light and overlay the model was rendered with.
        Scp5kMuzzleFlashRenderer.render(poseStack, currentItem, transformType, light, overlay,
                (BedrockGunModel) (Object) this);
    }
}

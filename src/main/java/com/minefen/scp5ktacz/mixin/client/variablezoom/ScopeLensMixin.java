/*
 * Adds two hooks to TACZ's BedrockAttachmentModel. At the start of render, the lens pose and the
 * item currently kept by KeepingItemRenderer go to VariableZoomLensTracker, but only when
 * m_269069_ is true for the display context. Inside renderOcularAndDivision, ScopePipCapture blits
 * its frame once the stencil is set up. The capture is therefore clipped to the ocular, and the
 * division is drawn over it.
 */
package com.minefen.scp5ktacz.mixin.client.variablezoom;

import com.minefen.scp5ktacz.client.variablezoom.ScopePipCapture;
import com.minefen.scp5ktacz.client.variablezoom.VariableZoomLensTracker;
import com.mojang.blaze3d.vertex.PoseStack;
import com.tacz.guns.api.client.other.KeepingItemRenderer;
import com.tacz.guns.client.model.BedrockAttachmentModel;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.item.ItemDisplayContext;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Tracks where the scope lens sits on screen, and draws the captured picture-in-picture frame inside the ocular
 * stencil before TACZ draws the division.
 */
@Mixin(value = BedrockAttachmentModel.class, remap = false)
public abstract class ScopeLensMixin {

    @Inject(method = "render", at = @At("HEAD"))
    private void pneuma$trackLens(PoseStack poseStack, ItemDisplayContext transformType, RenderType renderType,
                                  int light, int overlay, CallbackInfo ci) {
        if (transformType.m_269069_()) {
            // this is the model instance whose render is running, so the tracker can tell scope
            // models apart.
            VariableZoomLensTracker.capture(this, poseStack, KeepingItemRenderer.getRenderer().getCurrentItem());
        }
    }

    /**
     * ordinal = 1 selects the second stencilMask call in the method, counting from zero, and AFTER
     * runs the blit just past it, before the remaining drawing.
     */
    @Inject(
            method = "renderOcularAndDivision",
            at = @At(value = "INVOKE", target = "Lcom/mojang/blaze3d/systems/RenderSystem;stencilMask(I)V", ordinal = 1, shift = At.Shift.AFTER)
    )
    private void pneuma$blitPipInsideOcular(PoseStack poseStack, ItemDisplayContext transformType, RenderType renderType,
                                            int light, int overlay, boolean selective, CallbackInfo ci) {
        ScopePipCapture.blitThroughCurrentStencil();
    }
}

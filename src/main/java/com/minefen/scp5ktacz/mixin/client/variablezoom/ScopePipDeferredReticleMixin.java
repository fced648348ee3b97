/*
 * Runs at the head of renderOcularAndDivision when a shader pack is active and
 * ScopePipCapture.shouldComposite() is true. It hands the current pose stack, render type, light,
 * overlay and selective flag to ScopePipDeferredOculusOverlay.captureGeometry. It also passes the
 * shadowed ocular and division node paths, the per-ocular scope flags and the view radius
 * modifier. The injection is not cancellable, so the model still draws its ocular and division as
 * usual, and the overlay receives a copy of the inputs for later use.
 */
package com.minefen.scp5ktacz.mixin.client.variablezoom;

import com.minefen.scp5ktacz.client.compat.oculus.OculusScopeCompat;
import com.minefen.scp5ktacz.client.variablezoom.ScopePipCapture;
import com.minefen.scp5ktacz.client.variablezoom.ScopePipDeferredOculusOverlay;
import com.mojang.blaze3d.vertex.PoseStack;
import com.tacz.guns.client.model.BedrockAttachmentModel;
import com.tacz.guns.client.model.bedrock.BedrockPart;

import java.util.List;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.item.ItemDisplayContext;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Picks the real HUD-scope geometry for later compositing into Oculus' final output.
 */
@Mixin(value = BedrockAttachmentModel.class, remap = false)
public abstract class ScopePipDeferredReticleMixin {

    @Shadow protected List<List<BedrockPart>> ocularNodePaths;
    @Shadow protected List<Boolean> isScopeOcular;
    @Shadow protected List<List<BedrockPart>> divisionNodePaths;
    @Shadow private float scopeViewRadiusModifier;

    @Inject(
        method = "renderOcularAndDivision",
            at = @At("HEAD"),
            require = 0
    )
    private void pneuma$captureRealScopeGeometry(
            PoseStack matrixStack,
            ItemDisplayContext transformType,
            RenderType renderType,
            int light,
            int overlay,
            boolean selective,
            CallbackInfo ci
    ) {
        // Both conditions are checked before any geometry is passed on, so no capture happens
        // without a shader pack or when compositing is not wanted.
        if (!OculusScopeCompat.isShaderPackInUse() || !ScopePipCapture.shouldComposite()) {
            return;
        }

        ScopePipDeferredOculusOverlay.captureGeometry(
                matrixStack,
                transformType,
                renderType,
                light,
                overlay,
                selective,
                ocularNodePaths,
                isScopeOcular,
                divisionNodePaths,
                scopeViewRadiusModifier
        );
    }
}

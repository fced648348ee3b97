/*
 * Redirects Minecraft's main render target and blocks screen changes while CaptureContext is
 * capturing.
 */
package com.minefen.scp5ktacz.mixin.tablet;

import com.minefen.scp5ktacz.tablet.client.compat.CaptureContext;
import com.mojang.blaze3d.pipeline.RenderTarget;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Minecraft.class)
public abstract class MinecraftCaptureMixin {
    @Inject(method = {"getMainRenderTarget", "m_91385_"}, at = @At("HEAD"), cancellable = true, remap = false)
    private void gocTablet$captureTarget(CallbackInfoReturnable<RenderTarget> cir) {
        // A non-null CaptureContext target is returned in place of the main one; null falls
        // through to the normal target.
        RenderTarget target = CaptureContext.target();
        if (target != null) cir.setReturnValue(target);
    }

    @Inject(method = {"setScreen", "m_91152_"}, at = @At("HEAD"), cancellable = true, remap = false)
    private void gocTablet$keepReadOnlyViewerContained(Screen screen, CallbackInfo ci) {
        // Every setScreen call is dropped while active, null included, so nothing can open,
        // replace or close a screen during capture.
        if (CaptureContext.active()) ci.cancel();
    }
}

/*
 * Inserts an extra level render just before render() calls renderLevel. The player's rotation is
 * shifted by the offsets from ScopePipCapture, and the result is copied out of the main target
 * into the capture. All saved view state is then restored. After every other renderLevel return
 * with a shader pack active, it runs the variable-zoom post step and draws the deferred scope
 * overlay. minefen$insideScopeCapture plus ScopePipCapture.isRenderingCapture() keep the nested
 * render from capturing again or replaying the overlay.
 */
package com.minefen.scp5ktacz.mixin.client.variablezoom;

import com.minefen.scp5ktacz.client.compat.oculus.OculusScopeCompat;
import com.minefen.scp5ktacz.client.variablezoom.ScopePipCapture;
import com.minefen.scp5ktacz.client.variablezoom.ScopePipDeferredOculusOverlay;
import com.minefen.scp5ktacz.client.variablezoom.VariableZoomScopeEffect;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.util.Mth;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(GameRenderer.class)
public abstract class ScopePipGameRendererMixin {

    @Shadow @Final private Minecraft f_109059_;
    @Shadow private boolean f_109070_;
    @Shadow private boolean f_109071_;

    @Shadow
    public abstract void m_109089_(float partialTick, long nanoTime, PoseStack poseStack);

    @Shadow
    public abstract void m_172736_(boolean value);

    @Shadow
    public abstract void m_172775_(boolean value);

    @Unique
    private boolean minefen$insideScopeCapture;

    @Inject(
            method = "render",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/client/renderer/GameRenderer;renderLevel(FJLcom/mojang/blaze3d/vertex/PoseStack;)V"
            ),
            require = 0
    )
    private void minefen$captureNarrowFovWorld(
            float partialTick,
            long finishTimeNano,
            boolean renderLevel,
            CallbackInfo ci
    ) {
        // Skips frames where render() will not draw the level, and skips re-entry while a capture
        // is already running.
        if (!renderLevel || minefen$insideScopeCapture || !ScopePipCapture.shouldCapture(partialTick)) {
            return;
        }
        if (f_109059_ == null || f_109059_.f_91073_ == null) {
            return;
        }

        minefen$insideScopeCapture = true;
        boolean oldHand = f_109070_;
        boolean oldOutline = f_109071_;
        RenderTarget main = f_109059_.m_91385_();
        LocalPlayer player = f_109059_.f_91074_;
        // Both the current and the O-suffixed previous rotation values are saved, because
        // partialTick blends between them.
        float oldYaw = player == null ? 0.0F : player.m_146908_();
        float oldPitch = player == null ? 0.0F : player.m_146909_();
        float oldYawO = player == null ? 0.0F : player.f_19859_;
        float oldPitchO = player == null ? 0.0F : player.f_19860_;
        // Index 0 is added to yaw and index 1 to pitch. For example, a saved pitch of 80 with an
        // offset of 15 gives 95, which m_14036_ bounds to 90.
        float[] captureAxis = ScopePipCapture.resolveCaptureAxisOffsets(partialTick);
        try {
            ScopePipCapture.beginCapture();
            if (player != null) {
                player.m_146922_(oldYaw + captureAxis[0]);
                player.m_146926_(Mth.m_14036_(oldPitch + captureAxis[1], -90.0F, 90.0F));
                player.f_19859_ = oldYawO + captureAxis[0];
                player.f_19860_ = Mth.m_14036_(oldPitchO + captureAxis[1], -90.0F, 90.0F);
            }
            // Both flags are turned off for the nested render and restored from oldHand and
            // oldOutline in finally.
            m_172736_(false);
            m_172775_(false);
            m_109089_(partialTick, finishTimeNano, new PoseStack());
            // The rotation is restored before the copy, and again in finally, so a throw during
            // the nested render still leaves the player's original view.
            if (player != null) {
                player.m_146922_(oldYaw);
                player.m_146926_(oldPitch);
                player.f_19859_ = oldYawO;
                player.f_19860_ = oldPitchO;
            }
            ScopePipCapture.copyFromMain(main);
        } catch (RuntimeException | LinkageError ignored) {
            ScopePipCapture.invalidateCapture();
        } finally {
            if (player != null) {
                player.m_146922_(oldYaw);
                player.m_146926_(oldPitch);
                player.f_19859_ = oldYawO;
                player.f_19860_ = oldPitchO;
            }
            ScopePipCapture.endCapture();
            m_172736_(oldHand);
            m_172775_(oldOutline);
            main.m_83947_(true);
            minefen$insideScopeCapture = false;
        }
    }

    @Inject(
            method = "renderLevel",
            at = @At("RETURN"),
            require = 0
    )
    private void minefen$replayScopeAfterCompleteLevel(
            float partialTick,
            long finishTimeNano,
            PoseStack poseStack,
            CallbackInfo ci
    ) {
        // Without this, the RETURN hook would also fire for the nested capture render and replay
        // the overlay into the capture.
        if (ScopePipCapture.isRenderingCapture() || minefen$insideScopeCapture) {
            return;
        }

        if (!OculusScopeCompat.isShaderPackInUse()) {
            return;
        }

        VariableZoomScopeEffect.processAfterOculusFinalFramebuffer();
        ScopePipDeferredOculusOverlay.renderAfterOculusFinal();
    }
}

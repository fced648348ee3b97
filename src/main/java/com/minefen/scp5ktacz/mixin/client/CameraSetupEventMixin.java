/*
 * Changes how TACZ's camera code sizes recoil and field of view. Both recoil hooks pass through
 * one scale function, which multiplies TACZ's spline scale by a boost based on the gun's largest
 * recoil keyframe, a stance multiplier and a sustained-control factor. Two HEAD hooks on scope
 * magnification can each set the world FOV for a capture pass and cancel TACZ's own math. A TAIL
 * hook records the FOV only when neither cancelled. The gun-model FOV hook always hands off to the
 * FOV events class. Every config read falls back to a default when the value is missing or throws.
 */
package com.minefen.scp5ktacz.mixin.client;

import com.minefen.scp5ktacz.client.Scp5kAimMode;
import com.minefen.scp5ktacz.client.Scp5kFovEvents;
import com.minefen.scp5ktacz.client.Scp5kSustainedRecoilControl;
import com.minefen.scp5ktacz.client.compat.taczexpands.TaczExpandsCompat;
import com.minefen.scp5ktacz.client.compat.taczexpands.TaczExpandsOpticPolicy;
import com.minefen.scp5ktacz.client.compat.taczexpands.TaczExpandsScopeProjection;
import com.minefen.scp5ktacz.client.variablezoom.ScopePipCapture;
import com.minefen.scp5ktacz.client.variablezoom.VariableZoomOpticResolver;
import com.minefen.scp5ktacz.config.Scp5kWeaponMotionConfig;
import com.minefen.scp5ktacz.config.SyncedServerConfig;
import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.client.gameplay.IClientPlayerGunOperator;
import com.tacz.guns.api.client.other.KeepingItemRenderer;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.client.event.CameraSetupEvent;
import com.tacz.guns.resource.index.CommonGunIndex;
import com.tacz.guns.resource.pojo.data.gun.GunRecoilKeyFrame;
import com.tacz.guns.util.math.MathUtil;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.common.ForgeConfigSpec;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = CameraSetupEvent.class, remap = false)
public abstract class CameraSetupEventMixin {
    @ModifyArg(
            method = "initialCameraRecoil",
            at = @At(value = "INVOKE", target = "Lcom/tacz/guns/resource/pojo/data/gun/GunRecoil;genPitchSplineFunction(F)Lorg/apache/commons/math3/analysis/polynomials/PolynomialSplineFunction;"),
            require = 0)
    private static float minefen$boostNativeTaczPitchRecoil(float originalScale) {
        // With require = 0, a missing call target in TACZ leaves the recoil scale untouched
        // instead of failing the mixin.
        return minefen$nativeTaczRecoilScale(originalScale, true);
    }

    @ModifyArg(
            method = "initialCameraRecoil",
            at = @At(value = "INVOKE", target = "Lcom/tacz/guns/resource/pojo/data/gun/GunRecoil;genYawSplineFunction(F)Lorg/apache/commons/math3/analysis/polynomials/PolynomialSplineFunction;"),
            require = 0)
    private static float minefen$boostNativeTaczYawRecoil(float originalScale) {
        return minefen$nativeTaczRecoilScale(originalScale, false);
    }

    /**
     * Each early return hands back the unmodified scale, so a missing player, gun, index or recoil
     * data never changes TACZ's behaviour.
     */
    private static float minefen$nativeTaczRecoilScale(float originalScale, boolean pitch) {
        if (!Float.isFinite(originalScale) || !getBoolean(Scp5kWeaponMotionConfig.NATIVE_TACZ_RECOIL_BOOST_ENABLED, true)) {
            return originalScale;
        }

        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer player = mc == null ? null : mc.f_91074_;
        if (player == null) {
            return originalScale;
        }
        ItemStack stack = player.m_21205_();
        IGun gun = IGun.getIGunOrNull(stack);
        if (gun == null) {
            return originalScale;
        }

        // The gun's recoil keyframes come from the common index looked up by the held stack's gun
        // id; without them there is nothing to measure a peak from.
        CommonGunIndex index = TimelessAPI.getCommonGunIndex(gun.getGunId(stack)).orElse(null);
        if (index == null || index.getGunData() == null || index.getGunData().getRecoil() == null) {
            return originalScale;
        }

        GunRecoilKeyFrame[] frames = pitch ? index.getGunData().getRecoil().getPitch() : index.getGunData().getRecoil().getYaw();
        // NaN here means no usable keyframe value, which keeps boost at 1 below.
        float authoredPeak = minefen$peakAbsoluteRecoil(frames);
        float addedPeak = (float) getDouble(pitch
                ? Scp5kWeaponMotionConfig.NATIVE_TACZ_RECOIL_PITCH_ADDED_PEAK
                : Scp5kWeaponMotionConfig.NATIVE_TACZ_RECOIL_YAW_ADDED_PEAK, pitch ? 0.85D : 0.35D);
        // Yaw's added peak is raised by the 5K strength, but never lowered, because the factor is
        // floored at 1: defaults give 0.35 × 1.35 = 0.4725.
        if (!pitch) {
            float yaw5kStrength = (float) getDouble(Scp5kWeaponMotionConfig.NATIVE_TACZ_RECOIL_YAW_5K_STRENGTH, 1.35D);
            addedPeak *= Math.max(1.0F, yaw5kStrength);
        }
        float response = (float) getDouble(pitch
                ? Scp5kWeaponMotionConfig.NATIVE_TACZ_RECOIL_PITCH_RESPONSE
                : Scp5kWeaponMotionConfig.NATIVE_TACZ_RECOIL_YAW_RESPONSE, pitch ? 0.35D : 0.22D);
        float peakCap = (float) getDouble(pitch
                ? Scp5kWeaponMotionConfig.NATIVE_TACZ_RECOIL_PITCH_CAP
                : Scp5kWeaponMotionConfig.NATIVE_TACZ_RECOIL_YAW_CAP, pitch ? 3.0D : 1.25D);

        float boost = 1.0F;
        // The added peak ramps in with 1 − exp(−peak / response), so small authored recoil gains
        // little and large recoil gains nearly the full amount. Pitch defaults, authored peak 1.0:
        // exp(−1/0.35) ≈ 0.057, target = 1 + 0.85 × 0.943 ≈ 1.80, boost ≈ 1.80.
        if (Float.isFinite(authoredPeak) && authoredPeak > 1.0e-4F) {
            // Flooring the response avoids dividing by zero or a negative response.
            float safeResponse = Math.max(1.0e-4F, response);
            float targetPeak = authoredPeak + Math.max(0.0F, addedPeak)
                    * (1.0F - (float) Math.exp(-authoredPeak / safeResponse));
            // A non-positive cap turns capping off. With the default pitch cap 3.0, an authored
            // peak of 3.5 keeps target 3.5 and boost 1.
            if (peakCap > 0.0F) {
                // Never shrink an authored peak that already exceeds the cap.
                targetPeak = authoredPeak >= peakCap ? authoredPeak : Math.min(targetPeak, peakCap);
            }
            // The boost is a ratio over the authored peak and never drops below 1, so this hook
            // only strengthens recoil.
            targetPeak = Math.max(authoredPeak, targetPeak);
            boost = Math.max(1.0F, targetPeak / authoredPeak);
        }

        // The stance multiplier depends on the current aiming progress; a non-finite value is
        // treated as neutral 1.
        IClientPlayerGunOperator operator = IClientPlayerGunOperator.fromLocalPlayer(player);
        float aimingProgress = operator.getClientAimingProgress(mc.m_91296_());
        float stanceScale = Scp5kAimMode.recoilMultiplier(player, aimingProgress);
        if (!Float.isFinite(stanceScale)) {
            stanceScale = 1.0F;
        }

        // Sustained recoil control is gun-agnostic: it does not depend on the selected weapon id.
        float sustainedScale = pitch ? Scp5kSustainedRecoilControl.pitchScale()
                : Scp5kSustainedRecoilControl.yawScale();

        // A negative stance scale is clamped to 0, so the result cannot flip recoil direction; a
        // non-finite product returns TACZ's own value.
        float result = originalScale * boost * Math.max(0.0F, stanceScale) * sustainedScale;
        return Float.isFinite(result) ? result : originalScale;
    }

    /**
     * Only the first two entries of each keyframe's value array are read. Each finite one counts
     * by its absolute value, so a frame of {-1.2, 0.4} gives a peak of 1.2.
     */
    private static float minefen$peakAbsoluteRecoil(GunRecoilKeyFrame[] frames) {
        if (frames == null || frames.length == 0) {
            return Float.NaN;
        }
        float peak = 0.0F;
        boolean found = false;
        for (GunRecoilKeyFrame frame : frames) {
            if (frame == null || frame.getValue() == null) {
                continue;
            }
            float[] values = frame.getValue();
            for (int i = 0; i < Math.min(values.length, 2); i++) {
                if (Float.isFinite(values[i])) {
                    peak = Math.max(peak, Math.abs(values[i]));
                    found = true;
                }
            }
        }
        return found ? peak : Float.NaN;
    }

    /**
     * Acts only during a PiP capture pass that used the configured FOV; a state without a
     * magnified scope returns without cancelling.
     */
    @Inject(method = "applyScopeMagnification", at = @At("HEAD"), cancellable = true, require = 0)
    private static void minefen$applyTruePipCaptureFov(ViewportEvent.ComputeFov event, CallbackInfo callbackInfo) {
        if (event == null || !event.usedConfiguredFov() || !ScopePipCapture.isCapturePass()) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        VariableZoomOpticResolver.ScopeZoomState state = VariableZoomOpticResolver.getLocalScopeState(mc,
                mc == null ? 0.0F : mc.m_91296_());
        if (state == null || !state.magnifiedScope()) {
            // Let TACZ own the normal world FOV.
            return;
        }
        // Magnification is clamped to [1, 64] before conversion. The FOV is only applied, and
        // TACZ's handling only cancelled, when the result lies strictly between 0.1 and 179
        // degrees.
        double magnification = Math.max(1.0, Math.min(64.0, state.effectiveMagnification()));
        double scopeFov = MathUtil.magnificationToFov(magnification, event.getFOV());
        if (Double.isFinite(scopeFov) && scopeFov > 0.1 && scopeFov < 179.0) {
            event.setFOV(scopeFov);
            callbackInfo.cancel();
        }
    }


    /**
     * Shares the HEAD of applyScopeMagnification with the hook above. It needs an active
     * TACZ-Expands scope world pass, the config switch on, a LocalPlayer camera entity and a stack
     * on the high-magnification path.
     */
    @Inject(method = "applyScopeMagnification", at = @At("HEAD"), cancellable = true, require = 0)
    private static void minefen$applyDedicatedAdvancedScopeFov(ViewportEvent.ComputeFov event,
                                                               CallbackInfo callbackInfo) {
        if (event == null || !event.usedConfiguredFov() || !TaczExpandsCompat.isScopeWorldPassActive()) {
            return;
        }
        if (!getBoolean(Scp5kWeaponMotionConfig.TACZEXPANDS_DEDICATED_SCOPE_FOV_ENABLED, true)) {
            return;
        }

        final Entity cameraEntity = event.getCamera().m_90592_();
        if (!(cameraEntity instanceof LocalPlayer)) {
            return;
        }
        final LocalPlayer player = (LocalPlayer) cameraEntity;
        final ItemStack stack = KeepingItemRenderer.getRenderer().getCurrentItem();
        final IGun gun = IGun.getIGunOrNull(stack);
        if (gun == null || !TaczExpandsOpticPolicy.shouldUseHighMagnificationPath(stack)) {
            return;
        }

        final IClientPlayerGunOperator operator = IClientPlayerGunOperator.fromLocalPlayer(player);
        float aimingProgress = operator.getClientAimingProgress((float) event.getPartialTick());
        // A non-finite zoom or one below 1 is treated as 1, which yields magnification 1 at any
        // aiming progress.
        float configuredZoom = gun.getAimingZoom(stack);
        if (!Float.isFinite(configuredZoom) || configuredZoom < 1.0F) {
            configuredZoom = 1.0F;
        }
        double magnificationScale = getDouble(Scp5kWeaponMotionConfig.TACZEXPANDS_SCOPE_MAGNIFICATION_SCALE, 1.00D);
        // Magnification scales linearly from 1 with aiming progress: zoom 4, progress 0.5 and
        // scale 1.0 give 1 + 3 × 0.5 = 2.5, then clamped to [1, 64].
        double effectiveMagnification = 1.0D + ((double) configuredZoom - 1.0D)
                * (double) aimingProgress * magnificationScale;
        effectiveMagnification = Math.max(1.0D, Math.min(64.0D, effectiveMagnification));
        final double baseFov = event.getFOV();
        // Drive TACZ-Expands from the TACZ optic/reticle magnification.
        double scopeFov = MathUtil.magnificationToFov(effectiveMagnification, baseFov);
        if (Double.isFinite(scopeFov) && scopeFov > 0.1D && scopeFov < 179.0D) {
            event.setFOV(scopeFov);
            // The same FOV is handed to the scope projection before cancelling, because the TAIL
            // capture below is never reached once TACZ's method is cancelled.
            TaczExpandsScopeProjection.captureScopeWorldFov(scopeFov);
            callbackInfo.cancel();
        }
    }

    /**
     * Reached only when neither HEAD hook cancelled, so it records whatever FOV TACZ itself
     * computed during the scope pass.
     */
    @Inject(method = "applyScopeMagnification", at = @At("TAIL"), require = 0)
    private static void minefen$captureFallbackScopeWorldFov(ViewportEvent.ComputeFov event,
                                                             CallbackInfo callbackInfo) {
        // Fallback capture of the scope world FOV while the TACZ-Expands scope pass is active.
        if (TaczExpandsCompat.isScopeWorldPassActive()) {
            Scp5kFovEvents.captureScopeWorldFov(event);
        }
    }

    /**
     * Unlike the other hooks this one uses require = 1, so the mixin fails to apply if TACZ's
     * gun-model FOV method is missing.
     */
    @Inject(method = "applyGunModelFovModifying", at = @At("TAIL"), require = 1)
    private static void minefen$tuneOnlyGunModelFov(ViewportEvent.ComputeFov event,
                                                    CallbackInfo callbackInfo) {
        Scp5kFovEvents.tuneWeaponModelFov(event);
    }

    /**
     * Both config readers return the fallback for a null spec or any RuntimeException from the
     * synced config lookup.
     */
    private static boolean getBoolean(ForgeConfigSpec.BooleanValue value,
                                      boolean fallback) {
        try {
            if (value == null) {
                return fallback;
            }
            return SyncedServerConfig.get(value);
        } catch (RuntimeException ignored) {
            return fallback;
        }
    }

    private static double getDouble(ForgeConfigSpec.DoubleValue value,
                                    double fallback) {
        try {
            if (value == null) {
                return fallback;
            }
            return SyncedServerConfig.get(value);
        } catch (RuntimeException ignored) {
            return fallback;
        }
    }
}

/*
 * Computes a yaw and pitch camera correction so that the world seen through a high-magnification
 * scope lines up with where the held gun's sight actually points. Two capture hooks record the FOV
 * of the scope world pass and of the gun model pass, each with a timestamp. getScopeCameraOffset
 * reads both, resolves the sight ray, re-projects it from the model FOV into the scope FOV, and
 * eases a shared smoothed offset toward the result. When any precondition fails, the offset eases
 * back toward zero through relaxToZero instead of snapping. A capture hook that runs outside an
 * active pass, or while the high-magnification policy is off, resets all captured and smoothed
 * state.
 */
package com.minefen.scp5ktacz.client.compat.taczexpands;

import com.minefen.scp5ktacz.client.Scp5kWeaponMotion;
import com.minefen.scp5ktacz.config.Scp5kCommonConfig;
import com.minefen.scp5ktacz.config.Scp5kWeaponMotionConfig;
import com.minefen.scp5ktacz.config.SyncedServerConfig;
import com.tacz.guns.api.DefaultAssets;
import com.tacz.guns.api.client.gameplay.IClientPlayerGunOperator;
import com.tacz.guns.api.client.other.KeepingItemRenderer;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.api.item.attachment.AttachmentType;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.ForgeConfigSpec;

public final class TaczExpandsScopeProjection {
    /**
     * Correction in degrees. ZERO is the shared result for every case where no correction applies.
     */
    public record ScopeCameraOffset(float yaw, float pitch) {
        public static final ScopeCameraOffset ZERO = new ScopeCameraOffset(0.0f, 0.0f);
    }

    private static final float[] ZERO_UV = new float[] {0.0F, 0.0F};
    /**
     * A scope FOV capture older than 350 ms counts as stale in getScopeCameraOffset.
     */
    private static final long SCOPE_CAPTURE_TIMEOUT_NANOS = 350_000_000L;
    /**
     * A gun model FOV capture may be up to 1 s old before it counts as stale.
     */
    private static final long MODEL_CAPTURE_TIMEOUT_NANOS = 1_000_000_000L;

    /**
     * NaN means nothing has been captured since the last clear. getScopeCameraOffset rejects
     * non-finite values.
     */
    private static volatile float scopeWorldFov = Float.NaN;
    private static volatile float gunModelFov = Float.NaN;
    /**
     * A timestamp of 0 marks that the matching FOV has not been captured.
     */
    private static volatile long scopeCaptureNanos;
    private static volatile long modelCaptureNanos;

    /**
     * Eased correction carried from call to call. Both getScopeCameraOffset and relaxToZero update
     * these values.
     */
    private static float smoothedCameraYaw;
    private static float smoothedCameraPitch;
    /**
     * A value of 0 makes the next easing step assume a 1/60 s frame instead of measuring the
     * elapsed time.
     */
    private static long lastCameraUpdateNanos;

    private TaczExpandsScopeProjection() {
    }

    public static void captureScopeWorldFov(double fov) {
        // Out-of-range FOVs are ignored and keep the previous capture. Leaving the active pass or
        // policy clears everything, including the smoothed offset.
        if (TaczExpandsCompat.isScopeWorldPassActive() && TaczExpandsOpticPolicy.shouldUseHighMagnificationForCurrentItem()) {
            if (isValidFov(fov)) {
                scopeWorldFov = (float) fov;
                scopeCaptureNanos = System.nanoTime();
            }
        } else {
            clearCapturedProjection();
        }
    }

    public static void captureGunModelFov(double fov) {
        // Follows the same rules as captureScopeWorldFov but is gated on advanced rendering
        // instead of the scope world pass.
        if (TaczExpandsCompat.isAdvancedRenderingActive() && TaczExpandsOpticPolicy.shouldUseHighMagnificationForCurrentItem()) {
            if (isValidFov(fov)) {
                gunModelFov = (float) fov;
                modelCaptureNanos = System.nanoTime();
            }
        } else {
            clearCapturedProjection();
        }
    }

    public static float getCapturedScopeWorldFov() {
        return scopeWorldFov;
    }

    public static float getCapturedGunModelFov() {
        return gunModelFov;
    }

    /**
     * Converts the local weapon-model NDC sight direction into a world-camera correction
     * using the two captured FOVs:
     *
     *   worldNdc = tan(worldYaw) / (aspect * tan(worldFov / 2)) = localNdcX / (aspect * tan(gunFov / 2))
     *   worldYaw = atan(worldNdc * aspect * tan(worldFov / 2))
     *
     * The resulting correction is clamped and smoothed over time.
     */
    public static ScopeCameraOffset getScopeCameraOffset(float partialTick) {
        if (!getBoolean(Scp5kWeaponMotionConfig.TACZEXPANDS_SCOPE_CAMERA_FREEAIM_ENABLED, true)
            || !TaczExpandsCompat.isScopeWorldPassActive()
            || !TaczExpandsOpticPolicy.shouldUseHighMagnificationForCurrentItem()) {
            relaxToZero();
            return ScopeCameraOffset.ZERO;
        }

        long now = System.nanoTime();
        if (scopeCaptureNanos == 0L || modelCaptureNanos == 0L
            || now - scopeCaptureNanos > SCOPE_CAPTURE_TIMEOUT_NANOS
            || now - modelCaptureNanos > MODEL_CAPTURE_TIMEOUT_NANOS) {
            relaxToZero();
            return ScopeCameraOffset.ZERO;
        }

        float scopeFov = scopeWorldFov;
        float modelFov = gunModelFov;
        // The scope FOV must be narrower than the model FOV by more than 0.01 degrees. Otherwise
        // there is no magnification to correct for.
        if (!Float.isFinite(scopeFov) || !Float.isFinite(modelFov) || scopeFov >= modelFov - 0.01F) {
            relaxToZero();
            return ScopeCameraOffset.ZERO;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        LocalPlayer player = minecraft.f_91074_;
        int width = minecraft.m_91268_().m_85441_();
        int height = minecraft.m_91268_().m_85442_();
        if (player == null || width <= 0 || height <= 0) {
            relaxToZero();
            return ScopeCameraOffset.ZERO;
        }

        // Below the configured minimum aim progress (default 0.15), the offset eases back to zero.
        float aim = IClientPlayerGunOperator.fromLocalPlayer(player).getClientAimingProgress(partialTick);
        float minimumAim = (float) getDouble(Scp5kWeaponMotionConfig.TACZEXPANDS_SCOPE_CAMERA_MIN_AIM_PROGRESS, 0.15D);
        if (aim < minimumAim) {
            relaxToZero();
            return ScopeCameraOffset.ZERO;
        }

        float[] ray = resolveFinalScopeSightRay(player, aim);
        float rayYaw = ray[0];
        float rayPitch = ray[1];
        // A finite ray that is nearly zero on both axes needs no correction.
        if (!Float.isFinite(rayYaw) || !Float.isFinite(rayPitch)
            || (Math.abs(rayYaw) < 0.0001F && Math.abs(rayPitch) < 0.0001F)) {
            relaxToZero();
            return ScopeCameraOffset.ZERO;
        }

        double modelHalfTan = Math.tan(Math.toRadians(modelFov * 0.5D));
        double scopeHalfTan = Math.tan(Math.toRadians(scopeFov * 0.5D));
        if (modelHalfTan <= 0.000001D || scopeHalfTan <= 0.000001D) {
            relaxToZero();
            return ScopeCameraOffset.ZERO;
        }

        double yawRad = Math.toRadians(rayYaw);
        double pitchRad = Math.toRadians(rayPitch);
        double cosRayYaw = Math.cos(yawRad);
        // The ray yaw cosine divides the pitch term in the next steps, so values near ±90° yaw are
        // rejected here.
        if (Math.abs(cosRayYaw) < 0.0001D) {
            relaxToZero();
            return ScopeCameraOffset.ZERO;
        }

        double aspect = (double) width / (double) height;
        double lensNdcX = Math.tan(yawRad) / (aspect * modelHalfTan);
        // For pitch, dividing by cos of the ray yaw and then multiplying by cos of sampledYaw
        // keeps the vertical term consistent with the yaw already applied, instead of treating the
        // two axes as independent.
        double lensNdcY = -Math.tan(pitchRad) / (cosRayYaw * modelHalfTan);
        // Worked example: modelFov 70, scopeFov 10, aspect 16/9, rayYaw 2°. lensNdcX is about
        // 0.0281, so sampledYaw is atan(0.00436), about 0.25°. The aspect ratio cancels, leaving
        // tan(yaw) times tan(5°)/tan(35°).
        double sampledYaw = Math.atan(lensNdcX * aspect * scopeHalfTan);
        double sampledPitch = -Math.atan(lensNdcY * Math.cos(sampledYaw) * scopeHalfTan);

        float yawStrength = (float) getDouble(Scp5kWeaponMotionConfig.TACZEXPANDS_SCOPE_CAMERA_YAW_STRENGTH, 1.0D);
        float pitchStrength = (float) getDouble(Scp5kWeaponMotionConfig.TACZEXPANDS_SCOPE_CAMERA_PITCH_STRENGTH, 1.0D);
        // The correction is the gap between the true ray and where that ray lands inside the
        // magnified view. In the example above, 2° − 0.25° gives 1.75° at strength 1.
        float targetYaw = (float) Math.toDegrees(yawRad - sampledYaw) * yawStrength;
        float targetPitch = (float) Math.toDegrees(pitchRad - sampledPitch) * pitchStrength;

        float maxYaw = (float) getDouble(Scp5kWeaponMotionConfig.TACZEXPANDS_SCOPE_CAMERA_MAX_YAW, 8.0D);
        float maxPitch = (float) getDouble(Scp5kWeaponMotionConfig.TACZEXPANDS_SCOPE_CAMERA_MAX_PITCH, 6.0D);
        targetYaw = Mth.m_14036_(targetYaw, -maxYaw, maxYaw);
        targetPitch = Mth.m_14036_(targetPitch, -maxPitch, maxPitch);

        float smoothing = (float) getDouble(Scp5kWeaponMotionConfig.TACZEXPANDS_SCOPE_CAMERA_RESPONSE_SPEED, 30.0D);
        // dt comes from the real time since the previous update, and both this method and
        // relaxToZero share the same timestamp.
        float dt = lastCameraUpdateNanos == 0L ? 1.0F / 60.0F : (float) ((now - lastCameraUpdateNanos) / 1_000_000_000.0D);
        lastCameraUpdateNanos = now;
        dt = Mth.m_14036_(dt, 0.002F, 0.05F);
        // The response is framerate-independent exponential easing. At speed 30 and dt 1/60 s,
        // response is 1 − e^−0.5, about 0.39 of the remaining gap per call. A speed of 0 or less
        // jumps straight to the target.
        float response = smoothing <= 0.0F ? 1.0F : 1.0F - (float) Math.exp(-smoothing * dt);
        smoothedCameraYaw = Mth.m_14179_(response, smoothedCameraYaw, targetYaw);
        smoothedCameraPitch = Mth.m_14179_(response, smoothedCameraPitch, targetPitch);
        return new ScopeCameraOffset(smoothedCameraYaw, smoothedCameraPitch);
    }

    public static float[] getScopeUvOffset() {
        // Always zero; the sight correction is applied through the camera offset instead.
        return ZERO_UV;
    }

    /**
     * After this runs, getScopeCameraOffset returns ZERO until both FOVs are captured again,
     * because the capture timestamps are 0.
     */
    public static void clearCapturedProjection() {
        scopeWorldFov = Float.NaN;
        gunModelFov = Float.NaN;
        scopeCaptureNanos = 0L;
        modelCaptureNanos = 0L;
        smoothedCameraYaw = 0.0F;
        smoothedCameraPitch = 0.0F;
        lastCameraUpdateNanos = 0L;
    }

    /**
     * Resolves the yaw/pitch of the final sight ray for the held gun's optic: the PvP sightline lock
     * when active, otherwise the physical shot direction unless true trajectory suspends it in ADS,
     * otherwise the shot offsets as a visual fallback when enabled.
     */
    private static float[] resolveFinalScopeSightRay(LocalPlayer player, float aim) {
        // Returns a zero ray when the rendered item is not a gun, or when it has neither an
        // attached nor a built-in scope.
        ItemStack stack = KeepingItemRenderer.getRenderer().getCurrentItem();
        IGun gun = IGun.getIGunOrNull(stack);
        if (gun == null) {
            return new float[] {0.0F, 0.0F};
        }
        ResourceLocation scope = gun.getAttachmentId(stack, AttachmentType.SCOPE);
        if (DefaultAssets.isEmptyAttachmentId(scope)) {
            scope = gun.getBuiltInAttachmentId(stack, AttachmentType.SCOPE);
        }
        boolean hasOptic = !DefaultAssets.isEmptyAttachmentId(scope);
        if (!hasOptic) {
            return new float[] {0.0F, 0.0F};
        }

        boolean wallDeflected = Scp5kWeaponMotion.isWallDeflectedForSemi();
        boolean pvpSightline = Scp5kWeaponMotion.shouldUseAdsSightlinePvpLock(true, aim);
        boolean trueTrajectory = getBoolean(Scp5kCommonConfig.PHYSICAL_BALLISTICS_ENABLED, true)
            && getBoolean(Scp5kCommonConfig.TRUE_TRAJECTORY_ENABLED, true);
        // Physical direction is suspended once aim progress reaches the threshold (default 0.80).
        // This needs both physical ballistics and true trajectory, plus the ADS-disable setting. A
        // wall deflection lifts the suspension when the re-enable option is on.
        boolean suspendPhysicalInAds = trueTrajectory
            && getBoolean(Scp5kCommonConfig.TRUE_TRAJECTORY_DISABLE_IN_ADS, true)
            && aim >= getDouble(Scp5kCommonConfig.TRUE_TRAJECTORY_ADS_DISABLE_PROGRESS, 0.80D)
            && !(getBoolean(Scp5kCommonConfig.TRUE_TRAJECTORY_REENABLE_ON_WALL_DEFLECTION, true) && wallDeflected);

        // The PvP sightline lock takes priority, but only when it produces a nonzero angle.
        // Otherwise it falls through to the checks below.
        if (pvpSightline) {
            float yaw = Scp5kWeaponMotion.getAdsSightlinePvpYaw(aim);
            float pitch = Scp5kWeaponMotion.getAdsSightlinePvpPitch(aim);
            if (Math.abs(yaw) > 0.0001F || Math.abs(pitch) > 0.0001F) {
                return new float[] {yaw, pitch};
            }
        }

        if (!suspendPhysicalInAds && Scp5kWeaponMotion.shouldUsePhysicalShotDirection(aim)) {
            return new float[] {Scp5kWeaponMotion.getShotYawOffset(), Scp5kWeaponMotion.getShotPitchOffset()};
        }

        // The fallback returns the same shot offsets as the physical branch. It is reached when
        // that branch is suspended or inactive, and can be turned off to yield a zero ray.
        if (getBoolean(Scp5kWeaponMotionConfig.TACZEXPANDS_SCOPE_CAMERA_VISUAL_FALLBACK, true)) {
            return new float[] {Scp5kWeaponMotion.getShotYawOffset(), Scp5kWeaponMotion.getShotPitchOffset()};
        }
        return new float[] {0.0F, 0.0F};
    }

    /**
     * Easing back to zero uses a fixed rate of 24. At dt 1/60 s that is 1 − e^−0.4, about 0.33 per
     * call. Values under 0.0001 snap to exactly 0 so the offset settles.
     */
    private static void relaxToZero() {
        long now = System.nanoTime();
        float dt = lastCameraUpdateNanos == 0L ? 1.0F / 60.0F : (float) ((now - lastCameraUpdateNanos) / 1_000_000_000.0D);
        lastCameraUpdateNanos = now;
        dt = Mth.m_14036_(dt, 0.002F, 0.05F);
        float response = 1.0F - (float) Math.exp(-24.0F * dt);
        smoothedCameraYaw = Mth.m_14179_(response, smoothedCameraYaw, 0.0F);
        smoothedCameraPitch = Mth.m_14179_(response, smoothedCameraPitch, 0.0F);
        if (Math.abs(smoothedCameraYaw) < 0.0001F) {
            smoothedCameraYaw = 0.0F;
        }
        if (Math.abs(smoothedCameraPitch) < 0.0001F) {
            smoothedCameraPitch = 0.0F;
        }
    }

    /**
     * Accepts only finite FOVs strictly between 0.1 and 179 degrees. This keeps the half-angle
     * tangents finite and positive.
     */
    private static boolean isValidFov(double fov) {
        return Double.isFinite(fov) && fov > 0.1D && fov < 179.0D;
    }

    /**
     * A null config entry, or any RuntimeException from the synced config lookup, yields the
     * fallback. getDouble below follows the same rule.
     */
    private static boolean getBoolean(ForgeConfigSpec.BooleanValue value, boolean fallback) {
        try {
            return value == null ? fallback : SyncedServerConfig.get(value).booleanValue();
        } catch (RuntimeException ignored) {
            return fallback;
        }
    }

    private static double getDouble(ForgeConfigSpec.DoubleValue value, double fallback) {
        try {
            return value == null ? fallback : SyncedServerConfig.get(value).doubleValue();
        } catch (RuntimeException ignored) {
            return fallback;
        }
    }
}

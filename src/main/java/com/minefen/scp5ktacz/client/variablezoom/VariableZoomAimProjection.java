/*
 * Converts between angular aim offsets (yaw and pitch in degrees) and normalised screen
 * coordinates for a given FOV. It uses this to find where the ballistic and scope axes land on
 * screen. projectOffsetsToScreen and screenToOffsets are inverse maps built on a window aspect
 * ratio. The resolve methods pick offsets from weapon motion and synced config, project them, and
 * fall back to the centre (0.5, 0.5) when offsets or projection are unavailable.
 * correctSamplingCenter builds on the ballistic centre to move a magnified blit's sampling centre.
 */
package com.minefen.scp5ktacz.client.variablezoom;

import com.minefen.scp5ktacz.client.Scp5kWeaponMotion;
import com.minefen.scp5ktacz.config.Scp5kCommonConfig;
import com.minefen.scp5ktacz.config.SyncedServerConfig;

import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;

public final class VariableZoomAimProjection {
    /**
     * Screen position where (0.5, 0.5) is the centre. Invalid results also carry the centre, so a
     * caller that ignores valid still gets the middle of the screen.
     */
    public record ScreenProjection(float x, float y, boolean valid) {
        static ScreenProjection center() {
            return new ScreenProjection(0.5F, 0.5F, true);
        }

        static ScreenProjection invalid() {
            return new ScreenProjection(0.5F, 0.5F, false);
        }
    }

    private VariableZoomAimProjection() {
    }

    /**
     * Pinhole projection: ndcX = tan(yaw) / (aspect·tan(fov/2)) and ndcY = −tan(pitch) /
     * (cos(yaw)·tan(fov/2)); each is then mapped to 0.5 + ndc/2. FOV must lie strictly between 1
     * and 179 degrees. Worked example: fov 90, aspect 16/9, yaw 10° gives tan 0.1763, ndcX ≈
     * 0.0992 and x ≈ 0.5496.
     */
    public static ScreenProjection projectOffsetsToScreen(float yaw, float pitch, double worldFov) {
        if (!Float.isFinite(yaw) || !Float.isFinite(pitch)
                || !Double.isFinite(worldFov)
                || worldFov <= 1.0D
                || worldFov >= 179.0D) {
            return ScreenProjection.invalid();
        }

        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft == null
                || minecraft.m_91268_() == null
                || minecraft.m_91268_().m_85442_() <= 0) {
            return ScreenProjection.invalid();
        }

        double tanHalfFov = Math.tan(Math.toRadians(worldFov * 0.5D));
        double yawRadians = Math.toRadians(yaw);
        double pitchRadians = Math.toRadians(pitch);
        double cosYaw = Math.cos(yawRadians);
        // cos(yaw) near zero means yaw near ±90°, where tan(yaw) diverges and no screen point
        // exists.
        if (tanHalfFov <= 0.0000001D || Math.abs(cosYaw) < 0.00001D) {
            return ScreenProjection.invalid();
        }

        double aspect = (double) minecraft.m_91268_().m_85441_()
                / (double) minecraft.m_91268_().m_85442_();
        double ndcX = Math.tan(yawRadians) / (aspect * tanHalfFov);
        // Positive pitch gives ndcY below zero, so y falls under 0.5; dividing by cos(yaw) is
        // matched by the inverse in screenToOffsets.
        double ndcY = (-Math.tan(pitchRadians)) / (cosYaw * tanHalfFov);
        if (!Double.isFinite(ndcX) || !Double.isFinite(ndcY)) {
            return ScreenProjection.invalid();
        }

        return new ScreenProjection(
                Mth.m_14036_(0.5F + ((float) ndcX * 0.5F), -1.0F, 2.0F),
                Mth.m_14036_(0.5F + ((float) ndcY * 0.5F), -1.0F, 2.0F),
                true
        );
    }

    /**
     * Inverse of projectOffsetsToScreen: yaw = atan(ndcX·aspect·tan(fov/2)), and pitch uses the
     * recovered yaw's cosine to undo the y formula. Worked example: x 0.5496 at fov 90 and aspect
     * 16/9 gives ndcX 0.0992 and yaw ≈ 10°.
     */
    public static float[] screenToOffsets(float screenX, float screenY, double worldFov) {
        if (!Float.isFinite(screenX) || !Float.isFinite(screenY)
                || !Double.isFinite(worldFov)
                || worldFov <= 1.0D
                || worldFov >= 179.0D) {
            return null;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft == null
                || minecraft.m_91268_() == null
                || minecraft.m_91268_().m_85442_() <= 0) {
            return null;
        }

        double tanHalfFov = Math.tan(Math.toRadians(worldFov * 0.5D));
        double aspect = (double) minecraft.m_91268_().m_85441_()
                / (double) minecraft.m_91268_().m_85442_();
        if (tanHalfFov <= 0.0000001D || aspect <= 0.0000001D) {
            return null;
        }

        double ndcX = (screenX - 0.5D) * 2.0D;
        double ndcY = (screenY - 0.5D) * 2.0D;
        double yawRadians = Math.atan(ndcX * aspect * tanHalfFov);
        double pitchRadians = -Math.atan(ndcY * Math.cos(yawRadians) * tanHalfFov);
        float yaw = (float) Math.toDegrees(yawRadians);
        float pitch = (float) Math.toDegrees(pitchRadians);
        return Float.isFinite(yaw) && Float.isFinite(pitch) ? new float[]{yaw, pitch} : null;
    }

    /**
     * ADS sight-line offsets used while scope-only magnification is active. Returns zero offsets
     * when the ADS offset is suppressed and null when no offsets are available.
     */
    public static float[] resolveScopeOnlyBallisticOffsets(float aimingProgress) {
        if (VariableZoomScopeEffect.shouldSuppressAdsOffset()) {
            return new float[]{0.0F, 0.0F};
        }

        try {
            Minecraft minecraft = Minecraft.m_91087_();
            if (minecraft == null || minecraft.f_91074_ == null
                    || !VariableZoomScopeEffect.isScopeOnlyMagnificationActive()) {
                return null;
            }

            float yaw = Scp5kWeaponMotion.getAdsSightlinePvpYaw(aimingProgress);
            float pitch = Scp5kWeaponMotion.getAdsSightlinePvpPitch(aimingProgress);
            if (!Float.isFinite(yaw) || !Float.isFinite(pitch)) {
                return null;
            }
            return new float[]{yaw, pitch};
        } catch (RuntimeException ignored) {
            return null;
        }
    }

    /**
     * Projects the ballistic offsets onto the screen for the given FOV; the screen centre is used
     * when no offsets or no valid projection are available.
     */
    public static ScreenProjection resolveBallisticSourceCenter(float aimingProgress, double worldFov) {
        float[] offsets = resolveBallisticOffsets(aimingProgress);
        if (offsets == null) {
            // Null offsets, from disabled config, suspension or a failure, fall back to the screen
            // centre.
            return ScreenProjection.center();
        }
        ScreenProjection projection = projectOffsetsToScreen(offsets[0], offsets[1], worldFov);
        return projection.valid() ? projection : ScreenProjection.center();
    }

    /**
     * Magnification source centre: the scope axis offsets projected onto the screen for the given
     * FOV, without the ADS-offset suppression applied to the ballistic offsets.
     */
    public static ScreenProjection resolveScopeMagnificationSourceCenter(float aimingProgress, double worldFov) {
        float[] offsets = resolveScopeAxisOffsets(aimingProgress);
        if (offsets == null) {
            return ScreenProjection.center();
        }
        ScreenProjection projection = projectOffsetsToScreen(offsets[0], offsets[1], worldFov);
        return projection.valid() ? projection : ScreenProjection.center();
    }

    /**
     * Projects the predicted ADS sight-line onto the screen for the model FOV.
     */
    public static ScreenProjection resolveVisualModelCenter(float aimingProgress, double modelFov) {
        if (VariableZoomScopeEffect.shouldSuppressAdsOffset()) {
            return ScreenProjection.center();
        }

        try {
            Minecraft minecraft = Minecraft.m_91087_();
            // With no Minecraft instance the prediction uses partial tick 0.
            float partialTick = minecraft == null ? 0.0F : minecraft.m_91296_();
            float[] sightline = Scp5kWeaponMotion.getPredictedAdsSightlinePvp(aimingProgress, partialTick);
            // A missing or short prediction array counts as zero offset, which projects to exactly
            // (0.5, 0.5).
            float yaw = sightline != null && sightline.length >= 2 ? sightline[0] : 0.0F;
            float pitch = sightline != null && sightline.length >= 2 ? sightline[1] : 0.0F;
            ScreenProjection projection = projectOffsetsToScreen(yaw, pitch, modelFov);
            return projection.valid() ? projection : ScreenProjection.center();
        } catch (RuntimeException ignored) {
            return ScreenProjection.center();
        }
    }

    /**
     * Projects the current ADS sight-line offsets onto the screen for the model FOV.
     */
    public static ScreenProjection resolveCapturedVisualModelCenter(float aimingProgress, double modelFov) {
        if (VariableZoomScopeEffect.shouldSuppressAdsOffset()) {
            return ScreenProjection.center();
        }

        try {
            float yaw = Scp5kWeaponMotion.getAdsSightlinePvpYaw(aimingProgress);
            float pitch = Scp5kWeaponMotion.getAdsSightlinePvpPitch(aimingProgress);
            ScreenProjection projection = projectOffsetsToScreen(yaw, pitch, modelFov);
            return projection.valid() ? projection : ScreenProjection.center();
        } catch (RuntimeException ignored) {
            return ScreenProjection.center();
        }
    }

    /**
     * Remaps the blit sampling centre so the ballistic source point stays in place under the given
     * magnification. The original centre is returned when magnification is at most 1.01 or the
     * result is not finite.
     */
    public static float[] correctSamplingCenter(
            float cx,
            float cy,
            float magnification,
            double worldFov,
            float aimingProgress
    ) {
        if (!Float.isFinite(cx) || !Float.isFinite(cy) || !Float.isFinite(magnification)
                || magnification <= 1.01F) {
            return new float[]{cx, cy};
        }
        ScreenProjection source = resolveBallisticSourceCenter(aimingProgress, worldFov);
        float factor = magnification - 1.0F;
        // Solves x = (m·source − cx) / (m − 1). Worked example: m 4, source x 0.6, cx 0.5 gives
        // (2.4 − 0.5) / 3 ≈ 0.633, past the source on the side away from cx.
        float x = ((magnification * source.x()) - cx) / factor;
        float y = ((magnification * source.y()) - cy) / factor;
        if (!Float.isFinite(x) || !Float.isFinite(y)) {
            return new float[]{cx, cy};
        }
        return new float[]{Mth.m_14036_(x, -1.0F, 2.0F), Mth.m_14036_(y, -1.0F, 2.0F)};
    }

    /**
     * Ballistic yaw/pitch offsets in degrees; zero when the ADS offset is suppressed, otherwise the
     * scope axis offsets.
     */
    static float[] resolveBallisticOffsets(float aimingProgress) {
        if (VariableZoomScopeEffect.shouldSuppressAdsOffset()) {
            return new float[]{0.0F, 0.0F};
        }
        return resolveScopeAxisOffsets(aimingProgress);
    }

    /**
     * Returns null unless physical ballistics, true trajectory and the weapon-axis option are all
     * on. With the ADS sight-line lock, it prefers scope-only offsets and otherwise uses the raw
     * ADS sight-line yaw and pitch. Otherwise it uses the shot-direction offsets after optic
     * convergence.
     */
    static float[] resolveScopeAxisOffsets(float aimingProgress) {
        try {
            boolean wallDeflected = Scp5kWeaponMotion.isWallDeflectedForSemi();
            boolean trueTrajectory = SyncedServerConfig.get(Scp5kCommonConfig.PHYSICAL_BALLISTICS_ENABLED)
                    && SyncedServerConfig.get(Scp5kCommonConfig.TRUE_TRAJECTORY_ENABLED);
            if (!trueTrajectory
                    || !SyncedServerConfig.get(Scp5kCommonConfig.TRUE_TRAJECTORY_WEAPON_AXIS)) {
                return null;
            }

            boolean adsSightline = Scp5kWeaponMotion.shouldUseAdsSightlinePvpLock(true, aimingProgress);
            // Worked example: disable-in-ADS on, threshold 0.8 and progress 0.9 suspends, unless
            // re-enable-on-wall-deflection is set and the weapon is wall-deflected. The ADS
            // sight-line branch returns before this flag is read, so suspension only blocks the
            // shot-direction path.
            boolean suspended = SyncedServerConfig.get(Scp5kCommonConfig.TRUE_TRAJECTORY_DISABLE_IN_ADS)
                    && aimingProgress
                    >= SyncedServerConfig.get(Scp5kCommonConfig.TRUE_TRAJECTORY_ADS_DISABLE_PROGRESS).floatValue()
                    && !(SyncedServerConfig.get(Scp5kCommonConfig.TRUE_TRAJECTORY_REENABLE_ON_WALL_DEFLECTION)
                    && wallDeflected);

            if (adsSightline) {
                float[] scopeOnly = resolveScopeOnlyBallisticOffsets(aimingProgress);
                if (scopeOnly != null) {
                    return scopeOnly;
                }
                return new float[]{
                        Scp5kWeaponMotion.getAdsSightlinePvpYaw(aimingProgress),
                        Scp5kWeaponMotion.getAdsSightlinePvpPitch(aimingProgress)
                };
            }

            if (suspended || !Scp5kWeaponMotion.shouldUsePhysicalShotDirection(aimingProgress)) {
                return null;
            }

            float yaw = Scp5kWeaponMotion.applyOpticConvergence(
                    Scp5kWeaponMotion.getShotYawOffset(), aimingProgress);
            float pitch = Scp5kWeaponMotion.applyOpticConvergence(
                    Scp5kWeaponMotion.getShotPitchOffset(), aimingProgress);
            return new float[]{yaw, pitch};
        } catch (RuntimeException ignored) {
            return null;
        }
    }
}

/*
 * Turns a gun's recoil keyframes into separate pitch and yaw multipliers. resolve takes the
 * largest absolute keyframe value on each axis, caps it at a reference angle and weights it by the
 * retained fraction. It then divides that by a nominal kick built from fixed constants and the
 * handling profile's kind. When the gun, its data, its recoil or both axes' keyframes are absent,
 * it returns one uniform scale taken from the retained fraction alone.
 */
package com.minefen.scp5ktacz.client;

import com.tacz.guns.resource.index.CommonGunIndex;
import com.tacz.guns.resource.pojo.data.gun.GunData;
import com.tacz.guns.resource.pojo.data.gun.GunRecoil;
import com.tacz.guns.resource.pojo.data.gun.GunRecoilKeyFrame;

import net.minecraft.util.Mth;

public final class Scp5kRecoilUnitBridge {
    /**
     * Degrees per nominal unit; resolve multiplies the nominal units by these to get the nominal
     * kick in degrees that each gun's peak is measured against.
     */
    private static final float DEFAULT_PITCH_DEGREES_PER_UNIT = 0.050f;
    private static final float DEFAULT_YAW_DEGREES_PER_UNIT = 0.026f;
    private static final float DEFAULT_CHARACTER_HIP_AMOUNT = 1.42f;
    private static final float DEFAULT_GLOBAL_KICK_STRENGTH = 1.34f;
    private static final float DEFAULT_RETAINED_FRACTION = 0.65f;
    /**
     * Keyframe peaks above these angles count as these angles, so very large recoil values stop
     * raising the scale.
     */
    private static final float MAX_PITCH_REFERENCE_DEGREES = 6.0f;
    private static final float MAX_YAW_REFERENCE_DEGREES = 3.0f;
    private static final float MAX_BRIDGE_SCALE = 8.0f;

    public record Scale(float pitch, float yaw) {
        public static final Scale IDENTITY = new Scale(1.0f, 1.0f);
    }

    public static Scale resolve(CommonGunIndex index, Scp5kHandlingProfile profile, float retainedFraction) {
        float fraction = Float.isFinite(retainedFraction)
            ? Mth.m_14036_(retainedFraction, 0.0f, 2.0f)
            : DEFAULT_RETAINED_FRACTION;
        // The fallback is the fraction relative to the 0.65 default, so 0.65 gives 1.0 and 1.3
        // gives 2.0; a non-finite fraction becomes the default first.
        float fallback = Mth.m_14036_(fraction / DEFAULT_RETAINED_FRACTION, 0.0f, MAX_BRIDGE_SCALE);
        Scale fallbackScale = new Scale(fallback, fallback);
        if (index == null || profile == null) {
            return fallbackScale;
        }

        GunData data = index.getGunData();
        if (data == null) {
            return fallbackScale;
        }
        GunRecoil recoil = data.getRecoil();
        if (recoil == null) {
            return fallbackScale;
        }

        float pitchPeak = peakAbsoluteKeyframe(recoil.getPitch());
        float yawPeak = peakAbsoluteKeyframe(recoil.getYaw());
        if (Float.isNaN(pitchPeak) && Float.isNaN(yawPeak)) {
            return fallbackScale;
        }

        float classAmount = isLight(profile.kind) ? 0.90f : 1.04f;
        float nominalScale = DEFAULT_CHARACTER_HIP_AMOUNT * DEFAULT_GLOBAL_KICK_STRENGTH * classAmount;
        float nominalPitchUnits = nominalVerticalSample(profile.kind) * nominalScale;
        float nominalYawUnits = nominalHorizontalAbsSample(profile.kind) * nominalScale;

        // Example for a PISTOL with fraction 0.65 and pitch peak 3.0: nominalScale is 1.42 × 1.34
        // × 0.90 ≈ 1.7125, the divisor is 6.5 × 1.7125 × 0.050 ≈ 0.5566, and the scale is 1.95 /
        // 0.5566 ≈ 3.50. A peak of exactly 0 gives 0, silencing that axis.
        float pitchScale = Float.isNaN(pitchPeak)
            ? fallback
            : Mth.m_14036_(
                (Math.min(pitchPeak, MAX_PITCH_REFERENCE_DEGREES) * fraction)
                    / (nominalPitchUnits * DEFAULT_PITCH_DEGREES_PER_UNIT),
                0.0f,
                MAX_BRIDGE_SCALE);
        // For the same pistol with yaw peak 1.0, the divisor is 2.5 × 1.7125 × 0.026 ≈ 0.1113, so
        // the yaw scale is 0.65 / 0.1113 ≈ 5.84.
        float yawScale = Float.isNaN(yawPeak)
            ? fallback
            : Mth.m_14036_(
                (Math.min(yawPeak, MAX_YAW_REFERENCE_DEGREES) * fraction)
                    / (nominalYawUnits * DEFAULT_YAW_DEGREES_PER_UNIT),
                0.0f,
                MAX_BRIDGE_SCALE);
        return new Scale(pitchScale, yawScale);
    }

    /**
     * Returns the peak finite absolute keyframe value, or NaN when the frames
     * contain no usable value.
     */
    static float peakAbsoluteKeyframe(GunRecoilKeyFrame[] frames) {
        if (frames == null || frames.length == 0) {
            return Float.NaN;
        }
        // Only the first two entries of each value are read. found separates all-zero values,
        // which return 0, from no usable values, which return NaN. For values [-1.5, 0.8] and
        // [0.2, 2.1] the result is 2.1.
        float peak = 0.0f;
        boolean found = false;
        for (GunRecoilKeyFrame frame : frames) {
            if (frame == null) {
                continue;
            }
            float[] range = frame.getValue();
            if (range == null || range.length < 2) {
                continue;
            }
            for (int i = 0; i < 2; ++i) {
                if (!Float.isFinite(range[i])) {
                    continue;
                }
                peak = Math.max(peak, Math.abs(range[i]));
                found = true;
            }
        }
        return found ? peak : Float.NaN;
    }

    private static boolean isLight(Scp5kHandlingProfile.Kind kind) {
        return kind == Scp5kHandlingProfile.Kind.PISTOL || kind == Scp5kHandlingProfile.Kind.SMG;
    }

    /**
     * Every kind maps to 6.5 except SHOTGUN (9.0) and RPG (10.0); the default branch covers kinds
     * not listed.
     */
    private static float nominalVerticalSample(Scp5kHandlingProfile.Kind kind) {
        return switch (kind) {
            case PISTOL -> 6.50f;
            case SMG -> 6.50f;
            default -> 6.50f;
            case MG -> 6.50f;
            case SHOTGUN -> 9.00f;
            case SNIPER -> 6.50f;
            case RPG -> 10.00f;
        };
    }

    private static float nominalHorizontalAbsSample(Scp5kHandlingProfile.Kind kind) {
        return switch (kind) {
            case PISTOL -> 2.50f;
            case SMG -> 2.00f;
            default -> 1.50f;
            case MG -> 1.75f;
            case SHOTGUN -> 2.00f;
            case SNIPER -> 1.25f;
            case RPG -> 1.00f;
        };
    }

    private Scp5kRecoilUnitBridge() {
    }
}

/*
 * Holds optional per-gun tuning values that Gson fills from snake_case JSON keys, and exposes
 * static lookups that take a GunData, reach the attached extension through PneumaEnhancedGunData,
 * and validate one value each. Most getters return NaN when the value is absent, non-finite or out
 * of range, so callers can tell "not configured" apart and apply their own default.
 * getWeaponControl, getIdleMultiplier and getAimingSwayMultiplier substitute a fixed fallback
 * instead, and getHandlingProfile returns null. Each value is checked as strictly positive,
 * non-negative or merely finite, depending on the helper it goes through. Weapon length alone
 * falls back to a legacy value kept on the enhanced data.
 */
package com.minefen.scp5ktacz.data;

import com.google.gson.annotations.SerializedName;
import com.tacz.guns.resource.pojo.data.gun.GunData;

import javax.annotation.Nullable;

/**
 * Every field is a boxed Double or String so that a key missing from the JSON stays null instead
 * of becoming 0.0. The validators below then treat null the same as an out-of-range value.
 */
public final class PneumaGunDataExtension {
    /**
     * Read raw through weaponLength(); the positive check is applied only in getWeaponLength.
     */
    @SerializedName("weapon_length")
    @Nullable
    private Double weaponLength;
    /**
     * A blank or whitespace-only profile counts as absent; see getHandlingProfile.
     */
    @SerializedName("handling_profile")
    @Nullable
    private String handlingProfile;
    /**
     * Accepted only when strictly positive, so an explicit 0 behaves like a missing key.
     */
    @SerializedName("weapon_control")
    @Nullable
    private Double weaponControl;
    @SerializedName("idle_multiplier")
    @Nullable
    private Double idleMultiplier;
    @SerializedName("aiming_sway_multiplier")
    @Nullable
    private Double aimingSwayMultiplier;
    @SerializedName("aiming_free_aim_multiplier")
    @Nullable
    private Double aimingFreeAimMultiplier;
    @SerializedName("aiming_smooth_aim_multiplier")
    @Nullable
    private Double aimingSmoothAimMultiplier;
    @SerializedName("aiming_movement_multiplier")
    @Nullable
    private Double aimingMovementMultiplier;
    @SerializedName("aiming_recoil_animation_multiplier")
    @Nullable
    private Double aimingRecoilAnimationMultiplier;
    @SerializedName("aiming_recoil_kick_multiplier")
    @Nullable
    private Double aimingRecoilKickMultiplier;
    @SerializedName("aiming_recoil_multiplier")
    @Nullable
    private Double aimingRecoilMultiplier;
    @SerializedName("post_fire_sight_alignment")
    @Nullable
    private Double postFireSightAlignment;
    @SerializedName("recoil_noise_amount")
    @Nullable
    private Double recoilNoiseAmount;
    @SerializedName("recoil_noise_speed")
    @Nullable
    private Double recoilNoiseSpeed;
    /**
     * The four recoil bounds go through optionalFinite, so zero and negative values are accepted.
     * Nothing here checks that min is not greater than max.
     */
    @SerializedName("min_recoil_x")
    @Nullable
    private Double minRecoilX;
    @SerializedName("max_recoil_x")
    @Nullable
    private Double maxRecoilX;
    @SerializedName("min_recoil_y")
    @Nullable
    private Double minRecoilY;
    @SerializedName("max_recoil_y")
    @Nullable
    private Double maxRecoilY;
    @SerializedName("viewmodel_overshoot_multiplier")
    @Nullable
    private Double viewmodelOvershootMultiplier;
    @SerializedName("ads_viewmodel_overshoot_multiplier")
    @Nullable
    private Double adsViewmodelOvershootMultiplier;
    @SerializedName("viewmodel_overshoot_frequency")
    @Nullable
    private Double viewmodelOvershootFrequency;
    @SerializedName("viewmodel_overshoot_damping")
    @Nullable
    private Double viewmodelOvershootDamping;
    @SerializedName("viewmodel_overshoot_yaw_limit")
    @Nullable
    private Double viewmodelOvershootYawLimit;
    @SerializedName("viewmodel_overshoot_pitch_limit")
    @Nullable
    private Double viewmodelOvershootPitchLimit;
    @SerializedName("viewmodel_overshoot_roll_limit")
    @Nullable
    private Double viewmodelOvershootRollLimit;
    /**
     * The position and pivot offsets use the non-negative check, so a negative offset reads back
     * as NaN rather than as a negative number.
     */
    @SerializedName("viewmodel_position_side")
    @Nullable
    private Double viewmodelPositionSide;
    @SerializedName("viewmodel_position_vertical")
    @Nullable
    private Double viewmodelPositionVertical;
    @SerializedName("viewmodel_position_depth")
    @Nullable
    private Double viewmodelPositionDepth;
    @SerializedName("viewmodel_pivot_depth")
    @Nullable
    private Double viewmodelPivotDepth;
    @SerializedName("sight_alignment_strength")
    @Nullable
    private Double sightAlignmentStrength;
    @SerializedName("sight_alignment_speed")
    @Nullable
    private Double sightAlignmentSpeed;
    @SerializedName("ads_mouse_sensitivity_multiplier")
    @Nullable
    private Double adsMouseSensitivityMultiplier;
    @SerializedName("look_inertia_multiplier")
    @Nullable
    private Double lookInertiaMultiplier;

    /**
     * Returns the unvalidated value, which may be null, zero or negative.
     */
    public @Nullable Double weaponLength() {
        return this.weaponLength;
    }

    /**
     * Returns the trimmed profile, so " rifle " yields "rifle". It returns null when the gun has
     * no extension or the profile is null, empty or all whitespace.
     */
    public static @Nullable String getHandlingProfile(GunData gunData) {
        PneumaGunDataExtension extension = getExtension(gunData);
        if (extension == null || extension.handlingProfile == null || extension.handlingProfile.isBlank()) {
            return null;
        }
        return extension.handlingProfile.trim();
    }

    /**
     * Maps the NaN sentinel to 1.0. For example, weapon_control 0 fails the positive check, the
     * configured value is NaN, and the result is 1.0.
     */
    public static double getWeaponControl(GunData gunData) {
        double configured = getConfiguredWeaponControl(gunData);
        return Double.isFinite(configured) ? configured : 1.0D;
    }

    /**
     * Returns NaN for a null, zero, negative, infinite or NaN setting, so callers can distinguish
     * an unset value from an explicit 1.0.
     */
    public static double getConfiguredWeaponControl(GunData gunData) {
        PneumaGunDataExtension extension = getExtension(gunData);
        Double value = extension == null ? null : extension.weaponControl;
        return isPositiveFinite(value) ? value : Double.NaN;
    }

    /**
     * Unlike most lookups, there is no NaN-returning variant. Any value that is not positive and
     * finite yields 1.0 directly.
     */
    public static double getIdleMultiplier(GunData gunData) {
        PneumaGunDataExtension extension = getExtension(gunData);
        Double value = extension == null ? null : extension.idleMultiplier;
        return isPositiveFinite(value) ? value : 1.0D;
    }

    /**
     * Zero is kept because the underlying check is non-negative, so 0.0 returns 0.0. A value of
     * -0.5 gives NaN, which becomes 0.32.
     */
    public static double getAimingSwayMultiplier(GunData gunData) {
        double configured = getConfiguredAimingSwayMultiplier(gunData);
        return Double.isFinite(configured) ? configured : 0.32D;
    }

    /**
     * Returns NaN when unset or negative; getAimingSwayMultiplier builds its fallback on top of
     * this.
     */
    public static double getConfiguredAimingSwayMultiplier(GunData gunData) {
        return optionalNonNegative(gunData, Field.AIMING_SWAY);
    }

    public static double getConfiguredAimingFreeAimMultiplier(GunData gunData) {
        return optionalNonNegative(gunData, Field.AIMING_FREE_AIM);
    }

    public static double getConfiguredAimingSmoothAimMultiplier(GunData gunData) {
        return optionalNonNegative(gunData, Field.AIMING_SMOOTH_AIM);
    }

    public static double getConfiguredAimingMovementMultiplier(GunData gunData) {
        return optionalNonNegative(gunData, Field.AIMING_MOVEMENT);
    }

    public static double getConfiguredAimingRecoilAnimationMultiplier(GunData gunData) {
        return optionalNonNegative(gunData, Field.AIMING_RECOIL_ANIMATION);
    }

    public static double getConfiguredAimingRecoilKickMultiplier(GunData gunData) {
        return optionalNonNegative(gunData, Field.AIMING_RECOIL_KICK);
    }

    public static double getConfiguredAimingRecoilMultiplier(GunData gunData) {
        return optionalNonNegative(gunData, Field.AIMING_RECOIL);
    }

    public static double getConfiguredPostFireSightAlignment(GunData gunData) {
        return optionalNonNegative(gunData, Field.POST_FIRE_ALIGNMENT);
    }

    /**
     * Zero is accepted for the noise amount, but its speed below must be strictly positive.
     */
    public static double getConfiguredRecoilNoiseAmount(GunData gunData) {
        return optionalNonNegative(gunData, Field.RECOIL_NOISE_AMOUNT);
    }

    /**
     * A speed of 0 is rejected and reads as NaN.
     */
    public static double getConfiguredRecoilNoiseSpeed(GunData gunData) {
        return optionalPositive(gunData, Field.RECOIL_NOISE_SPEED);
    }

    /**
     * Any finite number passes, including negatives, so a min of -2.5 is returned as is.
     */
    public static double getConfiguredMinRecoilX(GunData gunData) {
        return optionalFinite(gunData, Field.MIN_RECOIL_X);
    }

    public static double getConfiguredMaxRecoilX(GunData gunData) {
        return optionalFinite(gunData, Field.MAX_RECOIL_X);
    }

    public static double getConfiguredMinRecoilY(GunData gunData) {
        return optionalFinite(gunData, Field.MIN_RECOIL_Y);
    }

    public static double getConfiguredMaxRecoilY(GunData gunData) {
        return optionalFinite(gunData, Field.MAX_RECOIL_Y);
    }

    public static double getConfiguredViewmodelOvershootMultiplier(GunData gunData) {
        return optionalNonNegative(gunData, Field.VIEWMODEL_OVERSHOOT_MULTIPLIER);
    }

    public static double getConfiguredAdsViewmodelOvershootMultiplier(GunData gunData) {
        return optionalNonNegative(gunData, Field.ADS_VIEWMODEL_OVERSHOOT_MULTIPLIER);
    }

    /**
     * Frequency and damping must both be strictly positive; zero or negative reads as NaN.
     */
    public static double getConfiguredViewmodelOvershootFrequency(GunData gunData) {
        return optionalPositive(gunData, Field.VIEWMODEL_OVERSHOOT_FREQUENCY);
    }

    public static double getConfiguredViewmodelOvershootDamping(GunData gunData) {
        return optionalPositive(gunData, Field.VIEWMODEL_OVERSHOOT_DAMPING);
    }

    public static double getConfiguredViewmodelOvershootYawLimit(GunData gunData) {
        return optionalNonNegative(gunData, Field.VIEWMODEL_OVERSHOOT_YAW_LIMIT);
    }

    public static double getConfiguredViewmodelOvershootPitchLimit(GunData gunData) {
        return optionalNonNegative(gunData, Field.VIEWMODEL_OVERSHOOT_PITCH_LIMIT);
    }

    public static double getConfiguredViewmodelOvershootRollLimit(GunData gunData) {
        return optionalNonNegative(gunData, Field.VIEWMODEL_OVERSHOOT_ROLL_LIMIT);
    }

    public static double getConfiguredViewmodelPositionSide(GunData gunData) {
        return optionalNonNegative(gunData, Field.VIEWMODEL_POSITION_SIDE);
    }

    public static double getConfiguredViewmodelPositionVertical(GunData gunData) {
        return optionalNonNegative(gunData, Field.VIEWMODEL_POSITION_VERTICAL);
    }

    public static double getConfiguredViewmodelPositionDepth(GunData gunData) {
        return optionalNonNegative(gunData, Field.VIEWMODEL_POSITION_DEPTH);
    }

    public static double getConfiguredViewmodelPivotDepth(GunData gunData) {
        return optionalNonNegative(gunData, Field.VIEWMODEL_PIVOT_DEPTH);
    }

    /**
     * Strength may be zero, while the matching speed below must be above zero.
     */
    public static double getConfiguredSightAlignmentStrength(GunData gunData) {
        return optionalNonNegative(gunData, Field.SIGHT_ALIGNMENT_STRENGTH);
    }

    public static double getConfiguredSightAlignmentSpeed(GunData gunData) {
        return optionalPositive(gunData, Field.SIGHT_ALIGNMENT_SPEED);
    }

    /**
     * Strictly positive, so a zero sensitivity multiplier is reported as unset rather than
     * freezing aim.
     */
    public static double getConfiguredAdsMouseSensitivityMultiplier(GunData gunData) {
        return optionalPositive(gunData, Field.ADS_MOUSE_SENSITIVITY);
    }

    public static double getConfiguredLookInertiaMultiplier(GunData gunData) {
        return optionalNonNegative(gunData, Field.LOOK_INERTIA);
    }

    // The optional* helpers return NaN when the value is absent or outside the accepted range.
    private static double optionalNonNegative(GunData gunData, Field field) {
        // fieldValue absorbs a missing extension, so a plain GunData also ends in NaN.
        Double value = fieldValue(getExtension(gunData), field);
        // The ternary unboxes value only after isNonNegativeFinite has confirmed it is non-null.
        return isNonNegativeFinite(value) ? value : Double.NaN;
    }

    private static double optionalPositive(GunData gunData, Field field) {
        Double value = fieldValue(getExtension(gunData), field);
        return isPositiveFinite(value) ? value : Double.NaN;
    }

    private static double optionalFinite(GunData gunData, Field field) {
        Double value = fieldValue(getExtension(gunData), field);
        // Accepts any finite value, so the only outcomes are the stored number or NaN.
        return value != null && Double.isFinite(value) ? value : Double.NaN;
    }

    /**
     * The switch expression has no default branch, so it must cover every Field constant. Adding a
     * new setting therefore needs a JSON field, a Field constant, a case here and a getter, or the
     * build fails.
     */
    private static @Nullable Double fieldValue(@Nullable PneumaGunDataExtension extension, Field field) {
        if (extension == null) {
            return null;
        }
        return switch (field) {
            case AIMING_SWAY -> extension.aimingSwayMultiplier;
            case AIMING_FREE_AIM -> extension.aimingFreeAimMultiplier;
            case AIMING_SMOOTH_AIM -> extension.aimingSmoothAimMultiplier;
            case AIMING_MOVEMENT -> extension.aimingMovementMultiplier;
            case AIMING_RECOIL_ANIMATION -> extension.aimingRecoilAnimationMultiplier;
            case AIMING_RECOIL_KICK -> extension.aimingRecoilKickMultiplier;
            case AIMING_RECOIL -> extension.aimingRecoilMultiplier;
            case POST_FIRE_ALIGNMENT -> extension.postFireSightAlignment;
            case RECOIL_NOISE_AMOUNT -> extension.recoilNoiseAmount;
            case RECOIL_NOISE_SPEED -> extension.recoilNoiseSpeed;
            case MIN_RECOIL_X -> extension.minRecoilX;
            case MAX_RECOIL_X -> extension.maxRecoilX;
            case MIN_RECOIL_Y -> extension.minRecoilY;
            case MAX_RECOIL_Y -> extension.maxRecoilY;
            case VIEWMODEL_OVERSHOOT_MULTIPLIER -> extension.viewmodelOvershootMultiplier;
            case ADS_VIEWMODEL_OVERSHOOT_MULTIPLIER -> extension.adsViewmodelOvershootMultiplier;
            case VIEWMODEL_OVERSHOOT_FREQUENCY -> extension.viewmodelOvershootFrequency;
            case VIEWMODEL_OVERSHOOT_DAMPING -> extension.viewmodelOvershootDamping;
            case VIEWMODEL_OVERSHOOT_YAW_LIMIT -> extension.viewmodelOvershootYawLimit;
            case VIEWMODEL_OVERSHOOT_PITCH_LIMIT -> extension.viewmodelOvershootPitchLimit;
            case VIEWMODEL_OVERSHOOT_ROLL_LIMIT -> extension.viewmodelOvershootRollLimit;
            case VIEWMODEL_POSITION_SIDE -> extension.viewmodelPositionSide;
            case VIEWMODEL_POSITION_VERTICAL -> extension.viewmodelPositionVertical;
            case VIEWMODEL_POSITION_DEPTH -> extension.viewmodelPositionDepth;
            case VIEWMODEL_PIVOT_DEPTH -> extension.viewmodelPivotDepth;
            case SIGHT_ALIGNMENT_STRENGTH -> extension.sightAlignmentStrength;
            case SIGHT_ALIGNMENT_SPEED -> extension.sightAlignmentSpeed;
            case ADS_MOUSE_SENSITIVITY -> extension.adsMouseSensitivityMultiplier;
            case LOOK_INERTIA -> extension.lookInertiaMultiplier;
        };
    }

    /**
     * Data that does not implement PneumaEnhancedGunData has no extension. Every lookup then takes
     * its absent path, returning NaN, null or the fixed fallback.
     */
    private static @Nullable PneumaGunDataExtension getExtension(GunData gunData) {
        if (gunData instanceof PneumaEnhancedGunData enhanced) {
            return enhanced.pneuma$getExtension();
        }
        return null;
    }

    /**
     * The extension's weapon_length wins when it is positive and finite. Otherwise the legacy
     * length is tried, so an extension value of 0 with a legacy value of 1.2 yields 1.2.
     */
    public static double getWeaponLength(GunData gunData) {
        if (gunData instanceof PneumaEnhancedGunData enhanced) {
            PneumaGunDataExtension extension = enhanced.pneuma$getExtension();
            if (extension != null) {
                Double value = extension.weaponLength();
                if (isPositiveFinite(value)) {
                    return value;
                }
            }

            // Also reached when the enhanced data carries no extension at all; the legacy value
            // gets the same positive check.
            Double legacy = enhanced.pneuma$getLegacyWeaponLength();
            return isPositiveFinite(legacy) ? legacy : Double.NaN;
        }
        return Double.NaN;
    }

    /**
     * NaN and both infinities fail Double.isFinite, so only real numbers above zero pass.
     */
    private static boolean isPositiveFinite(@Nullable Double value) {
        return value != null && Double.isFinite(value) && value > 0.0D;
    }

    /**
     * Because -0.0 >= 0.0 is true in Java, a negative zero is accepted and returned.
     */
    private static boolean isNonNegativeFinite(@Nullable Double value) {
        return value != null && Double.isFinite(value) && value >= 0.0D;
    }

    /**
     * Private keys that let the optional* helpers share one validation path, with fieldValue
     * picking the matching field.
     */
    private enum Field {
        AIMING_SWAY,
        AIMING_FREE_AIM,
        AIMING_SMOOTH_AIM,
        AIMING_MOVEMENT,
        AIMING_RECOIL_ANIMATION,
        AIMING_RECOIL_KICK,
        AIMING_RECOIL,
        POST_FIRE_ALIGNMENT,
        RECOIL_NOISE_AMOUNT,
        RECOIL_NOISE_SPEED,
        MIN_RECOIL_X,
        MAX_RECOIL_X,
        MIN_RECOIL_Y,
        MAX_RECOIL_Y,
        VIEWMODEL_OVERSHOOT_MULTIPLIER,
        ADS_VIEWMODEL_OVERSHOOT_MULTIPLIER,
        VIEWMODEL_OVERSHOOT_FREQUENCY,
        VIEWMODEL_OVERSHOOT_DAMPING,
        VIEWMODEL_OVERSHOOT_YAW_LIMIT,
        VIEWMODEL_OVERSHOOT_PITCH_LIMIT,
        VIEWMODEL_OVERSHOOT_ROLL_LIMIT,
        VIEWMODEL_POSITION_SIDE,
        VIEWMODEL_POSITION_VERTICAL,
        VIEWMODEL_POSITION_DEPTH,
        VIEWMODEL_PIVOT_DEPTH,
        SIGHT_ALIGNMENT_STRENGTH,
        SIGHT_ALIGNMENT_SPEED,
        ADS_MOUSE_SENSITIVITY,
        LOOK_INERTIA
    }
}

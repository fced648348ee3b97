/*
 * Builds a fixed set of handling values for one gun: recoil ranges and noise, aim-down-sights
 * multipliers, viewmodel overshoot spring settings, viewmodel offsets, sight alignment, mouse
 * sensitivity and look inertia. The only entry point is resolve. It maps the gun's effective type
 * to a Kind and picks that Kind's default for every value from switch tables. If the index carries
 * gun data, it replaces each default with the configured value when that value passes a finite,
 * positive or non-negative check. It then orders both recoil ranges so min is not above max, and
 * hands everything to the private constructor. Every field is final, so a resolved profile never
 * changes.
 */
package com.minefen.scp5ktacz.client;

import com.minefen.scp5ktacz.data.PneumaGunDataExtension;
import com.minefen.scp5ktacz.util.TaczGunType;
import com.tacz.guns.resource.index.CommonGunIndex;
import com.tacz.guns.resource.pojo.data.gun.GunData;

/**
 * Per-gun feel tuning derived from {@link TaczGunType}, CommonGunIndex JSON (via {@link PneumaGunDataExtension}), and small defaults.
 */
public final class Scp5kHandlingProfile {

    /**
     * Has one constant per TaczGunType value, and toKind maps UNKNOWN to GENERIC. Every switch in
     * resolve is an exhaustive switch expression with no default branch, so adding a constant
     * fails compilation until each table gets a case for it.
     */
    public enum Kind {
        PISTOL,
        SNIPER,
        RIFLE,
        SHOTGUN,
        SMG,
        RPG,
        MG,
        GENERIC
    }

    /**
     * The category that chose the defaults; configured overrides replace values but never change
     * this.
     */
    public final Kind kind;
    public final float weaponControl;
    /**
     * After resolve, minRecoilX is never greater than maxRecoilX, and minRecoilY is never greater
     * than maxRecoilY, because of the swaps at the end of resolve.
     */
    public final float minRecoilX;
    public final float maxRecoilX;
    public final float minRecoilY;
    public final float maxRecoilY;
    public final float recoilNoiseAmount;
    public final float recoilNoiseSpeed;
    public final float aimingFreeAimMultiplier;
    public final float aimingSmoothAimMultiplier;
    public final float aimingSwayMultiplier;
    public final float aimingMovementMultiplier;
    public final float aimingRecoilAnimationMultiplier;
    public final float aimingRecoilKickMultiplier;
    public final float aimingRecoilMultiplier;
    public final float postFireSightAlignment;

    /**
     * Overshoot settings for the viewmodel. There is a hip and an ADS multiplier, a spring
     * frequency and damping, and per-axis limits; each value is resolved independently.
     */
    public final float viewmodelOvershootMultiplier;
    public final float adsViewmodelOvershootMultiplier;
    public final float viewmodelOvershootFrequency;
    public final float viewmodelOvershootDamping;
    public final float viewmodelOvershootYawLimit;
    public final float viewmodelOvershootPitchLimit;
    public final float viewmodelOvershootRollLimit;
    public final float viewmodelPositionSide;
    public final float viewmodelPositionVertical;
    public final float viewmodelPositionDepth;
    public final float viewmodelPivotDepth;
    public final float sightAlignmentStrength;
    public final float sightAlignmentSpeed;
    public final float adsMouseSensitivityMultiplier;
    public final float lookInertiaMultiplier;

    /**
     * Only resolve builds instances. All arguments are floats in field order, so two swapped
     * arguments would still compile and silently mix values.
     */
    private Scp5kHandlingProfile(
            Kind kind,
            float weaponControl,
            float minRecoilX,
            float maxRecoilX,
            float minRecoilY,
            float maxRecoilY,
            float recoilNoiseAmount,
            float recoilNoiseSpeed,
            float aimingFreeAimMultiplier,
            float aimingSmoothAimMultiplier,
            float aimingSwayMultiplier,
            float aimingMovementMultiplier,
            float aimingRecoilAnimationMultiplier,
            float aimingRecoilKickMultiplier,
            float aimingRecoilMultiplier,
            float postFireSightAlignment,
            float viewmodelOvershootMultiplier,
            float adsViewmodelOvershootMultiplier,
            float viewmodelOvershootFrequency,
            float viewmodelOvershootDamping,
            float viewmodelOvershootYawLimit,
            float viewmodelOvershootPitchLimit,
            float viewmodelOvershootRollLimit,
            float viewmodelPositionSide,
            float viewmodelPositionVertical,
            float viewmodelPositionDepth,
            float viewmodelPivotDepth,
            float sightAlignmentStrength,
            float sightAlignmentSpeed,
            float adsMouseSensitivityMultiplier,
            float lookInertiaMultiplier) {
        this.kind = kind;
        this.weaponControl = weaponControl;
        this.minRecoilX = minRecoilX;
        this.maxRecoilX = maxRecoilX;
        this.minRecoilY = minRecoilY;
        this.maxRecoilY = maxRecoilY;
        this.recoilNoiseAmount = recoilNoiseAmount;
        this.recoilNoiseSpeed = recoilNoiseSpeed;
        this.aimingFreeAimMultiplier = aimingFreeAimMultiplier;
        this.aimingSmoothAimMultiplier = aimingSmoothAimMultiplier;
        this.aimingSwayMultiplier = aimingSwayMultiplier;
        this.aimingMovementMultiplier = aimingMovementMultiplier;
        this.aimingRecoilAnimationMultiplier = aimingRecoilAnimationMultiplier;
        this.aimingRecoilKickMultiplier = aimingRecoilKickMultiplier;
        this.aimingRecoilMultiplier = aimingRecoilMultiplier;
        this.postFireSightAlignment = postFireSightAlignment;
        this.viewmodelOvershootMultiplier = viewmodelOvershootMultiplier;
        this.adsViewmodelOvershootMultiplier = adsViewmodelOvershootMultiplier;
        this.viewmodelOvershootFrequency = viewmodelOvershootFrequency;
        this.viewmodelOvershootDamping = viewmodelOvershootDamping;
        this.viewmodelOvershootYawLimit = viewmodelOvershootYawLimit;
        this.viewmodelOvershootPitchLimit = viewmodelOvershootPitchLimit;
        this.viewmodelOvershootRollLimit = viewmodelOvershootRollLimit;
        this.viewmodelPositionSide = viewmodelPositionSide;
        this.viewmodelPositionVertical = viewmodelPositionVertical;
        this.viewmodelPositionDepth = viewmodelPositionDepth;
        this.viewmodelPivotDepth = viewmodelPivotDepth;
        this.sightAlignmentStrength = sightAlignmentStrength;
        this.sightAlignmentSpeed = sightAlignmentSpeed;
        this.adsMouseSensitivityMultiplier = adsMouseSensitivityMultiplier;
        this.lookInertiaMultiplier = lookInertiaMultiplier;
    }

    /**
     * Runs in three stages: per-Kind defaults, optional per-gun overrides from the gun data, then
     * ordering of the recoil bounds. Derived defaults (pitch limit, vertical offset) are computed
     * before overrides, so they follow the Kind's default base value and not a configured one.
     */
    public static Scp5kHandlingProfile resolve(CommonGunIndex index) {
        Kind kind = toKind(TaczGunType.resolveEffective(index));
        // A null index gives null data, so the override block is skipped and the result holds only
        // Kind defaults.
        GunData data = index == null ? null : index.getGunData();

        // Weapon control scale; pistols and GENERIC get the full 1.0 and heavier kinds less, e.g.
        // RPG 0.62.
        float control = switch (kind) {
            case PISTOL -> 1.00f;
            case SNIPER -> 0.78f;
            case RIFLE -> 0.85f;
            case SHOTGUN -> 0.78f;
            case SMG -> 0.90f;
            case RPG -> 0.62f;
            case MG -> 0.72f;
            case GENERIC -> 1.00f;
        };

        // Horizontal recoil range is symmetric around zero by default.
        float minX = switch (kind) {
            case PISTOL -> -5.0f;
            case SNIPER -> -2.5f;
            case RIFLE -> -3.0f;
            case SHOTGUN -> -4.0f;
            case SMG -> -4.0f;
            case MG -> -3.5f;
            case RPG -> -2.0f;
            case GENERIC -> -3.0f;
        };
        // Mirrors the lower bound to form the upper bound, e.g. RIFLE gets -3.0 and 3.0, PISTOL
        // -5.0 and 5.0.
        float maxX = -minX;
        // Vertical recoil is a positive range per Kind, e.g. SHOTGUN 8.0 to 10.0 and RPG 9.0 to
        // 11.0.
        float minY = switch (kind) {
            case PISTOL -> 6.0f;
            case SNIPER -> 6.0f;
            case RIFLE -> 6.0f;
            case SHOTGUN -> 8.0f;
            case SMG -> 6.0f;
            case MG -> 5.5f;
            case RPG -> 9.0f;
            case GENERIC -> 6.0f;
        };
        float maxY = switch (kind) {
            case PISTOL -> 7.0f;
            case SNIPER -> 7.0f;
            case RIFLE -> 7.0f;
            case SHOTGUN -> 10.0f;
            case SMG -> 7.0f;
            case MG -> 7.5f;
            case RPG -> 11.0f;
            case GENERIC -> 7.0f;
        };

        // Noise amount and speed are a separate pair; speed must later stay positive, while amount
        // may be overridden to zero.
        float noiseAmount = switch (kind) {
            case PISTOL -> 3.0f;
            case SNIPER -> 2.4f;
            case RIFLE -> 3.0f;
            case SHOTGUN -> 4.0f;
            case SMG -> 5.0f;
            case MG -> 3.8f;
            case RPG -> 2.0f;
            case GENERIC -> 3.0f;
        };
        float noiseSpeed = switch (kind) {
            case PISTOL -> 2.0f;
            case SNIPER -> 1.45f;
            case RIFLE -> 2.0f;
            case SHOTGUN -> 1.7f;
            case SMG -> 1.9f;
            case MG -> 1.55f;
            case RPG -> 1.25f;
            case GENERIC -> 2.0f;
        };

        // ADS multipliers. The free-aim default is far lower for long guns (SNIPER 0.025) than for
        // PISTOL (0.5) and SMG (0.55).
        float aimFree = switch (kind) {
            case PISTOL -> 0.5f;
            case SNIPER -> 0.025f;
            case RIFLE -> 0.06f;
            case SHOTGUN -> 0.05f;
            case SMG -> 0.55f;
            case MG -> 0.035f;
            case RPG -> 0.02f;
            case GENERIC -> 0.3f;
        };
        float aimSmooth = switch (kind) {
            case PISTOL -> 0.7f;
            case SNIPER -> 0.14f;
            case RIFLE -> 0.2f;
            case SHOTGUN -> 0.2f;
            case SMG -> 0.25f;
            case MG -> 0.16f;
            case RPG -> 0.12f;
            case GENERIC -> 0.3f;
        };
        float aimSway = switch (kind) {
            case PISTOL -> 0.7f;
            case SNIPER -> 0.35f;
            case RIFLE -> 0.5f;
            case SHOTGUN -> 0.48f;
            case SMG -> 0.4f;
            case MG -> 0.42f;
            case RPG -> 0.3f;
            case GENERIC -> 0.4f;
        };
        float aimMove = switch (kind) {
            case PISTOL -> 0.5f;
            case SNIPER -> 0.35f;
            case RIFLE -> 0.5f;
            case SHOTGUN -> 0.42f;
            case SMG -> 0.5f;
            case MG -> 0.35f;
            case RPG -> 0.25f;
            case GENERIC -> 0.4f;
        };
        float aimRecoilAnim = switch (kind) {
            case PISTOL -> 0.65f;
            case SNIPER -> 0.24f;
            case RIFLE -> 0.3f;
            case SHOTGUN -> 0.35f;
            case SMG -> 0.3f;
            case MG -> 0.26f;
            case RPG -> 0.3f;
            case GENERIC -> 0.4f;
        };
        float aimRecoilKick = switch (kind) {
            case PISTOL -> 2.5f;
            case SNIPER -> 1.35f;
            case RIFLE -> 1.5f;
            case SHOTGUN -> 1.7f;
            case SMG -> 2.5f;
            case MG -> 1.4f;
            case RPG -> 1.8f;
            case GENERIC -> 2.5f;
        };
        float aimRecoil = switch (kind) {
            case PISTOL -> 0.7f;
            case SNIPER -> 0.62f;
            case RIFLE -> 0.7f;
            case SHOTGUN -> 0.75f;
            case SMG -> 0.7f;
            case MG -> 0.65f;
            case RPG -> 0.85f;
            case GENERIC -> 0.7f;
        };
        // Default for postFireSightAlignment; PISTOL has the smallest value (0.05), SNIPER and MG
        // the largest (0.38).
        float postFire = switch (kind) {
            case PISTOL -> 0.05f;
            case SNIPER -> 0.38f;
            case RIFLE -> 0.3f;
            case SHOTGUN -> 0.35f;
            case SMG -> 0.3f;
            case MG -> 0.38f;
            case RPG -> 0.28f;
            case GENERIC -> 0.2f;
        };

        // Hip overshoot multiplier; the ADS one below is much smaller for long guns, e.g. SNIPER
        // 0.72 hip against 0.045 ADS.
        float vmMul = switch (kind) {
            case PISTOL -> 1.08f;
            case SNIPER -> 0.72f;
            case RIFLE -> 0.88f;
            case SHOTGUN -> 0.82f;
            case SMG -> 1.00f;
            case MG -> 0.68f;
            case RPG -> 0.62f;
            case GENERIC -> 0.85f;
        };
        float adsVmMul = switch (kind) {
            case PISTOL -> 0.78f;
            case SNIPER -> 0.045f;
            case RIFLE -> 0.1f;
            case SHOTGUN -> 0.09f;
            case SMG -> 0.58f;
            case MG -> 0.065f;
            case RPG -> 0.04f;
            case GENERIC -> 0.25f;
        };
        // Frequency and damping of the overshoot spring; both must stay positive when overridden.
        float vmFreq = switch (kind) {
            case PISTOL -> 7.4f;
            case SNIPER -> 4.6f;
            case RIFLE -> 5.8f;
            case SHOTGUN -> 5.1f;
            case SMG -> 6.7f;
            case MG -> 4.2f;
            case RPG -> 3.8f;
            case GENERIC -> 5.5f;
        };
        float vmDamping = switch (kind) {
            case PISTOL -> 0.61f;
            case SNIPER -> 0.76f;
            case RIFLE -> 0.69f;
            case SHOTGUN -> 0.72f;
            case SMG -> 0.64f;
            case MG -> 0.76f;
            case RPG -> 0.76f;
            case GENERIC -> 0.7f;
        };
        float vmYawLimit = switch (kind) {
            case PISTOL -> 5.0f;
            case SNIPER -> 3.2f;
            case RIFLE -> 4.1f;
            case SHOTGUN -> 3.8f;
            case SMG -> 4.6f;
            case MG -> 3.0f;
            case RPG -> 2.7f;
            case GENERIC -> 3.8f;
        };
        // Pitch limit is derived from the yaw default, e.g. RIFLE 4.1 × 0.68 = 2.788. A configured
        // yaw limit does not move it; only a configured pitch limit does.
        float vmPitchLimit = vmYawLimit * 0.68f;
        float vmRollLimit = switch (kind) {
            case PISTOL -> 4.6f;
            case SNIPER -> 2.5f;
            case RIFLE -> 3.4f;
            case SHOTGUN -> 3.0f;
            case SMG -> 4.0f;
            case MG -> 2.5f;
            case RPG -> 2.2f;
            case GENERIC -> 3.1f;
        };
        float vmSide = switch (kind) {
            case PISTOL -> 1.3f;
            case SNIPER -> 0.9f;
            case RIFLE -> 1.08f;
            case SHOTGUN -> 1.0f;
            case SMG -> 1.22f;
            case MG -> 0.84f;
            case RPG -> 0.78f;
            case GENERIC -> 1.0f;
        };
        // Vertical offset is derived from the side default, e.g. PISTOL 1.3 × 0.53 = 0.689, and it
        // is likewise unaffected by a configured side value.
        float vmVertical = vmSide * 0.53f;
        float vmDepth = switch (kind) {
            case PISTOL -> 0.15f;
            case SNIPER -> 0.22f;
            case RIFLE -> 0.18f;
            case SHOTGUN -> 0.2f;
            case SMG -> 0.16f;
            case MG -> 0.22f;
            case RPG -> 0.24f;
            case GENERIC -> 0.18f;
        };
        // Pivot depth grows with gun length, from PISTOL 2.7 to SNIPER 6.8.
        float pivotDepth = switch (kind) {
            case PISTOL -> 2.7f;
            case SNIPER -> 6.8f;
            case RIFLE -> 5.8f;
            case SHOTGUN -> 6.2f;
            case SMG -> 4.2f;
            case MG -> 6.5f;
            case RPG -> 6.0f;
            case GENERIC -> 5.0f;
        };
        // Alignment strength and speed form a pair. Strength may be overridden to zero, but speed
        // must stay positive.
        float alignStrength = switch (kind) {
            case PISTOL -> 0.22f;
            case SNIPER -> 0.02f;
            case RIFLE -> 0.035f;
            case SHOTGUN -> 0.03f;
            case SMG -> 0.15f;
            case MG -> 0.02f;
            case RPG -> 0.02f;
            case GENERIC -> 0.08f;
        };
        float alignSpeed = switch (kind) {
            case PISTOL -> 11.0f;
            case SNIPER -> 15.0f;
            case RIFLE -> 14.0f;
            case SHOTGUN -> 14.0f;
            case SMG -> 12.0f;
            case MG -> 15.0f;
            case RPG -> 15.0f;
            case GENERIC -> 12.0f;
        };
        // ADS mouse sensitivity scale; every default is below 1.0, with SNIPER lowest at 0.68.
        float adsMouseSensitivity = switch (kind) {
            case PISTOL -> 0.84f;
            case SNIPER -> 0.68f;
            case RIFLE -> 0.76f;
            case SHOTGUN -> 0.78f;
            case SMG -> 0.80f;
            case MG -> 0.73f;
            case RPG -> 0.70f;
            case GENERIC -> 0.78f;
        };
        // Look inertia default; lighter kinds sit below 1.0 (PISTOL 0.92) and heavier ones above
        // (RPG 1.12).
        float lookInertia = switch (kind) {
            case PISTOL -> 0.92f;
            case SNIPER -> 1.08f;
            case RIFLE -> 1.0f;
            case SHOTGUN -> 1.05f;
            case SMG -> 0.97f;
            case MG -> 1.1f;
            case RPG -> 1.12f;
            case GENERIC -> 1.0f;
        };

        // Each configured value goes through one of three checks. overrideFinite accepts any
        // finite number, including negatives, and is used only for the recoil bounds.
        // overridePositive rejects zero. overrideNonNegative accepts zero. Any value that fails
        // its check, such as NaN or infinity, keeps the default.
        if (data != null) {
            // A configured control of 0 or below is ignored, and the Kind default stays.
            control = overridePositive(PneumaGunDataExtension.getConfiguredWeaponControl(data), control);
            // Each bound is overridden on its own, so a configured min can land above the default
            // max; the swaps after this block correct that.
            minX = overrideFinite(PneumaGunDataExtension.getConfiguredMinRecoilX(data), minX);
            maxX = overrideFinite(PneumaGunDataExtension.getConfiguredMaxRecoilX(data), maxX);
            minY = overrideFinite(PneumaGunDataExtension.getConfiguredMinRecoilY(data), minY);
            maxY = overrideFinite(PneumaGunDataExtension.getConfiguredMaxRecoilY(data), maxY);
            noiseAmount = overrideNonNegative(PneumaGunDataExtension.getConfiguredRecoilNoiseAmount(data), noiseAmount);
            noiseSpeed = overridePositive(PneumaGunDataExtension.getConfiguredRecoilNoiseSpeed(data), noiseSpeed);
            aimFree = overrideNonNegative(PneumaGunDataExtension.getConfiguredAimingFreeAimMultiplier(data), aimFree);
            aimSmooth = overrideNonNegative(PneumaGunDataExtension.getConfiguredAimingSmoothAimMultiplier(data), aimSmooth);
            aimSway = overrideNonNegative(PneumaGunDataExtension.getConfiguredAimingSwayMultiplier(data), aimSway);
            aimMove = overrideNonNegative(PneumaGunDataExtension.getConfiguredAimingMovementMultiplier(data), aimMove);
            aimRecoilAnim =
                    overrideNonNegative(PneumaGunDataExtension.getConfiguredAimingRecoilAnimationMultiplier(data), aimRecoilAnim);
            aimRecoilKick =
                    overrideNonNegative(PneumaGunDataExtension.getConfiguredAimingRecoilKickMultiplier(data), aimRecoilKick);
            aimRecoil = overrideNonNegative(PneumaGunDataExtension.getConfiguredAimingRecoilMultiplier(data), aimRecoil);
            postFire = overrideNonNegative(PneumaGunDataExtension.getConfiguredPostFireSightAlignment(data), postFire);
            vmMul =
                    overrideNonNegative(PneumaGunDataExtension.getConfiguredViewmodelOvershootMultiplier(data), vmMul);
            adsVmMul =
                    overrideNonNegative(
                            PneumaGunDataExtension.getConfiguredAdsViewmodelOvershootMultiplier(data), adsVmMul);
            // Zero frequency or damping is rejected here, unlike the overshoot multipliers and
            // limits, which accept zero.
            vmFreq =
                    overridePositive(PneumaGunDataExtension.getConfiguredViewmodelOvershootFrequency(data), vmFreq);
            vmDamping =
                    overridePositive(PneumaGunDataExtension.getConfiguredViewmodelOvershootDamping(data), vmDamping);
            vmYawLimit =
                    overrideNonNegative(PneumaGunDataExtension.getConfiguredViewmodelOvershootYawLimit(data), vmYawLimit);
            // Only this setting replaces the pitch limit derived from the default yaw limit.
            vmPitchLimit =
                    overrideNonNegative(
                            PneumaGunDataExtension.getConfiguredViewmodelOvershootPitchLimit(data), vmPitchLimit);
            vmRollLimit =
                    overrideNonNegative(PneumaGunDataExtension.getConfiguredViewmodelOvershootRollLimit(data), vmRollLimit);
            vmSide = overrideNonNegative(PneumaGunDataExtension.getConfiguredViewmodelPositionSide(data), vmSide);
            // A configured vertical offset replaces the value derived from the side default.
            vmVertical = overrideNonNegative(PneumaGunDataExtension.getConfiguredViewmodelPositionVertical(data), vmVertical);
            vmDepth = overrideNonNegative(PneumaGunDataExtension.getConfiguredViewmodelPositionDepth(data), vmDepth);
            pivotDepth = overrideNonNegative(PneumaGunDataExtension.getConfiguredViewmodelPivotDepth(data), pivotDepth);
            alignStrength =
                    overrideNonNegative(
                            PneumaGunDataExtension.getConfiguredSightAlignmentStrength(data), alignStrength);
            alignSpeed =
                    overridePositive(PneumaGunDataExtension.getConfiguredSightAlignmentSpeed(data), alignSpeed);
            // Zero ADS sensitivity is rejected, so the multiplier from configuration is always
            // above zero.
            adsMouseSensitivity =
                    overridePositive(
                            PneumaGunDataExtension.getConfiguredAdsMouseSensitivityMultiplier(data), adsMouseSensitivity);
            // Look inertia accepts zero, unlike the sensitivity above.
            lookInertia =
                    overrideNonNegative(PneumaGunDataExtension.getConfiguredLookInertiaMultiplier(data), lookInertia);
        }

        // Example: RIFLE defaults to -3.0..3.0. If configuration sets only minRecoilX to 5.0, the
        // pair is 5.0 and 3.0, and this swap gives 3.0..5.0.
        if (maxX < minX) {
            float t = minX;
            minX = maxX;
            maxX = t;
        }
        // Example: SHOTGUN defaults to 8.0..10.0. If configuration sets only maxRecoilY to 4.0,
        // the pair is swapped to 4.0..8.0.
        if (maxY < minY) {
            float t = minY;
            minY = maxY;
            maxY = t;
        }

        // Argument order must match the constructor's parameter order exactly, since all values
        // after kind are floats.
        return new Scp5kHandlingProfile(
                kind,
                control,
                minX,
                maxX,
                minY,
                maxY,
                noiseAmount,
                noiseSpeed,
                aimFree,
                aimSmooth,
                aimSway,
                aimMove,
                aimRecoilAnim,
                aimRecoilKick,
                aimRecoil,
                postFire,
                vmMul,
                adsVmMul,
                vmFreq,
                vmDamping,
                vmYawLimit,
                vmPitchLimit,
                vmRollLimit,
                vmSide,
                vmVertical,
                vmDepth,
                pivotDepth,
                alignStrength,
                alignSpeed,
                adsMouseSensitivity,
                lookInertia);
    }

    /**
     * Exhaustive switch with no default branch. A null argument throws NullPointerException from
     * the switch, and a new TaczGunType constant fails compilation until it is mapped.
     */
    private static Kind toKind(TaczGunType t) {
        return switch (t) {
            case PISTOL -> Kind.PISTOL;
            case SNIPER -> Kind.SNIPER;
            case RIFLE -> Kind.RIFLE;
            case SHOTGUN -> Kind.SHOTGUN;
            case SMG -> Kind.SMG;
            case RPG -> Kind.RPG;
            case MG -> Kind.MG;
            case UNKNOWN -> Kind.GENERIC;
        };
    }

    /**
     * Used for recoil bounds, where negative values are valid. The double is narrowed to float, so
     * a finite double beyond float range becomes float infinity.
     */
    private static float overrideFinite(double v, float fallback) {
        if (Double.isFinite(v)) {
            return (float) v;
        }
        return fallback;
    }

    /**
     * Accepts only finite values strictly above zero. For example, 0.0 and -1.0 both return the
     * fallback, and 0.5 returns 0.5f.
     */
    private static float overridePositive(double v, float fallback) {
        if (Double.isFinite(v) && v > 0.0) {
            return (float) v;
        }
        return fallback;
    }

    /**
     * Same as overridePositive except that zero is accepted. For example, 0.0 returns 0.0f and
     * -0.1 returns the fallback.
     */
    private static float overrideNonNegative(double v, float fallback) {
        if (Double.isFinite(v) && v >= 0.0) {
            return (float) v;
        }
        return fallback;
    }

}

/*
 * Computes aim-down-sights timings and movement multipliers from the effective weapon class.
 * resolveAimTime adds three parts: a per-class base time, a small clamped offset from the gun's
 * native aim time, and a damped share of the attachment change. It then clamps the sum into
 * configured bounds. When the feature is off, the supplied time or a neutral ratio passes through
 * unchanged. Every config read goes through SyncedServerConfig, and the hard-coded default is used
 * if the value is null or reading throws. The two easing functions map raw progress onto different
 * curves.
 */
package com.minefen.scp5ktacz.util;

import com.minefen.scp5ktacz.config.Scp5kCommonConfig;
import com.minefen.scp5ktacz.config.SyncedServerConfig;
import com.tacz.guns.resource.index.CommonGunIndex;
import com.tacz.guns.resource.pojo.data.gun.GunData;

import net.minecraft.util.Mth;
import net.minecraftforge.common.ForgeConfigSpec;

public final class Scp5kAdsTuning {
    private Scp5kAdsTuning() {}

    public static boolean isEnabled() {
        return getBoolean(Scp5kCommonConfig.ADS_ENABLED, true);
    }

    public static float resolveAimTime(CommonGunIndex index, GunData gunData, float attachmentModifiedAimTime, boolean enteringAds) {
        // Disabled tuning returns the attachment-modified time, floored at 0.001 so it never
        // reaches zero.
        if (!isEnabled()) return Math.max(0.001F, attachmentModifiedAimTime);

        TaczGunType type = TaczGunType.resolveEffective(index);
        float classTime = enteringAds ? getEnterTime(type) : getExitTime(type);
        // Missing gun data counts as a native time of 0.20, which makes weaponVariation exactly 0.
        float nativeTime = gunData == null ? 0.20F : Math.max(0.01F, gunData.getAimTime());
        // Native 0.35 gives 0.15 * 0.12 = 0.018, which lies inside the range; native 0.50 gives
        // 0.036, which is clamped to 0.028.
        float weaponVariation = Mth.m_14036_((nativeTime - 0.20F) * 0.12F, -0.018F, 0.028F);

        // Only retain a small part of attachment changes so the weapon class timing stays recognisable.
        float attachmentDelta = attachmentModifiedAimTime - nativeTime;
        float influence = (float) getDouble(Scp5kCommonConfig.ADS_ATTACHMENT_INFLUENCE, 0.30);
        float maxDelta = (float) getDouble(Scp5kCommonConfig.ADS_ATTACHMENT_MAX_DELTA, 0.045);
        if (!enteringAds) {
            influence *= 0.55F;
            maxDelta *= 0.70F;
        }
        // Attachment time 0.45 against native 0.35 gives a delta of 0.10, and 0.10 * 0.30 = 0.03
        // stays under the 0.045 cap; when exiting, the influence is 0.165 and the cap 0.0315,
        // which gives 0.0165.
        float retainedAttachmentDelta = Mth.m_14036_(attachmentDelta * influence, -maxDelta, maxDelta);

        // A rifle entering with those values resolves to 0.37 + 0.018 + 0.03 = 0.418, inside the
        // default bounds of 0.24 to 0.55.
        float resolved = classTime + weaponVariation + retainedAttachmentDelta;
        float minimum = (float) getDouble(Scp5kCommonConfig.ADS_MIN_TIME, 0.24);
        float maximum = (float) getDouble(Scp5kCommonConfig.ADS_MAX_TIME, 0.55);
        // Exit times start from a default of 0.21, which is below the entry minimum of 0.24, so
        // without this step every exit would be raised to at least 0.24.
        if (!enteringAds) minimum = Math.min(minimum, 0.14F);
        return Mth.m_14036_(resolved, minimum, maximum);
    }

    /**
     * UNKNOWN is treated as a rifle here, and disabled tuning returns 1.0, meaning no movement
     * reduction.
     */
    public static float getAdsMoveRatio(CommonGunIndex index) {
        if (!isEnabled()) return 1.0F;
        return switch (effectiveOrRifle(index)) {
            case PISTOL -> (float) getDouble(Scp5kCommonConfig.ADS_MOVE_PISTOL, 0.84);
            case SMG -> (float) getDouble(Scp5kCommonConfig.ADS_MOVE_SMG, 0.76);
            case SNIPER -> (float) getDouble(Scp5kCommonConfig.ADS_MOVE_SNIPER, 0.60);
            case MG, RPG -> (float) getDouble(Scp5kCommonConfig.ADS_MOVE_HEAVY, 0.62);
            case SHOTGUN -> (float) getDouble(Scp5kCommonConfig.ADS_MOVE_SHOTGUN, 0.68);
            case RIFLE, UNKNOWN -> (float) getDouble(Scp5kCommonConfig.ADS_MOVE_RIFLE, 0.70);
        };
    }

    /**
     * Quintic smootherstep 6t^5 - 15t^4 + 10t^3 on progress clamped to 0 to 1; t = 0.5 gives 0.5,
     * and it starts and ends more gently than the cubic curve.
     */
    public static float easeVisualProgress(float rawProgress) {
        float t = Mth.m_14036_(rawProgress, 0.0F, 1.0F);
        return t * t * t * (t * (t * 6.0F - 15.0F) + 10.0F);
    }

    /**
     * Cubic smoothstep 3t^2 - 2t^3; t = 0.25 gives 0.15625.
     */
    public static float easeMoveProgress(float rawProgress) {
        float t = Mth.m_14036_(rawProgress, 0.0F, 1.0F);
        return t * t * (3.0F - 2.0F * t);
    }

    private static float getEnterTime(TaczGunType type) {
        return switch (type) {
            case PISTOL -> (float) getDouble(Scp5kCommonConfig.ADS_TIME_PISTOL, 0.30);
            case SMG -> (float) getDouble(Scp5kCommonConfig.ADS_TIME_SMG, 0.33);
            case SHOTGUN -> (float) getDouble(Scp5kCommonConfig.ADS_TIME_SHOTGUN, 0.39);
            case SNIPER -> (float) getDouble(Scp5kCommonConfig.ADS_TIME_SNIPER, 0.46);
            case MG, RPG -> (float) getDouble(Scp5kCommonConfig.ADS_TIME_HEAVY, 0.44);
            case RIFLE, UNKNOWN -> (float) getDouble(Scp5kCommonConfig.ADS_TIME_RIFLE, 0.37);
        };
    }

    /**
     * With base 0.21, a pistol exits in 0.185, while sniper, MG and RPG exit in 0.245.
     */
    private static float getExitTime(TaczGunType type) {
        float base = (float) getDouble(Scp5kCommonConfig.ADS_EXIT_TIME, 0.21);
        return switch (type) {
            case PISTOL -> base - 0.025F;
            case SNIPER, MG, RPG -> base + 0.035F;
            default -> base;
        };
    }

    private static TaczGunType effectiveOrRifle(CommonGunIndex index) {
        TaczGunType type = TaczGunType.resolveEffective(index);
        return type == TaczGunType.UNKNOWN ? TaczGunType.RIFLE : type;
    }

    private static boolean getBoolean(ForgeConfigSpec.BooleanValue value, boolean fallback) {
        try { return value == null ? fallback : SyncedServerConfig.get(value); }
        catch (Exception ignored) { return fallback; }
    }

    private static double getDouble(ForgeConfigSpec.DoubleValue value, double fallback) {
        try { return value == null ? fallback : SyncedServerConfig.get(value); }
        catch (Exception ignored) { return fallback; }
    }
}

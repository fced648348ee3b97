/*
 * Smooths the player's mouse look while a gun with a handling profile is held. apply turns the raw
 * yaw and pitch delta into a velocity over the real frame time and eases a stored filtered
 * velocity toward it. It returns a mix of raw and filtered velocity, turned back into a delta. The
 * filter state, the last sample time and a one-entry profile cache are static and shared across
 * calls. Whenever the effect is switched off or no profile applies, reset clears all of them, so
 * the next active call starts from a fresh 1/60 s sample.
 */
package com.minefen.scp5ktacz.client;

import com.minefen.scp5ktacz.config.Scp5kWeaponMotionConfig;
import com.minefen.scp5ktacz.config.SyncedServerConfig;
import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.entity.IGunOperator;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.resource.index.CommonGunIndex;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Адаптивный look-inertia для прицеливания SCP-5K.
 */
public final class Scp5kLookInput {
    /**
     * Result of apply: the yaw and pitch deltas to use in place of the input ones, in the same
     * units.
     */
    public record Turn(double yaw, double pitch) {
    }

    /**
     * Smoothed turn velocities in input units per second, kept between frames; they are zeroed on
     * a gap over 0.1 s or when both the raw and the filtered value fall under 0.0001.
     */
    private static float filteredYawVelocity;
    private static float filteredPitchVelocity;
    /**
     * Zero means there is no previous sample, so the next call assumes a 1/60 s frame.
     */
    private static long lastSampleNanos;
    /**
     * One-entry cache keyed by gun id; a null profile does not count as a hit, so a gun without a
     * profile is looked up again on every call.
     */
    private static ResourceLocation cachedGunId;
    private static Scp5kHandlingProfile cachedProfile;

    private Scp5kLookInput() {
    }

    /**
     * Any disabled switch, missing gun or missing profile returns the input unchanged after reset,
     * so velocity from an earlier gun never carries into the next.
     */
    public static Turn apply(LocalPlayer player, double yaw, double pitch) {
        if (player == null
                || !getBoolean(Scp5kWeaponMotionConfig.ENABLED, true)
                || !getBoolean(Scp5kWeaponMotionConfig.LOOK_INERTIA_ENABLED, true)) {
            reset();
            return new Turn(yaw, pitch);
        }

        ItemStack stack = player.m_21205_();
        IGun gun = IGun.getIGunOrNull(stack);
        if (gun == null) {
            reset();
            return new Turn(yaw, pitch);
        }

        ResourceLocation gunId = gun.getGunId(stack);
        Scp5kHandlingProfile profile = resolveProfile(gunId);
        if (profile == null) {
            reset();
            return new Turn(yaw, pitch);
        }

        long now = System.nanoTime();
        float dt;
        // A gap over 0.1 s or a non-finite time drops the filtered velocity, so old motion does
        // not bleed into new input, and the frame is treated as 1/60 s.
        if (lastSampleNanos == 0L) {
            dt = 1.0F / 60.0F;
        } else {
            dt = (float) ((now - lastSampleNanos) / 1_000_000_000.0D);
            if (!Float.isFinite(dt) || dt > 0.1F) {
                filteredYawVelocity = 0.0F;
                filteredPitchVelocity = 0.0F;
                dt = 1.0F / 60.0F;
            }
        }
        lastSampleNanos = now;
        // Mth.m_14036_ is given 0.001 and 0.05, which keeps dt away from zero before the divisions
        // below.
        dt = Mth.m_14036_(dt, 0.001F, 0.05F);

        float ads = 0.0F;
        try {
            // If TACZ throws a RuntimeException, ads stays 0.
            ads = Mth.m_14036_(IGunOperator.fromLivingEntity(player).getSynAimingProgress(), 0.0F, 1.0F);
        } catch (RuntimeException ignored) {
            // Если TACZ выбросит ошибку, считаем hip-fire.
        }
        // Smoothstep 3t²−2t³ eases both ends: 0.25 becomes 0.15625, 0.5 stays 0.5, and 0.75
        // becomes 0.84375.
        ads = smooth01(ads);

        float globalAdsSensitivity = (float) getDouble(Scp5kWeaponMotionConfig.ADS_MOUSE_SENSITIVITY_GLOBAL, 1.00D);
        // The per-gun multiplier times the global setting is passed with bounds 0.20 and 1.25,
        // then blended by ads starting from 1.0, so hip fire keeps unscaled sensitivity.
        float adsSensitivity = Mth.m_14036_(profile.adsMouseSensitivityMultiplier * globalAdsSensitivity, 0.20F, 1.25F);
        float sensitivity = Mth.m_14179_(ads, 1.0F, adsSensitivity);
        float rawYawDelta = (float) yaw * sensitivity;
        float rawPitchDelta = (float) pitch * sensitivity;
        // Dividing by dt turns per-frame deltas into per-second velocities, so the filter speeds
        // mean the same at any frame rate; the final result is multiplied by the same dt.
        float rawYawVelocity = rawYawDelta / dt;
        float rawPitchVelocity = rawPitchDelta / dt;

        float hipFilter = (float) getDouble(Scp5kWeaponMotionConfig.LOOK_INERTIA_HIP_FILTER_SPEED, 34.0D);
        float adsFilter = (float) getDouble(Scp5kWeaponMotionConfig.LOOK_INERTIA_ADS_FILTER_SPEED, 23.0D);
        float hipRelease = (float) getDouble(Scp5kWeaponMotionConfig.LOOK_INERTIA_HIP_RELEASE_SPEED, 24.0D);
        float adsRelease = (float) getDouble(Scp5kWeaponMotionConfig.LOOK_INERTIA_ADS_RELEASE_SPEED, 16.0D);

        float filterSpeed = Mth.m_14179_(ads, hipFilter, adsFilter);
        float releaseSpeed = Mth.m_14179_(ads, hipRelease, adsRelease);
        // When the input is slower than the current filtered speed, the release speed is used;
        // otherwise the filter speed is used. With hip defaults that is 34 while speeding up and
        // 24 while slowing, so the trail after a stop lasts longer than the lag on a start.
        float yawSpeed = Math.abs(rawYawVelocity) < Math.abs(filteredYawVelocity) ? releaseSpeed : filterSpeed;
        float pitchSpeed = Math.abs(rawPitchVelocity) < Math.abs(filteredPitchVelocity) ? releaseSpeed : filterSpeed;
        filteredYawVelocity = expApproach(filteredYawVelocity, rawYawVelocity, yawSpeed, dt);
        filteredPitchVelocity = expApproach(filteredPitchVelocity, rawPitchVelocity, pitchSpeed, dt);

        float hipStrength = (float) getDouble(Scp5kWeaponMotionConfig.LOOK_INERTIA_HIP_STRENGTH, 0.16D);
        float adsStrength = (float) getDouble(Scp5kWeaponMotionConfig.LOOK_INERTIA_ADS_STRENGTH, 0.27D);
        // Strength is the weight of the filtered velocity in the output; it is passed with bounds
        // 0 and 0.85.
        float inertiaStrength = Mth.m_14179_(ads, hipStrength, adsStrength) * profile.lookInertiaMultiplier;
        inertiaStrength = Mth.m_14036_(inertiaStrength, 0.0F, 0.85F);

        float outputYawVelocity = Mth.m_14179_(inertiaStrength, rawYawVelocity, filteredYawVelocity);
        float outputPitchVelocity = Mth.m_14179_(inertiaStrength, rawPitchVelocity, filteredPitchVelocity);

        // Snapping near-zero velocity to exactly zero ends the exponential tail, so no tiny drift
        // remains once the mouse stops.
        if (Math.abs(rawYawVelocity) < 0.0001F && Math.abs(filteredYawVelocity) < 0.0001F) {
            outputYawVelocity = 0.0F;
            filteredYawVelocity = 0.0F;
        }
        if (Math.abs(rawPitchVelocity) < 0.0001F && Math.abs(filteredPitchVelocity) < 0.0001F) {
            outputPitchVelocity = 0.0F;
            filteredPitchVelocity = 0.0F;
        }

        // With strength 0 this equals yaw*sensitivity exactly, because the same dt both divides
        // and multiplies.
        return new Turn(outputYawVelocity * dt, outputPitchVelocity * dt);
    }

    public static void reset() {
        filteredYawVelocity = 0.0F;
        filteredPitchVelocity = 0.0F;
        lastSampleNanos = 0L;
        cachedGunId = null;
        cachedProfile = null;
    }

    /**
     * Returns null for a null id or when TACZ has no common index for the id.
     */
    private static Scp5kHandlingProfile resolveProfile(ResourceLocation gunId) {
        if (gunId == null) {
            return null;
        }
        if (gunId.equals(cachedGunId) && cachedProfile != null) {
            return cachedProfile;
        }
        CommonGunIndex index = TimelessAPI.getCommonGunIndex(gunId).orElse(null);
        cachedGunId = gunId;
        cachedProfile = index == null ? null : Scp5kHandlingProfile.resolve(index);
        return cachedProfile;
    }

    /**
     * Frame-rate-independent smoothing with alpha = 1 − e^(−speed·dt). For speed 34 and dt 1/60,
     * e^(−0.567) ≈ 0.567, so alpha ≈ 0.433 and the value moves about 43% of the way to the target.
     * A negative speed or dt counts as 0, which gives alpha 0 and no change.
     */
    private static float expApproach(float current, float target, float speed, float dt) {
        float alpha = 1.0F - (float) Math.exp(-Math.max(0.0F, speed) * Math.max(0.0F, dt));
        return Mth.m_14179_(Mth.m_14036_(alpha, 0.0F, 1.0F), current, target);
    }

    private static float smooth01(float value) {
        float t = Mth.m_14036_(value, 0.0F, 1.0F);
        return t * t * (3.0F - 2.0F * t);
    }

    /**
     * Falls back to the default when the spec is null or reading it throws.
     */
    private static boolean getBoolean(ForgeConfigSpec.BooleanValue value, boolean fallback) {
        try {
            return value == null ? fallback : SyncedServerConfig.get(value);
        } catch (RuntimeException ignored) {
            return fallback;
        }
    }

    private static double getDouble(ForgeConfigSpec.DoubleValue value, double fallback) {
        try {
            return value == null ? fallback : SyncedServerConfig.get(value);
        } catch (RuntimeException ignored) {
            return fallback;
        }
    }
}

/*
 * Counts consecutive shots fired with the same gun inside a reset window and turns that count into
 * recoil multipliers. onShot runs per shot and updates shared static state; the getters and scale
 * methods compare that state with the current time, so a burst lapses on its own once the window
 * passes, even without reset. Each scale stays at 1.0 for the first shots, eases toward a
 * configured floor, then holds at the floor.
 */
package com.minefen.scp5ktacz.client;

import com.minefen.scp5ktacz.config.Scp5kWeaponMotionConfig;
import com.minefen.scp5ktacz.config.SyncedServerConfig;
import com.tacz.guns.api.item.IGun;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.ForgeConfigSpec;

/** Small client-side state for scaling recoil down during continuous fire. */
public final class Scp5kSustainedRecoilControl {
    /**
     * reset clears all three fields together, and a lastShotNanos of 0 means no shot is recorded.
     */
    private static ResourceLocation lastGunId;
    private static long lastShotNanos;
    private static int burstShotCount;

    private Scp5kSustainedRecoilControl() {
    }

    public static void onShot(LocalPlayer player) {
        if (player == null) {
            reset();
            return;
        }
        ItemStack stack = player.m_21205_();
        IGun gun = IGun.getIGunOrNull(stack);
        if (gun == null) {
            reset();
            return;
        }
        ResourceLocation gunId = gun.getGunId(stack);
        long now = System.nanoTime();
        long resetNanos = Math.max(1L, resetDelayMs()) * 1_000_000L;
        boolean sameGun = gunId != null && gunId.equals(lastGunId);
        // A shot continues the burst only when the gun id matches the previous one and the gap is
        // within the reset delay, which is at least 1 ms; otherwise the count restarts at 1. The
        // count stops at 1024.
        boolean continuous = sameGun && lastShotNanos > 0L && now - lastShotNanos <= resetNanos;
        burstShotCount = continuous ? Math.min(1024, burstShotCount + 1) : 1;
        lastGunId = gunId;
        lastShotNanos = now;
    }

    /** Returns the current burst shot count, or zero outside an active burst. */
    public static int getBurstShotCount() {
        // burstShotCount is not cleared when the window lapses, so this check is what returns 0
        // for a stale burst.
        return isActiveBurst() ? burstShotCount : 0;
    }

    public static float pitchScale() {
        return axisScale(value(Scp5kWeaponMotionConfig.SUSTAINED_RECOIL_PITCH_FLOOR, 0.62));
    }

    public static float yawScale() {
        return axisScale(value(Scp5kWeaponMotionConfig.SUSTAINED_RECOIL_YAW_FLOOR, 0.72));
    }

    public static float visualScale() {
        return axisScale(value(Scp5kWeaponMotionConfig.SUSTAINED_RECOIL_VISUAL_FLOOR, 0.82));
    }

    public static float mechanicalScale() {
        return axisScale(value(Scp5kWeaponMotionConfig.SUSTAINED_RECOIL_MECHANICAL_FLOOR, 0.55));
    }

    private static float axisScale(float floor) {
        if (!enabled() || !isActiveBurst()) {
            return 1.0f;
        }
        int fullShots = Math.max(0, intValue(Scp5kWeaponMotionConfig.SUSTAINED_RECOIL_FULL_STRENGTH_SHOTS, 3));
        // settledShot is forced above fullShots, so the divisor below is at least 1.
        int settledShot = Math.max(fullShots + 1, intValue(Scp5kWeaponMotionConfig.SUSTAINED_RECOIL_SETTLED_SHOT, 8));
        int shot = Math.max(1, burstShotCount);
        if (shot <= fullShots) {
            return 1.0f;
        }
        if (shot >= settledShot) {
            return Mth.m_14036_(floor, 0.0f, 1.0f);
        }
        // With 3 full-strength shots, settled shot 8 and shot 5, t is 2/5 = 0.4 and smoothstep
        // gives 0.352. With the pitch floor of 0.62 the result is 1 − 0.352 × 0.38 ≈ 0.866.
        float t = (float) (shot - fullShots) / (settledShot - fullShots);
        t = Mth.m_14036_(t, 0.0f, 1.0f);
        // Smoothstep from full strength towards the floor.
        t = t * t * (3.0f - 2.0f * t);
        return Mth.m_14179_(t, 1.0f, Mth.m_14036_(floor, 0.0f, 1.0f));
    }

    private static boolean isActiveBurst() {
        if (lastShotNanos <= 0L || burstShotCount <= 0) {
            return false;
        }
        long age = System.nanoTime() - lastShotNanos;
        // A negative age counts as no active burst.
        return age >= 0L && age <= Math.max(1L, resetDelayMs()) * 1_000_000L;
    }

    private static int resetDelayMs() {
        return intValue(Scp5kWeaponMotionConfig.SUSTAINED_RECOIL_RESET_MS, 260);
    }

    private static boolean enabled() {
        // A missing config entry, or an exception while reading it, leaves control enabled.
        // intValue and value instead fall back to the defaults their callers pass.
        try {
            return Scp5kWeaponMotionConfig.SUSTAINED_RECOIL_CONTROL_ENABLED == null
                    || SyncedServerConfig.get(Scp5kWeaponMotionConfig.SUSTAINED_RECOIL_CONTROL_ENABLED);
        } catch (RuntimeException ignored) {
            return true;
        }
    }

    private static int intValue(ForgeConfigSpec.IntValue v, int fallback) {
        try {
            return v == null ? fallback : SyncedServerConfig.get(v);
        } catch (RuntimeException ignored) {
            return fallback;
        }
    }

    private static float value(ForgeConfigSpec.DoubleValue v, double fallback) {
        try {
            return v == null ? (float) fallback : SyncedServerConfig.get(v).floatValue();
        } catch (RuntimeException ignored) {
            return (float) fallback;
        }
    }

    public static void reset() {
        lastGunId = null;
        lastShotNanos = 0L;
        burstShotCount = 0;
    }
}

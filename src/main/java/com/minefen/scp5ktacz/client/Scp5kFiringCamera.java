/*
 * Adds a spring-driven camera kick when the local player fires a TACZ gun, plus an optional slower
 * climb of the player's real pitch. onGunFire scales the base kicks by aim progress, posture,
 * weapon control, sustained-fire scales and a hand-load overflow value. It then pushes impulses
 * into three SpringAxis instances and adds to a queued mechanical pitch. onCamera advances the
 * springs every rendered frame and adds their values to the camera angles, while
 * applyMechanicalTurn, which outside code must call repeatedly, drains the queue into the player's
 * rotation. All state is static and shared by these paths, and reset or resetVisual clears it when
 * the feature or view checks fail.
 */
package com.minefen.scp5ktacz.client;

import com.minefen.scp5ktacz.config.Scp5kWeaponMotionConfig;
import com.minefen.scp5ktacz.config.SyncedServerConfig;
import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.client.gameplay.IClientPlayerGunOperator;
import com.tacz.guns.api.event.common.GunFireEvent;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.resource.index.CommonGunIndex;

import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.LogicalSide;
import net.minecraftforge.fml.common.Mod;

/**
 * Player-only Pneuma firing kick.
 */
@Mod.EventBusSubscriber(modid = "tacz_project_pneuma", value = Dist.CLIENT)
public final class Scp5kFiringCamera {
    /**
     * One spring per camera angle. Impulses only change velocity, so each offset rises and then
     * settles back to zero over the following frames as onCamera updates it.
     */
    private static final SpringAxis PITCH = new SpringAxis();
    private static final SpringAxis YAW = new SpringAxis();
    private static final SpringAxis ROLL = new SpringAxis();
    /**
     * Timestamp of the last onCamera frame; zero means there was no previous frame, so dt() falls
     * back to 1/60 s.
     */
    private static long lastNanos;
    /**
     * Separate clock for applyMechanicalTurn so its timing never disturbs the visual spring clock.
     */
    private static long lastMechanicalNanos;
    /**
     * Real pitch still to apply, kept at or above zero and capped whenever shots add to it.
     */
    private static float pendingMechanicalPitch;
    /**
     * Overflow from the most recent shot, exposed through getLastOverflow and cleared by reset.
     */
    private static float lastOverflow;

    private Scp5kFiringCamera() {
    }

    /**
     * LOW priority lets higher-priority fire handlers run first. Only client-side events fired by
     * the local player while holding a gun go further; if the gun has no common index, null is
     * passed to the profile resolver.
     */
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onGunFire(GunFireEvent event) {
        if (event.getLogicalSide() != LogicalSide.CLIENT || !enabled()) {
            return;
        }

        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        if (player == null || event.getShooter() != player) {
            return;
        }

        ItemStack stack = player.m_21205_();
        IGun gun = IGun.getIGunOrNull(stack);
        if (gun == null) {
            return;
        }

        ResourceLocation gunId = gun.getGunId(stack);
        CommonGunIndex index = TimelessAPI.getCommonGunIndex(gunId).orElse(null);
        Scp5kHandlingProfile profile = Scp5kHandlingProfile.resolve(index);
        // Aim progress is clamped to 0..1 because it drives the interpolations below.
        float adsProgress = Mth.m_14036_(IClientPlayerGunOperator.fromLocalPlayer(player)
                .getClientAimingProgress(Minecraft.m_91087_().m_91296_()), 0.0F, 1.0F);

        float postureMultiplier = Scp5kAimMode.recoilMultiplier(player, adsProgress);
        if (player.m_6047_()) {
            postureMultiplier *= value(Scp5kWeaponMotionConfig.CROUCH_RECOIL_MULTIPLIER, 0.84D);
        }
        if (player.m_20159_()) {
            postureMultiplier *= value(Scp5kWeaponMotionConfig.MOUNTED_RECOIL_MULTIPLIER, 0.68D);
        }

        float controlRatio = Scp5kWeaponControl.relativeControl(player, profile);
        float controlCompensation = value(Scp5kWeaponMotionConfig.FIRING_CAMERA_CONTROL_COMPENSATION, 0.65D);
        // Better-than-baseline control shrinks the kick and worse control grows it. Ratio 1.4 with
        // compensation 0.65 gives 1 - 0.4*0.65 = 0.74, ratio 0.5 gives 1.325, and the result is
        // held between 0.55 and 1.35.
        float controlMultiplier = Mth.m_14036_(1.0F - (controlRatio - 1.0F) * controlCompensation, 0.55F, 1.35F);
        float multiplier = postureMultiplier * controlMultiplier;
        float sustainedPitchScale = Scp5kSustainedRecoilControl.pitchScale();
        float sustainedYawScale = Scp5kSustainedRecoilControl.yawScale();
        float sustainedVisualScale = Scp5kSustainedRecoilControl.visualScale();
        float sustainedMechanicalScale = Scp5kSustainedRecoilControl.mechanicalScale();
        float overflow = recoilOverflow();
        lastOverflow = overflow;
        // With overflow 1 and the default 0.55, yaw and roll shake grow 1.55x; pitch uses its own
        // fixed 0.20 factor instead.
        float shakeOverflowBoost = 1f + overflow * value(Scp5kWeaponMotionConfig.FIRING_CAMERA_OVERFLOW_SHAKE_BOOST, 0.55D);
        // Interpolates from 1 at hip fire to the configured value at full aim; half aim with the
        // default 0.52 gives 0.76.
        float adsVisualMultiplier = Mth.m_14179_(adsProgress, 1.0F, value(Scp5kWeaponMotionConfig.FIRING_CAMERA_ADS_MULTIPLIER, 0.52D));

        // Visual recoil only moves the camera; mechanical recoil is queued and applied in applyMechanicalTurn.
        PITCH.impulse(-value(Scp5kWeaponMotionConfig.FIRING_CAMERA_PITCH, 0.24D) * multiplier * adsVisualMultiplier * (1f + overflow * 0.20F) * sustainedPitchScale);
        // Yaw and roll take a random factor in -1..1 per shot, so the sideways shake has no bias,
        // while pitch keeps a fixed sign.
        YAW.impulse(randomSigned() * value(Scp5kWeaponMotionConfig.FIRING_CAMERA_YAW, 0.08D) * multiplier * adsVisualMultiplier * shakeOverflowBoost * sustainedYawScale);
        ROLL.impulse(randomSigned() * value(Scp5kWeaponMotionConfig.FIRING_CAMERA_ROLL, 0.16D) * multiplier * adsVisualMultiplier * shakeOverflowBoost * sustainedVisualScale);
        if (overflowEnabled()) {
            float mechanicalAdsMultiplier = Mth.m_14179_(adsProgress, 1.0F, value(Scp5kWeaponMotionConfig.FIRING_CAMERA_MECHANICAL_ADS_MULTIPLIER, 0.80D));
            // Climb is tiny without overflow (base 0.015) and grows linearly with it, reaching
            // 0.475 before scaling at overflow 1.
            float mechanicalPitch = (value(Scp5kWeaponMotionConfig.FIRING_CAMERA_MECHANICAL_BASE_PITCH, 0.015D)
                    + value(Scp5kWeaponMotionConfig.FIRING_CAMERA_MECHANICAL_OVERFLOW_PITCH, 0.46D) * overflow)
                    * multiplier * mechanicalAdsMultiplier * sustainedMechanicalScale;
            float maxPending = value(Scp5kWeaponMotionConfig.FIRING_CAMERA_MECHANICAL_MAX_PENDING, 3.20D);
            // Negative contributions are dropped, and the queue is capped at the configured
            // maximum but never below 0.25, so long bursts cannot bank unlimited climb.
            pendingMechanicalPitch = Mth.m_14036_(pendingMechanicalPitch + Math.max(0.0F, mechanicalPitch), 0.0F, Math.max(0.25F, maxPending));
        }
    }

    /**
     * Disabled features or a missing player discard the queue. An empty queue still refreshes the
     * timestamp, so the first step after a new shot measures one short interval instead of the
     * whole idle gap.
     */
    public static void applyMechanicalTurn(LocalPlayer player) {
        if (player == null || !enabled() || !overflowEnabled()) {
            pendingMechanicalPitch = 0.0F;
            lastMechanicalNanos = 0L;
            return;
        }
        if (pendingMechanicalPitch <= 0.00001F) {
            lastMechanicalNanos = System.nanoTime();
            return;
        }

        long now = System.nanoTime();
        // The first step uses 1/60 s, gaps over 0.1 s or non-finite values fall back to the same,
        // and the result is then clamped to 0.001..0.05 s.
        float dt = lastMechanicalNanos == 0L ? 1f / 60f : (float) ((now - lastMechanicalNanos) / 1_000_000_000D);
        lastMechanicalNanos = now;
        if (!Float.isFinite(dt) || dt > 0.1F) {
            dt = 1f / 60f;
        }
        dt = Mth.m_14036_(dt, 0.001F, 0.05F);

        // Eases part of the pending pitch into the player's actual rotation.
        float riseSpeed = value(Scp5kWeaponMotionConfig.FIRING_CAMERA_MECHANICAL_RISE_SPEED, 26.0D);
        // This makes the approach independent of frame rate. With rise speed 26 and dt 1/60, alpha
        // = 1 - e^-0.433 ≈ 0.35, so a queued 1.0 releases about 0.35 on this call; rise speed is
        // floored at 1.
        float alpha = 1F - (float) Math.exp(-Math.max(1F, riseSpeed) * dt);
        float delta = pendingMechanicalPitch * Mth.m_14036_(alpha, 0F, 1F);
        if (!Float.isFinite(delta) || delta <= 0F) {
            return;
        }
        pendingMechanicalPitch = Math.max(0.0F, pendingMechanicalPitch - delta);
        // The delta is negated and divided by 0.15 before being passed on, so 0.03 of queued pitch
        // becomes an argument of -0.2.
        player.m_19884_(0.0D, -delta / 0.15D);
    }

    public static float getLastOverflow() {
        return lastOverflow;
    }

    /**
     * LOWEST priority makes the spring offsets add on top of angles set by other handlers. A
     * missing player or a disabled feature clears all state. A different camera entity or a failed
     * view check clears only the springs, so any queued mechanical pitch is kept.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onCamera(ViewportEvent.ComputeCameraAngles event) {
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        if (player == null || !enabled()) {
            reset();
            return;
        }
        if (event.getCamera().m_90592_() != player || !Minecraft.m_91087_().f_91066_.m_92176_().m_90612_()) {
            resetVisual();
            return;
        }

        float dt = dt();
        float frequency = value(Scp5kWeaponMotionConfig.FIRING_CAMERA_FREQUENCY, 8.5D);
        float damping = value(Scp5kWeaponMotionConfig.FIRING_CAMERA_DAMPING, 0.78D);
        PITCH.update(dt, frequency, damping);
        YAW.update(dt, frequency, damping);
        // Roll runs 15% faster with 0.05 less damping (floored at 0.2), so it rings a little
        // longer than pitch and yaw.
        ROLL.update(dt, frequency * 1.15F, Math.max(0.2F, damping - 0.05F));

        event.setPitch(event.getPitch() + PITCH.value);
        event.setYaw(event.getYaw() + YAW.value);
        event.setRoll(event.getRoll() + ROLL.value);
    }

    /**
     * Returns 0 below the start load and 1 at or above the full load. Load 12.25 with the defaults
     * 7.5 and 17 gives t = 0.5 and a result of 0.5. A full point not above start is pushed just
     * past it so the division never hits zero, and a non-finite load counts as no overflow.
     */
    private static float recoilOverflow() {
        // Smoothstep of the hand containment load between the deadzone start and full points.
        float containmentLoad = Scp5kWeaponMotion.getHandRecoilContainmentLoad();
        float start = value(Scp5kWeaponMotionConfig.FIRING_CAMERA_HAND_DEADZONE_START, 7.5D);
        float full = value(Scp5kWeaponMotionConfig.FIRING_CAMERA_HAND_DEADZONE_FULL, 17.0D);
        if (!Float.isFinite(containmentLoad)) {
            return 0f;
        }
        if (full <= start + 0.001F) {
            full = start + 0.001F;
        }
        float t = (containmentLoad - start) / (full - start);
        t = Mth.m_14036_(t, 0f, 1f);
        return t * t * (3f - 2f * t);
    }


    /**
     * Both toggles default to on when the spec is absent or reading the synced value throws.
     */
    private static boolean overflowEnabled() {
        try {
            return Scp5kWeaponMotionConfig.FIRING_CAMERA_RECOIL_OVERFLOW_ENABLED == null
                    || SyncedServerConfig.get(Scp5kWeaponMotionConfig.FIRING_CAMERA_RECOIL_OVERFLOW_ENABLED);
        } catch (RuntimeException ignored) {
            return true;
        }
    }
    private static boolean enabled() {
        try {
            return Scp5kWeaponMotionConfig.FIRING_CAMERA_ENABLED == null || SyncedServerConfig.get(Scp5kWeaponMotionConfig.FIRING_CAMERA_ENABLED);
        } catch (RuntimeException ignored) {
            return true;
        }
    }

    /**
     * Reads a synced server value as a float, using the fallback when the spec is null or the read
     * throws; every tunable above goes through this.
     */
    private static float value(ForgeConfigSpec.DoubleValue value, double fallback) {
        try {
            return value == null ? (float) fallback : SyncedServerConfig.get(value).floatValue();
        } catch (RuntimeException ignored) {
            return (float) fallback;
        }
    }

    private static float randomSigned() {
        return ThreadLocalRandom.current().nextFloat() * 2F - 1F;
    }

    /**
     * Same interval rules as the mechanical timer, but on the visual clock.
     */
    private static float dt() {
        long now = System.nanoTime();
        float value = lastNanos == 0L ? 1F / 60F : (float) ((now - lastNanos) / 1_000_000_000D);
        lastNanos = now;
        if (!Float.isFinite(value) || value > 0.1F) {
            value = 1F / 60F;
        }
        return Mth.m_14036_(value, 0.001F, 0.05F);
    }

    private static void resetVisual() {
        PITCH.reset();
        YAW.reset();
        ROLL.reset();
        lastNanos = 0L;
    }

    private static void reset() {
        resetVisual();
        lastMechanicalNanos = 0L;
        pendingMechanicalPitch = 0.0F;
        lastOverflow = 0.0F;
    }

    /**
     * Damped spring integrated with semi-implicit Euler. At 8.5 Hz, omega ≈ 53.4 and stiffness ≈
     * 2852; damping 0.78 gives a damping term ≈ 83.3, below the critical 2*omega, so the kick
     * overshoots slightly before settling.
     */
    private static final class SpringAxis {
        private float value;
        private float velocity;

        void impulse(float amount) {
            // Impulses are scaled by 32 into velocity, so a base pitch kick of -0.24 adds -7.68
            // per second.
            this.velocity += amount * 32F;
        }

        void update(float dt, float frequencyHz, float damping) {
            float omega = (float) (Math.PI * 2D) * Math.max(0.25F, frequencyHz);
            float stiffness = omega * omega;
            float damp = 2F * Math.max(0.05F, damping) * omega;
            // Substeps are at most 1/180 s long and capped at six. Dt 0.01 runs two steps, while
            // dt 0.05 would need nine and is limited to six.
            int steps = Math.max(1, Math.min(6, (int) Math.ceil(dt / (1F / 180F))));
            float h = dt / steps;
            for (int i = 0; i < steps; i++) {
                float accel = -stiffness * value - damp * velocity;
                velocity += accel * h;
                value += velocity * h;
            }
            // If the integration produces non-finite values, the axis returns to rest rather than
            // passing NaN on to the camera.
            if (!Float.isFinite(value) || !Float.isFinite(velocity)) {
                reset();
            }
        }

        void reset() {
            value = 0F;
            velocity = 0F;
        }
    }
}

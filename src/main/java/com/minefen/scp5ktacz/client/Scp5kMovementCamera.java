/*
 * Adds a small movement-driven offset to first-person camera angles in the lowest-priority
 * camera-angles event. Each frame, normalized movement input sets target pitch, yaw and roll, and
 * three damped spring axes chase those targets. A separate gait loop blends walk and sprint
 * oscillation from input and real ground speed. Springs and gait advance on every handled event,
 * even when the result is not applied. The summed offset is then scaled by strength and aiming and
 * added to the event, together with the sight alignment from Scp5kViewmodelManipulation. All state
 * is static and shares one frame clock.
 */
package com.minefen.scp5ktacz.client;

import com.minefen.scp5ktacz.client.compat.taczexpands.TaczExpandsCompat;
import com.minefen.scp5ktacz.client.variablezoom.ScopePipCapture;
import com.minefen.scp5ktacz.client.variablezoom.VariableZoomScopeEffect;
import com.minefen.scp5ktacz.config.Scp5kCommonConfig;
import com.minefen.scp5ktacz.config.Scp5kWeaponMotionConfig;
import com.minefen.scp5ktacz.config.SyncedServerConfig;
import com.tacz.guns.api.client.gameplay.IClientPlayerGunOperator;
import com.tacz.guns.api.item.IGun;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec2;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Сдержанное движение вида на основе ввода движения.
 * Движение вперёд/назад меняет наклон взгляда, стрейф наклоняет камеру.
 * Дополнительно добавляет два независимых контура:
 * - WALK: плавный переход в шаговую походку;
 * - SPRINT: переход в спринт и плавное возвращение после его окончания.
 * Это визуальный слой камеры: он меняет только углы в ViewportEvent.ComputeCameraAngles.
 */
@Mod.EventBusSubscriber(modid = "tacz_project_pneuma", value = Dist.CLIENT)
public final class Scp5kMovementCamera {
    /**
     * One damped spring per angle: value chases target at angular frequency omega with the given
     * damping ratio, plus a velocity kick when input is pressed harder or reversed.
     */
    private static final class SpringAxis {
        private float value;
        private float velocity;
        private float lastTarget;

        void update(float target, float dt, float omega, float damping, float impulse) {
            // The kick comes only when the target grows in magnitude or changes sign, and it is
            // proportional to the change; releasing input lets the spring settle without a kick.
            // For example, going from 0 to 0.34 with omega 17.28 and impulse 0.44 adds about 2.58
            // to velocity.
            boolean pressedOrReversed = Math.abs(target) > Math.abs(lastTarget) + 0.001F
                    || target * lastTarget < -0.001F;
            if (pressedOrReversed) {
                velocity += (target - lastTarget) * omega * impulse;
            }
            lastTarget = target;

            // Sub-steps of at most 1/180 s keep the semi-implicit Euler integration stable: dt
            // 0.05 gives 9 steps of about 0.0056 s, and dt 0 gives one step of zero length.
            int steps = Math.max(1, (int) Math.ceil(dt / (1.0F / 180.0F)));
            float h = dt / steps;
            float spring = omega * omega;
            float damper = 2.0F * damping * omega;
            for (int i = 0; i < steps; ++i) {
                velocity += (spring * (target - value) - damper * velocity) * h;
                value += velocity * h;
            }

            // Hard bounds stop a runaway after an odd frame: for target 0.34 the value stays
            // within ±1.85 and velocity within ±3·omega·1.85.
            float limit = Math.max(0.25F, Math.abs(target) * 2.5F + 1.0F);
            value = Mth.m_14036_(value, -limit, limit);
            velocity = Mth.m_14036_(velocity, -omega * limit * 3.0F, omega * limit * 3.0F);
        }

        /**
         * Adds a lead of velocity/omega scaled by inertia, so a moving spring shows ahead of its
         * settled value; omega is kept at 0.001 or more to avoid dividing by zero.
         */
        float visible(float omega, float inertia) {
            return value + velocity / Math.max(0.001F, omega) * inertia;
        }
    }

    private static final SpringAxis PITCH = new SpringAxis();
    private static final SpringAxis YAW = new SpringAxis();
    private static final SpringAxis ROLL = new SpringAxis();
    /**
     * Shared frame clock for all three axes and the gait; zero until the first handled event.
     */
    private static long lastNanos;
    /**
     * Gait oscillator angle in radians; the two blends ease between 0 and 1, and gaitPitch,
     * gaitYaw and gaitRoll hold the last gait offset that onCameraAngles adds.
     */
    private static float gaitPhase;
    private static float walkBlend;
    private static float sprintBlend;
    private static float gaitPitch;
    private static float gaitYaw;
    private static float gaitRoll;

    private Scp5kMovementCamera() {
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onCameraAngles(ViewportEvent.ComputeCameraAngles event) {
        // During a scope capture pass or scope world pass nothing runs, not even the frame clock,
        // so those passes neither receive the offset nor advance the springs.
        if (ScopePipCapture.isCapturePass() || TaczExpandsCompat.isScopeWorldPassActive()) {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        LocalPlayer player = minecraft.f_91074_;
        float dt = frameDeltaSeconds();

        // Эффект применяется только к виду от первого лица самого игрока.
        boolean cameraUsable = getBoolean(Scp5kWeaponMotionConfig.ENABLED, true)
                && player != null
                && event.getCamera().m_90592_() == player
                && minecraft.f_91066_.m_92176_().m_90612_()
                && !shouldSkip(player);
        boolean movementUsable = cameraUsable
                && getBoolean(Scp5kCommonConfig.SCP5K_MOVEMENT_ENABLED, true)
                && getBoolean(Scp5kWeaponMotionConfig.MOVEMENT_CAMERA_ENABLED, true);

        float targetPitch = 0.0F;
        float targetYaw = 0.0F;
        float targetRoll = 0.0F;
        float adsScale = 1.0F;

        if (movementUsable) {
            // The input vector is scaled to unit length, so diagonal input is no stronger than
            // straight input. Forward and backward have separate pitch strengths: by default full
            // forward gives 0.34 and full back −0.48. Strafe drives roll, and yaw in the opposite
            // direction.
            Vec2 move = player.f_108618_ == null ? new Vec2(0.0F, 0.0F) : player.f_108618_.m_108575_();
            float strafe = move.f_82470_;
            float forward = move.f_82471_;
            float length = (float) Math.sqrt(strafe * strafe + forward * forward);
            if (length > 0.0001F) {
                strafe /= length;
                forward /= length;

                float forwardAmount = Math.max(0.0F, forward);
                float backwardAmount = Math.max(0.0F, -forward);
                targetPitch = forwardAmount * (float) getDouble(Scp5kCommonConfig.FORWARD_CAMERA_PITCH_STRENGTH, 0.34D)
                        - backwardAmount * (float) getDouble(Scp5kCommonConfig.BACKWARD_CAMERA_PITCH_STRENGTH, 0.48D);
                targetRoll = strafe * (float) getDouble(Scp5kWeaponMotionConfig.MOVEMENT_CAMERA_STRAFE_ROLL, 0.92D);
                targetYaw = -strafe * (float) getDouble(Scp5kCommonConfig.STRAFE_CAMERA_YAW_STRENGTH, 0.22D);
            }

            ItemStack stack = player.m_21205_();
            // With a gun held, TACZ aiming progress blends the scale from 1 to the ADS multiplier,
            // 0.5 by default; the variable-zoom scope can force it to 0 to remove the offset.
            if (IGun.getIGunOrNull(stack) != null) {
                float aim = IClientPlayerGunOperator.fromLocalPlayer(player)
                        .getClientAimingProgress((float) event.getPartialTick());
                float fullAds = (float) getDouble(Scp5kWeaponMotionConfig.MOVEMENT_CAMERA_ADS_MULTIPLIER, 0.50D);
                adsScale = Mth.m_14179_(Mth.m_14036_(aim, 0.0F, 1.0F), 1.0F, fullAds);
                if (VariableZoomScopeEffect.shouldSuppressAdsOffset()) {
                    adsScale = 0.0F;
                }
            }
        }

        // Пружина всегда обновляется, даже если эффект сейчас выключен.
        // Иначе из-за прежней позиции возможен ненужный рывок при включении.
        float frequency = Math.max(0.8F, (float) getDouble(Scp5kCommonConfig.DIRECTIONAL_CAMERA_SPRING_FREQUENCY, 2.75D));
        float damping = Mth.m_14036_((float) getDouble(Scp5kCommonConfig.DIRECTIONAL_CAMERA_DAMPING_RATIO, 0.66D), 0.20F, 1.50F);
        float impulse = Math.max(0.0F, (float) getDouble(Scp5kCommonConfig.DIRECTIONAL_CAMERA_INPUT_IMPULSE, 0.44D));
        float inertia = Math.max(0.0F, (float) getDouble(Scp5kCommonConfig.DIRECTIONAL_CAMERA_INERTIA_STRENGTH, 0.58D));
        // Converts Hz to angular frequency: the default 2.75 Hz gives omega ≈ 17.28 rad/s.
        // Frequency is kept at 0.8 Hz or more, and damping is passed with bounds 0.20 and 1.50.
        float omega = 6.2831855F * frequency;

        PITCH.update(targetPitch, dt, omega, damping, impulse);
        YAW.update(targetYaw, dt, omega, damping, impulse);
        ROLL.update(targetRoll, dt, omega, damping, impulse);
        updateMovementGait(player, movementUsable, dt);

        // The springs and gait are already updated; only applying them to the event is skipped.
        if (!cameraUsable) {
            return;
        }

        // adsScale multiplies spring and gait together, so a scope suppression removes both.
        float strength = (float) getDouble(Scp5kWeaponMotionConfig.MOVEMENT_CAMERA_STRENGTH, 1.0D) * adsScale;
        float pitch = (PITCH.visible(omega, inertia) + gaitPitch) * strength;
        float yaw = (YAW.visible(omega, inertia) + gaitYaw) * strength;
        float roll = (ROLL.visible(omega, inertia) + gaitRoll) * strength;

        // Sight alignment is added outside strength and adsScale, so it applies in full even when
        // the movement offset is zero.
        float sightPitch = Scp5kViewmodelManipulation.cameraAlignmentPitch();
        float sightYaw = Scp5kViewmodelManipulation.cameraAlignmentYaw();

        event.setPitch(event.getPitch() + pitch + sightPitch);
        event.setYaw(event.getYaw() + yaw + sightYaw);
        event.setRoll(event.getRoll() + roll);
    }

    /**
     * Both blends keep easing toward zero when usable is false, so the gait fades out instead of
     * cutting off.
     */
    private static void updateMovementGait(LocalPlayer player, boolean usable, float dt) {
        boolean walkEnabled = getBoolean(Scp5kCommonConfig.WALK_CAMERA_ENABLED, true);
        boolean sprintEnabled = getBoolean(Scp5kCommonConfig.SPRINT_CAMERA_ENABLED, true);
        float walkTarget = 0.0F;
        float sprintTarget = 0.0F;
        float horizontalSpeed = 0.0F;
        float directionScale = 1.0F;

        // Походка только на земле и без приседа.
        if (usable && player != null
                && player.m_20096_()
                && !player.m_6047_()) {
            Vec2 move = player.f_108618_ == null ? new Vec2(0.0F, 0.0F) : player.f_108618_.m_108575_();
            horizontalSpeed = (float) Math.sqrt(player.m_20184_().f_82479_ * player.m_20184_().f_82479_
                    + player.m_20184_().f_82481_ * player.m_20184_().f_82481_);
            float inputLength = (float) Math.sqrt(move.f_82470_ * move.f_82470_ + move.f_82471_ * move.f_82471_);
            // Needs both input and real horizontal speed, so input with no motion, such as walking
            // into a wall, does not start the gait. Sprint also needs player.m_20142_(), forward
            // input of 0.30 or more, and speed above 0.025.
            boolean actuallyMoving = inputLength > 0.05F && horizontalSpeed > 0.012F;
            boolean actualSprint = actuallyMoving && player.m_20142_() && move.f_82471_ >= 0.30F && horizontalSpeed > 0.025F;

            // Sprint takes precedence over walk; backpedalling shrinks the walk scale to 0.82, and
            // mostly sideways input shrinks it to 0.88.
            if (actualSprint && sprintEnabled) {
                sprintTarget = 1.0F;
            } else if (actuallyMoving && walkEnabled) {
                walkTarget = 1.0F;
                float absForward = Math.abs(move.f_82471_);
                float absStrafe = Math.abs(move.f_82470_);
                if (move.f_82471_ < -0.10F) {
                    directionScale = 0.82F;
                } else if (absStrafe > absForward + 0.05F) {
                    directionScale = 0.88F;
                }
            }
        }

        float walkResponseRate = Math.max(1.0F, (float) getDouble(Scp5kCommonConfig.WALK_CAMERA_RESPONSE, 6.0D));
        float sprintResponseRate = Math.max(1.0F, (float) getDouble(Scp5kCommonConfig.SPRINT_CAMERA_RESPONSE, 7.5D));
        // Walk rate 6 at dt 1/60 gives 1−e^(−0.1) ≈ 0.095 per frame. A dt of 0 from
        // frameDeltaSeconds freezes both blends.
        float walkResponse = dt <= 0.0F ? 0.0F : 1.0F - (float) Math.exp(-walkResponseRate * dt);
        float sprintResponse = dt <= 0.0F ? 0.0F : 1.0F - (float) Math.exp(-sprintResponseRate * dt);
        walkBlend = Mth.m_14179_(walkResponse, walkBlend, walkTarget);
        sprintBlend = Mth.m_14179_(sprintResponse, sprintBlend, sprintTarget);

        float totalBlend = walkBlend + sprintBlend;
        // Once both blends have faded and nothing is requested, everything snaps to zero and the
        // phase stops advancing.
        if (totalBlend < 0.0005F && walkTarget <= 0.0F && sprintTarget <= 0.0F) {
            walkBlend = 0.0F;
            sprintBlend = 0.0F;
            gaitPitch = 0.0F;
            gaitYaw = 0.0F;
            gaitRoll = 0.0F;
            return;
        }

        float walkFrequency = Math.max(0.35F, (float) getDouble(Scp5kCommonConfig.WALK_CAMERA_FREQUENCY, 1.18D));
        float sprintFrequency = Math.max(0.50F, (float) getDouble(Scp5kCommonConfig.SPRINT_CAMERA_FREQUENCY, 1.68D));
        // Frequency and reference speed are weighted by sprint's share of the total blend, so a
        // fading sprint glides from 1.68 Hz to 1.18 Hz by default.
        float sprintWeight = totalBlend <= 0.0001F ? 0.0F : sprintBlend / totalBlend;
        float frequency = Mth.m_14179_(Mth.m_14036_(sprintWeight, 0.0F, 1.0F), walkFrequency, sprintFrequency);
        float referenceSpeed = Mth.m_14179_(Mth.m_14036_(sprintWeight, 0.0F, 1.0F), 0.100F, 0.130F);
        // Real speed over the reference speed scales the step rate, passed with bounds 0.72 and
        // 1.28; for example, speed 0.08 against 0.100 gives 0.8. While fading out with no target,
        // a fixed 0.82 is used.
        float activeSpeedFactor = (walkTarget > 0.0F || sprintTarget > 0.0F)
                ? Mth.m_14036_(horizontalSpeed / referenceSpeed, 0.72F, 1.28F)
                : 0.82F;

        gaitPhase += 6.2831855F * frequency * activeSpeedFactor * dt;
        // Wrapping after 1024 full turns keeps the float phase small enough for sin to stay
        // precise.
        if (gaitPhase > 6.2831855F * 1024.0F) {
            gaitPhase = gaitPhase % 6.2831855F;
        }

        float sideWave = (float) Math.sin(gaitPhase);
        // The side wave runs once per cycle and the step wave twice. Footfall is max(0, cos 2φ)
        // raised to the 4th power, giving a short, sharp dip at each step: cos 0.5 gives 0.0625.
        float stepWave = (float) Math.sin(gaitPhase * 2.0F + 0.34F);
        float footCos = (float) Math.cos(gaitPhase * 2.0F);
        float footfall = Math.max(0.0F, footCos);
        footfall = footfall * footfall;
        footfall = footfall * footfall;

        float walkMaster = Mth.m_14036_((float) getDouble(Scp5kCommonConfig.WALK_CAMERA_STRENGTH, 0.46D), 0.0F, 2.0F);
        float walkPitchStrength = (float) getDouble(Scp5kCommonConfig.WALK_CAMERA_PITCH_STRENGTH, 0.24D);
        float walkRollStrength = (float) getDouble(Scp5kCommonConfig.WALK_CAMERA_ROLL_STRENGTH, 0.38D);
        float walkYawStrength = (float) getDouble(Scp5kCommonConfig.WALK_CAMERA_YAW_STRENGTH, 0.09D);
        float walkImpactStrength = (float) getDouble(Scp5kCommonConfig.WALK_CAMERA_IMPACT_STRENGTH, 0.08D);

        float sprintMaster = Mth.m_14036_((float) getDouble(Scp5kCommonConfig.SPRINT_CAMERA_STRENGTH, 0.68D), 0.0F, 2.0F);
        float sprintPitchStrength = (float) getDouble(Scp5kCommonConfig.SPRINT_CAMERA_PITCH_STRENGTH, 0.50D);
        float sprintRollStrength = (float) getDouble(Scp5kCommonConfig.SPRINT_CAMERA_ROLL_STRENGTH, 0.90D);
        float sprintYawStrength = (float) getDouble(Scp5kCommonConfig.SPRINT_CAMERA_YAW_STRENGTH, 0.20D);
        float sprintImpactStrength = (float) getDouble(Scp5kCommonConfig.SPRINT_CAMERA_IMPACT_STRENGTH, 0.24D);

        float walkScale = walkBlend * walkMaster * directionScale;
        float sprintScale = sprintBlend * sprintMaster;

        // Each axis sums walk and sprint parts weighted by their blends, so the two gaits mix
        // during a transition.
        gaitPitch = -stepWave * (walkPitchStrength * walkScale + sprintPitchStrength * sprintScale)
                - footfall * (walkImpactStrength * walkScale + sprintImpactStrength * sprintScale);
        gaitRoll = sideWave * (walkRollStrength * walkScale + sprintRollStrength * sprintScale);
        gaitYaw = -sideWave * (walkYawStrength * walkScale + sprintYawStrength * sprintScale);
    }

    /**
     * The first call returns 1/60 s. After that it returns the real gap capped at 0.05 s, or 0
     * when the gap is non-finite or at most 0.1 ms, which the updates treat as no time passing.
     */
    private static float frameDeltaSeconds() {
        long now = System.nanoTime();
        if (lastNanos == 0L) {
            lastNanos = now;
            return 1.0F / 60.0F;
        }
        float dt = (now - lastNanos) * 1.0e-9F;
        lastNanos = now;
        if (!Float.isFinite(dt) || dt <= 0.0001F) {
            return 0.0F;
        }
        return Math.min(dt, 0.05F);
    }

    /**
     * Any one of these player states makes cameraUsable false, which switches off the whole
     * offset, including the sight alignment.
     */
    private static boolean shouldSkip(LocalPlayer player) {
        return player.m_5833_()
                || player.m_150110_().f_35935_
                || player.m_21255_()
                || player.m_20159_()
                || player.m_20069_()
                || player.m_20077_();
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

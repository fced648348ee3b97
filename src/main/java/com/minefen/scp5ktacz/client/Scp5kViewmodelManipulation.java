/*
 * Turns mouse turn rates and the player's health into small rotations and translations of the
 * first-person weapon, plus a camera offset that follows the aim. All state lives in static
 * springs and fields shared by every caller. Each frame, update filters the turn velocity, drives
 * the weapon and camera springs toward clamped targets, and rebuilds the health tremor.
 * applyVisual then pushes those values onto a pose stack, and the camera getters expose the two
 * camera springs. reset returns every spring, filter and flag to its starting state, including the
 * mouse capture.
 */
package com.minefen.scp5ktacz.client;

import com.minefen.scp5ktacz.client.variablezoom.VariableZoomScopeEffect;
import com.minefen.scp5ktacz.config.Scp5kWeaponMotionConfig;
import com.minefen.scp5ktacz.config.SyncedServerConfig;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;
import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Spring-driven viewmodel displacement from mouse turning, plus low-health
 * weapon shake and a small sight-alignment camera offset.
 */
public final class Scp5kViewmodelManipulation {
    /**
     * Each axis is an independent spring. YAW, PITCH and ROLL hold degrees of weapon rotation,
     * POS_X/Y/Z hold offsets that applyVisual divides by 16, and the two camera axes hold the
     * sight-alignment offset.
     */
    private static final SpringAxis YAW = new SpringAxis();
    private static final SpringAxis PITCH = new SpringAxis();
    private static final SpringAxis ROLL = new SpringAxis();
    private static final SpringAxis POS_X = new SpringAxis();
    private static final SpringAxis POS_Y = new SpringAxis();
    private static final SpringAxis POS_Z = new SpringAxis();
    private static final SpringAxis CAMERA_YAW = new SpringAxis();
    private static final SpringAxis CAMERA_PITCH = new SpringAxis();

    /**
     * healthNoiseTime advances by dt times the configured shake speed and is where the noise is
     * sampled. The five values after it are the current tremor, rebuilt on each enabled update and
     * eased to zero by decayToNeutral.
     */
    private static float healthNoiseTime;
    private static float healthYaw;
    private static float healthPitch;
    private static float healthRoll;
    private static float healthPosX;
    private static float healthPosY;

    /**
     * The drive velocities are the filtered turn rates that feed the springs. The target
     * velocities hold the last raw input and keep their values across frames when no new mouse
     * sample arrives.
     */
    private static float driveYawVelocity;
    private static float drivePitchVelocity;
    private static float targetYawVelocity;
    private static float targetPitchVelocity;
    /**
     * Long.MIN_VALUE marks that no mouse sample has been consumed yet, so a first valid sample
     * with any other sequence is taken.
     */
    private static long lastMouseSequence = Long.MIN_VALUE;

    /**
     * These are copied from the profile and config on each enabled update; reset zeroes them.
     */
    private static float pivotDepth;
    private static float visualStrength;
    private static float positionStrength;
    private static float pivotStrength;
    /**
     * Multiplies every visual output and the camera alignment. At 1 the full manipulation shows;
     * at 0 the fired ray is locked to the sight and the weapon is drawn unmoved.
     */
    private static float physicalAdsTruthVisualScale = 1.0f;
    /**
     * Gates applyVisual. An enabled update sets it true, and it stays true only while
     * decayToNeutral leaves a visible residue.
     */
    private static boolean active;

    private Scp5kViewmodelManipulation() {
    }

    /**
     * Must run once per frame before applyVisual and the camera getters. persistentYaw and
     * persistentPitch feed only the camera alignment, and yawDelta and pitchDelta are used only
     * when no mouse sample is valid. overshootMultiplier scales every turn-driven target, and a
     * negative value counts as zero.
     */
    public static void update(LocalPlayer player,
                              Scp5kHandlingProfile profile,
                              float adsProgress,
                              float persistentYaw,
                              float persistentPitch,
                              float yawDelta,
                              float pitchDelta,
                              float overshootMultiplier,
                              float dt) {
        // A missing profile or a disabled feature springs everything back to neutral rather than
        // snapping it to zero.
        if (profile == null || !getBoolean(Scp5kWeaponMotionConfig.VIEWMODEL_MANIPULATION_ENABLED, true)) {
            decayToNeutral(dt);
            return;
        }

        // dt is clamped to the range 0.0001 to 0.05, so a long hitch cannot feed a huge step into
        // the filters.
        dt = Mth.m_14036_(dt, 0.0001f, 0.05f);
        // The ADS progress is eased with smoothstep: 0.5 stays 0.5, while values near 0 and 1
        // flatten out.
        final float ads = smooth01(adsProgress);
        // When the scope effect suppresses the ADS offset, finalScale becomes zero and every turn
        // target collapses to zero.
        final float scopeSuppression = VariableZoomScopeEffect.shouldSuppressAdsOffset() ? 1.0f : 0.0f;
        final boolean physicalAim = Scp5kWeaponMotion.isPhysicalAimActive();
        final boolean opticAdsActive = physicalAim
                && Scp5kWeaponMotion.hasMountedOptic(player);
        final float opticTruthStart = 0.72f;
        final float opticTruthFull = 0.96f;
        // The optic lock ramps in only over eased ADS from 0.72 to 0.96. At ads 0.84 the ratio is
        // 0.12 / 0.24 = 0.5, smoothstep keeps it at 0.5, and the visual scale becomes 0.5.
        final float opticAdsTruth = opticAdsActive
                ? smooth01(Mth.m_14036_((ads - opticTruthStart) / (opticTruthFull - opticTruthStart), 0.0f, 1.0f))
                : 0.0f;
        // Without a mounted optic, physical aim uses the sight-ray blend instead, computed from
        // the raw, uneased ADS progress.
        final float lightAdsSightRayTruthExtension = physicalAim && !opticAdsActive
                ? Scp5kWeaponMotion.getLightAdsSightRayBlend(player, adsProgress)
                : 0.0f;
        final float ballisticSightRayLock = Math.max(opticAdsTruth, Mth.m_14036_(lightAdsSightRayTruthExtension, 0.0f, 1.0f));
        // Optic ADS and iron-sight ray alignment lock the fired ray; the visual
        // manipulation fades out by the same amount.
        physicalAdsTruthVisualScale = 1.0f - ballisticSightRayLock;
        // The overshoot multiplier is 1 at hip fire and the profile's ADS overshoot multiplier at
        // full ADS, interpolated on the eased ADS value.
        final float controlOvershootScale = Mth.m_14179_(ads, 1.0f, profile.adsViewmodelOvershootMultiplier);
        final float finalScale = controlOvershootScale * Math.max(0.0f, overshootMultiplier) * (1.0f - scopeSuppression);
        final float overallRotationStrength = (float) getDouble(Scp5kWeaponMotionConfig.VIEWMODEL_OVERSHOOT_STRENGTH, 1.0d);
        final float overallPositionStrength = (float) getDouble(Scp5kWeaponMotionConfig.VIEWMODEL_POSITION_STRENGTH, 1.0d);
        final float overallPivotStrength = (float) getDouble(Scp5kWeaponMotionConfig.VIEWMODEL_PIVOT_STRENGTH, 1.0d);

        // Angular velocity input is clamped to this limit.
        final float velocityLimit = Math.max(
                90.0f,
                (float) getDouble(Scp5kWeaponMotionConfig.VIEWMODEL_ANGULAR_VELOCITY_LIMIT, 720.0d)
        );

        final Scp5kMouseTurnCapture.Sample mouse = Scp5kMouseTurnCapture.latest();
        // A valid sample that was already seen leaves the targets unchanged, so the last raw rate
        // is held until the next sample arrives. Only an invalid sample switches to the frame
        // delta.
        if (mouse.valid() && mouse.sequence() != lastMouseSequence) {
            lastMouseSequence = mouse.sequence();
            // Each new raw sample is consumed once; the filter and springs
            // below provide the smoothing.
            targetYawVelocity = Mth.m_14036_(mouse.yawVelocity(), -velocityLimit, velocityLimit);
            targetPitchVelocity = Mth.m_14036_(mouse.pitchVelocity(), -velocityLimit, velocityLimit);
        } else if (!mouse.valid()) {
            // Fall back to the per-frame rotation delta.
            float safeDt = Math.max(dt, 1.0f / 240.0f);
            targetYawVelocity = Mth.m_14036_(yawDelta / safeDt, -velocityLimit, velocityLimit);
            targetPitchVelocity = Mth.m_14036_(pitchDelta / safeDt, -velocityLimit, velocityLimit);
        }

        // Filter the raw angular velocity. A separate release rate is used
        // while the input is falling back toward center.
        float defaultFilterSpeed = (float) getDouble(Scp5kWeaponMotionConfig.VIEWMODEL_INPUT_FILTER_SPEED, 18.0d);
        float defaultReleaseSpeed = (float) getDouble(Scp5kWeaponMotionConfig.VIEWMODEL_INPUT_RELEASE_SPEED, 12.0d);

        // The release speed applies when the target's magnitude is below the current drive. With
        // the defaults, slowing or stopping a turn eases out at rate 12, while speeding up follows
        // at rate 18.
        float yawFilterRate = (Math.abs(targetYawVelocity) < Math.abs(driveYawVelocity)) ? defaultReleaseSpeed : defaultFilterSpeed;
        float pitchFilterRate = (Math.abs(targetPitchVelocity) < Math.abs(drivePitchVelocity)) ? defaultReleaseSpeed : defaultFilterSpeed;

        // expApproach closes a fraction 1 - exp(-rate * dt) of the gap, so the result depends on
        // elapsed time rather than frame count. At rate 18 and dt 0.016, about a quarter of the
        // gap is closed per frame.
        driveYawVelocity = expApproach(driveYawVelocity, targetYawVelocity, yawFilterRate, dt);
        drivePitchVelocity = expApproach(drivePitchVelocity, targetPitchVelocity, pitchFilterRate, dt);

        final float yawOvershootVelocity = Mth.m_14036_(driveYawVelocity, -velocityLimit, velocityLimit);
        final float pitchOvershootVelocity = Mth.m_14036_(drivePitchVelocity, -velocityLimit, velocityLimit);

        // rotationNormalizer turns a turn rate into degrees of yaw. A rate of 200 with every
        // multiplier at 1 gives -3.6, which is then clamped to the profile's yaw limit times
        // finalScale, so a zero finalScale pins it at 0.
        final float rotationNormalizer = 0.018f;
        // Invert rotation. When the mouse moves right (+yaw velocity), the weapon rotates left (-yaw)
        final float yawTarget = Mth.m_14036_(-yawOvershootVelocity * rotationNormalizer * profile.viewmodelOvershootMultiplier * finalScale * overallRotationStrength,
                -profile.viewmodelOvershootYawLimit * finalScale, profile.viewmodelOvershootYawLimit * finalScale);
        // Pitch follows its velocity without inversion and uses a smaller factor. Roll, below,
        // leans opposite the yaw velocity.
        final float pitchTarget = Mth.m_14036_(pitchOvershootVelocity * 0.0145f * profile.viewmodelOvershootMultiplier * finalScale * overallRotationStrength,
                -profile.viewmodelOvershootPitchLimit * finalScale, profile.viewmodelOvershootPitchLimit * finalScale);
        final float rollTarget = Mth.m_14036_(-yawOvershootVelocity * 0.0115f * profile.viewmodelOvershootMultiplier * finalScale * overallRotationStrength,
                -profile.viewmodelOvershootRollLimit * finalScale, profile.viewmodelOvershootRollLimit * finalScale);

        // The base frequency is at least 1 Hz.
        final float baseFrequency = Math.max(1.0f, profile.viewmodelOvershootFrequency);

        // Extra damping is added the further the weapon is from full ADS.
        float baseDamping = Mth.m_14036_(profile.viewmodelOvershootDamping, 0.25f, 1.35f);
        float hipDampingBoost = (float) getDouble(Scp5kWeaponMotionConfig.VIEWMODEL_HIP_DAMPING_BOOST, 0.11d);
        // For example, damping 0.8 at hip fire with the default boost of 0.11 gives 0.91, while at
        // full ADS it stays 0.8. Both before and after the boost, the damping is kept within 0.25
        // to 1.35.
        float finalDamping = Mth.m_14036_(baseDamping + (1.0f - ads) * hipDampingBoost, 0.25f, 1.35f);

        // Pitch runs at 1.08 times and roll at 1.32 times the yaw frequency. Each has its damping
        // lowered a little but floored at 0.25.
        YAW.update(yawTarget, dt, baseFrequency, finalDamping);
        PITCH.update(pitchTarget, dt, baseFrequency * 1.08f, Math.max(0.25f, finalDamping - 0.02f));
        ROLL.update(rollTarget, dt, baseFrequency * 1.32f, Math.max(0.25f, finalDamping - 0.08f));

        // Velocities are normalized to the range -1 to 1 with separate divisors, 260 for yaw and
        // 220 for pitch. A yaw rate of 130 therefore gives 0.5 before the profile's side offset is
        // applied.
        final float normalizedYaw = Mth.m_14036_(yawOvershootVelocity / 260.0f, -1.0f, 1.0f);
        final float normalizedPitch = Mth.m_14036_(pitchOvershootVelocity / 220.0f, -1.0f, 1.0f);
        // Position offsets translate the weapon against the turn direction.
        final float positionScale = profile.viewmodelOvershootMultiplier * finalScale * overallPositionStrength;
        final float horizontalPosition = -normalizedYaw * profile.viewmodelPositionSide * positionScale;
        final float verticalPosition = -normalizedPitch * profile.viewmodelPositionVertical * positionScale;
        // edgePush grows with the combined turn magnitude and only ever pulls the weapon back in
        // depth. Normalized yaw and pitch of 0.5 each give 0.34 + 0.21 = 0.55.
        final float edgePush = Mth.m_14036_(
                Math.abs(normalizedYaw) * 0.68f + Math.abs(normalizedPitch) * 0.42f,
                0.0f,
                1.0f
        );
        final float depthPosition = -edgePush * profile.viewmodelPositionDepth * positionScale;
        // The position springs run slower than the rotation springs and with more damping, which
        // is capped at 1.25.
        POS_X.update(horizontalPosition, dt, baseFrequency * 0.72f, Math.min(1.25f, finalDamping + 0.11f));
        POS_Y.update(verticalPosition, dt, baseFrequency * 0.78f, Math.min(1.25f, finalDamping + 0.09f));
        POS_Z.update(depthPosition, dt, baseFrequency * 0.66f, Math.min(1.25f, finalDamping + 0.15f));

        // The tremor receives the eased ADS value, so aiming scales it toward the configured ADS
        // multiplier.
        updateHealthShake(player, ads, dt);

        // visualStrength and positionStrength are fixed at 1 here, and reset sets them to 0.
        pivotDepth = profile.viewmodelPivotDepth;
        visualStrength = 1.0f;
        positionStrength = 1.0f;
        pivotStrength = overallPivotStrength;
        active = true;

        final float alignStrength = profile.sightAlignmentStrength
                * (float) getDouble(Scp5kWeaponMotionConfig.SIGHT_ALIGNMENT_CAMERA_STRENGTH, 1.0d);
        // Alignment is off while the scope suppresses the offset or the sight ray is fully locked.
        // In those cases the targets stay zero and the camera springs ease back to center.
        final boolean alignEnabled = getBoolean(Scp5kWeaponMotionConfig.SIGHT_ALIGNMENT_CAMERA_ENABLED, true)
                && !VariableZoomScopeEffect.shouldSuppressAdsOffset()
                && physicalAdsTruthVisualScale > 0.001f;
        float cameraTargetYaw = 0.0f;
        float cameraTargetPitch = 0.0f;
        if (alignEnabled && ads > 0.001f && alignStrength > 0.0f) {
            final float maxYaw = (float) getDouble(Scp5kWeaponMotionConfig.SIGHT_ALIGNMENT_MAX_YAW, 0.90d);
            final float maxPitch = (float) getDouble(Scp5kWeaponMotionConfig.SIGHT_ALIGNMENT_MAX_PITCH, 0.65d);
            // The targets scale with the persistent aim offset. For example, persistentYaw 2,
            // strength 0.5, ads 1 and scale 1 give 1.0, which the default 0.90 limit clamps to
            // 0.90.
            cameraTargetYaw = Mth.m_14036_(persistentYaw * alignStrength * ads * physicalAdsTruthVisualScale, -maxYaw, maxYaw);
            cameraTargetPitch = Mth.m_14036_(persistentPitch * alignStrength * ads * physicalAdsTruthVisualScale, -maxPitch, maxPitch);
        }
        // Alignment frequency is 0.34 times the profile's speed but not below 1, with a fixed
        // damping of 0.92.
        final float cameraAlignFrequency = Math.max(1.0f, profile.sightAlignmentSpeed * 0.34f);
        CAMERA_YAW.update(cameraTargetYaw, dt, cameraAlignFrequency, 0.92f);
        CAMERA_PITCH.update(cameraTargetPitch, dt, cameraAlignFrequency, 0.92f);
    }

    /**
     * Does nothing until update has activated the state. refitPoseProgress fades the motion out,
     * and at 1 nothing is applied; adsProgress is not read.
     */
    public static void applyVisual(PoseStack poseStack, float adsProgress, float refitPoseProgress) {
        if (!active || poseStack == null) {
            return;
        }
        final float visualVisibility = 1.0f - Mth.m_14036_(refitPoseProgress, 0.0f, 1.0f);
        if (visualVisibility <= 0.0001f) {
            return;
        }

        // Spring output and tremor are summed before fading, so refit and sight-ray lock scale
        // both equally. The result is in degrees.
        float yaw = (YAW.value * visualStrength + healthYaw) * visualVisibility * physicalAdsTruthVisualScale;
        float pitch = (PITCH.value * visualStrength + healthPitch) * visualVisibility * physicalAdsTruthVisualScale;
        float roll = (ROLL.value * visualStrength + healthRoll) * visualVisibility * physicalAdsTruthVisualScale;
        final float yawRad = (float) Math.toRadians(yaw);
        final float pitchRad = (float) Math.toRadians(pitch);

        // Translational pivot: yaw swings the weapon laterally, pitch swings it
        // vertically, and both pull it back in depth.
        final float pivotX = (float) Math.sin(yawRad) * pivotDepth * pivotStrength;
        final float pivotY = -(float) Math.sin(pitchRad) * pivotDepth * pivotStrength;
        // Depth pull grows with 1 - cos of each angle. At 10 degrees of yaw alone this is about
        // 0.0152, times 0.5, giving a pull of about 0.0076 times pivotDepth.
        final float pivotZ = -((1.0f - (float) Math.cos(yawRad)) + (1.0f - (float) Math.cos(pitchRad))) * pivotDepth * 0.50f * pivotStrength;
        // Offsets are divided by 16, so profile and pivot values are in sixteenths of a pose-stack
        // unit. The tremor adds no depth offset.
        final float x = (POS_X.value * positionStrength + pivotX + healthPosX) * physicalAdsTruthVisualScale / 16.0f;
        final float y = (POS_Y.value * positionStrength + pivotY + healthPosY) * physicalAdsTruthVisualScale / 16.0f;
        final float z = (POS_Z.value * positionStrength + pivotZ) * physicalAdsTruthVisualScale / 16.0f;
        poseStack.m_252880_(x, y, z);

        // Rotations follow the translation, applied about the Y, X and Z axes in that order.
        poseStack.m_252781_(Axis.f_252436_.m_252961_((float) Math.toRadians(yaw)));
        poseStack.m_252781_(Axis.f_252529_.m_252961_((float) Math.toRadians(pitch)));
        poseStack.m_252781_(Axis.f_252403_.m_252961_((float) Math.toRadians(roll)));
    }

    /**
     * The camera alignment fades out by the same sight-ray lock as the weapon visuals.
     */
    public static float cameraAlignmentYaw() {
        return CAMERA_YAW.value * physicalAdsTruthVisualScale;
    }

    public static float cameraAlignmentPitch() {
        return CAMERA_PITCH.value * physicalAdsTruthVisualScale;
    }

    /**
     * After this, applyVisual stays inactive until the next enabled update, and the next mouse
     * sample is treated as new.
     */
    public static void reset() {
        YAW.reset();
        PITCH.reset();
        ROLL.reset();
        POS_X.reset();
        POS_Y.reset();
        POS_Z.reset();
        CAMERA_YAW.reset();
        CAMERA_PITCH.reset();
        driveYawVelocity = 0.0f;
        drivePitchVelocity = 0.0f;
        targetYawVelocity = 0.0f;
        targetPitchVelocity = 0.0f;
        lastMouseSequence = Long.MIN_VALUE;
        Scp5kMouseTurnCapture.reset();
        healthNoiseTime = 0.0f;
        healthYaw = healthPitch = healthRoll = healthPosX = healthPosY = 0.0f;
        pivotDepth = 0.0f;
        visualStrength = 0.0f;
        positionStrength = 0.0f;
        pivotStrength = 0.0f;
        physicalAdsTruthVisualScale = 1.0f;
        active = false;
    }

    /**
     * Springs every axis and tremor value toward zero at fixed rates that ignore the profile.
     * active stays true until the summed magnitude of the weapon springs and the rotational tremor
     * falls to 0.0005; the camera springs and positional tremor are not counted.
     */
    private static void decayToNeutral(float dt) {
        final float frequency = 6.0f;
        YAW.update(0.0f, dt, frequency, 0.85f);
        PITCH.update(0.0f, dt, frequency, 0.85f);
        ROLL.update(0.0f, dt, frequency * 1.25f, 0.82f);
        POS_X.update(0.0f, dt, frequency * 0.75f, 0.95f);
        POS_Y.update(0.0f, dt, frequency * 0.75f, 0.95f);
        POS_Z.update(0.0f, dt, frequency * 0.70f, 0.98f);
        CAMERA_YAW.update(0.0f, dt, 5.0f, 0.95f);
        CAMERA_PITCH.update(0.0f, dt, 5.0f, 0.95f);
        healthYaw = expApproach(healthYaw, 0.0f, 10.0f, dt);
        healthPitch = expApproach(healthPitch, 0.0f, 10.0f, dt);
        healthRoll = expApproach(healthRoll, 0.0f, 10.0f, dt);
        healthPosX = expApproach(healthPosX, 0.0f, 10.0f, dt);
        healthPosY = expApproach(healthPosY, 0.0f, 10.0f, dt);
        active = Math.abs(YAW.value) + Math.abs(PITCH.value) + Math.abs(ROLL.value)
                + Math.abs(POS_X.value) + Math.abs(POS_Y.value) + Math.abs(POS_Z.value)
                + Math.abs(healthYaw) + Math.abs(healthPitch) + Math.abs(healthRoll) > 0.0005f;
    }

    /**
     * Health-driven weapon tremor built from layered 1D gradient noise. A slow
     * base layer grows as health drops below the start threshold, and a faster
     * jitter layer is mixed in as health approaches the critical threshold.
     */
    private static void updateHealthShake(LocalPlayer player, float adsProgress, float dt) {
        if (player == null || !getBoolean(Scp5kWeaponMotionConfig.HEALTH_SHAKE_ENABLED, true)) {
            healthYaw = healthPitch = healthRoll = healthPosX = healthPosY = 0.0f;
            return;
        }
        // Max health is floored at 1 to avoid dividing by zero, and the health fraction is kept
        // within 0 to 1.
        final float maxHealth = Math.max(1.0f, player.m_21233_());
        final float hpFraction = Mth.m_14036_(player.m_21223_() / maxHealth, 0.0f, 1.0f);
        final float start = (float) getDouble(Scp5kWeaponMotionConfig.HEALTH_SHAKE_START_PERCENT, 0.55d);
        final float full = (float) getDouble(Scp5kWeaponMotionConfig.HEALTH_SHAKE_FULL_PERCENT, 0.15d);
        // endStart keeps start at least 0.01 above full, so the ramp's divisor stays positive.
        // With the defaults 0.55 and 0.15 and health at 0.35, the ramp is 0.5, smoothstep keeps it
        // at 0.5, and the 0.72 exponent raises it to about 0.61.
        final float endStart = start < full + 0.01f ? full + 0.01f : start;
        float strength = Mth.m_14036_(
                (endStart - hpFraction) / (endStart - full),
                0.0f, 1.0f
        );
        strength = smooth01(strength);
        // Exponents below 0.20 are raised to 0.20. Any exponent under 1 makes the tremor rise
        // faster early in the ramp.
        strength = (float) Math.pow(strength,
                Math.max(0.20f, (float) getDouble(Scp5kWeaponMotionConfig.HEALTH_SHAKE_RESPONSE_EXPONENT, 0.72d)));
        final float adsScale = Mth.m_14179_(
                adsProgress,
                1.0f,
                (float) getDouble(Scp5kWeaponMotionConfig.HEALTH_SHAKE_ADS_MULTIPLIER, 0.62d)
        );
        final float healthIntensity = strength * adsScale;

        final float noiseSpeed = Math.max(0.1f, (float) getDouble(Scp5kWeaponMotionConfig.HEALTH_SHAKE_SPEED, 1.35d));
        // Only reset rewinds the noise time.
        healthNoiseTime += dt * noiseSpeed;

        final float criticalEnd = Mth.m_14036_(
                (float) getDouble(Scp5kWeaponMotionConfig.HEALTH_SHAKE_CRITICAL_PERCENT, 0.30d),
                0.02f, 0.80f
        );
        // With the default 0.30 critical level and health at 0.15, criticalT is 0.15 / 0.25 = 0.6,
        // and smoothstep gives 0.648. The divisor is at least 0.05.
        final float criticalT = Mth.m_14036_(
                (criticalEnd - hpFraction) / Math.max(0.05f, criticalEnd - 0.05f),
                0.0f, 1.0f
        );
        final float critical = smooth01(criticalT);
        final float criticalBoost = Math.max(0.0f,
                (float) getDouble(Scp5kWeaponMotionConfig.HEALTH_SHAKE_CRITICAL_BOOST, 0.55d));
        final float globalHealthShakeStrength = Math.max(0.0f,
                (float) getDouble(Scp5kWeaponMotionConfig.HEALTH_SHAKE_GLOBAL_INTENSITY, 1.35d));
        final float baseRotation = (float) getDouble(Scp5kWeaponMotionConfig.HEALTH_SHAKE_ROTATION, 0.62d)
                * healthIntensity
                * globalHealthShakeStrength;
        final float basePosition = (float) getDouble(Scp5kWeaponMotionConfig.HEALTH_SHAKE_POSITION, 0.18d)
                * healthIntensity
                * globalHealthShakeStrength;
        // panic scales only the fast jitter layer and, like the base layer, shrinks as ADS rises.
        final float panic = critical * criticalBoost * adsScale;

        // Each channel samples the noise at its own speed and offset, so the channels do not move
        // in step. The jitter layer runs 2.35 times faster than the base layer.
        final float fastNoiseTime = healthNoiseTime * 2.35f;
        final float jitterYaw = layeredPerlinNoise(fastNoiseTime + 71.19f);
        final float jitterPitch = layeredPerlinNoise(fastNoiseTime * 1.09f + 163.47f);
        final float jitterRoll = layeredPerlinNoise(fastNoiseTime * 1.27f + 251.83f);

        // Both layers are multiplied by baseRotation or basePosition. At health at or above the
        // start threshold those are zero, so every tremor output is zero.
        healthYaw = (layeredPerlinNoise(healthNoiseTime + 31.17f) + jitterYaw * panic * 0.42f) * baseRotation;
        healthPitch = (layeredPerlinNoise(healthNoiseTime * 0.91f + 121.73f) * 0.86f + jitterPitch * panic * 0.48f) * baseRotation;
        healthRoll = (layeredPerlinNoise(healthNoiseTime * 1.17f + 207.41f) * 0.72f + jitterRoll * panic * 0.62f) * baseRotation;
        healthPosX = (layeredPerlinNoise(healthNoiseTime * 0.83f + 311.29f) + jitterYaw * panic * 0.18f) * basePosition;
        healthPosY = (layeredPerlinNoise(healthNoiseTime * 0.97f + 417.61f) * 0.75f + jitterPitch * panic * 0.14f) * basePosition;
    }

    /**
     * A faster octave at one-third weight is blended with the base octave at two-thirds, so the
     * weights sum to 1.
     */
    private static float layeredPerlinNoise(float x) {
        return perlinNoise1D(x * 2.54f + 10.42f) * 0.33333334f
                + perlinNoise1D(x) * 0.6666667f;
    }

    // Continuous 1D gradient noise. Lattice gradients of +1 or -1 are
    // derived from a hash of the surrounding integer positions.
    private static float perlinNoise1D(float x) {
        final int x0 = Mth.m_14143_(x);
        final int x1 = x0 + 1;
        final float t = x - x0;
        // Quintic fade 6t^5 - 15t^4 + 10t^3; t = 0.25 gives about 0.104.
        final float fade = t * t * t * (t * (t * 6.0f - 15.0f) + 10.0f);
        // At a lattice point t is 0, so the noise is zero there. The interpolated gradient ramps
        // are doubled afterwards.
        return Mth.m_14179_(fade, gradient1D(x0) * t, gradient1D(x1) * (t - 1.0f)) * 2.0f;
    }

    /**
     * Mixes the lattice index with xor-shifts and multiplications, then uses the lowest bit to
     * pick a gradient of +1 or -1. The same index always gives the same sign.
     */
    private static float gradient1D(int lattice) {
        int h = lattice;
        h ^= h >>> 16;
        h *= 0x7feb352d;
        h ^= h >>> 15;
        h *= 0x846ca68b;
        h ^= h >>> 16;
        return (h & 1) == 0 ? 1.0f : -1.0f;
    }

    /**
     * A negative speed or dt counts as zero and returns from unchanged. The blend factor is kept
     * within 0 to 1.
     */
    private static float expApproach(float from, float to, float speed, float dt) {
        float k = Math.max(0.0f, speed);
        float a = 1.0f - (float) Math.exp(-k * Math.max(0.0f, dt));
        return Mth.m_14179_(Mth.m_14036_(a, 0.0f, 1.0f), from, to);
    }

    /**
     * Smoothstep of the clamped input; 0.25 maps to 0.15625.
     */
    private static float smooth01(float value) {
        float t = Mth.m_14036_(value, 0.0f, 1.0f);
        return t * t * (3.0f - 2.0f * t);
    }

    /**
     * Returns the fallback when the entry is null or reading it through SyncedServerConfig throws
     * a runtime exception.
     */
    private static boolean getBoolean(ForgeConfigSpec.BooleanValue value, boolean fallback) {
        try {
            return value == null ? fallback : SyncedServerConfig.get(value);
        } catch (RuntimeException ignored) {
            return fallback;
        }
    }

    /**
     * Applies the same fallback rule as getBoolean, for numeric entries.
     */
    private static double getDouble(ForgeConfigSpec.DoubleValue value, double fallback) {
        try {
            return value == null ? fallback : SyncedServerConfig.get(value);
        } catch (RuntimeException ignored) {
            return fallback;
        }
    }

    /**
     * Second-order spring-damper position/velocity state, integrated in small
     * substeps and reset if it ever becomes non-finite.
     */
    private static final class SpringAxis {
        /**
         * value is the spring's current output, read directly by the outer class; velocity is its
         * rate of change.
         */
        private float value;
        private float velocity;

        /**
         * Uses semi-implicit Euler: velocity is advanced first, and the position then moves with
         * the new velocity.
         */
        void update(float target, float dt, float frequencyHz, float dampingRatio) {
            // Non-finite input or a non-positive dt leaves the state untouched.
            if (!Float.isFinite(target) || !Float.isFinite(dt) || dt <= 0.0f) {
                return;
            }
            final float safeDt = Math.min(dt, 0.05f);
            // dt is capped at 0.05 and split into at most 6 substeps of roughly 1/180. For
            // example, dt 0.01 gives 2 steps of 0.005.
            final int steps = Math.max(1, Math.min(6, (int) Math.ceil(safeDt / (1.0f / 180.0f))));
            final float h = safeDt / steps;
            // Frequency is floored at 0.25 Hz and the damping ratio at 0.05. Stiffness is omega
            // squared, and damping is 2 times the ratio times omega.
            final float omega = (float) (Math.PI * 2.0D) * Math.max(0.25f, frequencyHz);
            final float stiffness = omega * omega;
            final float damping = 2.0f * Math.max(0.05f, dampingRatio) * omega;
            for (int i = 0; i < steps; i++) {
                final float acceleration = stiffness * (target - value) - damping * velocity;
                velocity += acceleration * h;
                value += velocity * h;
            }
            // A non-finite result zeroes the axis instead of carrying on.
            if (!Float.isFinite(value) || !Float.isFinite(velocity)) {
                reset();
            }
        }

        void reset() {
            value = 0.0f;
            velocity = 0.0f;
        }
    }
}

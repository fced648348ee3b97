/*
 * Drives the client-side first-person weapon motion from shared static state that three entry
 * points update. onClientTick advances the tick-rate state: sprint, walk, stop sway, jump and
 * landing dips, and the wall raycast target. onGunFire injects recoil impulses. apply runs every
 * render frame and layers offsets and rotations onto the gun model's root node. Each apply step
 * adds to the root node's offsets and additionalQuaternion, and while physical aim is active it
 * also adds the same pitch and yaw into shotAimYawOffset and shotAimPitchOffset. The shot getters
 * fall back to that sum when no fresh rendered aim direction exists. Every spring step integrates
 * with the frame time that applyTurnLag measures, so applyTurnLag must run before them, and every
 * config read falls back to a hard-coded value when its config entry is null.
 */
package com.minefen.scp5ktacz.client;

import com.minefen.scp5ktacz.client.render.Scp5kRenderState;
import com.minefen.scp5ktacz.client.variablezoom.VariableZoomScopeEffect;
import com.minefen.scp5ktacz.config.Scp5kWeaponMotionConfig;
import com.minefen.scp5ktacz.config.SyncedServerConfig;
import com.minefen.scp5ktacz.data.PneumaAttachmentDataExtension;
import com.minefen.scp5ktacz.data.PneumaGunDataExtension;
import com.minefen.scp5ktacz.util.TaczGunType;
import com.mojang.math.Axis;
import com.tacz.guns.api.DefaultAssets;
import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.client.gameplay.IClientPlayerGunOperator;
import com.tacz.guns.api.event.common.GunFireEvent;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.api.item.attachment.AttachmentType;
import com.tacz.guns.client.model.BedrockGunModel;
import com.tacz.guns.client.model.bedrock.BedrockPart;
import com.tacz.guns.resource.index.CommonAttachmentIndex;
import com.tacz.guns.resource.index.CommonGunIndex;
import com.tacz.guns.resource.network.CommonNetworkCache;
import com.tacz.guns.util.AttachmentDataUtils;

import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(value = Dist.CLIENT, modid = "tacz_project_pneuma")
public class Scp5kWeaponMotion {
    /**
     * Tick-rate blends stepped once per client tick. Sprint, walk, stop sway and the dips run
     * 0..1, with the landing dip able to reach 1.35. Strafe and forward hold the raw normalized
     * move input in -1..1.
     */
    private static float sprintProgress;
    private static float walkProgress;
    private static float strafeProgress;
    private static float forwardProgress;
    private static float stopSwayProgress;
    private static float jumpDipProgress;
    private static float landingDipProgress;
    /**
     * Walk-bob phase in radians, advanced every frame by updateRenderLocomotion and wrapped once
     * it grows very large.
     */
    private static float walkBobPhase;
    /**
     * Frame-rate copies of the tick blends. Walk and sprint are exponentially smoothed, while
     * strafe and forward come from the directional spring, so the pose moves smoothly between 20
     * Hz ticks.
     */
    private static float renderWalkProgress;
    private static float renderSprintProgress;
    private static float renderStrafeProgress;
    private static float renderForwardProgress;
    /**
     * Spring velocities of the directional movement offset, in progress units per second. The
     * spring integration clamps them to plus or minus three times omega.
     */
    private static float directionalStrafeVelocity;
    private static float directionalForwardVelocity;
    /**
     * Input targets from the previous frame, used to detect a fresh key press or a direction
     * reversal so that only those events add an impulse.
     */
    private static float directionalLastStrafeTarget;
    private static float directionalLastForwardTarget;
    /**
     * Horizontal speed in blocks per tick, exponentially smoothed at a rate of 14 per second. It
     * sets how fast the bob phase advances.
     */
    private static float renderHorizontalSpeed;

    /**
     * Turn-lag and free-aim values. Each applyTurnLag call multiplies them by exp(-18·dt), and
     * approachNeutralPose walks them back to zero.
     */
    private static float turnLagYaw;
    private static float turnLagPitch;
    private static float freeAimTargetYaw;
    private static float freeAimTargetPitch;
    /**
     * Free-aim target and current angle in degrees, both clamped to ±6. Camera deltas push the
     * target, and the current angle chases it at smoothLerp speed 15.
     */
    private static float persistentTargetYaw;
    private static float persistentTargetPitch;
    private static float persistentYaw;
    private static float persistentPitch;
    private static boolean persistentRecenterActive;
    private static boolean persistentHasAdsState;
    private static boolean persistentLastAdsState;
    /**
     * Hip sway in degrees. It stays zero unless physical aim is active.
     */
    private static float physicalHipSwayYaw;
    private static float physicalHipSwayPitch;
    /**
     * Summed pitch and yaw of every rotation that apply adds this frame. apply clears them at its
     * start, so they describe only the latest frame.
     */
    private static float shotAimYawOffset;
    private static float shotAimPitchOffset;
    /**
     * Seconds between the last two rendered frames, clamped to 0.0001..0.05 in applyTurnLag.
     * Starts at 1/60 so the first frame's springs get a plausible step.
     */
    private static float lastFrameDt = 1.0F / 60.0F;

    /**
     * Recoil springs: displacement and velocity for back push, vertical, side and roll. onGunFire
     * adds to the velocities and updateRecoilSpring pulls each displacement back to zero.
     */
    private static float recoilBack;
    private static float recoilBackVelocity;
    private static float recoilVertical;
    private static float recoilVerticalVelocity;
    private static float recoilSide;
    private static float recoilSideVelocity;
    private static float recoilRoll;
    private static float recoilRollVelocity;
    /**
     * Noise clock and energy for recoil shake. onGunFire raises the energy, capped at 3.5, and
     * updateRecoilNoise drains it linearly.
     */
    private static float recoilNoiseTime;
    private static float recoilNoiseEnergy;
    /**
     * Accumulated recoil angle that follows the shots. X is clamped to ±18 and Y to -4..28.
     * settleFloat drains it every frame, and the smooth pair chases it at rate 3.5 to drive the
     * rendered pitch and yaw.
     */
    private static float currentRecoilX;
    private static float currentRecoilY;
    private static float smoothRecoilX;
    private static float smoothRecoilY;
    /**
     * Extra sight drift added per shot, clamped to ±1.25 yaw and -0.20..1.50 pitch. It eases back
     * at the profile's alignment speed.
     */
    private static float postFireSightYaw;
    private static float postFireSightPitch;
    /**
     * Previous frame's aiming progress, used to turn aim changes into spring kicks. The flag marks
     * whether the previous value is valid yet.
     */
    private static float lastAimingProgress;
    private static boolean hasLastAimingProgress;
    /**
     * Damped springs for the ADS settle wobble. Each pair holds a displacement and its velocity,
     * and all of them rest at zero.
     */
    private static float adsSettleSide;
    private static float adsSettleSideVelocity;
    private static float adsSettleVertical;
    private static float adsSettleVerticalVelocity;
    private static float adsSettleForward;
    private static float adsSettleForwardVelocity;
    private static float adsSettlePitch;
    private static float adsSettlePitchVelocity;
    private static float adsSettleRoll;
    private static float adsSettleRollVelocity;
    /**
     * Direction tracking for the ADS shoulder arc. adsArcEntering stays true while aiming progress
     * last rose, and the exit scale is used once it falls.
     */
    private static float adsArcLastProgress;
    private static boolean adsArcHasProgress;
    private static boolean adsArcEntering = true;

    /**
     * Wall pose spring. The target comes from the tick raycast in 0..1, and the spring may
     * overshoot only to -0.015..1.015.
     */
    private static float wallProgress;
    private static float wallTargetProgress;
    private static float wallProgressVelocity;
    /**
     * Smoothed rendered muzzle length in blocks. It is NaN until the first valid measurement and
     * resets when the gun data id changes.
     */
    private static double cachedRealMuzzleLength = Double.NaN;
    private static ResourceLocation cachedRealMuzzleGunData;
    /**
     * Handling profile cache, keyed by reference identity of the active gun index, including the
     * null index for no gun.
     */
    private static CommonGunIndex cachedHandlingProfileIndex;
    private static Scp5kHandlingProfile cachedHandlingProfile;

    /**
     * Camera angles and System.nanoTime of the previous apply frame. lastRenderNanos of 0 means no
     * timestamp yet.
     */
    private static float lastRenderYaw;
    private static float lastRenderPitch;
    private static boolean hasLastRenderAngles;
    private static long lastRenderNanos;
    /**
     * Tick flags from the previous tick, compared with the current ones to spot sprint or move
     * release and take-off or landing.
     */
    private static boolean lastMoving;
    private static boolean lastSprinting;
    private static boolean lastOnGround = true;
    /**
     * Largest fall distance seen while airborne. It is read on landing to size the landing dip,
     * then zeroed.
     */
    private static float maxFallDistance;
    /**
     * Tick counter that drives the idle sway noise clock. It still counts while motion is skipped.
     */
    private static int clientTicks;
    /**
     * Ticks left before showBlockedToast may post again.
     */
    private static int blockedToastCooldown;

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onGunFire(GunFireEvent event) {
        // The event fires on both logical sides, and only the client side may touch this render
        // state.
        if (!event.getLogicalSide().isClient()) {
            return;
        }
        LivingEntity shooter = event.getShooter();
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        // Only the local player's own shots count, and nothing is injected while motion is
        // disabled or skipped.
        if (player == null || shooter != player || !isEnabled() || shouldSkip(player)) {
            return;
        }
        // Aiming progress is clamped to 0..1, so every lerp between the hip and ADS values below
        // stays in range.
        float aimingProgress = Mth.m_14036_(IClientPlayerGunOperator.fromLocalPlayer(player).getClientAimingProgress(Minecraft.m_91087_().m_91296_()), 0.0F, 1.0F);
        Scp5kHandlingProfile profile = getHandlingProfile(player);
        // onShot runs before the three scales are read, so the current shot already counts toward
        // the sustained-fire scaling.
        Scp5kSustainedRecoilControl.onShot(player);
        float sustainedPitchScale = Scp5kSustainedRecoilControl.pitchScale();
        float sustainedYawScale = Scp5kSustainedRecoilControl.yawScale();
        float sustainedVisualScale = Scp5kSustainedRecoilControl.visualScale();
        // Raw recoil sample in degrees, drawn uniformly between the profile's minimum and maximum.
        // Grip and muzzle multipliers scale it next.
        float recoilSampleX = randomRange(profile.minRecoilX, profile.maxRecoilX);
        float recoilSampleY = randomRange(profile.minRecoilY, profile.maxRecoilY);
        float[] attachmentRecoil = getAttachmentRecoilMultipliers(player.m_21205_());
        recoilSampleX *= attachmentRecoil[0];
        recoilSampleY *= attachmentRecoil[1];
        float hipAmount = (float) getDouble(Scp5kWeaponMotionConfig.FIRE_HIP_MULTIPLIER, 1.30D);
        // The hip multiplier blends toward the profile's ADS multiplier. For example, hip 1.30,
        // ADS 0.60 and progress 0.5 give 0.95.
        float stateAmount = lerp(hipAmount, profile.aimingRecoilMultiplier, aimingProgress);
        boolean lightWeaponForRecoil = isLightHandlingWeapon(player);
        float weaponClassMul = lightWeaponForRecoil
                ? (float) getDouble(Scp5kWeaponMotionConfig.FIRE_LIGHT_WEAPON_MULTIPLIER, 0.90D)
                : (float) getDouble(Scp5kWeaponMotionConfig.FIRE_HEAVY_WEAPON_MULTIPLIER, 1.04D);
        float strength = (float) getDouble(Scp5kWeaponMotionConfig.FIRE_KICK_STRENGTH, 1.30D);
        // Posture scale starts from the aim mode's multiplier and is then reduced for crouching
        // and for the second player flag.
        float postureScale = Scp5kAimMode.recoilMultiplier(player, aimingProgress);
        if (player.m_6047_()) {
            postureScale *= (float) getDouble(Scp5kWeaponMotionConfig.CROUCH_RECOIL_MULTIPLIER, 0.84D);
        }
        if (player.m_20159_()) {
            postureScale *= (float) getDouble(Scp5kWeaponMotionConfig.MOUNTED_RECOIL_MULTIPLIER, 0.68D);
        }
        // Product of all amount factors. For example, 0.95 × 1.04 (heavy) × 1.30 × 1.0 ≈ 1.28, so
        // a 3° vertical sample adds about 3.85° to currentRecoilY before sustained scaling.
        float rawScale = stateAmount * weaponClassMul * strength * postureScale;
        currentRecoilX = Mth.m_14036_(currentRecoilX + recoilSampleX * rawScale * sustainedYawScale, -18.0F, 18.0F);
        currentRecoilY = Mth.m_14036_(currentRecoilY + recoilSampleY * rawScale * sustainedPitchScale, -4.0F, 28.0F);

        // The divisors are floored at 0.001 so that a profile with zero recoil ranges cannot
        // divide by zero.
        float maxAbsX = Math.max(0.001F, Math.max(Math.abs(profile.minRecoilX), Math.abs(profile.maxRecoilX)));
        // The vertical sample is measured against the mean of the range. For min 2 and max 4 the
        // mean is 3, so a 3.6 sample gives verticalSample 1.2, which is capped at 2.
        float nominalY = Math.max(0.001F, (Math.abs(profile.minRecoilY) + Math.abs(profile.maxRecoilY)) * 0.5F);
        float side = Mth.m_14036_(recoilSampleX / maxAbsX, -1.0F, 1.0F);
        float verticalSample = Mth.m_14036_(recoilSampleY / nominalY, 0.0F, 2.0F);
        float rollSample = randomRange(-1.0F, 1.0F);
        float animationScale = lerp(1.0F, profile.aimingRecoilAnimationMultiplier, aimingProgress);
        // The ADS kick multiplier is divided by 2.5 before blending, so a profile kick value of
        // 2.5 leaves the hip-fire noise kick unchanged at full ADS.
        float kickScale = lerp(1.0F, profile.aimingRecoilKickMultiplier / 2.5F, aimingProgress);
        float frequency = (float) getDouble(Scp5kWeaponMotionConfig.FIRE_SPRING_FREQUENCY, 6.4D);
        // omega = 2π·f with f floored at 1 Hz, so the default 6.4 Hz gives about 40.2 rad/s.
        // Scaling each velocity impulse by omega keeps the spring's peak displacement near the
        // push value whatever the frequency.
        float omega = (float) (Math.PI * 2.0D) * Math.max(1.0F, frequency);
        // Back and vertical pushes scale with verticalSample, so a stronger vertical roll also
        // kicks the model harder backward.
        recoilBackVelocity += (float) getDouble(Scp5kWeaponMotionConfig.FIRE_BACK_PUSH, 1.50D)
                * omega * strength * stateAmount * verticalSample * animationScale * sustainedVisualScale;
        recoilVerticalVelocity += (float) getDouble(Scp5kWeaponMotionConfig.FIRE_VERTICAL_PUSH, 0.32D)
                * omega * strength * stateAmount * verticalSample * animationScale * sustainedVisualScale;
        recoilSideVelocity += side * (float) getDouble(Scp5kWeaponMotionConfig.FIRE_SIDE_PUSH, 0.34D)
                * omega * strength * stateAmount * animationScale * sustainedVisualScale;
        // Roll direction is drawn independently of the side sample, in -1..1.
        recoilRollVelocity += rollSample * (float) getDouble(Scp5kWeaponMotionConfig.FIRE_ROLL_STRENGTH, 1.45D)
                * omega * strength * stateAmount * animationScale * sustainedVisualScale;
        // Each shot adds noise energy, capped at 3.5. With default factors at full hip, one shot
        // adds about 0.34 × 1.30 × 1.30 ≈ 0.57.
        recoilNoiseEnergy = Mth.m_14036_(recoilNoiseEnergy + 0.34F * strength * stateAmount * kickScale * verticalSample * sustainedVisualScale, 0.0F, 3.5F);
        // Small fractions of the raw sample (4.5% for yaw, 3.5% for pitch) become a lingering
        // sight drift that applyFireImpulse eases out.
        postFireSightYaw = Mth.m_14036_(postFireSightYaw + recoilSampleX * 0.045F * sustainedYawScale, -1.25F, 1.25F);
        postFireSightPitch = Mth.m_14036_(postFireSightPitch + recoilSampleY * 0.035F * sustainedPitchScale, -0.20F, 1.50F);
    }

    /**
     * Blends the raw and smoothed vertical recoil 55:45, counting only the upward part. For
     * example, current 10 and smooth 6 give 5.5 + 2.7 = 8.2. The result is clamped to 0..28, and a
     * non-finite result becomes 0.
     */
    public static float getHandRecoilContainmentLoad() {
        float current = Math.max(0.0F, currentRecoilY);
        float smooth = Math.max(0.0F, smoothRecoilY);
        float load = current * 0.55F + smooth * 0.45F;
        return Float.isFinite(load) ? Mth.m_14036_(load, 0.0F, 28.0F) : 0.0F;
    }

    /**
     * Exposes the raw accumulated vertical recoil, replacing NaN or infinity with 0.
     */
    public static float getRawCurrentRecoilY() {
        return Float.isFinite(currentRecoilY) ? currentRecoilY : 0.0F;
    }

    /**
     * Same finite guard as the raw getter, applied to the smoothed value.
     */
    public static float getSmoothRecoilY() {
        return Float.isFinite(smoothRecoilY) ? smoothRecoilY : 0.0F;
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Runs once per tick, after the tick's game logic, so the player state read here is
        // current.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        // With no player or motion disabled, everything resets at once, including caches, so a new
        // world or re-enable starts from neutral.
        if (player == null || !isEnabled()) {
            resetRuntimeState();
            return;
        }

        // The counter and the cooldown advance before the skip check, so idle noise time and the
        // toast cooldown keep running during skipped states.
        clientTicks++;
        if (blockedToastCooldown > 0) {
            blockedToastCooldown--;
        }
        // In a skipped state the pose eases back over several ticks instead of snapping, and the
        // springs are zeroed.
        if (shouldSkip(player)) {
            approachNeutralPose();
            return;
        }

        // Missing input is treated as no movement. The vector's x is strafe and y is forward.
        Vec2 moveVector = player.f_108618_ == null ? new Vec2(0.0F, 0.0F) : player.f_108618_.m_108575_();
        float strafe = moveVector.f_82470_;
        float forward = moveVector.f_82471_;
        float moveLength = Mth.m_14116_(strafe * strafe + forward * forward);
        // Diagonal input is normalized to unit length. (1, 1) has length 1.414 and becomes (0.707,
        // 0.707), so diagonals do not exaggerate the pose.
        if (moveLength > 1.0F) {
            strafe /= moveLength;
            forward /= moveLength;
        }

        // Any input longer than 0.05 counts as moving.
        boolean moving = moveLength > 0.05F;
        boolean sprinting = isRawForwardSprint(player, forward, strafe);
        boolean onGround = player.m_20096_();
        float sprintTarget = sprinting ? 1.0F : 0.0F;
        // Entering and leaving sprint step by different amounts per tick. The defaults are 1/6 to
        // enter and 1/3 to exit, so the sprint pose drops twice as fast as it rises.
        sprintProgress = approach(sprintProgress, sprintTarget, sprinting ? enterStep() : exitStep());
        // Walk progress rises only while moving without sprinting, at 0.20 per tick, reaching full
        // in 5 ticks.
        walkProgress = approach(walkProgress, moving && !sprinting ? 1.0F : 0.0F, 0.20F);
        strafeProgress = strafe;
        forwardProgress = forward;

        // A stop sway starts on the falling edge of either sprinting or moving, and then drains by
        // stopStep every tick.
        if ((lastSprinting && !sprinting) || (lastMoving && !moving)) {
            stopSwayProgress = 1.0F;
        }
        stopSwayProgress = Math.max(0.0F, stopSwayProgress - stopStep());

        // While airborne the peak fall distance is kept. A jump dip triggers only on the tick the
        // player leaves the ground with upward speed above 0.02, so walking off a ledge gives no
        // jump dip.
        if (!onGround) {
            maxFallDistance = Math.max(maxFallDistance, player.f_19789_);
            if (lastOnGround && player.m_20184_().f_82480_ > 0.02D) {
                jumpDipProgress = 1.0F;
            }
        } else if (!lastOnGround) {
            float light = Mth.m_14036_(maxFallDistance / 3.00F, 0.0F, 1.0F);
            float heavy = Mth.m_14036_((maxFallDistance - 4.5F) / 4.5F, 0.0F, 1.0F);
            landingDipProgress = Math.max(landingDipProgress, Mth.m_14036_(light + heavy, 0.0F, 1.35F));
            maxFallDistance = 0.0F;
        }
        // The jump dip lasts 10 ticks. The landing dip drains at landingStep, and a dip above 1
        // spends extra ticks in its heavy portion.
        jumpDipProgress = Math.max(0.0F, jumpDipProgress - 0.10F);
        landingDipProgress = Math.max(0.0F, landingDipProgress - landingStep());
        // The wall raycast runs at tick rate. apply only springs toward the stored target each
        // frame.
        updateWallState(player);

        // The previous-tick flags are stored last, so the edge checks above compare against the
        // previous tick.
        lastMoving = moving;
        lastSprinting = sprinting;
        lastOnGround = onGround;
    }

    /**
     * Answers whether the run animation should play. With motion disabled it falls back to the
     * player's sprint flags alone. Otherwise it uses the same forward-sprint rule as the tick
     * update, so the pose and the animation agree.
     */
    public static boolean isRunAnimationActive(LocalPlayer player) {
        if (player == null || player.f_108618_ == null) {
            return false;
        }
        if (!isEnabled()) {
            return !player.m_108635_() && player.m_20142_();
        }
        if (shouldSkip(player)) {
            return false;
        }
        Vec2 moveVector = player.f_108618_.m_108575_();
        return isRawForwardSprint(player, moveVector.f_82471_, moveVector.f_82470_);
    }

    public static boolean isMuzzleBlocked() {
        return false;
    }

    /**
     * Posts the fixed action-bar message at most once per 8 ticks. onClientTick counts the
     * cooldown down.
     */
    public static void showBlockedToast(LocalPlayer player) {
        if (player == null || blockedToastCooldown > 0) {
            return;
        }
        player.m_5661_(Component.m_237113_("枪口受阻：武器轴已偏转"), true);
        blockedToastCooldown = 8;
    }

    /**
     * Physical aim needs the feature enabled, a mode other than OFF, and the camera type's
     * first-person check to pass.
     */
    public static boolean isPhysicalAimActive() {
        Minecraft minecraft = Minecraft.m_91087_();
        return isEnabled() && !"OFF".equals(getPhysicalMuzzleMode()) && minecraft.f_91066_.m_92176_().m_90612_();
    }

    /**
     * A disabled switch forces OFF. Otherwise the mode string is uppercased with Locale.ROOT, and
     * any value other than FULL or OFF becomes SEMI.
     */
    public static String getPhysicalMuzzleMode() {
        if (!getBoolean(Scp5kWeaponMotionConfig.PHYSICAL_MUZZLE_ENABLED, true)) {
            return "OFF";
        }
        String mode = getString(Scp5kWeaponMotionConfig.PHYSICAL_MUZZLE_MODE, "SEMI")
                .toUpperCase(Locale.ROOT);
        return switch (mode) {
            case "FULL", "OFF" -> mode;
            default -> "SEMI";
        };
    }

    /**
     * Returns how far ADS should lock the model axis to the sight line, from 0 to 1. A
     * variable-zoom suppression forces a full lock of 1.
     */
    public static float getAdsSightAxisLockBlend(float aimingProgress) {
        if (VariableZoomScopeEffect.shouldSuppressAdsOffset()) {
            return 1.0F;
        }
        if (!getBoolean(Scp5kWeaponMotionConfig.ADS_SIGHT_AXIS_LOCK_ENABLED, true)) {
            return 0.0F;
        }
        float start = (float) getDouble(Scp5kWeaponMotionConfig.ADS_SIGHT_AXIS_LOCK_START, 0.68D);
        float full = (float) getDouble(Scp5kWeaponMotionConfig.ADS_SIGHT_AXIS_LOCK_FULL, 0.94D);
        // The full point is kept at least 0.001 above start so the division below always has a
        // positive span.
        if (full < start + 0.001F) {
            full = start + 0.001F;
        }
        // The remapped progress is smoothstepped. With start 0.68 and full 0.94, progress 0.81
        // gives t = 0.5 and stays 0.5, while progress 0.90 gives t ≈ 0.846 and about 0.94 after
        // smoothing.
        float t = Mth.m_14036_((aimingProgress - start) / (full - start), 0.0F, 1.0F);
        t = t * t * (3.0F - 2.0F * t);
        float strength = (float) getDouble(Scp5kWeaponMotionConfig.ADS_SIGHT_AXIS_LOCK_STRENGTH, 1.00D);
        return Mth.m_14036_(t * strength, 0.0F, 1.0F);
    }

    /**
     * Roll scale blends from 1 to the configured full-ADS value as the axis lock grows. With the
     * defaults, a full lock keeps 30% of roll. Suppression removes roll entirely.
     */
    private static float getAdsSightRollScale(float aimingProgress) {
        if (VariableZoomScopeEffect.shouldSuppressAdsOffset()) {
            return 0.0F;
        }
        float lock = getAdsSightAxisLockBlend(aimingProgress);
        float fullAdsScale = (float) getDouble(Scp5kWeaponMotionConfig.ADS_SIGHT_AXIS_ROLL_SCALE, 0.30D);
        return lerp(1.0F, fullAdsScale, lock);
    }

    /**
     * Blend, from 0 to 1, for offsetting the sight ray from the camera during ADS. It uses the
     * same smoothstep ramp as the axis lock and is 0 unless physical aim is active and the current
     * weapon type allows the sight ray.
     */
    public static float getLightAdsSightRayBlend(LocalPlayer player, float aimingProgress) {
        if (VariableZoomScopeEffect.shouldSuppressAdsOffset()) {
            return 0.0F;
        }
        if (player == null || !isPhysicalAimActive() || !isAdsSightRayEnabledForWeapon(player)) {
            return 0.0F;
        }
        // Ramp defaults are 0.72 to 0.96, so the sight ray only starts to move in the last quarter
        // of the aim-in.
        float start = (float) getDouble(Scp5kWeaponMotionConfig.LIGHT_ADS_SIGHT_RAY_START, 0.72D);
        float full = (float) getDouble(Scp5kWeaponMotionConfig.LIGHT_ADS_SIGHT_RAY_FULL, 0.96D);
        if (full < start + 0.001F) {
            full = start + 0.001F;
        }
        float t = Mth.m_14036_((aimingProgress - start) / (full - start), 0.0F, 1.0F);
        return t * t * (3.0F - 2.0F * t);
    }

    public static boolean isLightAdsSightRayActive(LocalPlayer player, float aimingProgress) {
        return getLightAdsSightRayBlend(player, aimingProgress) > 0.001F;
    }

    /**
     * Maps free-aim yaw onto the sight-ray yaw. persistentYaw is normalized against hipMax ×
     * adsScale, which is 7.2 × 0.55 = 3.96 with the defaults. So a yaw of 1.98 gives 0.5, times
     * 4.10 ≈ 2.05°. Left and right limits apply separately by sign.
     */
    public static float getLightAdsSightRayYaw(LocalPlayer player) {
        if (VariableZoomScopeEffect.shouldSuppressAdsOffset()) {
            return 0.0F;
        }
        if (player == null || !isAdsSightRayEnabledForWeapon(player)) {
            return 0.0F;
        }
        float hipMax = Math.max(0.001F, (float) getDouble(Scp5kWeaponMotionConfig.PERSISTENT_HIP_MAX_YAW, 7.20D));
        float adsScale = Math.max(0.001F, (float) getDouble(Scp5kWeaponMotionConfig.PERSISTENT_LIGHT_ADS_SCALE, 0.55D));
        float norm = Mth.m_14036_(persistentYaw / (hipMax * adsScale), -1.0F, 1.0F);
        float left = (float) getDouble(Scp5kWeaponMotionConfig.LIGHT_ADS_SIGHT_RAY_LEFT_YAW, 4.10D);
        float right = (float) getDouble(Scp5kWeaponMotionConfig.LIGHT_ADS_SIGHT_RAY_RIGHT_YAW, 4.10D);
        float yaw = norm >= 0.0F ? norm * right : norm * left;
        // Turn lag adds on top of the mapped yaw, and the final clamp keeps the total inside the
        // left and right limits.
        yaw += turnLagYaw * (float) getDouble(Scp5kWeaponMotionConfig.LIGHT_ADS_SIGHT_RAY_TURN_YAW_SCALE, 0.35D);
        return Mth.m_14036_(yaw, -left, right);
    }

    /**
     * Pitch counterpart of the yaw mapping. A positive normalized pitch uses the down limit and a
     * negative one the up limit, with defaults of 2.80 and 2.40.
     */
    public static float getLightAdsSightRayPitch(LocalPlayer player) {
        if (VariableZoomScopeEffect.shouldSuppressAdsOffset()) {
            return 0.0F;
        }
        if (player == null || !isAdsSightRayEnabledForWeapon(player)) {
            return 0.0F;
        }
        float hipMax = Math.max(0.001F, (float) getDouble(Scp5kWeaponMotionConfig.PERSISTENT_HIP_MAX_PITCH, 3.80D));
        float adsScale = Math.max(0.001F, (float) getDouble(Scp5kWeaponMotionConfig.PERSISTENT_LIGHT_ADS_SCALE, 0.55D));
        float norm = Mth.m_14036_(persistentPitch / (hipMax * adsScale), -1.0F, 1.0F);
        float up = (float) getDouble(Scp5kWeaponMotionConfig.LIGHT_ADS_SIGHT_RAY_UP_PITCH, 2.40D);
        float down = (float) getDouble(Scp5kWeaponMotionConfig.LIGHT_ADS_SIGHT_RAY_DOWN_PITCH, 2.80D);
        float pitch = norm >= 0.0F ? norm * down : norm * up;
        pitch += turnLagPitch * (float) getDouble(Scp5kWeaponMotionConfig.LIGHT_ADS_SIGHT_RAY_TURN_PITCH_SCALE, 0.25D);
        return Mth.m_14036_(pitch, -up, down);
    }

    /**
     * Translation scale is 1 minus the axis lock. A fully locked ADS adds no positional sway from
     * the steps that use it.
     */
    private static float getAdsRootTranslationScale(float aimingProgress) {
        return 1.0F - getAdsSightAxisLockBlend(aimingProgress);
    }

    public static boolean shouldUsePhysicalMuzzleOrigin() {
        return isPhysicalAimActive();
    }

    /**
     * Decides whether the ADS sight line drives aim for PvP. It needs physical aim and no wall
     * deflection, then a separate switch and threshold for optic and iron-sight setups. Both
     * thresholds default to 0.80.
     */
    public static boolean shouldUseAdsSightlinePvpLock(boolean hasOptic, float aimingProgress) {
        if (!isPhysicalAimActive() || isWallDeflectedForSemi()) {
            return false;
        }
        if (hasOptic) {
            if (!getBoolean(Scp5kWeaponMotionConfig.OPTIC_ADS_PVP_LOCK_ENABLED, true)) {
                return false;
            }
            float lockProgress = (float) getDouble(Scp5kWeaponMotionConfig.OPTIC_ADS_PVP_LOCK_PROGRESS, 0.80D);
            return aimingProgress >= lockProgress;
        }
        if (!getBoolean(Scp5kWeaponMotionConfig.IRON_SIGHT_ADS_PVP_LOCK_ENABLED, true)) {
            return false;
        }
        float lockProgress = (float) getDouble(Scp5kWeaponMotionConfig.IRON_SIGHT_ADS_PVP_LOCK_PROGRESS, 0.80D);
        return aimingProgress >= lockProgress;
    }

    /**
     * Optic-only form of the sight-line lock. Without an optic it always returns false.
     */
    public static boolean shouldUseOpticAdsPvpLock(boolean hasOptic, float aimingProgress) {
        return hasOptic && shouldUseAdsSightlinePvpLock(true, aimingProgress);
    }

    /**
     * Yaw of the sight ray reprojected into world FOV for the local player, or 0 when there is no
     * player, no active sight ray, or a non-finite result.
     */
    public static float getAdsSightlinePvpYaw(float aimingProgress) {
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        if (player == null) {
            return 0.0F;
        }
        float[] sightRay = getProjectedAdsSightRay(player, aimingProgress);
        return sightRay != null && Float.isFinite(sightRay[0]) ? sightRay[0] : 0.0F;
    }

    /**
     * Pitch counterpart of getAdsSightlinePvpYaw, with the same zero fallbacks.
     */
    public static float getAdsSightlinePvpPitch(float aimingProgress) {
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        if (player == null) {
            return 0.0F;
        }
        float[] sightRay = getProjectedAdsSightRay(player, aimingProgress);
        return sightRay != null && Float.isFinite(sightRay[1]) ? sightRay[1] : 0.0F;
    }

    /**
     * Predicts the sight-ray angles for an arbitrary partial tick without writing any shared
     * field. It copies the persistent free-aim state and replays the same smoothing and
     * camera-delta update on the copies, using the time since the last apply frame. The result is
     * {yaw, pitch}, already scaled by the blend.
     */
    public static float[] getPredictedAdsSightlinePvp(float aimingProgress, float partialTicks) {
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        if (player == null || !isAdsSightRayEnabledForWeapon(player)) {
            return new float[]{0.0F, 0.0F};
        }
        float blend = getLightAdsSightRayBlend(player, aimingProgress);
        if (blend <= 0.001F) {
            return new float[]{0.0F, 0.0F};
        }

        // Before the first apply frame there is no previous angle to measure a delta against, so
        // the current stored angles are returned unpredicted.
        if (!hasLastRenderAngles) {
            return new float[]{
                    getLightAdsSightRayYaw(player) * blend,
                    getLightAdsSightRayPitch(player) * blend
            };
        }

        float yaw = Mth.m_14179_(partialTicks, player.f_19859_, player.m_146908_());
        float pitch = Mth.m_14179_(partialTicks, player.f_19860_, player.m_146909_());
        // Yaw delta is wrapped to -180..180, so turning from 359° to 1° counts as +2° rather than
        // -358°.
        float yawDelta = Mth.m_14177_(yaw - lastRenderYaw);
        float pitchDelta = pitch - lastRenderPitch;

        // Elapsed seconds since the last apply frame. The lower clamp of 0.002 here is higher than
        // applyTurnLag's 0.0001.
        float dt = lastRenderNanos == 0L ? 1.0F / 60.0F : (float) ((System.nanoTime() - lastRenderNanos) / 1_000_000_000.0D);
        dt = Mth.m_14036_(dt, 0.002F, 0.05F);

        float predictedPersistentTargetYaw = persistentTargetYaw;
        float predictedPersistentTargetPitch = persistentTargetPitch;
        float predictedPersistentYaw = persistentYaw;
        float predictedPersistentPitch = persistentPitch;
        if (!getBoolean(Scp5kWeaponMotionConfig.PERSISTENT_HANDLING_ENABLED, true)) {
            predictedPersistentYaw = smoothLerp(predictedPersistentYaw, 0.0F, 18.0F, dt);
            predictedPersistentPitch = smoothLerp(predictedPersistentPitch, 0.0F, 18.0F, dt);
        } else {
            Scp5kHandlingProfile profile = getHandlingProfile(player);
            boolean adsState = IClientPlayerGunOperator.fromLocalPlayer(player).isAim();
            // Mirrors the ADS-entry recenter: a change into ADS clears the predicted target before
            // the current delta is added.
            if (persistentHasAdsState && adsState && adsState != persistentLastAdsState) {
                predictedPersistentTargetYaw = 0.0F;
                predictedPersistentTargetPitch = 0.0F;
            }

            predictedPersistentYaw = smoothLerp(predictedPersistentYaw, predictedPersistentTargetYaw, 15.0F, dt);
            predictedPersistentPitch = smoothLerp(predictedPersistentPitch, predictedPersistentTargetPitch, 15.0F, dt);

            float freeAimMul = lerp(1.0F, profile.aimingFreeAimMultiplier, Mth.m_14036_(aimingProgress, 0.0F, 1.0F))
                    * Scp5kAimMode.freeAimMultiplier(player, aimingProgress);
            float cameraDegreeToFreeAim = (float) getDouble(Scp5kWeaponMotionConfig.PERSISTENT_INPUT_STRENGTH, 0.56D);
            predictedPersistentTargetYaw = Mth.m_14036_(predictedPersistentTargetYaw + yawDelta * cameraDegreeToFreeAim * freeAimMul, -6.0F, 6.0F);
            predictedPersistentTargetPitch = Mth.m_14036_(predictedPersistentTargetPitch + pitchDelta * cameraDegreeToFreeAim * 0.72F * freeAimMul, -6.0F, 6.0F);
            predictedPersistentYaw = Mth.m_14036_(predictedPersistentYaw, -6.0F, 6.0F);
            predictedPersistentPitch = Mth.m_14036_(predictedPersistentPitch, -6.0F, 6.0F);
        }

        // From here on, the same normalization and limits as getLightAdsSightRayYaw and
        // getLightAdsSightRayPitch are applied to the predicted values.
        float hipMaxYaw = Math.max(0.001F, (float) getDouble(Scp5kWeaponMotionConfig.PERSISTENT_HIP_MAX_YAW, 7.20D));
        float hipMaxPitch = Math.max(0.001F, (float) getDouble(Scp5kWeaponMotionConfig.PERSISTENT_HIP_MAX_PITCH, 3.80D));
        float lightAdsScale = Math.max(0.001F, (float) getDouble(Scp5kWeaponMotionConfig.PERSISTENT_LIGHT_ADS_SCALE, 0.55D));
        float yawNorm = Mth.m_14036_(predictedPersistentYaw / (hipMaxYaw * lightAdsScale), -1.0F, 1.0F);
        float pitchNorm = Mth.m_14036_(predictedPersistentPitch / (hipMaxPitch * lightAdsScale), -1.0F, 1.0F);
        float left = (float) getDouble(Scp5kWeaponMotionConfig.LIGHT_ADS_SIGHT_RAY_LEFT_YAW, 4.10D);
        float right = (float) getDouble(Scp5kWeaponMotionConfig.LIGHT_ADS_SIGHT_RAY_RIGHT_YAW, 4.10D);
        float up = (float) getDouble(Scp5kWeaponMotionConfig.LIGHT_ADS_SIGHT_RAY_UP_PITCH, 2.40D);
        float down = (float) getDouble(Scp5kWeaponMotionConfig.LIGHT_ADS_SIGHT_RAY_DOWN_PITCH, 2.80D);

        float predictedYaw = yawNorm >= 0.0F ? yawNorm * right : yawNorm * left;
        float predictedPitch = pitchNorm >= 0.0F ? pitchNorm * down : pitchNorm * up;
        return new float[]{
                Mth.m_14036_(predictedYaw, -left, right) * blend,
                Mth.m_14036_(predictedPitch, -up, down) * blend
        };
    }

    /**
     * A scope counts as mounted if one is installed or the gun has a built-in scope.
     */
    private static boolean hasMountedOptic(ItemStack stack) {
        IGun gun = IGun.getIGunOrNull(stack);
        if (gun == null) {
            return false;
        }
        ResourceLocation scope = gun.getAttachmentId(stack, AttachmentType.SCOPE);
        if (DefaultAssets.isEmptyAttachmentId(scope)) {
            scope = gun.getBuiltInAttachmentId(stack, AttachmentType.SCOPE);
        }
        return !DefaultAssets.isEmptyAttachmentId(scope);
    }

    /**
     * Null-safe form for the player's main-hand stack.
     */
    public static boolean hasMountedOptic(LocalPlayer player) {
        return player != null && hasMountedOptic(player.m_21205_());
    }

    /**
     * Yaw in degrees of the optic sight direction, with -z as forward. For example, (0.1, 0, -1)
     * gives about 5.7°. Returns NaN when the direction is near vertical or not finite.
     */
    private static float opticSightYawOffset() {
        float x = Scp5kRenderState.opticSightDirection().x();
        float z = Scp5kRenderState.opticSightDirection().z();
        float horizontal = (float) Math.sqrt(x * x + z * z);
        if (!Float.isFinite(horizontal) || horizontal < 0.0001F) {
            return Float.NaN;
        }
        return (float) Math.toDegrees(Math.atan2(x, -z));
    }

    /**
     * Pitch in degrees of the optic sight direction, positive when y is negative. It returns NaN
     * under the same conditions as the yaw.
     */
    private static float opticSightPitchOffset() {
        float x = Scp5kRenderState.opticSightDirection().x();
        float y = Scp5kRenderState.opticSightDirection().y();
        float z = Scp5kRenderState.opticSightDirection().z();
        float horizontal = (float) Math.sqrt(x * x + z * z);
        if (!Float.isFinite(horizontal) || !Float.isFinite(y) || horizontal < 0.0001F) {
            return Float.NaN;
        }
        return (float) Math.toDegrees(Math.atan2(-y, horizontal));
    }

    /**
     * Converts sight-ray angles drawn with the weapon model's FOV into the angles they appear at
     * in the world camera's FOV. The input is projected to normalized screen coordinates with the
     * model FOV and unprojected with the world FOV. It returns null when the sight ray is
     * inactive.
     */
    private static float[] getProjectedAdsSightRay(LocalPlayer player, float aimingProgress) {
        float blend = getLightAdsSightRayBlend(player, aimingProgress);
        if (blend <= 0.001F) {
            return null;
        }

        float modelYaw = getLightAdsSightRayYaw(player) * blend;
        float modelPitch = getLightAdsSightRayPitch(player) * blend;
        if (!Float.isFinite(modelYaw) || !Float.isFinite(modelPitch)) {
            return null;
        }

        // While scope-only magnification is active, or reprojection is turned off, the model
        // angles are used unchanged.
        boolean zooming = VariableZoomScopeEffect.isScopeOnlyMagnificationActive();
        if (!getBoolean(Scp5kWeaponMotionConfig.VISUAL_FOV_REPROJECTION_ENABLED, true) || zooming) {
            return new float[]{modelYaw, modelPitch};
        }

        try {
            double modelFov = Scp5kFovEvents.getFinalWeaponModelFov();
            double worldFov = VariableZoomScopeEffect.getEffectiveWorldFov();
            // Either FOV outside the open range 1..179° is rejected, because tan of half-FOV blows
            // up near 180° and collapses near 0°.
            if (!Double.isFinite(modelFov) || !Double.isFinite(worldFov)
                    || modelFov <= 1.0D || modelFov >= 179.0D
                    || worldFov <= 1.0D || worldFov >= 179.0D) {
                return new float[]{modelYaw, modelPitch};
            }

            double modelHalfTan = Math.tan(Math.toRadians(modelFov * 0.5D));
            double worldHalfTan = Math.tan(Math.toRadians(worldFov * 0.5D));
            if (modelHalfTan <= 0.0000001D || worldHalfTan <= 0.0000001D) {
                return new float[]{modelYaw, modelPitch};
            }

            double modelYawRad = Math.toRadians(modelYaw);
            double modelPitchRad = Math.toRadians(modelPitch);
            double cosModelYaw = Math.cos(modelYawRad);
            if (Math.abs(cosModelYaw) < 0.00001D) {
                return new float[]{modelYaw, modelPitch};
            }

            // Worked case: model FOV 70 and world FOV 90 give half-tans 0.7002 and 1.0. A 4° model
            // yaw gives ndcX = 0.0699 / 0.7002 ≈ 0.0999, and atan(0.0999 × 1.0) ≈ 5.70° of world
            // yaw.
            double ndcXWithoutAspect = Math.tan(modelYawRad) / modelHalfTan;
            // Vertical screen position divides by cos(yaw), because pitch is measured along a ray
            // that is already turned sideways. The world pitch then multiplies by cos of the new
            // yaw.
            double ndcY = -Math.tan(modelPitchRad) / (cosModelYaw * modelHalfTan);
            double worldYawRad = Math.atan(ndcXWithoutAspect * worldHalfTan);
            double worldPitchRad = -Math.atan(ndcY * Math.cos(worldYawRad) * worldHalfTan);

            float projectedYaw = (float) Math.toDegrees(worldYawRad);
            float projectedPitch = (float) Math.toDegrees(worldPitchRad);
            if (!Float.isFinite(projectedYaw) || !Float.isFinite(projectedPitch)) {
                return new float[]{modelYaw, modelPitch};
            }

            // Strength, clamped to 0..1.5, blends between the raw and reprojected angles. Values
            // above 1 extrapolate past the full reprojection.
            float strength = (float) Mth.m_14008_(
                    getDouble(Scp5kWeaponMotionConfig.VISUAL_FOV_REPROJECTION_STRENGTH, 1.0D),
                    0.0D,
                    1.5D
            );
            return new float[]{
                    Mth.m_14179_(strength, modelYaw, projectedYaw),
                    Mth.m_14179_(strength, modelPitch, projectedPitch)
            };
        } catch (RuntimeException ignored) {
            return new float[]{modelYaw, modelPitch};
        }
    }

    /**
     * Optic-named alias that returns the same sight-line yaw.
     */
    public static float getOpticAdsPvpYaw(float aimingProgress) {
        return getAdsSightlinePvpYaw(aimingProgress);
    }

    public static float getOpticAdsPvpPitch(float aimingProgress) {
        return getAdsSightlinePvpPitch(aimingProgress);
    }

    /**
     * FULL mode always uses the physical barrel direction. SEMI uses it while not fully aimed
     * (below 0.82 by default), while wall-deflected, or when fully aimed with the light sight ray
     * active. Otherwise the shot follows the camera.
     */
    public static boolean shouldUsePhysicalShotDirection(float aimingProgress) {
        if (!isPhysicalAimActive()) {
            return false;
        }
        String mode = getPhysicalMuzzleMode();
        if ("FULL".equals(mode)) {
            return true;
        }

        float adsLock = (float) getDouble(Scp5kWeaponMotionConfig.SEMI_ADS_LOCK_PROGRESS, 0.82D);
        boolean fullyAimed = aimingProgress >= adsLock;
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        if (fullyAimed && isLightAdsSightRayActive(player, aimingProgress)) {
            return true;
        }
        return !fullyAimed || isWallDeflectedForSemi();
    }

    public static boolean isWallDeflectedForSemi() {
        // The larger of the spring value and the raycast target is tested, so deflection counts as
        // soon as the tick raycast sees a wall, before the pose spring catches up.
        float threshold = (float) getDouble(Scp5kWeaponMotionConfig.SEMI_WALL_DEFLECTION_THRESHOLD, 0.045D);
        return Math.max(Math.max(wallProgress, wallTargetProgress), 0.0F) > threshold;
    }

    public static boolean shouldOverrideBaseShootSway() {
        return isEnabled() && getBoolean(Scp5kWeaponMotionConfig.FIRE_OVERRIDE_BASE_SWAY, true);
    }

    /**
     * Prefers the yaw of the rendered aim direction when the render state is fresh, and otherwise
     * uses the yaw summed by the apply steps.
     */
    public static float getShotYawOffset() {
        if (!isPhysicalAimActive()) {
            return 0.0F;
        }
        float fromModel = Scp5kRenderState.isFresh(250_000_000L) ? renderedAimYawOffset() : Float.NaN;
        return Float.isFinite(fromModel) ? fromModel : shotAimYawOffset;
    }

    /**
     * Pitch counterpart of getShotYawOffset, with the same fallback.
     */
    public static float getShotPitchOffset() {
        if (!isPhysicalAimActive()) {
            return 0.0F;
        }
        float fromModel = Scp5kRenderState.isFresh(250_000_000L) ? renderedAimPitchOffset() : Float.NaN;
        return Float.isFinite(fromModel) ? fromModel : shotAimPitchOffset;
    }

    /**
     * Pulls a physical offset back toward zero by a strength that blends from hip to ADS, capped
     * at the maximum correction. For example, an offset of 2° at progress 0.5 gives strength 0.14
     * and a result of 2 - 0.28 = 1.72. An offset of 5° would need -0.70, which is capped to -0.45,
     * giving 4.55.
     */
    public static float applyOpticConvergence(float physicalOffset, float aimingProgress) {
        if (!isPhysicalAimActive() || !getBoolean(Scp5kWeaponMotionConfig.OPTIC_CONVERGENCE_ENABLED, true)) {
            return physicalOffset;
        }
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        // The light sight ray already places the shot, so no convergence is stacked on it.
        if (isLightAdsSightRayActive(player, aimingProgress)) {
            return physicalOffset;
        }
        float hip = (float) getDouble(Scp5kWeaponMotionConfig.OPTIC_HIP_CONVERGENCE, 0.10D);
        float ads = (float) getDouble(Scp5kWeaponMotionConfig.OPTIC_ADS_CONVERGENCE, 0.18D);
        float strength = lerp(hip, ads, Mth.m_14036_(aimingProgress, 0.0F, 1.0F));
        float maxCorrection = (float) getDouble(Scp5kWeaponMotionConfig.OPTIC_MAX_CORRECTION, 0.45D);
        float correction = Mth.m_14036_(-physicalOffset * strength, -maxCorrection, maxCorrection);
        return physicalOffset + correction;
    }

    /**
     * Same yaw conversion as opticSightYawOffset, applied to the rendered aim direction.
     */
    private static float renderedAimYawOffset() {
        float x = Scp5kRenderState.aimDirection().x();
        float z = Scp5kRenderState.aimDirection().z();
        float horizontal = (float) Math.sqrt(x * x + z * z);
        if (!Float.isFinite(horizontal) || horizontal < 0.0001F) {
            return Float.NaN;
        }
        return (float) Math.toDegrees(Math.atan2(x, -z));
    }

    /**
     * Pitch of the rendered aim direction, using the same convention and NaN guards as the optic
     * pitch.
     */
    private static float renderedAimPitchOffset() {
        float x = Scp5kRenderState.aimDirection().x();
        float y = Scp5kRenderState.aimDirection().y();
        float z = Scp5kRenderState.aimDirection().z();
        float horizontal = (float) Math.sqrt(x * x + z * z);
        if (!Float.isFinite(horizontal) || !Float.isFinite(y) || horizontal < 0.0001F) {
            return Float.NaN;
        }
        return (float) Math.toDegrees(Math.atan2(-y, horizontal));
    }

    /**
     * Side offset of the rendered muzzle, accepted only within ±1.25, otherwise 0. Without
     * physical aim or valid render data, the shot has no side offset.
     */
    public static float getShotSideOffset() {
        if (!isPhysicalAimActive()) {
            return 0.0F;
        }
        if (!Scp5kRenderState.isValid()) {
            return 0.0F;
        }
        float x = Scp5kRenderState.muzzleOffset().x();
        return Float.isFinite(x) && Math.abs(x) <= 1.25F ? x : 0.0F;
    }

    /**
     * Forward muzzle distance is -z of the rendered offset. Values outside 0.05..2.00, or invalid
     * render data, fall back to the configured 0.48.
     */
    public static float getShotForwardOffset() {
        if (!isPhysicalAimActive()) {
            return 0.0F;
        }
        if (!Scp5kRenderState.isValid()) {
            return (float) getDouble(Scp5kWeaponMotionConfig.MUZZLE_FORWARD_OFFSET, 0.48D);
        }
        float z = Scp5kRenderState.muzzleOffset().z();
        float forward = -z;
        if (!Float.isFinite(forward) || forward < 0.05F || forward > 2.00F) {
            return (float) getDouble(Scp5kWeaponMotionConfig.MUZZLE_FORWARD_OFFSET, 0.48D);
        }
        return forward;
    }

    /**
     * Vertical muzzle offset is taken from the render state when its magnitude is at most 1,
     * otherwise from the configured fallback of -0.09.
     */
    public static float getShotUpOffset() {
        if (!isPhysicalAimActive()) {
            return 0.0F;
        }
        if (!Scp5kRenderState.isValid()) {
            return (float) getDouble(Scp5kWeaponMotionConfig.MUZZLE_UP_OFFSET, -0.09D);
        }
        float y = Scp5kRenderState.muzzleOffset().y();
        return Float.isFinite(y) && Math.abs(y) <= 1.00F
                ? y
                : (float) getDouble(Scp5kWeaponMotionConfig.MUZZLE_UP_OFFSET, -0.09D);
    }

    /**
     * Per-frame entry point. It only adds to the root node, so the caller must reset the node's
     * offsets and quaternion each frame. Nothing runs without a player, in a skipped state, with a
     * null root node, or when the global strength is 0 or less.
     */
    public static void apply(BedrockGunModel model, float aimingProgress, float partialTicks) {
        if (!isEnabled()) {
            return;
        }
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        if (player == null || shouldSkip(player)) {
            return;
        }
        BedrockPart rootNode = model.getRootNode();
        if (rootNode == null) {
            return;
        }

        float global = (float) getDouble(Scp5kWeaponMotionConfig.GLOBAL_STRENGTH, 0.78D);
        if (global <= 0.0F) {
            return;
        }

        // The shot aim sums are cleared before any step adds to them, so they hold only this
        // frame's rotations.
        shotAimYawOffset = 0.0F;
        shotAimPitchOffset = 0.0F;
        Scp5kHandlingProfile handling = getHandlingProfile(player);
        // Profile ADS multipliers blend in with aiming progress. Movement-driven steps use the
        // motion multiplier and free-aim handling uses the turn multiplier.
        float adsMotionMul = lerp(1.0F, handling.aimingMovementMultiplier, aimingProgress);
        float adsTurnMul = lerp(1.0F, handling.aimingSmoothAimMultiplier, aimingProgress);
        // Order matters. applyTurnLag records the frame time that the later spring steps read, and
        // updateRenderLocomotion must run before the bob and directional steps that read its
        // smoothed values. The quaternion multiplications happen in this sequence, so reordering
        // the steps changes the final rotation.
        applyHipReadyPose(rootNode, global, aimingProgress);
        applySpecialAimModePose(player, rootNode, global, aimingProgress);
        applyTurnLag(player, rootNode, global, adsTurnMul, aimingProgress, partialTicks);
        updateRenderLocomotion(player);
        applyFiveKAdsShoulderArc(rootNode, global, aimingProgress);
        applyAdsTransition(rootNode, global, aimingProgress);
        applyPhysicalHipSway(player, rootNode, global, aimingProgress, partialTicks);
        applyWalkBob(rootNode, global, adsMotionMul, aimingProgress);
        applySprintPose(rootNode, global, aimingProgress);
        applyDirectionalMovementOffset(player, rootNode, global, aimingProgress);
        applyStopSway(rootNode, global, adsMotionMul, aimingProgress);
        applyJumpLanding(rootNode, global, adsMotionMul, aimingProgress);
        applyWallAvoidance(rootNode, global);
        applyFireImpulse(player, rootNode, global, aimingProgress);
    }

    private static void applyHipReadyPose(BedrockPart rootNode, float global, float aimingProgress) {
        // The hip factor fades with aiming and partly with sprint. For example, aiming 0 with
        // sprint 1 leaves 0.28, and full ADS removes the pose.
        float hip = (1.0F - aimingProgress) * (1.0F - sprintProgress * 0.72F);
        if (hip <= 0.001F) {
            return;
        }
        float strength = (float) getDouble(Scp5kWeaponMotionConfig.HIP_READY_STRENGTH, 0.34D) * global * hip;
        if (strength <= 0.0F) {
            return;
        }
        float lower = (float) getDouble(Scp5kWeaponMotionConfig.HIP_READY_LOWER, 0.26D);
        float forward = (float) getDouble(Scp5kWeaponMotionConfig.HIP_READY_FORWARD, 0.08D);
        float pitch = (float) getDouble(Scp5kWeaponMotionConfig.HIP_READY_PITCH, -0.50D);
        // Config amounts are in sixteenths and are divided by 16 before being added to the node
        // offset, as in every step below.
        rootNode.offsetY += (-lower * strength) / 16.0F;
        rootNode.offsetZ += (forward * strength) / 16.0F;
        float readyPitch = pitch * strength;
        rootNode.additionalQuaternion.mul(Axis.f_252529_.m_252961_(degToRad(readyPitch)));
        // Whenever physical aim is on, each rotation added to the model is also added to the shot
        // aim sum so the fallback direction matches the rendered barrel.
        if (isPhysicalAimActive()) {
            shotAimPitchOffset += readyPitch;
        }
    }

    /**
     * Point-shoot raises the model and tilts it slightly. Braced shifts it sideways and rolls it
     * by -2.6° scaled by global, unless the gun's data allows sliding.
     */
    private static void applySpecialAimModePose(LocalPlayer player, BedrockPart rootNode, float global, float aimingProgress) {
        Scp5kAimMode.Mode mode = Scp5kAimMode.resolve(player, aimingProgress);
        if (mode == Scp5kAimMode.Mode.POINT_SHOOT) {
            rootNode.offsetY += (0.20F * global) / 16.0F;
            rootNode.offsetZ += (-0.06F * global) / 16.0F;
            rootNode.additionalQuaternion.mul(Axis.f_252529_.m_252961_(degToRad(0.35F * global)));
        } else if (mode == Scp5kAimMode.Mode.BRACED) {
            if (currentGunSupportsNativeSlide(player)) {
                return;
            }
            rootNode.offsetX += (-0.08F * global) / 16.0F;
            rootNode.offsetY += (0.06F * global) / 16.0F;
            rootNode.additionalQuaternion.mul(Axis.f_252403_.m_252961_(degToRad(-2.60F * global)));
        }
    }

    /**
     * True only when the main-hand gun's common index exists and its gun data reports canSlide.
     */
    private static boolean currentGunSupportsNativeSlide(LocalPlayer player) {
        if (player == null) {
            return false;
        }
        ItemStack stack = player.m_21205_();
        IGun gun = IGun.getIGunOrNull(stack);
        if (gun == null) {
            return false;
        }
        return TimelessAPI.getCommonGunIndex(gun.getGunId(stack))
                .map(index -> index.getGunData().canSlide())
                .orElse(false);
    }

    private static void applyTurnLag(LocalPlayer player, BedrockPart rootNode, float global,
                                     float adsTurnMul, float aimingProgress, float partialTicks) {
        // Camera angles are interpolated by the partial tick, so deltas are measured at render
        // rate rather than tick rate.
        float yaw = Mth.m_14179_(partialTicks, player.f_19859_, player.m_146908_());
        float pitch = Mth.m_14179_(partialTicks, player.f_19860_, player.m_146909_());
        long now = System.nanoTime();
        // The first frame only seeds the previous angles and time. It applies nothing, because no
        // delta exists yet, and lastFrameDt keeps its earlier value.
        if (!hasLastRenderAngles) {
            lastRenderYaw = yaw;
            lastRenderPitch = pitch;
            lastRenderNanos = now;
            hasLastRenderAngles = true;
            return;
        }

        float yawDelta = Mth.m_14177_(yaw - lastRenderYaw);
        float pitchDelta = pitch - lastRenderPitch;
        lastRenderYaw = yaw;
        lastRenderPitch = pitch;

        // The measured frame time is clamped to 0.05 s, so a stall or pause does not blow up the
        // springs on the next frame.
        float dt = lastRenderNanos == 0L ? 1.0F / 60.0F : (float) ((now - lastRenderNanos) / 1_000_000_000.0D);
        lastRenderNanos = now;
        dt = Mth.m_14036_(dt, 0.0001F, 0.05F);
        lastFrameDt = dt;

        // Nothing in this class sets these targets; they only decay toward zero.
        float legacyDecay = (float) Math.exp(-18.0F * dt);
        freeAimTargetYaw *= legacyDecay;
        freeAimTargetPitch *= legacyDecay;
        turnLagYaw *= legacyDecay;
        turnLagPitch *= legacyDecay;

        // Persistent handling runs first, so the viewmodel manipulation receives this frame's
        // updated free-aim angles.
        applyPersistentHandling(player, rootNode, global, aimingProgress, yawDelta, pitchDelta, dt);
        Scp5kViewmodelManipulation.update(player, getHandlingProfile(player), aimingProgress,
                persistentYaw, persistentPitch, yawDelta, pitchDelta,
                Scp5kAimMode.overshootMultiplier(player, aimingProgress), dt);
    }

    /**
     * Free aim in degrees: camera motion pushes a target and the weapon angle chases it, both
     * limited to ±6°. The rotations applied to the node are scaled down by the ADS axis lock.
     */
    private static void applyPersistentHandling(LocalPlayer player, BedrockPart rootNode, float global,
                                                float aimingProgress, float yawDelta, float pitchDelta, float dt) {
        final float freeAimDeadzone = 6.0F;
        final float freeAimAmount = 0.20F;
        final float freeAimSmoothSpeed = 15.0F;

        // With the feature off, all four angles ease to zero at rate 18 and the ADS edge tracking
        // is cleared.
        if (!getBoolean(Scp5kWeaponMotionConfig.PERSISTENT_HANDLING_ENABLED, true)) {
            persistentTargetYaw = smoothLerp(persistentTargetYaw, 0.0F, 18.0F, dt);
            persistentTargetPitch = smoothLerp(persistentTargetPitch, 0.0F, 18.0F, dt);
            persistentYaw = smoothLerp(persistentYaw, 0.0F, 18.0F, dt);
            persistentPitch = smoothLerp(persistentPitch, 0.0F, 18.0F, dt);
            persistentRecenterActive = false;
            persistentHasAdsState = false;
            return;
        }

        Scp5kHandlingProfile profile = getHandlingProfile(player);
        boolean adsState = IClientPlayerGunOperator.fromLocalPlayer(player).isAim();
        // The first call only records the ADS state. Afterwards, a switch into ADS clears the
        // target so the weapon recenters as the player aims. Leaving ADS keeps the target.
        if (!persistentHasAdsState) {
            persistentLastAdsState = adsState;
            persistentHasAdsState = true;
        } else if (adsState != persistentLastAdsState) {
            if (adsState) {
                persistentTargetYaw = 0.0F;
                persistentTargetPitch = 0.0F;
            }
            persistentLastAdsState = adsState;
        }

        // The current angle chases the old target before the new delta is added, so the effect of
        // this frame's input appears one frame later.
        persistentYaw = smoothLerp(persistentYaw, persistentTargetYaw, 15.0F, dt);
        persistentPitch = smoothLerp(persistentPitch, persistentTargetPitch, 15.0F, dt);
        float adsMultiplier = lerp(1.0F, profile.aimingFreeAimMultiplier, Mth.m_14036_(aimingProgress, 0.0F, 1.0F));
        float currentFreeAimMultiplier = Math.max(0.0F, adsMultiplier)
                * Scp5kAimMode.freeAimMultiplier(player, aimingProgress);
        // Camera deltas drive the free-aim target; freeAimAmount cancels out, leaving the configured input strength.
        float cameraDegreeToFreeAim = (float) getDouble(Scp5kWeaponMotionConfig.PERSISTENT_INPUT_STRENGTH, 0.56D);
        float lookInputAdapter = cameraDegreeToFreeAim / Math.max(0.001F, freeAimAmount);
        // Worked case: a 10° yaw turn with input strength 0.56 and multiplier 1 moves the target
        // by 5.6°. Pitch gets an extra 0.72 factor. Both are then clamped to ±6.
        persistentTargetYaw += yawDelta * freeAimAmount * lookInputAdapter * currentFreeAimMultiplier;
        persistentTargetPitch += pitchDelta * freeAimAmount * lookInputAdapter * 0.72F * currentFreeAimMultiplier;
        persistentTargetYaw = Mth.m_14036_(persistentTargetYaw, -6.0F, 6.0F);
        persistentTargetPitch = Mth.m_14036_(persistentTargetPitch, -6.0F, 6.0F);
        persistentYaw = Mth.m_14036_(persistentYaw, -6.0F, 6.0F);
        persistentPitch = Mth.m_14036_(persistentPitch, -6.0F, 6.0F);

        // Normalized angles in -1..1, dividing by the 6° limit.
        float yawNorm = Mth.m_14036_(persistentYaw / 6.0F, -1.0F, 1.0F);
        float pitchNorm = Mth.m_14036_(persistentPitch / 6.0F, -1.0F, 1.0F);
        float sideShift = (float) getDouble(Scp5kWeaponMotionConfig.PERSISTENT_SIDE_SHIFT, 0.86D);
        float verticalShift = (float) getDouble(Scp5kWeaponMotionConfig.PERSISTENT_VERTICAL_SHIFT, 0.38D);
        float yawRot = (float) getDouble(Scp5kWeaponMotionConfig.PERSISTENT_YAW_ROTATION, 0.72D);
        float pitchRot = (float) getDouble(Scp5kWeaponMotionConfig.PERSISTENT_PITCH_ROTATION, 0.64D);
        float roll = (float) getDouble(Scp5kWeaponMotionConfig.PERSISTENT_ROLL, 1.85D);
        float forwardPull = (float) getDouble(Scp5kWeaponMotionConfig.PERSISTENT_FORWARD_PULL, 0.10D);

        boolean adsSightRayWeapon = isAdsSightRayEnabledForWeapon(player);
        // For weapons with the sight ray, the shift, rotation, roll and pull scales blend toward
        // their light-ADS values as aiming progress rises. With the defaults, full ADS keeps 36%
        // of the side shift and 8% of the rotation.
        if (adsSightRayWeapon && getBoolean(Scp5kWeaponMotionConfig.PERSISTENT_LIGHT_ADS_ALIGNMENT_ENABLED, true)) {
            float lightAdsBlend = Mth.m_14036_(aimingProgress, 0.0F, 1.0F);
            float sideScale = (float) getDouble(Scp5kWeaponMotionConfig.PERSISTENT_LIGHT_ADS_SIDE_SCALE, 0.36D);
            float verticalScale = (float) getDouble(Scp5kWeaponMotionConfig.PERSISTENT_LIGHT_ADS_VERTICAL_SCALE, 0.15D);
            float rotationScale = (float) getDouble(Scp5kWeaponMotionConfig.PERSISTENT_LIGHT_ADS_ROTATION_SCALE, 0.08D);
            float rollScale = (float) getDouble(Scp5kWeaponMotionConfig.PERSISTENT_LIGHT_ADS_ROLL_SCALE, 0.28D);
            float pullScale = (float) getDouble(Scp5kWeaponMotionConfig.PERSISTENT_LIGHT_ADS_FORWARD_PULL_SCALE, 0.00D);
            sideShift *= lerp(1.0F, sideScale, lightAdsBlend);
            verticalShift *= lerp(1.0F, verticalScale, lightAdsBlend);
            yawRot *= lerp(1.0F, rotationScale, lightAdsBlend);
            pitchRot *= lerp(1.0F, rotationScale, lightAdsBlend);
            roll *= lerp(1.0F, rollScale, lightAdsBlend);
            forwardPull *= lerp(1.0F, pullScale, lightAdsBlend);
        }

        // Yaw and pitch rotations fade out as the axis lock grows. Roll uses its own scale, which
        // keeps 30% at full lock by default.
        float sightLock = getAdsSightAxisLockBlend(aimingProgress);
        yawRot *= (1.0F - sightLock);
        pitchRot *= (1.0F - sightLock);
        roll *= getAdsSightRollScale(aimingProgress);

        // Edge is the average of the two normalized magnitudes. It pulls the weapon rearward more
        // the further it sits from center.
        float edge = Mth.m_14036_((Math.abs(yawNorm) + Math.abs(pitchNorm)) * 0.5F, 0.0F, 1.0F);
        float rootTranslationScale = getAdsRootTranslationScale(aimingProgress);
        rootNode.offsetX += (yawNorm * sideShift * global * rootTranslationScale) / 16.0F;
        rootNode.offsetY += (-pitchNorm * verticalShift * global * rootTranslationScale) / 16.0F;
        rootNode.offsetZ += (-edge * forwardPull * global * rootTranslationScale) / 16.0F;

        float visualYaw = persistentYaw * yawRot * global;
        float visualPitch = persistentPitch * pitchRot * global;
        rootNode.additionalQuaternion.mul(Axis.f_252436_.m_252961_(degToRad(visualYaw)));
        rootNode.additionalQuaternion.mul(Axis.f_252529_.m_252961_(degToRad(visualPitch)));
        // Roll leans against the yaw side, so a weapon pushed right also rolls the opposite way.
        rootNode.additionalQuaternion.mul(Axis.f_252403_.m_252961_(degToRad(-yawNorm * roll * global)));
        if (isPhysicalAimActive()) {
            shotAimYawOffset += visualYaw;
            shotAimPitchOffset += visualPitch;
        }
    }

    /**
     * Per-type switch for the ADS sight ray. Pistols and SMGs need both the master switch and
     * their own switch. Shotgun, sniper, MG and rifle have their own switches, which default to
     * off. RPG and unknown types never use it.
     */
    private static boolean isAdsSightRayEnabledForWeapon(LocalPlayer player) {
        if (player == null) {
            return false;
        }
        CommonGunIndex index = getActiveGunIndex(player.m_21205_());
        if (index == null) {
            return false;
        }
        TaczGunType type = TaczGunType.resolveEffective(index);
        boolean lightSightRayMaster = getBoolean(Scp5kWeaponMotionConfig.LIGHT_ADS_SIGHT_RAY_ENABLED, true);
        return switch (type) {
            case PISTOL -> lightSightRayMaster
                    && getBoolean(Scp5kWeaponMotionConfig.PISTOL_ADS_SIGHT_RAY_ENABLED, true);
            case SMG -> lightSightRayMaster
                    && getBoolean(Scp5kWeaponMotionConfig.SMG_ADS_SIGHT_RAY_ENABLED, true);
            case SHOTGUN -> getBoolean(Scp5kWeaponMotionConfig.SHOTGUN_ADS_SIGHT_RAY_ENABLED, false);
            case SNIPER -> getBoolean(Scp5kWeaponMotionConfig.SNIPER_ADS_SIGHT_RAY_ENABLED, false);
            case MG -> getBoolean(Scp5kWeaponMotionConfig.MACHINE_GUN_ADS_SIGHT_RAY_ENABLED, false);
            case RIFLE -> getBoolean(Scp5kWeaponMotionConfig.RIFLE_ADS_SIGHT_RAY_ENABLED, false);
            case RPG -> false;
            case UNKNOWN -> false;
        };
    }

    /**
     * Pistols and SMGs always count as light. Other built-in types never do. Custom types count as
     * light when their weight with attachments, or the type fallback weight, is at most 3.20. The
     * player must not be null.
     */
    public static boolean isLightHandlingWeapon(LocalPlayer player) {
        CommonGunIndex index = getActiveGunIndex(player.m_21205_());
        if (index == null) {
            return false;
        }
        TaczGunType type = TaczGunType.resolveEffective(index);
        if (type == TaczGunType.PISTOL || type == TaczGunType.SMG) {
            return true;
        }
        if (type.isKnownBuiltIn()) {
            return false;
        }
        double weight = getSafeGunWeight(index, player.m_21205_(), fallbackGunWeight(index));
        return weight <= getDouble(Scp5kWeaponMotionConfig.PERSISTENT_LIGHT_WEIGHT_LIMIT, 3.20D);
    }

    private static void updateRenderLocomotion(LocalPlayer player) {
        // The recorded frame time is clamped again to 0.002..0.05 for the smoothing below.
        float dt = Mth.m_14036_(lastFrameDt, 0.002F, 0.05F);
        float responseRate = (float) getDouble(Scp5kWeaponMotionConfig.WALK_BOB_RENDER_RESPONSE, 11.5D);
        // Exponential smoothing factor. At rate 11.5 and a 1/60 s frame it is 1 - e^-0.19 ≈ 0.174
        // of the remaining gap per frame.
        float response = 1.0F - (float) Math.exp(-responseRate * dt);
        renderWalkProgress = lerp(renderWalkProgress, walkProgress, response);
        renderSprintProgress = lerp(renderSprintProgress, sprintProgress, response);
        updateDirectionalWeaponSpring(strafeProgress, forwardProgress, dt);

        double dx = player.m_20184_().f_82479_;
        double dz = player.m_20184_().f_82481_;
        float speedTarget = (float) Math.sqrt(dx * dx + dz * dz);
        float speedResponse = 1.0F - (float) Math.exp(-14.0F * dt);
        renderHorizontalSpeed = lerp(renderHorizontalSpeed, speedTarget, speedResponse);

        // Sprint drives the bob at 85%. When both the drive and the speed are near zero, the phase
        // stops advancing instead of creeping.
        float bobDrive = Math.max(renderWalkProgress, renderSprintProgress * 0.85F);
        if (bobDrive <= 0.0005F && renderHorizontalSpeed <= 0.0005F) {
            return;
        }
        float speedMultiplier = (float) getDouble(Scp5kWeaponMotionConfig.WALK_BOB_SPEED_MULTIPLIER, 0.78D);
        float sprintBlend = Mth.m_14036_(renderSprintProgress, 0.0F, 1.0F);
        float velocityFactor = lerp(5.40F, 7.00F, sprintBlend);
        // Phase speed in radians per second. For example, walking at 0.10 blocks per tick gives
        // (0.10 + 0.54) × 20 × 0.78 ≈ 9.98 rad/s.
        float radiansPerSecond = (0.10F + renderHorizontalSpeed * velocityFactor) * 20.0F * speedMultiplier;
        walkBobPhase += radiansPerSecond * bobDrive * dt;
        // Once the phase passes 1024 full turns it is reduced modulo 2π. The waves stay the same
        // while float precision is kept.
        if (walkBobPhase > (float) (Math.PI * 2.0D) * 1024.0F) {
            walkBobPhase %= (float) (Math.PI * 2.0D);
        }
    }

    /**
     * Critically-tunable spring that follows the raw strafe and forward input. Velocity impulses
     * are added only on a new press or a reversal, so pressing makes the weapon lag and then catch
     * up, while releasing lets it settle without a kick.
     */
    private static void updateDirectionalWeaponSpring(float strafeTarget, float forwardTarget, float dt) {
        float frequency = Math.max(0.8F, (float) getDouble(Scp5kWeaponMotionConfig.DIRECTIONAL_MOVE_SPRING_FREQUENCY, 3.0D));
        float damping = Mth.m_14036_((float) getDouble(Scp5kWeaponMotionConfig.DIRECTIONAL_MOVE_DAMPING_RATIO, 0.64D), 0.20F, 1.50F);
        float impulse = Math.max(0.0F, (float) getDouble(Scp5kWeaponMotionConfig.DIRECTIONAL_MOVE_INPUT_IMPULSE, 0.48D));
        float omega = (float) (Math.PI * 2.0D) * frequency;

        boolean strafePressedOrReversed = Math.abs(strafeTarget) > Math.abs(directionalLastStrafeTarget) + 0.001F
                || strafeTarget * directionalLastStrafeTarget < -0.001F;
        boolean forwardPressedOrReversed = Math.abs(forwardTarget) > Math.abs(directionalLastForwardTarget) + 0.001F
                || forwardTarget * directionalLastForwardTarget < -0.001F;
        if (strafePressedOrReversed) {
            // Worked case: pressing strafe from 0 to 1 at the default 3 Hz (omega ≈ 18.85) with
            // impulse 0.48 adds about 9.05 to the velocity.
            directionalStrafeVelocity += (strafeTarget - directionalLastStrafeTarget) * omega * impulse;
        }
        if (forwardPressedOrReversed) {
            directionalForwardVelocity += (forwardTarget - directionalLastForwardTarget) * omega * impulse;
        }
        directionalLastStrafeTarget = strafeTarget;
        directionalLastForwardTarget = forwardTarget;

        float safeDt = Mth.m_14036_(dt, 0.002F, 0.05F);
        // Substeps of about 1/180 s keep the stiff spring stable on long frames. For example, a
        // 0.03 s frame gives ceil(5.4) = 6 steps of 0.005 s.
        int steps = Math.max(1, (int) Math.ceil(safeDt / (1.0F / 180.0F)));
        float h = safeDt / steps;
        float spring = omega * omega;
        float damper = 2.0F * damping * omega;
        for (int i = 0; i < steps; i++) {
            // Velocity is updated before position, the semi-implicit Euler order, and spring and
            // damper use the standard ω² and 2ζω terms.
            directionalStrafeVelocity += (spring * (strafeTarget - renderStrafeProgress) - damper * directionalStrafeVelocity) * h;
            renderStrafeProgress += directionalStrafeVelocity * h;
            directionalForwardVelocity += (spring * (forwardTarget - renderForwardProgress) - damper * directionalForwardVelocity) * h;
            renderForwardProgress += directionalForwardVelocity * h;
        }
        // Progress is clamped to ±1.45, which leaves room for overshoot past full input, and
        // velocity is capped at three times omega.
        renderStrafeProgress = Mth.m_14036_(renderStrafeProgress, -1.45F, 1.45F);
        renderForwardProgress = Mth.m_14036_(renderForwardProgress, -1.45F, 1.45F);
        float velocityCap = omega * 3.0F;
        directionalStrafeVelocity = Mth.m_14036_(directionalStrafeVelocity, -velocityCap, velocityCap);
        directionalForwardVelocity = Mth.m_14036_(directionalForwardVelocity, -velocityCap, velocityCap);
    }

    /**
     * Non-linear ADS arc: an early dip with a side shift, then a late lift toward the sight line,
     * eased in and out around a configurable peak.
     */
    private static void applyFiveKAdsShoulderArc(BedrockPart rootNode, float global, float aimingProgress) {
        // Direction tracking runs before the enable check, so the entering flag stays current even
        // while the arc is off. Changes smaller than 0.00005 keep the previous direction.
        float t = Mth.m_14036_(aimingProgress, 0.0F, 1.0F);
        if (!adsArcHasProgress) {
            adsArcLastProgress = t;
            adsArcHasProgress = true;
        } else {
            float delta = t - adsArcLastProgress;
            if (Math.abs(delta) > 0.00005F) {
                adsArcEntering = delta > 0.0F;
            }
            adsArcLastProgress = t;
        }

        // The arc is skipped at either end of the aim-in, where its envelope is zero anyway.
        if (!getBoolean(Scp5kWeaponMotionConfig.ADS_5K_ARC_ENABLED, true) || t <= 0.0001F || t >= 0.9999F) {
            return;
        }

        // The peak is clamped to 0.20..0.80. The phase rises as a half cosine from 0 to 1 at the
        // peak, then falls back to 0 at full aim. With peak 0.42, phase is 0.5 at t = 0.21, 1 at
        // 0.42 and 0.5 at 0.71.
        float peak = Mth.m_14036_((float) getDouble(Scp5kWeaponMotionConfig.ADS_5K_ARC_BIAS, 0.42D), 0.20F, 0.80F);
        float phase;
        if (t < peak) {
            phase = 0.5F * (1.0F - (float) Math.cos(Math.PI * t / peak));
        } else {
            phase = 0.5F * (1.0F + (float) Math.cos(Math.PI * (t - peak) / (1.0F - peak)));
        }

        // Early weight fades as t grows and late weight grows with t. At t = 0.21 the phase is
        // 0.5, early is about 0.436 and late about 0.071, so the dip dominates.
        float early = phase * (float) Math.pow(Math.max(0.0F, 1.0F - t), 0.58D);
        float late = phase * (float) Math.pow(Math.max(0.0F, t), 1.25D);
        // Aiming out uses the exit scale, 0.86 by default, so the arc is a little weaker on the
        // way down.
        float directionScale = adsArcEntering
                ? 1.0F
                : (float) getDouble(Scp5kWeaponMotionConfig.ADS_5K_ARC_EXIT_SCALE, 0.86D);
        float scale = global * directionScale;
        float rootTranslationScale = getAdsRootTranslationScale(aimingProgress);

        float side = phase * (float) getDouble(Scp5kWeaponMotionConfig.ADS_5K_ARC_SIDE, -0.18D);
        float vertical = -early * (float) getDouble(Scp5kWeaponMotionConfig.ADS_5K_ARC_EARLY_DIP, 0.92D)
                + late * (float) getDouble(Scp5kWeaponMotionConfig.ADS_5K_ARC_VERTICAL, 0.28D);
        float rearward = phase * (float) getDouble(Scp5kWeaponMotionConfig.ADS_5K_ARC_FORWARD, 0.56D);

        rootNode.offsetX += (side * scale * rootTranslationScale) / 16.0F;
        rootNode.offsetY += (vertical * scale * rootTranslationScale) / 16.0F;
        rootNode.offsetZ += (rearward * scale * rootTranslationScale) / 16.0F;

        float basePitch = (float) getDouble(Scp5kWeaponMotionConfig.ADS_5K_ARC_PITCH, 1.15D);
        float pitch = (-early + late * 0.16F) * basePitch * scale * rootTranslationScale;
        float yaw = phase * (float) getDouble(Scp5kWeaponMotionConfig.ADS_5K_ARC_YAW, 0.24D) * scale * rootTranslationScale;
        float settleRoll = phase * (float) getDouble(Scp5kWeaponMotionConfig.ADS_5K_ARC_ROLL, 1.15D);
        // The shoulder tilt envelope falls with 1 - t raised to 0.22, so the tilt holds longer
        // into the aim than the dip.
        float tiltEnvelope = phase * (float) Math.pow(Math.max(0.0F, 1.0F - t), 0.22D);
        float shoulderTilt = tiltEnvelope * (float) getDouble(Scp5kWeaponMotionConfig.ADS_5K_ARC_TILT, 4.80D);
        // Roll is scaled by the ADS roll scale instead of the translation scale, so some tilt
        // remains under a full axis lock.
        float roll = (settleRoll + shoulderTilt) * scale * getAdsSightRollScale(aimingProgress);

        rootNode.additionalQuaternion.mul(Axis.f_252529_.m_252961_(degToRad(pitch)));
        rootNode.additionalQuaternion.mul(Axis.f_252436_.m_252961_(degToRad(yaw)));
        rootNode.additionalQuaternion.mul(Axis.f_252403_.m_252961_(degToRad(roll)));
        if (isPhysicalAimActive()) {
            shotAimPitchOffset += pitch;
            shotAimYawOffset += yaw;
        }
    }

    private static void applyAdsTransition(BedrockPart rootNode, float global, float aimingProgress) {
        // With transitions off, all settle springs and the previous progress are cleared, so
        // re-enabling starts clean.
        if (!getBoolean(Scp5kWeaponMotionConfig.ADS_TRANSITION_ENABLED, true)) {
            hasLastAimingProgress = false;
            adsSettleSideVelocity = 0.0F;
            adsSettleSide = 0.0F;
            adsSettleVerticalVelocity = 0.0F;
            adsSettleVertical = 0.0F;
            adsSettleForwardVelocity = 0.0F;
            adsSettleForward = 0.0F;
            adsSettlePitchVelocity = 0.0F;
            adsSettlePitch = 0.0F;
            adsSettleRollVelocity = 0.0F;
            adsSettleRoll = 0.0F;
            return;
        }

        // The first frame seeds the previous progress, which makes the first delta zero and avoids
        // a kick.
        if (!hasLastAimingProgress) {
            lastAimingProgress = aimingProgress;
            hasLastAimingProgress = true;
        }
        float aimDelta = aimingProgress - lastAimingProgress;
        lastAimingProgress = aimingProgress;

        float frequency = (float) getDouble(Scp5kWeaponMotionConfig.ADS_TRANSITION_SPRING_FREQUENCY, 5.6D);
        float omega = (float) (Math.PI * 2.0D) * Math.max(1.0F, frequency);
        if (Math.abs(aimDelta) > 0.00001F) {
            // A change in aim kicks each settle spring's velocity. At 5.6 Hz (omega ≈ 35.2), a
            // 0.05 progress change gives an injection of about 2.02, and a side velocity of about
            // -0.69 with the default 0.34. Aiming out kicks in the opposite direction.
            float injection = omega * 1.15F * aimDelta;
            adsSettleSideVelocity += -injection * (float) getDouble(Scp5kWeaponMotionConfig.ADS_TRANSITION_SIDE, 0.34D);
            adsSettleVerticalVelocity += injection * (float) getDouble(Scp5kWeaponMotionConfig.ADS_TRANSITION_VERTICAL, 0.14D);
            adsSettleForwardVelocity += injection * (float) getDouble(Scp5kWeaponMotionConfig.ADS_TRANSITION_FORWARD, 0.26D);
            adsSettlePitchVelocity += -injection * (float) getDouble(Scp5kWeaponMotionConfig.ADS_TRANSITION_PITCH, 0.34D);
            adsSettleRollVelocity += -injection * (float) getDouble(Scp5kWeaponMotionConfig.ADS_TRANSITION_ROLL, 0.72D);
        }
        // The springs step with the frame time that applyTurnLag recorded this frame.
        updateAdsTransitionSpring(lastFrameDt, frequency);

        float rootTranslationScale = getAdsRootTranslationScale(aimingProgress);
        rootNode.offsetX += (adsSettleSide * global * rootTranslationScale) / 16.0F;
        rootNode.offsetY += (adsSettleVertical * global * rootTranslationScale) / 16.0F;
        rootNode.offsetZ += (adsSettleForward * global * rootTranslationScale) / 16.0F;
        float pitch = adsSettlePitch * global * rootTranslationScale;
        float roll = adsSettleRoll * global * getAdsSightRollScale(aimingProgress);
        rootNode.additionalQuaternion.mul(Axis.f_252529_.m_252961_(degToRad(pitch)));
        rootNode.additionalQuaternion.mul(Axis.f_252403_.m_252961_(degToRad(roll)));
        if (isPhysicalAimActive()) {
            shotAimPitchOffset += pitch;
        }
    }

    /**
     * Damped springs with rest at zero, using the same substepping as the other springs. The
     * damping ratio is clamped to 0.20..1.50 and the frequency is at least 1 Hz.
     */
    private static void updateAdsTransitionSpring(float dt, float frequency) {
        float damping = (float) getDouble(Scp5kWeaponMotionConfig.ADS_TRANSITION_DAMPING_RATIO, 0.78D);
        float safeDt = Mth.m_14036_(dt, 0.002F, 0.05F);
        int steps = Math.max(1, (int) Math.ceil(safeDt / (1.0F / 180.0F)));
        float h = safeDt / steps;
        float omega = (float) (Math.PI * 2.0D) * Math.max(1.0F, frequency);
        float spring = omega * omega;
        float damper = 2.0F * Mth.m_14036_(damping, 0.20F, 1.50F) * omega;
        for (int i = 0; i < steps; i++) {
            adsSettleSideVelocity += (-spring * adsSettleSide - damper * adsSettleSideVelocity) * h;
            adsSettleSide += adsSettleSideVelocity * h;
            adsSettleVerticalVelocity += (-spring * adsSettleVertical - damper * adsSettleVerticalVelocity) * h;
            adsSettleVertical += adsSettleVerticalVelocity * h;
            adsSettleForwardVelocity += (-spring * adsSettleForward - damper * adsSettleForwardVelocity) * h;
            adsSettleForward += adsSettleForwardVelocity * h;
            adsSettlePitchVelocity += (-spring * adsSettlePitch - damper * adsSettlePitchVelocity) * h;
            adsSettlePitch += adsSettlePitchVelocity * h;
            adsSettleRollVelocity += (-spring * adsSettleRoll - damper * adsSettleRollVelocity) * h;
            adsSettleRoll += adsSettleRollVelocity * h;
        }
    }

    private static void applyPhysicalHipSway(LocalPlayer player, BedrockPart rootNode, float global,
                                             float aimingProgress, float partialTicks) {
        // Without physical aim the sway is zeroed at once rather than eased, since it only feeds
        // the physical shot direction.
        if (!isPhysicalAimActive()) {
            physicalHipSwayYaw = 0.0F;
            physicalHipSwayPitch = 0.0F;
            return;
        }

        float hip = 1.0F - aimingProgress;
        float move = Mth.m_14036_(renderWalkProgress, 0.0F, 1.0F);
        float weightScale = getWeaponFollowWeightScale(player);
        float moveYawMax = (float) getDouble(Scp5kWeaponMotionConfig.PHYSICAL_HIP_MOVE_YAW, 1.45D);
        float movePitchMax = (float) getDouble(Scp5kWeaponMotionConfig.PHYSICAL_HIP_MOVE_PITCH, 0.80D);
        float idleYawMax = (float) getDouble(Scp5kWeaponMotionConfig.PHYSICAL_HIP_IDLE_YAW, 0.28D);
        float idlePitchMax = (float) getDouble(Scp5kWeaponMotionConfig.PHYSICAL_HIP_IDLE_PITCH, 0.18D);
        float movementFrequency = Math.max(0.8F, (float) getDouble(Scp5kWeaponMotionConfig.DIRECTIONAL_MOVE_SPRING_FREQUENCY, 3.0D));
        float movementOmega = (float) (Math.PI * 2.0D) * movementFrequency;
        // Spring velocity normalized by 1.25·omega and clamped to ±1. It gives a motion-inertia
        // signal that is strongest just after a press or a reversal.
        float strafeInertia = Mth.m_14036_(directionalStrafeVelocity / Math.max(0.001F, movementOmega * 1.25F), -1.0F, 1.0F);
        float forwardInertia = Mth.m_14036_(directionalForwardVelocity / Math.max(0.001F, movementOmega * 1.25F), -1.0F, 1.0F);
        float movementMode = Scp5kAimMode.movementMultiplier(player, aimingProgress);

        float relativeControl = getRelativeControl(player);
        // Lower relative control widens and slows the idle sway. Control 1 gives amplitude 1 and
        // speed 1, while control 0.5 gives amplitude 1.5 and speed 0.875.
        float controlAmplitude = Mth.m_14036_(2.0F - relativeControl, 0.55F, 1.75F);
        float controlSpeed = Mth.m_14036_(0.75F + 0.25F * relativeControl, 0.60F, 1.30F);
        float idleTime = (clientTicks + partialTicks) * 0.045F * controlSpeed;
        // Different offsets and a 0.81 time factor keep the yaw and pitch noise from moving in
        // lockstep.
        float idleYawWave = layeredPerlinNoise(idleTime + 41.73F);
        float idlePitchWave = layeredPerlinNoise(idleTime * 0.81F + 113.19F);
        float idleMultiplier = getIdleSwayMultiplier(player, aimingProgress) * controlAmplitude;
        float movementYaw = (-strafeInertia * moveYawMax + forwardInertia * moveYawMax * 0.18F) * hip * weightScale * movementMode;
        float movementPitch = (-forwardInertia * movePitchMax + Math.abs(strafeInertia) * movePitchMax * 0.12F) * hip * weightScale * movementMode;
        float idleYaw = idleYawWave * idleYawMax * (1.0F - move * 0.32F) * idleMultiplier;
        float idlePitch = idlePitchWave * idlePitchMax * (1.0F - move * 0.28F) * idleMultiplier;

        float targetYaw = movementYaw + idleYaw;
        float targetPitch = movementPitch + idlePitch;
        float swayResponse = (float) getDouble(Scp5kWeaponMotionConfig.PHYSICAL_HIP_SWAY_RESPONSE, 8.0D);
        // The sway chases its target with exponential response. At rate 8 and 1/60 s this covers
        // about 12.5% of the gap per frame.
        float response = 1.0F - (float) Math.exp(-swayResponse * lastFrameDt);
        physicalHipSwayYaw = lerp(physicalHipSwayYaw, targetYaw, response);
        physicalHipSwayPitch = lerp(physicalHipSwayPitch, targetPitch, response);

        rootNode.offsetX += physicalHipSwayYaw * 0.16F * global / 16.0F;
        rootNode.offsetY += (-physicalHipSwayPitch * 0.12F * global) / 16.0F;
        rootNode.additionalQuaternion.mul(Axis.f_252436_.m_252961_(degToRad(physicalHipSwayYaw * global)));
        rootNode.additionalQuaternion.mul(Axis.f_252529_.m_252961_(degToRad(physicalHipSwayPitch * global)));
        // These are added unconditionally, because this point is only reached while physical aim
        // is active.
        shotAimYawOffset += physicalHipSwayYaw * global;
        shotAimPitchOffset += physicalHipSwayPitch * global;
    }

    /**
     * Heavier guns follow less. Weight is normalized over 1..9 and multiplied by the influence,
     * and the scale lerps from 1 toward 0.58. A 5-unit gun gives 0.5 × 0.32 = 0.16, for a scale of
     * about 0.933.
     */
    private static float getWeaponFollowWeightScale(LocalPlayer player) {
        CommonGunIndex index = getActiveGunIndex(player.m_21205_());
        if (index == null) {
            return 1.0F;
        }
        double weight = getSafeGunWeight(index, player.m_21205_(), fallbackGunWeight(index));
        float normalized = Mth.m_14036_((float) ((weight - 1.0D) / 8.0D), 0.0F, 1.0F);
        float influence = (float) getDouble(Scp5kWeaponMotionConfig.FOLLOW_WEIGHT_INFLUENCE, 0.32D);
        return lerp(1.0F, 0.58F, normalized * influence);
    }

    private static void applyWalkBob(BedrockPart rootNode, float global, float adsMotionMul, float aimingProgress) {
        float strength = (float) getDouble(Scp5kWeaponMotionConfig.WALK_BOB_STRENGTH, 0.34D)
                * global * adsMotionMul;
        if (strength <= 0.0F) {
            return;
        }

        float phase = walkBobPhase;
        // The bob uses waves at several multiples of the phase: step side at 1×, shoulder sway at
        // 0.5×, and forward and vertical load at 2×. The vertical load runs 0..1, so it only
        // lowers the weapon.
        float stepSide = (float) Math.sin(phase + 0.18F);
        float shoulderWave = (float) Math.sin(phase * 0.50F + 0.42F);
        float forwardWave = (float) Math.cos(phase * 2.0F + 0.10F);
        float verticalLoad = 0.5F - 0.5F * (float) Math.cos(phase * 2.0F);

        float vertical = (float) getDouble(Scp5kWeaponMotionConfig.WALK_BOB_VERTICAL, 0.24D);
        float roll = (float) getDouble(Scp5kWeaponMotionConfig.WALK_BOB_ROLL, 0.82D);
        float side = (float) getDouble(Scp5kWeaponMotionConfig.WALK_BOB_SIDE, 0.15D);
        float forward = (float) getDouble(Scp5kWeaponMotionConfig.WALK_BOB_FORWARD, 0.12D);
        float yaw = (float) getDouble(Scp5kWeaponMotionConfig.WALK_BOB_YAW, 0.46D);
        float pitch = (float) getDouble(Scp5kWeaponMotionConfig.WALK_BOB_PITCH, 0.30D);
        // Sprint contributes 22% of itself to the bob progress, and the sum is capped at 1.
        float progress = Mth.m_14036_(renderWalkProgress + renderSprintProgress * 0.22F, 0.0F, 1.0F);
        float axisScale = getAdsRootTranslationScale(aimingProgress);

        rootNode.offsetY += (-verticalLoad * vertical * strength * progress * axisScale) / 16.0F;
        rootNode.offsetX += (shoulderWave * side * strength * progress * axisScale) / 16.0F;
        rootNode.offsetZ += (-forwardWave * forward * strength * progress * axisScale) / 16.0F;

        float walkYaw = shoulderWave * yaw * strength * progress * axisScale;
        float walkPitch = forwardWave * pitch * strength * progress * axisScale;
        // Roll follows the step wave and is scaled by the ADS roll scale instead of the
        // translation scale.
        rootNode.additionalQuaternion.mul(Axis.f_252403_.m_252961_(degToRad(-stepSide * roll * strength * progress * getAdsSightRollScale(aimingProgress))));
        rootNode.additionalQuaternion.mul(Axis.f_252436_.m_252961_(degToRad(walkYaw)));
        rootNode.additionalQuaternion.mul(Axis.f_252529_.m_252961_(degToRad(walkPitch)));
        if (isPhysicalAimActive()) {
            shotAimYawOffset += walkYaw;
            shotAimPitchOffset += walkPitch;
        }
    }

    private static void applySprintPose(BedrockPart rootNode, float global, float aimingProgress) {
        // The sprint pose fades out completely at full ADS and is skipped below 0.001.
        float sprint = renderSprintProgress * (1.0F - aimingProgress) * global;
        if (sprint <= 0.001F) {
            return;
        }
        float lower = (float) getDouble(Scp5kWeaponMotionConfig.SPRINT_LOWER_STRENGTH, 0.90D);
        float yawStrength = (float) getDouble(Scp5kWeaponMotionConfig.SPRINT_YAW_STRENGTH, 0.80D);
        float rollStrength = (float) getDouble(Scp5kWeaponMotionConfig.SPRINT_ROLL_STRENGTH, 0.95D);
        // The sprint sway runs at 0.58 of the bob phase. |cos| makes the extra pitch bump twice
        // per sway cycle.
        float phase = walkBobPhase * 0.58F;
        float side = (float) Math.sin(phase);
        float upDown = (float) Math.abs(Math.cos(phase));
        rootNode.offsetY += (-0.70F * lower * sprint) / 16.0F;
        rootNode.offsetZ += (0.30F * lower * sprint) / 16.0F;
        rootNode.offsetX += (side * 0.08F * sprint) / 16.0F;
        float sprintPitch = (-1.10F * lower * sprint) - (upDown * 0.35F * sprint);
        float sprintYaw = side * yawStrength * sprint;
        rootNode.additionalQuaternion.mul(Axis.f_252529_.m_252961_(degToRad(sprintPitch)));
        rootNode.additionalQuaternion.mul(Axis.f_252436_.m_252961_(degToRad(sprintYaw)));
        rootNode.additionalQuaternion.mul(Axis.f_252403_.m_252961_(degToRad(side * rollStrength * sprint)));
        if (isPhysicalAimActive()) {
            shotAimPitchOffset += sprintPitch;
            shotAimYawOffset += sprintYaw;
        }
    }

    private static void applyDirectionalMovementOffset(LocalPlayer player, BedrockPart rootNode, float global,
                                                       float aimingProgress) {
        if (!getBoolean(Scp5kWeaponMotionConfig.DIRECTIONAL_MOVE_ENABLED, true)) {
            return;
        }
        float springFrequency = Math.max(0.8F, (float) getDouble(Scp5kWeaponMotionConfig.DIRECTIONAL_MOVE_SPRING_FREQUENCY, 3.0D));
        float omega = (float) (Math.PI * 2.0D) * springFrequency;
        float inertia = (float) getDouble(Scp5kWeaponMotionConfig.DIRECTIONAL_MOVE_INERTIA_STRENGTH, 0.62D);
        // The spring position plus a lead from its velocity, with the defaults inertia 0.62 and
        // omega ≈ 18.85, clamped to ±1.45.
        float strafe = Mth.m_14036_(renderStrafeProgress + (directionalStrafeVelocity / omega) * inertia, -1.45F, 1.45F);
        float forward = Mth.m_14036_(renderForwardProgress + (directionalForwardVelocity / omega) * inertia, -1.45F, 1.45F);
        if (Math.abs(strafe) <= 0.001F && Math.abs(forward) <= 0.001F) {
            return;
        }

        float adsScale = lerp(1.0F, getHandlingProfile(player).aimingMovementMultiplier, aimingProgress);
        // Sprinting cuts the directional offset by up to 72%, leaving the sprint pose to dominate.
        float sprintScale = 1.0F - Mth.m_14036_(renderSprintProgress, 0.0F, 1.0F) * 0.72F;
        float weightStrength = (float) getDouble(Scp5kWeaponMotionConfig.DIRECTIONAL_MOVE_WEIGHT_STRENGTH, 1.35D);
        float scale = global * adsScale * sprintScale * weightStrength
                * Scp5kAimMode.movementMultiplier(player, aimingProgress);
        float rootTranslationScale = getAdsRootTranslationScale(aimingProgress);

        // Forward and backward are split so each direction has its own shift, height and pitch.
        // Forward pushes back and lowers, while backward moves forward and raises.
        float forwardAmount = Math.max(0.0F, forward);
        float backwardAmount = Math.max(0.0F, -forward);
        float z = forwardAmount * (float) getDouble(Scp5kWeaponMotionConfig.DIRECTIONAL_FORWARD_BACK_SHIFT, 0.24D)
                - backwardAmount * (float) getDouble(Scp5kWeaponMotionConfig.DIRECTIONAL_BACKWARD_FORWARD_SHIFT, 0.18D);
        float y = -forwardAmount * (float) getDouble(Scp5kWeaponMotionConfig.DIRECTIONAL_FORWARD_LOWER, 0.12D)
                + backwardAmount * (float) getDouble(Scp5kWeaponMotionConfig.DIRECTIONAL_BACKWARD_RAISE, 0.10D);
        float pitch = -forwardAmount * (float) getDouble(Scp5kWeaponMotionConfig.DIRECTIONAL_FORWARD_PITCH, 0.58D)
                + backwardAmount * (float) getDouble(Scp5kWeaponMotionConfig.DIRECTIONAL_BACKWARD_PITCH, 0.72D);

        float strafeStrength = (float) getDouble(Scp5kWeaponMotionConfig.STRAFE_SWAY_STRENGTH, 0.52D) * scale;
        float rollMax = (float) getDouble(Scp5kWeaponMotionConfig.STRAFE_ROLL_MAX, 3.20D);
        float yawMax = (float) getDouble(Scp5kWeaponMotionConfig.STRAFE_YAW_MAX, 1.20D);
        float sideShift = (float) getDouble(Scp5kWeaponMotionConfig.STRAFE_SIDE_SHIFT, 0.24D);

        rootNode.offsetZ += (z * scale * rootTranslationScale) / 16.0F;
        rootNode.offsetY += (y * scale * rootTranslationScale) / 16.0F;
        rootNode.offsetX += (strafe * sideShift * strafeStrength * rootTranslationScale) / 16.0F;
        float strafeYaw = strafe * yawMax * strafeStrength * rootTranslationScale;
        float strafeRoll = -strafe * rollMax * strafeStrength * getAdsSightRollScale(aimingProgress);
        float directionalPitch = pitch * scale * rootTranslationScale;
        rootNode.additionalQuaternion.mul(Axis.f_252529_.m_252961_(degToRad(directionalPitch)));
        rootNode.additionalQuaternion.mul(Axis.f_252436_.m_252961_(degToRad(strafeYaw)));
        rootNode.additionalQuaternion.mul(Axis.f_252403_.m_252961_(degToRad(strafeRoll)));
        if (isPhysicalAimActive()) {
            shotAimPitchOffset += directionalPitch;
            shotAimYawOffset += strafeYaw;
        }
    }

    private static void applyStopSway(BedrockPart rootNode, float global, float adsMotionMul, float aimingProgress) {
        if (stopSwayProgress <= 0.001F) {
            return;
        }
        float strength = (float) getDouble(Scp5kWeaponMotionConfig.STOP_SWAY_STRENGTH, 0.18D)
                * global * adsMotionMul;
        // Stop progress falls from 1 to 0, so sin(progress·π) rises to a peak at 0.5 and then
        // returns to zero, giving one smooth nudge.
        float p = (float) Math.sin(stopSwayProgress * Math.PI);
        float rootTranslationScale = getAdsRootTranslationScale(aimingProgress);
        rootNode.offsetZ += (p * 0.10F * strength * rootTranslationScale) / 16.0F;
        rootNode.offsetY += (p * 0.06F * strength * rootTranslationScale) / 16.0F;
        float stopPitch = p * 0.55F * strength * rootTranslationScale;
        rootNode.additionalQuaternion.mul(Axis.f_252529_.m_252961_(degToRad(stopPitch)));
        if (isPhysicalAimActive()) {
            shotAimPitchOffset += stopPitch;
        }
    }

    private static void applyJumpLanding(BedrockPart rootNode, float global, float adsMotionMul, float aimingProgress) {
        float jumpStrength = (float) getDouble(Scp5kWeaponMotionConfig.JUMP_DIP_STRENGTH, 0.14D)
                * global * adsMotionMul;
        float landingStrength = (float) getDouble(Scp5kWeaponMotionConfig.LANDING_DIP_STRENGTH, 0.26D)
                * global * adsMotionMul;
        float heavyStrength = (float) getDouble(Scp5kWeaponMotionConfig.HEAVY_LANDING_DIP_STRENGTH, 0.44D)
                * global * adsMotionMul;
        float rootTranslationScale = getAdsRootTranslationScale(aimingProgress);
        // The jump dip uses the same half-sine hump. It raises the model and pitches it by the
        // negative of the hump.
        if (jumpDipProgress > 0.001F) {
            float p = (float) Math.sin(jumpDipProgress * Math.PI);
            rootNode.offsetY += (p * 0.12F * jumpStrength * rootTranslationScale) / 16.0F;
            float jumpPitch = -p * 0.42F * jumpStrength * rootTranslationScale;
            rootNode.additionalQuaternion.mul(Axis.f_252529_.m_252961_(degToRad(jumpPitch)));
            if (isPhysicalAimActive()) {
                shotAimPitchOffset += jumpPitch;
            }
        }
        if (landingDipProgress > 0.001F) {
            // The hump uses progress clamped to 1, and anything above 1 forms the heavy part. A
            // dip of 1.35 starts with hump ≈ 0 and heavy 0.35, then the heavy part drains before
            // the hump plays.
            float p = (float) Math.sin(Mth.m_14036_(landingDipProgress, 0.0F, 1.0F) * Math.PI);
            float heavy = Math.max(0.0F, landingDipProgress - 1.0F);
            rootNode.offsetY += ((p * 0.18F * landingStrength + heavy * 0.16F * heavyStrength) * rootTranslationScale) / 16.0F;
            rootNode.offsetZ += (p * 0.06F * landingStrength * rootTranslationScale) / 16.0F;
            float landingPitch = (p * 0.85F * landingStrength + heavy * 1.10F * heavyStrength) * rootTranslationScale;
            rootNode.additionalQuaternion.mul(Axis.f_252529_.m_252961_(degToRad(landingPitch)));
            if (isPhysicalAimActive()) {
                shotAimPitchOffset += landingPitch;
            }
        }
    }

    private static void applyWallAvoidance(BedrockPart rootNode, float global) {
        // The wall spring steps every frame, even when the feature is off, so a pose that is
        // already deflected eases back instead of snapping.
        updateWallSpring(lastFrameDt);
        if (!getBoolean(Scp5kWeaponMotionConfig.WALL_AVOIDANCE_ENABLED, true) || wallProgress <= 0.001F) {
            return;
        }
        float tilt = (float) getDouble(Scp5kWeaponMotionConfig.WALL_TILT_MAX, 42.0D);
        float pushBack = (float) getDouble(Scp5kWeaponMotionConfig.WALL_PUSH_BACK, 0.52D);
        float raw = Mth.m_14036_(wallProgress, 0.0F, 1.0F);
        // Smoothstep on the spring value: 0.5 stays 0.5, and 0.25 gives about 0.156, so the tilt
        // grows gently at first.
        float pose = raw * raw * (3.0F - 2.0F * raw);
        float p = pose * global;
        rootNode.offsetY += (0.30F * p) / 16.0F;
        rootNode.offsetZ += (pushBack * p) / 16.0F;
        // Full deflection pitches the weapon by the maximum tilt, 42° by default, scaled by
        // global.
        float wallPitch = -tilt * p;
        rootNode.additionalQuaternion.mul(Axis.f_252529_.m_252961_(degToRad(wallPitch)));
        if (isPhysicalAimActive()) {
            shotAimPitchOffset += wallPitch;
        }
    }

    /**
     * Springs wallProgress toward the raycast target, or toward 0 when the feature is off, with
     * substeps. Afterwards it clamps to -0.015..1.015 and removes any velocity pointing further
     * out.
     */
    private static void updateWallSpring(float dt) {
        float target = getBoolean(Scp5kWeaponMotionConfig.WALL_AVOIDANCE_ENABLED, true)
                ? Mth.m_14036_(wallTargetProgress, 0.0F, 1.0F)
                : 0.0F;
        float frequency = (float) getDouble(Scp5kWeaponMotionConfig.WALL_SPRING_FREQUENCY, 5.2D);
        float damping = (float) getDouble(Scp5kWeaponMotionConfig.WALL_DAMPING_RATIO, 0.90D);
        float safeDt = Mth.m_14036_(dt, 0.002F, 0.05F);
        int steps = Math.max(1, (int) Math.ceil(safeDt / (1.0F / 180.0F)));
        float h = safeDt / steps;
        float omega = (float) (Math.PI * 2.0D) * Math.max(1.0F, frequency);
        float spring = omega * omega;
        float damper = 2.0F * Mth.m_14036_(damping, 0.20F, 1.50F) * omega;
        for (int i = 0; i < steps; i++) {
            wallProgressVelocity += (spring * (target - wallProgress) - damper * wallProgressVelocity) * h;
            wallProgress += wallProgressVelocity * h;
        }
        if (wallProgress < -0.015F) {
            wallProgress = -0.015F;
            wallProgressVelocity = Math.max(0.0F, wallProgressVelocity);
        } else if (wallProgress > 1.015F) {
            wallProgress = 1.015F;
            wallProgressVelocity = Math.min(0.0F, wallProgressVelocity);
        }
    }

    private static void applyFireImpulse(LocalPlayer player, BedrockPart rootNode, float global, float aimingProgress) {
        // Springs, noise and smoothing step before the pose is built, so a shot fired since the
        // last frame shows up in this frame.
        float dt = Mth.m_14036_(lastFrameDt, 0.002F, 0.05F);
        updateRecoilSpring(dt);
        updateRecoilNoise(dt, player);
        // Smoothed recoil chases the accumulated recoil at rate 3.5, giving the rendered angle a
        // lag behind each shot.
        smoothRecoilX = smoothLerp(smoothRecoilX, currentRecoilX, 3.5F, dt);
        smoothRecoilY = smoothLerp(smoothRecoilY, currentRecoilY, 3.5F, dt);

        // The whole pose block is skipped only when every recoil quantity is negligible. The
        // settling below still runs.
        boolean active = Math.abs(recoilBack) > 0.0001F
                || Math.abs(recoilVertical) > 0.0001F
                || Math.abs(recoilSide) > 0.0001F
                || Math.abs(recoilRoll) > 0.0001F
                || Math.abs(currentRecoilX) > 0.0001F
                || Math.abs(currentRecoilY) > 0.0001F
                || Math.abs(smoothRecoilX) > 0.0001F
                || Math.abs(smoothRecoilY) > 0.0001F
                || Math.abs(postFireSightYaw) > 0.0001F
                || Math.abs(postFireSightPitch) > 0.0001F
                || recoilNoiseEnergy > 0.0001F;
        Scp5kHandlingProfile profile = getHandlingProfile(player);
        float ads = Mth.m_14036_(aimingProgress, 0.0F, 1.0F);

        if (active) {
            float backScale = lerp(1.0F, (float) getDouble(Scp5kWeaponMotionConfig.FIRE_ADS_BACK_PUSH_MULTIPLIER, 0.28D), ads);
            float verticalScale = lerp(1.0F, (float) getDouble(Scp5kWeaponMotionConfig.FIRE_ADS_VERTICAL_MULTIPLIER, 0.72D), ads);
            float sideScale = lerp(1.0F, (float) getDouble(Scp5kWeaponMotionConfig.FIRE_ADS_SIDE_MULTIPLIER, 0.88D), ads);
            float rollScale = lerp(1.0F, (float) getDouble(Scp5kWeaponMotionConfig.FIRE_ADS_ROLL_MULTIPLIER, 0.92D), ads);
            float back = recoilBack * global * backScale;
            if (ads > 0.001F) {
                float maxBack = (float) getDouble(Scp5kWeaponMotionConfig.FIRE_ADS_MAX_BACK_PUSH, 0.34D);
                // The back-push cap blends from 4 toward the ADS maximum by ads squared. At ads
                // 0.5 it is 4 + (0.34 - 4) × 0.25 ≈ 3.09, so the cap only tightens near full aim.
                float blendedCap = lerp(4.0F, maxBack, ads * ads);
                if (Float.isFinite(blendedCap)) {
                    back = Mth.m_14036_(back, -blendedCap, blendedCap);
                }
            }

            float relativeControl = getRelativeControl(player);
            // Noise amount is the config amount × profile noise / 3 × current energy × (2 -
            // relative control), floored at 0. Worse control shakes more, and the shake ends once
            // the energy reaches zero.
            float recoveredNoiseScale = Math.max(0.0F, profile.recoilNoiseAmount / 3.0F);
            float noiseAmount = (float) getDouble(Scp5kWeaponMotionConfig.FIRE_RECOIL_NOISE_AMOUNT, 0.34D)
                    * recoveredNoiseScale
                    * recoilNoiseEnergy
                    * Math.max(0.0F, 2.0F - relativeControl);
            float noiseRotation = (float) getDouble(Scp5kWeaponMotionConfig.FIRE_RECOIL_NOISE_ROTATION, 0.42D) * noiseAmount;
            float noisePosition = (float) getDouble(Scp5kWeaponMotionConfig.FIRE_RECOIL_NOISE_POSITION, 0.14D) * noiseAmount;
            // Each axis samples the same noise clock at a distant offset, so the axes move
            // independently.
            float noisePitch = layeredPerlinNoise(recoilNoiseTime + 10.42F) * noiseRotation;
            float noiseYaw = layeredPerlinNoise(recoilNoiseTime + 102.742F) * noiseRotation * (float) getDouble(Scp5kWeaponMotionConfig.FIRE_RECOIL_NOISE_YAW_MULTIPLIER, 1.10D);
            float noiseRoll = layeredPerlinNoise(recoilNoiseTime + 205.351F) * noiseRotation * 0.78F * (float) getDouble(Scp5kWeaponMotionConfig.FIRE_RECOIL_NOISE_ROLL_MULTIPLIER, 1.20D);
            float noisePosX = layeredPerlinNoise(recoilNoiseTime + 326.12F) * noisePosition;
            float noisePosY = layeredPerlinNoise(recoilNoiseTime + 517.73F) * noisePosition;

            rootNode.offsetZ += back / 16.0F;
            rootNode.offsetY += (recoilVertical * global * verticalScale + noisePosY * global) / 16.0F;
            rootNode.offsetX += (recoilSide * global * sideScale + noisePosX * global) / 16.0F;

            // Degrees of rendered pitch per degree of smoothed recoil. With the default 0.74 this
            // is 0.1332, so a smoothed 10° gives about -1.33° before global scaling.
            float pitchUnit = (float) getDouble(Scp5kWeaponMotionConfig.FIRE_PITCH_KICK, 0.74D) * 0.18F;
            float yawUnit = (float) getDouble(Scp5kWeaponMotionConfig.FIRE_YAW_KICK, 0.44D) * 0.18F;
            float pitch = -smoothRecoilY * pitchUnit * global + noisePitch * global;
            float yaw = smoothRecoilX * yawUnit * global + noiseYaw * global;
            float roll = recoilRoll * global * rollScale + noiseRoll * global;
            pitch += -postFireSightPitch * global;
            yaw += postFireSightYaw * global;

            rootNode.additionalQuaternion.mul(Axis.f_252529_.m_252961_(degToRad(pitch)));
            rootNode.additionalQuaternion.mul(Axis.f_252436_.m_252961_(degToRad(yaw)));
            rootNode.additionalQuaternion.mul(Axis.f_252403_.m_252961_(degToRad(roll)));
            if (isPhysicalAimActive()) {
                shotAimPitchOffset += pitch;
                shotAimYawOffset += yaw;
            }
        }

        // The accumulated recoil drains linearly at 15 (X) and 30 (Y) degrees per second and snaps
        // to zero below 0.05. For example, Y = 6 at 60 fps loses 0.5 per frame and is gone in
        // about 12 frames.
        currentRecoilX = settleFloat(currentRecoilX, 15.0F, dt);
        currentRecoilY = settleFloat(currentRecoilY, 30.0F, dt);
        // The post-fire drift eases out at 20 × the profile's alignment value per second, never
        // below 0.05.
        float alignmentSpeed = Math.max(0.05F, profile.postFireSightAlignment * 20.0F);
        postFireSightYaw = smoothLerp(postFireSightYaw, 0.0F, alignmentSpeed, dt);
        postFireSightPitch = smoothLerp(postFireSightPitch, 0.0F, alignmentSpeed, dt);
    }

    /**
     * The noise clock advances at the profile speed scaled by config / 5.4 (at least 0.05) and by
     * control (0.75 + 0.25 × control). Energy drains linearly, so the maximum 3.5 clears in about
     * 0.73 s at 4.8 per second.
     */
    private static void updateRecoilNoise(float dt, LocalPlayer player) {
        float safeDt = Mth.m_14036_(dt, 0.002F, 0.05F);
        float relativeControl = getRelativeControl(player);
        Scp5kHandlingProfile profile = getHandlingProfile(player);
        float configSpeedScale = (float) getDouble(Scp5kWeaponMotionConfig.FIRE_RECOIL_NOISE_SPEED, 5.4D) / 5.4F;
        float baseSpeed = profile.recoilNoiseSpeed * Math.max(0.05F, configSpeedScale);
        recoilNoiseTime += safeDt * baseSpeed * (0.75F + 0.25F * relativeControl);
        float decay = (float) getDouble(Scp5kWeaponMotionConfig.FIRE_RECOIL_NOISE_DECAY, 4.8D);
        recoilNoiseEnergy = Math.max(0.0F, recoilNoiseEnergy - decay * safeDt);
    }

    /**
     * Two noise octaves: the base weighted 2/3 and a 2.54× faster octave weighted 1/3.
     */
    private static float layeredPerlinNoise(float x) {
        return perlinNoise1D(x * 2.54F + 10.42F) * 0.33333334F + perlinNoise1D(x) * 0.66666669F;
    }

    /**
     * One-dimensional gradient noise. It is zero at every integer lattice point, and a quintic
     * fade blends the two neighbors' ramps. With gradients +1 then -1, t = 0.5 gives 0.5 from each
     * side and a result of 1.0 after the ×2.
     */
    private static float perlinNoise1D(float x) {
        int x0 = Mth.m_14143_(x);
        int x1 = x0 + 1;
        float t = x - x0;
        float fade = t * t * t * (t * (t * 6.0F - 15.0F) + 10.0F);
        float g0 = gradient1D(x0) * t;
        float g1 = gradient1D(x1) * (t - 1.0F);
        return lerp(g0, g1, fade) * 2.0F;
    }

    /**
     * Integer hash of the lattice index. Its low bit picks a gradient of +1 or -1, so a given
     * index always gets the same gradient.
     */
    private static float gradient1D(int lattice) {
        int h = lattice;
        h ^= h >>> 16;
        h *= 0x7FEB352D;
        h ^= h >>> 15;
        h *= 0x846CA68B;
        h ^= h >>> 16;
        return (h & 1) == 0 ? 1.0F : -1.0F;
    }

    private static float randomRange(float min, float max) {
        // If max is not above min, including equal bounds or NaN, min is returned instead of
        // sampling.
        if (!(max > min)) {
            return min;
        }
        return min + (max - min) * ThreadLocalRandom.current().nextFloat();
    }

    /**
     * Relative control comes from Scp5kWeaponControl, using the cached profile.
     */
    private static float getRelativeControl(LocalPlayer player) {
        Scp5kHandlingProfile profile = getHandlingProfile(player);
        return Scp5kWeaponControl.relativeControl(player, profile);
    }

    /**
     * Idle sway multiplier: the gun's idle multiplier (1 without gun data) times the grip's idle
     * multiplier, times the profile's ADS sway blend and the aim mode's sway multiplier.
     */
    private static float getIdleSwayMultiplier(LocalPlayer player, float aimingProgress) {
        CommonGunIndex index = getActiveGunIndex(player.m_21205_());
        Scp5kHandlingProfile profile = getHandlingProfile(player);
        float base = index == null || index.getGunData() == null
                ? 1.0F
                : (float) PneumaGunDataExtension.getIdleMultiplier(index.getGunData());
        float grip = getGripIdleMultiplier(player.m_21205_());
        return base * grip * lerp(1.0F, profile.aimingSwayMultiplier, Mth.m_14036_(aimingProgress, 0.0F, 1.0F))
                * Scp5kAimMode.swayMultiplier(player, aimingProgress);
    }

    private static Scp5kHandlingProfile getHandlingProfile(LocalPlayer player) {
        CommonGunIndex index = player == null ? null : getActiveGunIndex(player.m_21205_());
        // The profile is re-resolved only when the gun index reference changes. Swapping between
        // different guns resolves again, while re-holding the same gun reuses the cached profile.
        if (cachedHandlingProfile == null || cachedHandlingProfileIndex != index) {
            cachedHandlingProfileIndex = index;
            cachedHandlingProfile = Scp5kHandlingProfile.resolve(index);
        }
        return cachedHandlingProfile;
    }

    /**
     * The grip's idle multiplier, or 1 when no grip index or data is found.
     */
    private static float getGripIdleMultiplier(ItemStack stack) {
        CommonAttachmentIndex grip = getAttachmentIndex(stack, AttachmentType.GRIP);
        return grip == null || grip.getData() == null
                ? 1.0F
                : (float) PneumaAttachmentDataExtension.getIdleMultiplier(grip.getData());
    }

    /**
     * Grip and muzzle recoil multipliers multiply together per axis. For example, a grip X of 0.8
     * and a muzzle X of 0.9 give 0.72. Missing attachments count as 1, and each result is clamped
     * to 0..4.
     */
    private static float[] getAttachmentRecoilMultipliers(ItemStack stack) {
        float horizontal = 1.0F;
        float vertical = 1.0F;
        for (AttachmentType type : new AttachmentType[]{AttachmentType.GRIP, AttachmentType.MUZZLE}) {
            CommonAttachmentIndex attachment = getAttachmentIndex(stack, type);
            if (attachment == null || attachment.getData() == null) {
                continue;
            }
            horizontal *= (float) PneumaAttachmentDataExtension.getRecoilMultiplierX(attachment.getData());
            vertical *= (float) PneumaAttachmentDataExtension.getRecoilMultiplierY(attachment.getData());
        }
        return new float[]{Mth.m_14036_(horizontal, 0.0F, 4.0F), Mth.m_14036_(vertical, 0.0F, 4.0F)};
    }

    /**
     * Resolves the installed attachment of a type, or the built-in one if none is installed. It
     * returns null for an empty stack, a non-gun, or no attachment.
     */
    private static CommonAttachmentIndex getAttachmentIndex(ItemStack stack, AttachmentType type) {
        if (stack == null || stack.m_41619_()) {
            return null;
        }
        IGun gun = IGun.getIGunOrNull(stack);
        if (gun == null) {
            return null;
        }
        ResourceLocation attachmentId = gun.getAttachmentId(stack, type);
        if (DefaultAssets.isEmptyAttachmentId(attachmentId)) {
            attachmentId = gun.getBuiltInAttachmentId(stack, type);
        }
        if (DefaultAssets.isEmptyAttachmentId(attachmentId)) {
            return null;
        }
        return CommonNetworkCache.INSTANCE.getAttachmentIndex(attachmentId);
    }

    /**
     * Returns the four recoil displacements to zero using the same substepped damped-spring scheme
     * as the other springs. The default damping of 0.58 lets the kick overshoot once before
     * settling.
     */
    private static void updateRecoilSpring(float dt) {
        float frequency = (float) getDouble(Scp5kWeaponMotionConfig.FIRE_SPRING_FREQUENCY, 6.4D);
        float damping = (float) getDouble(Scp5kWeaponMotionConfig.FIRE_DAMPING_RATIO, 0.58D);
        float safeDt = Mth.m_14036_(dt, 0.002F, 0.05F);
        int steps = Math.max(1, (int) Math.ceil(safeDt / (1.0F / 180.0F)));
        float h = safeDt / steps;
        float omega = (float) (Math.PI * 2.0D) * Math.max(1.0F, frequency);
        float spring = omega * omega;
        float damper = 2.0F * Mth.m_14036_(damping, 0.20F, 1.50F) * omega;
        for (int i = 0; i < steps; i++) {
            recoilBackVelocity += (-spring * recoilBack - damper * recoilBackVelocity) * h;
            recoilBack += recoilBackVelocity * h;
            recoilVerticalVelocity += (-spring * recoilVertical - damper * recoilVerticalVelocity) * h;
            recoilVertical += recoilVerticalVelocity * h;
            recoilSideVelocity += (-spring * recoilSide - damper * recoilSideVelocity) * h;
            recoilSide += recoilSideVelocity * h;
            recoilRollVelocity += (-spring * recoilRoll - damper * recoilRollVelocity) * h;
            recoilRoll += recoilRollVelocity * h;
        }
    }

    private static void updateWallState(LocalPlayer player) {
        if (!getBoolean(Scp5kWeaponMotionConfig.WALL_AVOIDANCE_ENABLED, true)) {
            wallTargetProgress = 0.0F;
            return;
        }
        // No gun means no wall pose.
        CommonGunIndex index = getActiveGunIndex(player.m_21205_());
        if (index == null) {
            wallTargetProgress = 0.0F;
            return;
        }

        // Casts from the eye along the look direction for the weapon's reach. Target = (reach -
        // hit distance) / reach. For example, a reach of 0.95 with a hit at 0.57 gives 0.4. A miss
        // gives 0.
        double checkDistance = getWallCheckDistance(index, player.m_21205_());
        Vec3 eye = player.m_146892_();
        Vec3 end = eye.m_82549_(player.m_20154_().m_82490_(checkDistance));
        BlockHitResult hit = player.m_9236_().m_45547_(new ClipContext(eye, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        float target = 0.0F;
        if (hit.m_6662_() != HitResult.Type.MISS) {
            double distance = hit.m_82450_().m_82554_(eye);
            target = Mth.m_14036_((float) ((checkDistance - distance) / checkDistance), 0.0F, 1.0F);
        }
        wallTargetProgress = target;
    }

    /**
     * Looks up the common index only when the stack's item is an IGun. The stack must not be null.
     */
    private static CommonGunIndex getActiveGunIndex(ItemStack stack) {
        if (stack.m_41720_() instanceof IGun iGun) {
            return TimelessAPI.getCommonGunIndex(iGun.getGunId(stack)).orElse(null);
        }
        return null;
    }

    /**
     * Weight with attachments. A missing index, an empty stack, missing gun data, a non-finite or
     * non-positive result, or any thrown error all return the fallback.
     */
    private static double getSafeGunWeight(CommonGunIndex index, ItemStack stack, double fallback) {
        if (index == null || stack == null || stack.m_41619_()) {
            return fallback;
        }
        try {
            if (index.getGunData() == null) {
                return fallback;
            }
            double weight = AttachmentDataUtils.getWightWithAttachment(stack, index.getGunData());
            return Double.isFinite(weight) && weight > 0.0D ? weight : fallback;
        } catch (Throwable ignored) {
            return fallback;
        }
    }

    /**
     * Per-type fallback weights used when the gun data gives no usable weight.
     */
    private static double fallbackGunWeight(CommonGunIndex index) {
        return switch (TaczGunType.resolveEffective(index)) {
            case PISTOL -> 1.20D;
            case SMG -> 3.20D;
            case SHOTGUN -> 6.50D;
            case SNIPER -> 7.50D;
            case MG -> 8.50D;
            case RIFLE -> 5.00D;
            case RPG -> 9.00D;
            case UNKNOWN -> 5.00D;
        };
    }

    /**
     * The base reach comes, in order, from the smoothed rendered muzzle length (experimental
     * switch), the gun's custom weapon length, or the type fallback. Attachment lengths are added
     * and the total is clamped to 0.10..3.0. For example, a custom 0.9 plus 0.15 of attachments
     * gives 1.05.
     */
    private static double getWallCheckDistance(CommonGunIndex index, ItemStack stack) {
        double attachmentLength = getConfiguredAttachmentLength(stack);
        double baseLength = Double.NaN;
        if (getBoolean(Scp5kWeaponMotionConfig.WALL_EXPERIMENTAL_REAL_MUZZLE_LENGTH, false)) {
            baseLength = getStableRenderedMuzzleLength(index);
        }
        if (!Double.isFinite(baseLength) && index != null) {
            double custom = PneumaGunDataExtension.getWeaponLength(index.getGunData());
            if (Double.isFinite(custom) && custom > 0.0D) {
                baseLength = custom;
            }
        }
        if (!Double.isFinite(baseLength) || baseLength <= 0.0D) {
            baseLength = getTypeFallbackWallDistance(index, stack);
        }
        return Mth.m_14008_(baseLength + attachmentLength, 0.10D, 3.0D);
    }

    /**
     * Sums the configured length deltas of every installed or built-in attachment across all types
     * except NONE. Non-finite deltas are skipped, and negative deltas shorten the reach.
     */
    private static double getConfiguredAttachmentLength(ItemStack stack) {
        if (stack == null || stack.m_41619_()) {
            return 0.0D;
        }
        IGun gun = IGun.getIGunOrNull(stack);
        if (gun == null) {
            return 0.0D;
        }
        double total = 0.0D;
        for (AttachmentType type : AttachmentType.values()) {
            if (type == AttachmentType.NONE) {
                continue;
            }
            ResourceLocation attachmentId = gun.getAttachmentId(stack, type);
            if (DefaultAssets.isEmptyAttachmentId(attachmentId)) {
                attachmentId = gun.getBuiltInAttachmentId(stack, type);
            }
            if (DefaultAssets.isEmptyAttachmentId(attachmentId)) {
                continue;
            }
            CommonAttachmentIndex attachmentIndex = CommonNetworkCache.INSTANCE.getAttachmentIndex(attachmentId);
            if (attachmentIndex == null || attachmentIndex.getData() == null) {
                continue;
            }
            double delta = PneumaAttachmentDataExtension.getAttachmentLength(attachmentIndex.getData());
            if (Double.isFinite(delta)) {
                total += delta;
            }
        }
        return total;
    }

    /**
     * Measures the rendered barrel length. The cache resets on a gun data change and takes a fresh
     * in-range sample at once. After that it updates only while the wall pose is nearly clear
     * (both values below 0.025), so a deflected pose cannot shorten the reach that caused it. Each
     * update moves 35% of the way to the sample, for example 1.0 toward 1.2 gives 1.07.
     */
    private static double getStableRenderedMuzzleLength(CommonGunIndex index) {
        ResourceLocation gunDataId = index == null || index.getPojo() == null ? null : index.getPojo().getData();
        if (!Objects.equals(cachedRealMuzzleGunData, gunDataId)) {
            cachedRealMuzzleGunData = gunDataId;
            cachedRealMuzzleLength = Double.NaN;
        }
        if (Scp5kRenderState.isFresh(250_000_000L)) {
            double rawLength = Scp5kRenderState.rawMuzzleForward();
            double min = getDouble(Scp5kWeaponMotionConfig.WALL_REAL_MUZZLE_LENGTH_MIN, 0.25D);
            double max = Math.max(min, getDouble(Scp5kWeaponMotionConfig.WALL_REAL_MUZZLE_LENGTH_MAX, 2.00D));
            if (Double.isFinite(rawLength) && rawLength >= min && rawLength <= max
                    && (!Double.isFinite(cachedRealMuzzleLength)
                    || (wallProgress < 0.025F && wallTargetProgress < 0.025F))) {
                cachedRealMuzzleLength = Double.isFinite(cachedRealMuzzleLength)
                        ? cachedRealMuzzleLength + (rawLength - cachedRealMuzzleLength) * 0.35D
                        : rawLength;
            }
        }
        return cachedRealMuzzleLength;
    }

    /**
     * Type reach defaults. Rifles heavier than 7 use at least 1.10, and unknown types use the
     * rifle distance.
     */
    private static double getTypeFallbackWallDistance(CommonGunIndex index, ItemStack stack) {
        TaczGunType type = TaczGunType.resolveEffective(index);
        return switch (type) {
            case PISTOL -> getDouble(Scp5kWeaponMotionConfig.WALL_PISTOL_DISTANCE, 0.52D);
            case SMG -> getDouble(Scp5kWeaponMotionConfig.WALL_SMG_DISTANCE, 0.72D);
            case SHOTGUN -> getDouble(Scp5kWeaponMotionConfig.WALL_SHOTGUN_DISTANCE, 1.05D);
            case SNIPER -> getDouble(Scp5kWeaponMotionConfig.WALL_SNIPER_DISTANCE, 1.22D);
            case MG -> getDouble(Scp5kWeaponMotionConfig.WALL_MG_DISTANCE, 1.18D);
            case RIFLE -> {
                double base = getDouble(Scp5kWeaponMotionConfig.WALL_RIFLE_DISTANCE, 0.95D);
                double weight = getSafeGunWeight(index, stack, fallbackGunWeight(index));
                yield weight > 7.0D ? Math.max(base, 1.10D) : base;
            }
            case RPG -> getDouble(Scp5kWeaponMotionConfig.WALL_RPG_DISTANCE, 1.25D);
            case UNKNOWN -> getDouble(Scp5kWeaponMotionConfig.WALL_RIFLE_DISTANCE, 0.95D);
        };
    }

    /**
     * Forward sprint needs the sprint flag, forward input above 0.35 and strafe below 0.95, and
     * the first player flag must be clear. Strafing or backpedalling while sprinting does not
     * count.
     */
    private static boolean isRawForwardSprint(LocalPlayer player, float forward, float strafe) {
        return !player.m_108635_() && player.m_20142_() && forward > 0.35F && Math.abs(strafe) < 0.95F;
    }

    /**
     * True in any of six player states in which weapon motion stays off. onGunFire, onClientTick,
     * isRunAnimationActive and apply all check it.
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
     * Blends the tick poses toward neutral step by step but zeroes the springs, recoil and ADS
     * state at once. The wall spring keeps running toward a zero target, and the landing state is
     * kept.
     */
    private static void approachNeutralPose() {
        sprintProgress = approach(sprintProgress, 0.0F, exitStep());
        walkProgress = approach(walkProgress, 0.0F, 0.20F);
        strafeProgress = approach(strafeProgress, 0.0F, 0.16F);
        forwardProgress = approach(forwardProgress, 0.0F, 0.16F);
        stopSwayProgress = Math.max(0.0F, stopSwayProgress - stopStep());
        jumpDipProgress = Math.max(0.0F, jumpDipProgress - 0.10F);
        landingDipProgress = Math.max(0.0F, landingDipProgress - landingStep());
        wallTargetProgress = 0.0F;
        turnLagYaw = approach(turnLagYaw, 0.0F, 1.20F);
        turnLagPitch = approach(turnLagPitch, 0.0F, 0.80F);
        freeAimTargetYaw = approach(freeAimTargetYaw, 0.0F, 1.20F);
        freeAimTargetPitch = approach(freeAimTargetPitch, 0.0F, 0.80F);
        persistentTargetYaw = approach(persistentTargetYaw, 0.0F, 1.20F);
        persistentTargetPitch = approach(persistentTargetPitch, 0.0F, 0.80F);
        persistentYaw = approach(persistentYaw, 0.0F, 1.20F);
        persistentPitch = approach(persistentPitch, 0.0F, 0.80F);
        persistentRecenterActive = false;
        persistentHasAdsState = false;
        physicalHipSwayYaw = approach(physicalHipSwayYaw, 0.0F, 0.80F);
        physicalHipSwayPitch = approach(physicalHipSwayPitch, 0.0F, 0.80F);
        recoilBackVelocity = 0.0F;
        recoilBack = 0.0F;
        recoilVerticalVelocity = 0.0F;
        recoilVertical = 0.0F;
        recoilSideVelocity = 0.0F;
        recoilSide = 0.0F;
        recoilRollVelocity = 0.0F;
        recoilRoll = 0.0F;
        recoilNoiseTime = 0.0F;
        recoilNoiseEnergy = 0.0F;
        currentRecoilX = 0.0F;
        currentRecoilY = 0.0F;
        smoothRecoilX = 0.0F;
        smoothRecoilY = 0.0F;
        postFireSightYaw = 0.0F;
        postFireSightPitch = 0.0F;
        adsSettleSide = 0.0F;
        adsSettleSideVelocity = 0.0F;
        adsSettleVertical = 0.0F;
        adsSettleVerticalVelocity = 0.0F;
        adsSettleForward = 0.0F;
        adsSettleForwardVelocity = 0.0F;
        adsSettlePitch = 0.0F;
        adsSettlePitchVelocity = 0.0F;
        adsSettleRoll = 0.0F;
        adsSettleRollVelocity = 0.0F;
        hasLastAimingProgress = false;
        adsArcLastProgress = 0.0F;
        adsArcHasProgress = false;
        adsArcEntering = true;
        directionalStrafeVelocity = 0.0F;
        directionalForwardVelocity = 0.0F;
        directionalLastStrafeTarget = 0.0F;
        directionalLastForwardTarget = 0.0F;
        renderStrafeProgress = 0.0F;
        renderForwardProgress = 0.0F;
        shotAimYawOffset = 0.0F;
        shotAimPitchOffset = 0.0F;
        hasLastRenderAngles = false;
        lastRenderNanos = 0L;
        // The viewmodel manipulation is reset here and in resetRuntimeState, so it never keeps
        // free-aim state after a skip or a disable.
        Scp5kViewmodelManipulation.reset();
        lastMoving = false;
        lastSprinting = false;
    }

    /**
     * Full reset to the initial field values, including the profile and muzzle caches and the
     * landing tracking. Used when the player is gone or motion is disabled.
     */
    private static void resetRuntimeState() {
        sprintProgress = 0.0F;
        walkProgress = 0.0F;
        strafeProgress = 0.0F;
        forwardProgress = 0.0F;
        renderWalkProgress = 0.0F;
        renderSprintProgress = 0.0F;
        renderStrafeProgress = 0.0F;
        renderForwardProgress = 0.0F;
        renderHorizontalSpeed = 0.0F;
        walkBobPhase = 0.0F;
        stopSwayProgress = 0.0F;
        jumpDipProgress = 0.0F;
        landingDipProgress = 0.0F;
        turnLagYaw = 0.0F;
        turnLagPitch = 0.0F;
        freeAimTargetYaw = 0.0F;
        freeAimTargetPitch = 0.0F;
        persistentTargetYaw = 0.0F;
        persistentTargetPitch = 0.0F;
        persistentYaw = 0.0F;
        persistentPitch = 0.0F;
        persistentRecenterActive = false;
        persistentHasAdsState = false;
        persistentLastAdsState = false;
        physicalHipSwayYaw = 0.0F;
        physicalHipSwayPitch = 0.0F;
        shotAimYawOffset = 0.0F;
        shotAimPitchOffset = 0.0F;
        lastFrameDt = 1.0F / 60.0F;
        recoilBackVelocity = 0.0F;
        recoilBack = 0.0F;
        recoilVerticalVelocity = 0.0F;
        recoilVertical = 0.0F;
        recoilSideVelocity = 0.0F;
        recoilSide = 0.0F;
        recoilRollVelocity = 0.0F;
        recoilRoll = 0.0F;
        recoilNoiseTime = 0.0F;
        recoilNoiseEnergy = 0.0F;
        currentRecoilX = 0.0F;
        currentRecoilY = 0.0F;
        smoothRecoilX = 0.0F;
        smoothRecoilY = 0.0F;
        postFireSightYaw = 0.0F;
        postFireSightPitch = 0.0F;
        lastAimingProgress = 0.0F;
        hasLastAimingProgress = false;
        adsSettleSide = 0.0F;
        adsSettleSideVelocity = 0.0F;
        adsSettleVertical = 0.0F;
        adsSettleVerticalVelocity = 0.0F;
        adsSettleForward = 0.0F;
        adsSettleForwardVelocity = 0.0F;
        adsSettlePitch = 0.0F;
        adsSettlePitchVelocity = 0.0F;
        adsSettleRoll = 0.0F;
        adsSettleRollVelocity = 0.0F;
        adsArcLastProgress = 0.0F;
        adsArcHasProgress = false;
        adsArcEntering = true;
        directionalStrafeVelocity = 0.0F;
        directionalForwardVelocity = 0.0F;
        directionalLastStrafeTarget = 0.0F;
        directionalLastForwardTarget = 0.0F;
        wallProgress = 0.0F;
        wallTargetProgress = 0.0F;
        wallProgressVelocity = 0.0F;
        cachedRealMuzzleLength = Double.NaN;
        cachedRealMuzzleGunData = null;
        cachedHandlingProfileIndex = null;
        cachedHandlingProfile = null;
        hasLastRenderAngles = false;
        lastRenderNanos = 0L;
        Scp5kViewmodelManipulation.reset();
        lastMoving = false;
        lastSprinting = false;
        lastOnGround = true;
        maxFallDistance = 0.0F;
    }

    /**
     * A null config entry counts as enabled, matching the per-value fallbacks.
     */
    private static boolean isEnabled() {
        return Scp5kWeaponMotionConfig.ENABLED == null || SyncedServerConfig.get(Scp5kWeaponMotionConfig.ENABLED);
    }

    /**
     * Converts a tick count into a per-tick step. 6 ticks gives about 0.167, and counts below 1
     * are treated as 1.
     */
    private static float enterStep() {
        int ticks = getInt(Scp5kWeaponMotionConfig.SPRINT_ENTER_TICKS, 6);
        return 1.0F / Math.max(1, ticks);
    }

    private static float exitStep() {
        int ticks = getInt(Scp5kWeaponMotionConfig.SPRINT_EXIT_TICKS, 3);
        return 1.0F / Math.max(1, ticks);
    }

    private static float stopStep() {
        int ticks = getInt(Scp5kWeaponMotionConfig.STOP_SWAY_TICKS, 9);
        return 1.0F / Math.max(1, ticks);
    }

    private static float landingStep() {
        int ticks = getInt(Scp5kWeaponMotionConfig.LANDING_RECOVER_TICKS, 10);
        return 1.0F / Math.max(1, ticks);
    }

    /**
     * Each getter returns the synced server value, or the hard-coded fallback when the config
     * entry itself is null.
     */
    private static int getInt(ForgeConfigSpec.IntValue value, int fallback) {
        return value == null ? fallback : SyncedServerConfig.get(value);
    }

    private static double getDouble(ForgeConfigSpec.DoubleValue value, double fallback) {
        return value == null ? fallback : SyncedServerConfig.get(value);
    }

    private static boolean getBoolean(ForgeConfigSpec.BooleanValue value, boolean fallback) {
        return value == null ? fallback : SyncedServerConfig.get(value);
    }

    /**
     * A null or blank string also falls back.
     */
    private static String getString(ForgeConfigSpec.ConfigValue<String> value, String fallback) {
        if (value == null) {
            return fallback;
        }
        String result = SyncedServerConfig.get(value);
        return result == null || result.isBlank() ? fallback : result;
    }

    /**
     * Moves by a fixed amount toward the target without passing it. For example, 0.9 toward 1 with
     * 0.2 gives 1.
     */
    private static float approach(float current, float target, float amount) {
        if (current < target) {
            return Math.min(target, current + amount);
        }
        if (current > target) {
            return Math.max(target, current - amount);
        }
        return current;
    }

    /**
     * Moves a fraction of the gap toward the target, with the fraction clamped to 0..1.
     */
    private static float smoothTowards(float current, float target, float amount) {
        float clamped = Mth.m_14036_(amount, 0.0F, 1.0F);
        return current + (target - current) * clamped;
    }

    /**
     * Moves by speed × dt of the gap, capped at the whole gap. Speed 15 at 1/60 s closes 25% per
     * frame, and negative inputs count as zero.
     */
    private static float smoothLerp(float current, float target, float speed, float dt) {
        float alpha = Mth.m_14036_(Math.max(0.0F, speed) * Math.max(0.0F, dt), 0.0F, 1.0F);
        return current + (target - current) * alpha;
    }

    /**
     * Linear decay toward zero by settling × dt. Values within 0.05 snap to zero, and the result
     * never crosses zero.
     */
    private static float settleFloat(float value, float settling, float dt) {
        if (Math.abs(value) <= 0.05F) {
            return 0.0F;
        }
        float step = Math.max(0.0F, settling) * Math.max(0.0F, dt);
        if (step <= 0.0F) {
            return value;
        }
        if (value > 0.0F) {
            return Math.max(0.0F, value - step);
        }
        return Math.min(0.0F, value + step);
    }

    /**
     * Unclamped linear interpolation. Progress outside 0..1 extrapolates.
     */
    private static float lerp(float a, float b, float progress) {
        return a + (b - a) * progress;
    }

    private static float degToRad(float degrees) {
        return degrees * ((float) Math.PI / 180.0F);
    }
}

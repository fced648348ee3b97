/*
 * Declares the tuning values of a first-person weapon-motion, recoil, aiming and ballistics layer
 * as static Forge config handles, and registers each one on a builder passed in by the caller. The
 * handles start out null and are assigned only inside init, so init must run on the builder before
 * the spec is built, and no code may read a handle before then. init opens one root section and
 * then a chain of nested sections, each push matched by a pop, and that nesting sets the dotted
 * path under which each key is stored in the config file. Other code reads the current values
 * through each handle's get().
 */
package com.minefen.scp5ktacz.config;

import java.util.List;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Has no instance state: every member is static and shared by the whole program, and the class
 * only declares handles and fills them in init.
 */
public class Scp5kWeaponMotionConfig {
    /**
     * Master switch, stored as scp5k_weapon_motion.Enabled with a default of true. Like every
     * handle here it is assigned only in init, so before init runs it is null and calling get() on
     * it throws a NullPointerException.
     */
    public static ForgeConfigSpec.BooleanValue ENABLED;
    /**
     * Defaults to 0.78 and is bounded by the spec to 0.0 through 3.0, so zero is reachable but a
     * negative strength is not. It sits directly under the root section, alongside Enabled and
     * DisableHitConfirmation.
     */
    public static ForgeConfigSpec.DoubleValue GLOBAL_STRENGTH;
    /**
     * Registered between Enabled and GlobalStrength in init, so its entry is the second one in the
     * root section even though the field is declared third. The order in which fields are declared
     * has no effect on the layout of the file; only the order of define calls does.
     */
    public static ForgeConfigSpec.BooleanValue DISABLE_HIT_CONFIRMATION;

    // Legacy turn-lag tuning
    public static ForgeConfigSpec.DoubleValue TURN_LAG_STRENGTH;
    /**
     * All four turn_lag handles are stored under scp5k_weapon_motion.turn_lag. Smoothing has a
     * lower bound of 0.01 rather than 0, so a file value that passes the range check can never be
     * exactly zero.
     */
    public static ForgeConfigSpec.DoubleValue TURN_LAG_SMOOTHING;
    public static ForgeConfigSpec.DoubleValue TURN_LAG_MAX_YAW;
    public static ForgeConfigSpec.DoubleValue TURN_LAG_MAX_PITCH;

    // SCP-5K-style complete arm/weapon follow model
    public static ForgeConfigSpec.BooleanValue WEAPON_FOLLOW_ENABLED;
    /**
     * ImpulseStrength, FreeAimReturnSpeed and ResponseSpeed are the gain and rate values of
     * weapon_follow. The two speeds are expressed in 1/seconds and have positive lower bounds
     * (0.25 and 1.0), so neither can be set to zero from the file.
     */
    public static ForgeConfigSpec.DoubleValue FOLLOW_IMPULSE_STRENGTH;
    public static ForgeConfigSpec.DoubleValue FOLLOW_RETURN_SPEED;
    public static ForgeConfigSpec.DoubleValue FOLLOW_RESPONSE_SPEED;
    /**
     * The hip and ADS angle limits are separate keys with different ceilings: hip yaw may reach 20
     * degrees and hip pitch 15, while ADS yaw and pitch stop at 10. With defaults, the ADS yaw
     * limit of 0.95 is about one seventh of the hip yaw limit of 6.8.
     */
    public static ForgeConfigSpec.DoubleValue FOLLOW_HIP_MAX_YAW;
    public static ForgeConfigSpec.DoubleValue FOLLOW_HIP_MAX_PITCH;
    public static ForgeConfigSpec.DoubleValue FOLLOW_ADS_MAX_YAW;
    public static ForgeConfigSpec.DoubleValue FOLLOW_ADS_MAX_PITCH;
    /**
     * These four shift limits are in model units, not degrees. The hip shifts accept up to 4.0 and
     * the ADS shifts up to 2.0, and by default the ADS side shift of 0.12 is about a ninth of the
     * hip side shift of 1.05.
     */
    public static ForgeConfigSpec.DoubleValue FOLLOW_HIP_SIDE_SHIFT;
    public static ForgeConfigSpec.DoubleValue FOLLOW_HIP_VERTICAL_SHIFT;
    public static ForgeConfigSpec.DoubleValue FOLLOW_ADS_SIDE_SHIFT;
    public static ForgeConfigSpec.DoubleValue FOLLOW_ADS_VERTICAL_SHIFT;
    /**
     * YawRotation and PitchRotation are described as multipliers on the sight-axis angle, bounded
     * to 0 through 3 with a default of 1.0, so the default leaves that axis unscaled.
     */
    public static ForgeConfigSpec.DoubleValue FOLLOW_YAW_ROTATION;
    public static ForgeConfigSpec.DoubleValue FOLLOW_PITCH_ROTATION;
    public static ForgeConfigSpec.DoubleValue FOLLOW_ROLL;
    public static ForgeConfigSpec.DoubleValue FOLLOW_FORWARD_PULL;
    /**
     * Bounded to 0 through 1, which are the two endpoints its key comment describes; the default
     * is 0.32.
     */
    public static ForgeConfigSpec.DoubleValue FOLLOW_WEIGHT_INFLUENCE;

    // Persistent handling offset. Unlike weapon_follow, this state is not
    // recentred continuously; toggling ADS recenters it.
    public static ForgeConfigSpec.BooleanValue PERSISTENT_HANDLING_ENABLED;
    /**
     * InputStrength is the only handle in persistent_handling whose range admits negative values
     * (-2.0 to 2.0); every other double in that section has a lower bound of 0 or more.
     */
    public static ForgeConfigSpec.DoubleValue PERSISTENT_INPUT_STRENGTH;
    public static ForgeConfigSpec.DoubleValue PERSISTENT_RESPONSE_SPEED;
    public static ForgeConfigSpec.DoubleValue PERSISTENT_RECENTER_SPEED;
    /**
     * Hip limits for the stored offset, in degrees. The yaw ceiling is 20 and the pitch ceiling
     * 15, the same ceilings as the weapon_follow hip limits, though the defaults here (7.2 and
     * 3.8) are slightly larger than weapon_follow's (6.8 and 3.5).
     */
    public static ForgeConfigSpec.DoubleValue PERSISTENT_HIP_MAX_YAW;
    public static ForgeConfigSpec.DoubleValue PERSISTENT_HIP_MAX_PITCH;
    /**
     * Both ADS scales are fractions bounded to 0 through 1. By default light weapons keep 0.55 and
     * heavy weapons 0.06, a ratio of roughly nine to one between the two classes.
     */
    public static ForgeConfigSpec.DoubleValue PERSISTENT_LIGHT_ADS_SCALE;
    public static ForgeConfigSpec.DoubleValue PERSISTENT_HEAVY_ADS_SCALE;
    /**
     * The shifts are in model units, bounded to 0 through 4.0. The rotation multipliers that
     * follow are bounded to 0 through 2.0, a lower ceiling than weapon_follow's 3.0.
     */
    public static ForgeConfigSpec.DoubleValue PERSISTENT_SIDE_SHIFT;
    public static ForgeConfigSpec.DoubleValue PERSISTENT_VERTICAL_SHIFT;
    public static ForgeConfigSpec.DoubleValue PERSISTENT_YAW_ROTATION;
    public static ForgeConfigSpec.DoubleValue PERSISTENT_PITCH_ROTATION;
    public static ForgeConfigSpec.DoubleValue PERSISTENT_ROLL;
    public static ForgeConfigSpec.DoubleValue PERSISTENT_FORWARD_PULL;
    /**
     * Its key name, LightWeaponWeightLimit, is also used in physical_muzzle. The two do not
     * collide because each is stored under its own section path: this one is
     * persistent_handling.LightWeaponWeightLimit, with default 3.2 and range 0 through 15.
     */
    public static ForgeConfigSpec.DoubleValue PERSISTENT_LIGHT_WEIGHT_LIMIT;
    public static ForgeConfigSpec.DoubleValue PERSISTENT_RECOIL_YAW;
    public static ForgeConfigSpec.DoubleValue PERSISTENT_RECOIL_PITCH;
    /**
     * The four forward-recenter values are keyed ForwardMoveRecenters, ForwardRecenterThreshold,
     * ForwardRecenterSpeed and SprintRecenterMultiplier. The threshold tops out at 0.95, below the
     * full forward input of 1.0 that Minecraft reports while the forward key is held, and the
     * speed may be set to 0.
     */
    public static ForgeConfigSpec.BooleanValue PERSISTENT_FORWARD_RECENTER_ENABLED;
    public static ForgeConfigSpec.DoubleValue PERSISTENT_FORWARD_RECENTER_THRESHOLD;
    public static ForgeConfigSpec.DoubleValue PERSISTENT_FORWARD_RECENTER_SPEED;
    public static ForgeConfigSpec.DoubleValue PERSISTENT_FORWARD_RECENTER_SPRINT_MULTIPLIER;
    /**
     * The light-ADS alignment group is one boolean plus five scales that all default to 0.0. The
     * two shift scales accept up to 1.25, while the rotation, roll and forward-pull scales are
     * capped at 1.0.
     */
    public static ForgeConfigSpec.BooleanValue PERSISTENT_LIGHT_ADS_ALIGNMENT_ENABLED;
    public static ForgeConfigSpec.DoubleValue PERSISTENT_LIGHT_ADS_SIDE_SCALE;
    public static ForgeConfigSpec.DoubleValue PERSISTENT_LIGHT_ADS_VERTICAL_SCALE;
    public static ForgeConfigSpec.DoubleValue PERSISTENT_LIGHT_ADS_ROTATION_SCALE;
    public static ForgeConfigSpec.DoubleValue PERSISTENT_LIGHT_ADS_ROLL_SCALE;
    public static ForgeConfigSpec.DoubleValue PERSISTENT_LIGHT_ADS_FORWARD_PULL_SCALE;

    // SCP-5K-style viewmodel manipulation. This is a visual-only
    // presentation layer applied after the physical muzzle/sight capture.
    public static ForgeConfigSpec.BooleanValue VIEWMODEL_MANIPULATION_ENABLED;
    /**
     * Three global strengths for the viewmodel layer. Overshoot and position accept 0 through 3.0,
     * pivot only 0 through 2.0, and all three default to 1.0.
     */
    public static ForgeConfigSpec.DoubleValue VIEWMODEL_OVERSHOOT_STRENGTH;
    public static ForgeConfigSpec.DoubleValue VIEWMODEL_POSITION_STRENGTH;
    public static ForgeConfigSpec.DoubleValue VIEWMODEL_PIVOT_STRENGTH;
    /**
     * The only value in this group measured in degrees per second. It has a floor of 90 and a
     * ceiling of 2000, so the clamp can be widened or tightened but never turned off by writing
     * zero.
     */
    public static ForgeConfigSpec.DoubleValue VIEWMODEL_ANGULAR_VELOCITY_LIMIT;
    /**
     * Both filter rates are in 1/seconds, bounded to 1 through 80. With defaults the release rate
     * (12) is lower than the filter rate (18).
     */
    public static ForgeConfigSpec.DoubleValue VIEWMODEL_INPUT_FILTER_SPEED;
    public static ForgeConfigSpec.DoubleValue VIEWMODEL_INPUT_RELEASE_SPEED;
    /**
     * An additive damping term bounded to 0 through 0.5. At 0 the hip spring keeps whatever
     * damping the per-gun profile gives it.
     */
    public static ForgeConfigSpec.DoubleValue VIEWMODEL_HIP_DAMPING_BOOST;

    // Subtle SCP-5K-style inertia blended into the actual player look input.
    public static ForgeConfigSpec.BooleanValue LOOK_INERTIA_ENABLED;
    /**
     * Although declared as a separate group, the look-inertia handles,
     * ADS_MOUSE_SENSITIVITY_GLOBAL and the sight-alignment camera handles are all registered
     * inside viewmodel_manipulation in init, so each of their file paths begins with
     * scp5k_weapon_motion.viewmodel_manipulation.
     */
    public static ForgeConfigSpec.DoubleValue LOOK_INERTIA_HIP_STRENGTH;
    /**
     * The blend ceilings differ: 0.75 for hip and 0.85 for ADS. Neither can therefore reach 1.0,
     * the value the key comment describes as fully filtered.
     */
    public static ForgeConfigSpec.DoubleValue LOOK_INERTIA_ADS_STRENGTH;
    /**
     * All four look-inertia rates share the range 2 through 120 in 1/seconds. With defaults, ADS
     * uses lower rates than hip in both pairs (23 against 34 for filtering, 16 against 24 for
     * release).
     */
    public static ForgeConfigSpec.DoubleValue LOOK_INERTIA_HIP_FILTER_SPEED;
    public static ForgeConfigSpec.DoubleValue LOOK_INERTIA_ADS_FILTER_SPEED;
    public static ForgeConfigSpec.DoubleValue LOOK_INERTIA_HIP_RELEASE_SPEED;
    public static ForgeConfigSpec.DoubleValue LOOK_INERTIA_ADS_RELEASE_SPEED;

    // Global multiplier on the per-gun ADS mouse-speed reduction.
    public static ForgeConfigSpec.DoubleValue ADS_MOUSE_SENSITIVITY_GLOBAL;

    // Visual-only ADS camera follow for sight alignment.
    public static ForgeConfigSpec.BooleanValue SIGHT_ALIGNMENT_CAMERA_ENABLED;
    /**
     * The strength multiplier accepts 0 through 2.0, and both maximum corrections accept 0 through
     * 5 degrees, with defaults of 0.90 for yaw and 0.65 for pitch.
     */
    public static ForgeConfigSpec.DoubleValue SIGHT_ALIGNMENT_CAMERA_STRENGTH;
    public static ForgeConfigSpec.DoubleValue SIGHT_ALIGNMENT_MAX_YAW;
    public static ForgeConfigSpec.DoubleValue SIGHT_ALIGNMENT_MAX_PITCH;

    // SCP:5K-style low-health item shake. Visual-only.
    public static ForgeConfigSpec.BooleanValue HEALTH_SHAKE_ENABLED;
    /**
     * StartHealthPercent (0.05 to 1.0) and FullHealthPercent (0.0 to 0.95) are each checked only
     * against their own ranges; nothing here requires Start to be above Full. With defaults and a
     * maximum health of 20, the shake begins below 14.4 health and is at full strength at 3.6.
     */
    public static ForgeConfigSpec.DoubleValue HEALTH_SHAKE_START_PERCENT;
    public static ForgeConfigSpec.DoubleValue HEALTH_SHAKE_FULL_PERCENT;
    /**
     * Rotation is in degrees (0 to 3.0) and Position in model units (0 to 1.0). Speed is a time
     * scale with a floor of 0.1, so the noise can never be frozen from the file.
     */
    public static ForgeConfigSpec.DoubleValue HEALTH_SHAKE_ROTATION;
    public static ForgeConfigSpec.DoubleValue HEALTH_SHAKE_POSITION;
    public static ForgeConfigSpec.DoubleValue HEALTH_SHAKE_SPEED;
    public static ForgeConfigSpec.DoubleValue HEALTH_SHAKE_ADS_MULTIPLIER;
    /**
     * Bounded to 0.2 through 3.0, with a default of 0.72. Exactly 1.0 is inside the range, so the
     * exponent can be made neutral.
     */
    public static ForgeConfigSpec.DoubleValue HEALTH_SHAKE_RESPONSE_EXPONENT;
    /**
     * With defaults the critical threshold of 0.30 lies between Start (0.72) and Full (0.18), but,
     * as with the other pair, no ordering is enforced. CriticalBoost accepts 0 through 2.0.
     */
    public static ForgeConfigSpec.DoubleValue HEALTH_SHAKE_CRITICAL_PERCENT;
    public static ForgeConfigSpec.DoubleValue HEALTH_SHAKE_CRITICAL_BOOST;
    /**
     * GlobalIntensity is bounded to 0 through 3.0. Its default of 1.35 is above 1, so the other
     * health-shake values are raised by default rather than used as written.
     */
    public static ForgeConfigSpec.DoubleValue HEALTH_SHAKE_GLOBAL_INTENSITY;

    // Point Shooting / Braced Aim presets and mounted recoil
    public static ForgeConfigSpec.DoubleValue POINT_SHOOT_FREE_AIM_MULTIPLIER;
    /**
     * The five Point Shooting multipliers all accept 0 through 1.5, so each one can either damp or
     * exaggerate its effect.
     */
    public static ForgeConfigSpec.DoubleValue POINT_SHOOT_SWAY_MULTIPLIER;
    public static ForgeConfigSpec.DoubleValue POINT_SHOOT_MOVEMENT_MULTIPLIER;
    public static ForgeConfigSpec.DoubleValue POINT_SHOOT_RECOIL_MULTIPLIER;
    public static ForgeConfigSpec.DoubleValue POINT_SHOOT_OVERSHOOT_MULTIPLIER;
    /**
     * The Braced ranges are uneven: Sway and Recoil are capped at 1.0, so they can only reduce,
     * while FreeAim, Movement and Overshoot accept up to 1.5 and default to 1.00.
     */
    public static ForgeConfigSpec.DoubleValue BRACED_FREE_AIM_MULTIPLIER;
    public static ForgeConfigSpec.DoubleValue BRACED_SWAY_MULTIPLIER;
    public static ForgeConfigSpec.DoubleValue BRACED_MOVEMENT_MULTIPLIER;
    public static ForgeConfigSpec.DoubleValue BRACED_RECOIL_MULTIPLIER;
    public static ForgeConfigSpec.DoubleValue BRACED_OVERSHOOT_MULTIPLIER;
    /**
     * CrouchRecoil and MountedRecoil are both bounded to 0 through 1.5 and are stored in
     * special_aim_modes, next to the Point Shooting and Braced keys.
     */
    public static ForgeConfigSpec.DoubleValue CROUCH_RECOIL_MULTIPLIER;
    public static ForgeConfigSpec.DoubleValue MOUNTED_RECOIL_MULTIPLIER;

    // Small camera-only firing response, separate from physical recoil and
    // the weapon-recoil animation.
    public static ForgeConfigSpec.BooleanValue FIRING_CAMERA_ENABLED;
    /**
     * The per-shot impulses are in degrees, with ceilings of 3.0 for pitch, 2.0 for yaw and 3.0
     * for roll. The ADS multiplier is a fraction from 0 to 1, so aiming can only weaken the
     * response.
     */
    public static ForgeConfigSpec.DoubleValue FIRING_CAMERA_PITCH;
    public static ForgeConfigSpec.DoubleValue FIRING_CAMERA_YAW;
    public static ForgeConfigSpec.DoubleValue FIRING_CAMERA_ROLL;
    public static ForgeConfigSpec.DoubleValue FIRING_CAMERA_ADS_MULTIPLIER;
    /**
     * The spring is described by a frequency in Hz (1 to 30) and a damping ratio (0.2 to 1.5). The
     * default ratio of 0.78 is below 1.
     */
    public static ForgeConfigSpec.DoubleValue FIRING_CAMERA_FREQUENCY;
    public static ForgeConfigSpec.DoubleValue FIRING_CAMERA_DAMPING;
    /**
     * Bounded to 0 through 1.5 with a default of 0.65.
     */
    public static ForgeConfigSpec.DoubleValue FIRING_CAMERA_CONTROL_COMPENSATION;

    // Recoil that exceeds the hand/weapon containment zone is queued
    // and transferred gradually into the real player camera.
    public static ForgeConfigSpec.BooleanValue FIRING_CAMERA_RECOIL_OVERFLOW_ENABLED;
    /**
     * The overflow handles are registered inside firing_camera in init, before its pop.
     * HandDeadzoneStart (0 to 27) and HandDeadzoneFull (0.1 to 28) are checked separately, so
     * Start may be written above Full; the defaults are 7.5 and 17.
     */
    public static ForgeConfigSpec.DoubleValue FIRING_CAMERA_HAND_DEADZONE_START;
    public static ForgeConfigSpec.DoubleValue FIRING_CAMERA_HAND_DEADZONE_FULL;
    /**
     * Both per-shot pitch amounts are in degrees. The base accepts 0 to 0.50 with a default of
     * 0.015, and the overflow amount accepts 0 to 2.0 with a default of 0.46, about thirty times
     * the base.
     */
    public static ForgeConfigSpec.DoubleValue FIRING_CAMERA_MECHANICAL_BASE_PITCH;
    public static ForgeConfigSpec.DoubleValue FIRING_CAMERA_MECHANICAL_OVERFLOW_PITCH;
    /**
     * The mechanical ADS multiplier may exceed 1 (up to 1.5), unlike the visual firing-camera
     * AdsMultiplier, which stops at 1.0. RiseSpeed is in 1/seconds, bounded to 1 through 80.
     */
    public static ForgeConfigSpec.DoubleValue FIRING_CAMERA_MECHANICAL_ADS_MULTIPLIER;
    public static ForgeConfigSpec.DoubleValue FIRING_CAMERA_MECHANICAL_RISE_SPEED;
    /**
     * MechanicalMaxPending is bounded to 0.25 through 12 degrees and so cannot be set to zero.
     * OverflowShakeBoost accepts 0 through 2.0.
     */
    public static ForgeConfigSpec.DoubleValue FIRING_CAMERA_MECHANICAL_MAX_PENDING;
    public static ForgeConfigSpec.DoubleValue FIRING_CAMERA_OVERFLOW_SHAKE_BOOST;

    // Peak-aware boost for TaCZ's authored camera-recoil splines; soft guns
    // gain more than already-heavy ones.
    public static ForgeConfigSpec.BooleanValue NATIVE_TACZ_RECOIL_BOOST_ENABLED;
    /**
     * The added peaks and response pivots come in pairs for pitch and yaw. The pivots have floors
     * of 0.02 and so are never zero.
     */
    public static ForgeConfigSpec.DoubleValue NATIVE_TACZ_RECOIL_PITCH_ADDED_PEAK;
    public static ForgeConfigSpec.DoubleValue NATIVE_TACZ_RECOIL_PITCH_RESPONSE;
    public static ForgeConfigSpec.DoubleValue NATIVE_TACZ_RECOIL_YAW_ADDED_PEAK;
    public static ForgeConfigSpec.DoubleValue NATIVE_TACZ_RECOIL_YAW_RESPONSE;
    /**
     * The range starts at 1.0, so this strength can only keep or raise yaw, never reduce it; the
     * ceiling is 2.5.
     */
    public static ForgeConfigSpec.DoubleValue NATIVE_TACZ_RECOIL_YAW_5K_STRENGTH;
    /**
     * PitchPeakCap accepts 0.5 through 10 and YawPeakCap 0.1 through 5, with defaults of 3.0 and
     * 1.25.
     */
    public static ForgeConfigSpec.DoubleValue NATIVE_TACZ_RECOIL_PITCH_CAP;
    public static ForgeConfigSpec.DoubleValue NATIVE_TACZ_RECOIL_YAW_CAP;

    // Test-only sustained-fire recoil control. The first shots stay unchanged;
    // longer bursts ease toward the configured floors, and the streak resets
    // after ResetDelayMs.
    public static ForgeConfigSpec.BooleanValue SUSTAINED_RECOIL_CONTROL_ENABLED;
    /**
     * The three IntValue handles are FullStrengthShots (0 to 20), SettledShot (1 to 40) and
     * ResetDelayMs (50 to 1000). No ordering between FullStrengthShots and SettledShot is
     * enforced. With defaults 3 and 8, the easing spans the fourth to eighth shots of a burst.
     */
    public static ForgeConfigSpec.IntValue SUSTAINED_RECOIL_FULL_STRENGTH_SHOTS;
    public static ForgeConfigSpec.IntValue SUSTAINED_RECOIL_SETTLED_SHOT;
    /**
     * Measured in milliseconds. At a fire rate of 600 rounds per minute, shots are 100 ms apart,
     * well inside the default 260 ms gap, so the burst streak keeps counting.
     */
    public static ForgeConfigSpec.IntValue SUSTAINED_RECOIL_RESET_MS;
    /**
     * The four floors are multipliers that apply from SettledShot onward. Pitch and yaw accept
     * 0.20 through 1.00, the visual floor likewise, and the mechanical floor reaches down to 0.10.
     * A floor of 1.00 leaves that channel unreduced.
     */
    public static ForgeConfigSpec.DoubleValue SUSTAINED_RECOIL_PITCH_FLOOR;
    public static ForgeConfigSpec.DoubleValue SUSTAINED_RECOIL_YAW_FLOOR;
    public static ForgeConfigSpec.DoubleValue SUSTAINED_RECOIL_VISUAL_FLOOR;
    public static ForgeConfigSpec.DoubleValue SUSTAINED_RECOIL_MECHANICAL_FLOOR;

    // Hip-fire low-ready pose.
    public static ForgeConfigSpec.DoubleValue HIP_READY_STRENGTH;
    /**
     * Lower accepts 0 to 2.0, Forward -2.0 to 2.0, and Pitch -10 to 10. Pitch is the only
     * hip_ready value with a negative default, -0.50.
     */
    public static ForgeConfigSpec.DoubleValue HIP_READY_LOWER;
    public static ForgeConfigSpec.DoubleValue HIP_READY_FORWARD;
    public static ForgeConfigSpec.DoubleValue HIP_READY_PITCH;

    /**
     * The walk_bob handles are stored under scp5k_weapon_motion.walk_bob. Roll, Vertical and Side
     * are defined without a builder.comment, so their entries carry no explanatory text in the
     * file.
     */
    public static ForgeConfigSpec.DoubleValue WALK_BOB_STRENGTH;
    public static ForgeConfigSpec.DoubleValue WALK_BOB_ROLL;
    public static ForgeConfigSpec.DoubleValue WALK_BOB_VERTICAL;
    public static ForgeConfigSpec.DoubleValue WALK_BOB_SIDE;
    public static ForgeConfigSpec.DoubleValue WALK_BOB_FORWARD;
    public static ForgeConfigSpec.DoubleValue WALK_BOB_YAW;
    public static ForgeConfigSpec.DoubleValue WALK_BOB_PITCH;
    /**
     * SpeedMultiplier has a floor of 0.1 so the step cycle cannot be stopped from the file;
     * RenderResponse is in 1/seconds, bounded to 1 through 40.
     */
    public static ForgeConfigSpec.DoubleValue WALK_BOB_SPEED_MULTIPLIER;
    public static ForgeConfigSpec.DoubleValue WALK_BOB_RENDER_RESPONSE;

    /**
     * LowerStrength accepts 0 through 3.0; RollStrength and YawStrength accept 0 through 20 and
     * are defined without comments.
     */
    public static ForgeConfigSpec.DoubleValue SPRINT_LOWER_STRENGTH;
    /**
     * Enter and exit times are counted in game ticks, at Minecraft's 20 ticks per second. The
     * defaults of 6 and 3 ticks are 0.3 and 0.15 seconds, and both ranges start at 1 tick, so
     * neither can be instant.
     */
    public static ForgeConfigSpec.IntValue SPRINT_ENTER_TICKS;
    public static ForgeConfigSpec.IntValue SPRINT_EXIT_TICKS;
    public static ForgeConfigSpec.DoubleValue SPRINT_ROLL_STRENGTH;
    public static ForgeConfigSpec.DoubleValue SPRINT_YAW_STRENGTH;

    /**
     * The stop-sway duration is an IntValue in ticks, 1 through 40; the default of 9 ticks is 0.45
     * seconds at 20 ticks per second.
     */
    public static ForgeConfigSpec.DoubleValue STOP_SWAY_STRENGTH;
    public static ForgeConfigSpec.IntValue STOP_SWAY_TICKS;

    // SCP-5K-style four-direction directional inertia. Cyclic walk bob remains
    // an ambient rhythm, while W/S/A/D input adds a sustained weapon response
    // with small but visible overshoot/rebound, like SCP:5K's item movement.
    public static ForgeConfigSpec.BooleanValue DIRECTIONAL_MOVE_ENABLED;
    /**
     * The ADS multiplier is a fraction from 0 to 1 with a default of 0.42, so aiming keeps less
     * than half of the directional offset.
     */
    public static ForgeConfigSpec.DoubleValue DIRECTIONAL_MOVE_ADS_MULTIPLIER;
    /**
     * Forward and backward movement have separate translation keys. Each accepts 0 through 3.0
     * model units, and by default forward motion pulls back 0.24 while backward motion pushes
     * forward 0.18.
     */
    public static ForgeConfigSpec.DoubleValue DIRECTIONAL_FORWARD_BACK_SHIFT;
    public static ForgeConfigSpec.DoubleValue DIRECTIONAL_BACKWARD_FORWARD_SHIFT;
    public static ForgeConfigSpec.DoubleValue DIRECTIONAL_FORWARD_LOWER;
    public static ForgeConfigSpec.DoubleValue DIRECTIONAL_BACKWARD_RAISE;
    /**
     * The pitch values are magnitudes bounded to 0 through 6 degrees; the direction supplies the
     * sign, so a negative file value is rejected by the range.
     */
    public static ForgeConfigSpec.DoubleValue DIRECTIONAL_FORWARD_PITCH;
    public static ForgeConfigSpec.DoubleValue DIRECTIONAL_BACKWARD_PITCH;
    public static ForgeConfigSpec.DoubleValue DIRECTIONAL_MOVE_WEIGHT_STRENGTH;
    /**
     * The spring has a frequency of 0.8 to 15 Hz and a damping ratio of 0.2 to 1.5. The default
     * ratio of 0.64 is below 1, which its key comment relies on for overshoot.
     */
    public static ForgeConfigSpec.DoubleValue DIRECTIONAL_MOVE_SPRING_FREQUENCY;
    public static ForgeConfigSpec.DoubleValue DIRECTIONAL_MOVE_DAMPING_RATIO;
    /**
     * InputImpulse accepts 0 through 2.0 and InertiaStrength 0 through 2.0. Setting either to 0
     * removes that contribution while leaving the spring itself configured.
     */
    public static ForgeConfigSpec.DoubleValue DIRECTIONAL_MOVE_INPUT_IMPULSE;
    public static ForgeConfigSpec.DoubleValue DIRECTIONAL_MOVE_INERTIA_STRENGTH;

    /**
     * Although declared separately, the four strafe handles are registered inside
     * directional_movement in init, so their paths begin with
     * scp5k_weapon_motion.directional_movement.
     */
    public static ForgeConfigSpec.DoubleValue STRAFE_SWAY_STRENGTH;
    /**
     * The roll and yaw maxima are in degrees (0 to 30) and the side shift is in model units (0 to
     * 3.0).
     */
    public static ForgeConfigSpec.DoubleValue STRAFE_ROLL_MAX;
    public static ForgeConfigSpec.DoubleValue STRAFE_YAW_MAX;
    public static ForgeConfigSpec.DoubleValue STRAFE_SIDE_SHIFT;

    // SCP-5K-style movement camera. Camera-only, and applied only when the
    // player is already in first-person.
    public static ForgeConfigSpec.BooleanValue MOVEMENT_CAMERA_ENABLED;
    /**
     * Strength accepts 0 through 3.0, StrafeRoll 0 through 6 degrees, and AdsMultiplier is a
     * fraction from 0 to 1.
     */
    public static ForgeConfigSpec.DoubleValue MOVEMENT_CAMERA_STRENGTH;
    public static ForgeConfigSpec.DoubleValue MOVEMENT_CAMERA_STRAFE_ROLL;
    public static ForgeConfigSpec.DoubleValue MOVEMENT_CAMERA_ADS_MULTIPLIER;

    /**
     * The shoulder-recoil master values are stored under fire_impulse. HipMultiplier may reach
     * 4.0, while AdsMultiplier stops at 2.0.
     */
    public static ForgeConfigSpec.DoubleValue FIRE_KICK_STRENGTH;
    /**
     * Recover has a floor of 0.01 and a default of 0.20.
     */
    public static ForgeConfigSpec.DoubleValue FIRE_KICK_RECOVER;
    public static ForgeConfigSpec.DoubleValue FIRE_HIP_MULTIPLIER;
    public static ForgeConfigSpec.DoubleValue FIRE_ADS_MULTIPLIER;
    public static ForgeConfigSpec.DoubleValue FIRE_ROLL_STRENGTH;
    /**
     * The only boolean in fire_impulse; it defaults to true.
     */
    public static ForgeConfigSpec.BooleanValue FIRE_OVERRIDE_BASE_SWAY;

    // Shoulder recoil spring driving the complete gun/arm rig.
    public static ForgeConfigSpec.DoubleValue FIRE_BACK_PUSH;
    /**
     * The three push distances are in model units. BackPush accepts up to 4.0, VerticalPush and
     * SidePush up to 3.0, and the defaults keep BackPush (1.50) about four times VerticalPush
     * (0.36).
     */
    public static ForgeConfigSpec.DoubleValue FIRE_VERTICAL_PUSH;
    public static ForgeConfigSpec.DoubleValue FIRE_SIDE_PUSH;
    /**
     * The kicks are in degrees, each bounded to 0 through 8.
     */
    public static ForgeConfigSpec.DoubleValue FIRE_PITCH_KICK;
    public static ForgeConfigSpec.DoubleValue FIRE_YAW_KICK;
    /**
     * The recoil spring runs at 1 to 20 Hz with a damping ratio of 0.2 to 1.5. The defaults of
     * 5.85 Hz and 0.54 give an underdamped spring.
     */
    public static ForgeConfigSpec.DoubleValue FIRE_SPRING_FREQUENCY;
    public static ForgeConfigSpec.DoubleValue FIRE_DAMPING_RATIO;
    /**
     * The six ADS-only multipliers share the range 0 through 1.5. With defaults each one is below
     * 1, ranging from 0.28 for back push up to 0.92 for roll.
     */
    public static ForgeConfigSpec.DoubleValue FIRE_ADS_BACK_PUSH_MULTIPLIER;
    public static ForgeConfigSpec.DoubleValue FIRE_ADS_VERTICAL_MULTIPLIER;
    public static ForgeConfigSpec.DoubleValue FIRE_ADS_SIDE_MULTIPLIER;
    public static ForgeConfigSpec.DoubleValue FIRE_ADS_PITCH_MULTIPLIER;
    public static ForgeConfigSpec.DoubleValue FIRE_ADS_YAW_MULTIPLIER;
    public static ForgeConfigSpec.DoubleValue FIRE_ADS_ROLL_MULTIPLIER;
    /**
     * For scale, the product of the default BackPush and AdsBackPushMultiplier is 1.50 × 0.28 =
     * 0.42 model units, which is larger than this 0.34 ceiling.
     */
    public static ForgeConfigSpec.DoubleValue FIRE_ADS_MAX_BACK_PUSH;
    /**
     * Both weapon-class multipliers are bounded to 0.2 through 2.0 and so can never remove recoil
     * entirely.
     */
    public static ForgeConfigSpec.DoubleValue FIRE_LIGHT_WEAPON_MULTIPLIER;
    public static ForgeConfigSpec.DoubleValue FIRE_HEAVY_WEAPON_MULTIPLIER;
    /**
     * RandomVerticalMin (0 to 2.0) and RandomVerticalMax (0 to 3.0) are each checked on their own,
     * so Min may be written above Max. The defaults give a sample window of 0.86 to 1.16 around
     * the configured kick.
     */
    public static ForgeConfigSpec.DoubleValue FIRE_RANDOM_VERTICAL_MIN;
    public static ForgeConfigSpec.DoubleValue FIRE_RANDOM_VERTICAL_MAX;
    /**
     * The noise speed and decay each have a floor of 0.1. Rotation is in degrees (0 to 4) and
     * position in model units (0 to 2).
     */
    public static ForgeConfigSpec.DoubleValue FIRE_RECOIL_NOISE_AMOUNT;
    public static ForgeConfigSpec.DoubleValue FIRE_RECOIL_NOISE_SPEED;
    public static ForgeConfigSpec.DoubleValue FIRE_RECOIL_NOISE_DECAY;
    public static ForgeConfigSpec.DoubleValue FIRE_RECOIL_NOISE_ROTATION;
    public static ForgeConfigSpec.DoubleValue FIRE_RECOIL_NOISE_POSITION;
    /**
     * The yaw and roll noise multipliers both accept 0 through 3.0, and both default above 1.
     */
    public static ForgeConfigSpec.DoubleValue FIRE_RECOIL_NOISE_YAW_MULTIPLIER;
    public static ForgeConfigSpec.DoubleValue FIRE_RECOIL_NOISE_ROLL_MULTIPLIER;

    // SCP-5K muzzle flash plus ARC9-style smoke that follows the weapon's
    // actual muzzle.
    public static ForgeConfigSpec.BooleanValue FIRING_FX_ENABLED;
    /**
     * MuzzleFlashDurationMs is an IntValue in milliseconds, bounded to 8 through 150, with a
     * default of 70.
     */
    public static ForgeConfigSpec.IntValue MUZZLE_FLASH_DURATION_MS;
    /**
     * A three-way encoding in a single IntValue: -1 disables shot smoke, 0 selects the default
     * count, and 1 through 12 give an explicit puff count.
     */
    public static ForgeConfigSpec.IntValue MUZZLE_SMOKE_PARTICLES;
    public static ForgeConfigSpec.DoubleValue MUZZLE_SMOKE_SPREAD;
    public static ForgeConfigSpec.DoubleValue MUZZLE_SMOKE_FORWARD_SPEED;
    /**
     * HeatDecaySeconds accepts 0.10 through 5.0 and HotSmokeStartHeat 1.0 through 30, so the heat
     * threshold is never below a single shot.
     */
    public static ForgeConfigSpec.DoubleValue MUZZLE_HEAT_DECAY_SECONDS;
    public static ForgeConfigSpec.DoubleValue HOT_SMOKE_START_HEAT;
    /**
     * Uses the same encoding as MuzzleSmokeParticles (-1 off, 0 automatic) but allows up to 16
     * puffs. Trail length is in blocks, up to 1.5.
     */
    public static ForgeConfigSpec.IntValue HOT_SMOKE_TRAIL_PARTICLES;
    public static ForgeConfigSpec.DoubleValue HOT_SMOKE_TRAIL_LENGTH;
    public static ForgeConfigSpec.DoubleValue HOT_SMOKE_TRAIL_SPEED;

    /**
     * The three ADS multipliers are fractions from 0 to 1 stored under aim_down_sight.
     */
    public static ForgeConfigSpec.DoubleValue ADS_MOTION_MULTIPLIER;
    public static ForgeConfigSpec.DoubleValue ADS_TURN_LAG_MULTIPLIER;
    public static ForgeConfigSpec.DoubleValue ADS_STRAFE_MULTIPLIER;

    // Rear/front sight axis stabilization at full ADS. Recoil and wall
    // avoidance remain as deliberate corrections.
    public static ForgeConfigSpec.BooleanValue ADS_SIGHT_AXIS_LOCK_ENABLED;
    /**
     * SightAxisLockStart and SightAxisLockFull are progress fractions checked independently; with
     * defaults the blend runs from 0.68 to 0.94 of aiming progress.
     */
    public static ForgeConfigSpec.DoubleValue ADS_SIGHT_AXIS_LOCK_START;
    public static ForgeConfigSpec.DoubleValue ADS_SIGHT_AXIS_LOCK_FULL;
    /**
     * Strength and RollScale are fractions from 0 to 1; the defaults of 1.0 and 0.0 give the
     * strictest lock.
     */
    public static ForgeConfigSpec.DoubleValue ADS_SIGHT_AXIS_LOCK_STRENGTH;
    public static ForgeConfigSpec.DoubleValue ADS_SIGHT_AXIS_ROLL_SCALE;

    // Light-weapon ADS sight ray: the visible model is offset along an aligned
    // sight ray as ADS progresses, with per-class switches.
    public static ForgeConfigSpec.BooleanValue LIGHT_ADS_SIGHT_RAY_ENABLED;
    /**
     * StartProgress and FullProgress are independent 0 to 1 fractions, defaulting to 0.72 and
     * 0.96, which places this takeover slightly later than the sight-axis lock blend.
     */
    public static ForgeConfigSpec.DoubleValue LIGHT_ADS_SIGHT_RAY_START;
    public static ForgeConfigSpec.DoubleValue LIGHT_ADS_SIGHT_RAY_FULL;
    /**
     * Left and right yaw have separate keys (0 to 10 degrees), and so do up and down pitch (0 to 8
     * degrees). The defaults are symmetric in yaw (4.10) but not in pitch (2.40 up, 2.80 down).
     */
    public static ForgeConfigSpec.DoubleValue LIGHT_ADS_SIGHT_RAY_LEFT_YAW;
    public static ForgeConfigSpec.DoubleValue LIGHT_ADS_SIGHT_RAY_RIGHT_YAW;
    public static ForgeConfigSpec.DoubleValue LIGHT_ADS_SIGHT_RAY_UP_PITCH;
    public static ForgeConfigSpec.DoubleValue LIGHT_ADS_SIGHT_RAY_DOWN_PITCH;
    /**
     * The turn-lag scales accept 0 through 2.0.
     */
    public static ForgeConfigSpec.DoubleValue LIGHT_ADS_SIGHT_RAY_TURN_YAW_SCALE;
    public static ForgeConfigSpec.DoubleValue LIGHT_ADS_SIGHT_RAY_TURN_PITCH_SCALE;
    /**
     * Although declared alongside the light sight-ray handles, the six per-class switches are
     * registered under additional_ads_sight_ray, not light_ads_sight_ray. Only pistol and SMG
     * default to true.
     */
    public static ForgeConfigSpec.BooleanValue PISTOL_ADS_SIGHT_RAY_ENABLED;
    public static ForgeConfigSpec.BooleanValue SMG_ADS_SIGHT_RAY_ENABLED;
    public static ForgeConfigSpec.BooleanValue SHOTGUN_ADS_SIGHT_RAY_ENABLED;
    public static ForgeConfigSpec.BooleanValue RIFLE_ADS_SIGHT_RAY_ENABLED;
    public static ForgeConfigSpec.BooleanValue MACHINE_GUN_ADS_SIGHT_RAY_ENABLED;
    public static ForgeConfigSpec.BooleanValue SNIPER_ADS_SIGHT_RAY_ENABLED;

    /**
     * The ads_transition section holds both these settle-spring values and the arc values below,
     * because the arc handles are defined before its pop.
     */
    public static ForgeConfigSpec.BooleanValue ADS_TRANSITION_ENABLED;
    public static ForgeConfigSpec.DoubleValue ADS_TRANSITION_SIDE;
    public static ForgeConfigSpec.DoubleValue ADS_TRANSITION_VERTICAL;
    public static ForgeConfigSpec.DoubleValue ADS_TRANSITION_FORWARD;
    public static ForgeConfigSpec.DoubleValue ADS_TRANSITION_PITCH;
    public static ForgeConfigSpec.DoubleValue ADS_TRANSITION_ROLL;
    /**
     * The settle spring runs at 1 to 20 Hz with a damping ratio of 0.2 to 1.5; the defaults are
     * 5.6 Hz and 0.82.
     */
    public static ForgeConfigSpec.DoubleValue ADS_TRANSITION_SPRING_FREQUENCY;
    public static ForgeConfigSpec.DoubleValue ADS_TRANSITION_DAMPING_RATIO;

    // SCP:5K-style shoulder approach. The rifle first moves outward/downward
    // along a short arc and then rises into the sight line. It is transient,
    // returns to zero at full ADS, and therefore cannot alter the final
    // zero/FOV/ballistic axis.
    public static ForgeConfigSpec.BooleanValue ADS_5K_ARC_ENABLED;
    /**
     * Unlike the settle values, the arc offsets have signed ranges, so a negative side value
     * (default -0.18) and a negative tilt or roll are valid file input.
     */
    public static ForgeConfigSpec.DoubleValue ADS_5K_ARC_SIDE;
    public static ForgeConfigSpec.DoubleValue ADS_5K_ARC_VERTICAL;
    public static ForgeConfigSpec.DoubleValue ADS_5K_ARC_FORWARD;
    public static ForgeConfigSpec.DoubleValue ADS_5K_ARC_ROLL;
    public static ForgeConfigSpec.DoubleValue ADS_5K_ARC_TILT;
    /**
     * The field is named ADS_5K_ARC_BIAS, but its key is FiveKArcPeak. Its range, 0.2 through 0.8,
     * keeps the peak away from both ends of the transition.
     */
    public static ForgeConfigSpec.DoubleValue ADS_5K_ARC_BIAS;
    public static ForgeConfigSpec.DoubleValue ADS_5K_ARC_EARLY_DIP;
    public static ForgeConfigSpec.DoubleValue ADS_5K_ARC_PITCH;
    public static ForgeConfigSpec.DoubleValue ADS_5K_ARC_YAW;
    /**
     * Bounded to 0 through 2.0, so leaving ADS can run the path with none of it, the same amount,
     * or up to twice the entry amount.
     */
    public static ForgeConfigSpec.DoubleValue ADS_5K_ARC_EXIT_SCALE;

    // Rifle/shotgun-only recoil-driven ADS sight-position offset. Visual-only;
    // only shots drive it, camera recoil still owns the real aim.
    public static ForgeConfigSpec.BooleanValue ADS_RECOIL_FREEAIM_ENABLED;
    /**
     * Stored under heavy_ads_recoil_freeaim. MinAimProgress is a 0 to 1 fraction with a default of
     * 0.72, the same as the light sight-ray start.
     */
    public static ForgeConfigSpec.DoubleValue ADS_RECOIL_FREEAIM_MIN_PROGRESS;
    /**
     * The three caps are in degrees for horizontal and vertical and in model units for back
     * travel. With defaults the vertical cap (0.34) is about three times the horizontal cap
     * (0.11).
     */
    public static ForgeConfigSpec.DoubleValue ADS_RECOIL_FREEAIM_HORIZONTAL_MAX;
    public static ForgeConfigSpec.DoubleValue ADS_RECOIL_FREEAIM_VERTICAL_MAX;
    public static ForgeConfigSpec.DoubleValue ADS_RECOIL_FREEAIM_BACK_MAX;
    /**
     * Per-shot impulses. The horizontal impulse of 0.070 is below its 0.11 cap, so the cap is
     * reached only after repeated shots to the same side.
     */
    public static ForgeConfigSpec.DoubleValue ADS_RECOIL_FREEAIM_HORIZONTAL_IMPULSE;
    public static ForgeConfigSpec.DoubleValue ADS_RECOIL_FREEAIM_VERTICAL_IMPULSE;
    public static ForgeConfigSpec.DoubleValue ADS_RECOIL_FREEAIM_BACK_IMPULSE;
    /**
     * The aim and back springs have separate frequencies (2 to 24 Hz and 2 to 30 Hz). With
     * defaults the back spring is faster, 11 Hz against 8.2 Hz.
     */
    public static ForgeConfigSpec.DoubleValue ADS_RECOIL_FREEAIM_AIM_FREQUENCY;
    public static ForgeConfigSpec.DoubleValue ADS_RECOIL_FREEAIM_BACK_FREQUENCY;
    /**
     * The damping floor here is 0.35, higher than the 0.2 floor used by the other springs in this
     * class.
     */
    public static ForgeConfigSpec.DoubleValue ADS_RECOIL_FREEAIM_DAMPING_RATIO;
    /**
     * Bounded to 0.2 through 3.0.
     */
    public static ForgeConfigSpec.DoubleValue ADS_RECOIL_FREEAIM_SHOTGUN_MULTIPLIER;

    /**
     * The three dip strengths sit under jump_landing. LandingRecoverTicks is an IntValue of 1 to
     * 40 ticks, so its default of 10 ticks is half a second at 20 ticks per second.
     */
    public static ForgeConfigSpec.DoubleValue JUMP_DIP_STRENGTH;
    public static ForgeConfigSpec.DoubleValue LANDING_DIP_STRENGTH;
    public static ForgeConfigSpec.DoubleValue HEAVY_LANDING_DIP_STRENGTH;
    public static ForgeConfigSpec.IntValue LANDING_RECOVER_TICKS;

    // Nearby geometry pushes and tilts the complete weapon/arm rig, so the
    // muzzle rises into walls.
    public static ForgeConfigSpec.BooleanValue WALL_AVOIDANCE_ENABLED;
    /**
     * WallAvoidance is on by default. BlockProgress is a 0 to 1 fraction.
     */
    public static ForgeConfigSpec.DoubleValue WALL_BLOCK_PROGRESS;
    /**
     * MaxTiltDegrees accepts 0 through 120, a far wider range than any other angle in this class.
     */
    public static ForgeConfigSpec.DoubleValue WALL_TILT_MAX;
    public static ForgeConfigSpec.DoubleValue WALL_PUSH_BACK;
    /**
     * The wall spring runs at 1 to 20 Hz with a damping ratio of 0.2 to 1.5, defaulting to 5.2 Hz
     * and 0.90.
     */
    public static ForgeConfigSpec.DoubleValue WALL_SPRING_FREQUENCY;
    public static ForgeConfigSpec.DoubleValue WALL_DAMPING_RATIO;
    /**
     * Seven per-type distances, all bounded to 0.1 through 3.0. Their defaults grow from pistol
     * (0.52) through SMG, rifle, shotgun, MG and sniper up to RPG (1.25).
     */
    public static ForgeConfigSpec.DoubleValue WALL_PISTOL_DISTANCE;
    public static ForgeConfigSpec.DoubleValue WALL_SMG_DISTANCE;
    public static ForgeConfigSpec.DoubleValue WALL_RIFLE_DISTANCE;
    public static ForgeConfigSpec.DoubleValue WALL_SHOTGUN_DISTANCE;
    public static ForgeConfigSpec.DoubleValue WALL_SNIPER_DISTANCE;
    public static ForgeConfigSpec.DoubleValue WALL_MG_DISTANCE;
    public static ForgeConfigSpec.DoubleValue WALL_RPG_DISTANCE;
    /**
     * Off by default. Its length bounds are checked independently (minimum 0.05 to 3.0, maximum
     * 0.1 to 4.0), so the minimum may be written above the maximum.
     */
    public static ForgeConfigSpec.BooleanValue WALL_EXPERIMENTAL_REAL_MUZZLE_LENGTH;
    public static ForgeConfigSpec.DoubleValue WALL_REAL_MUZZLE_LENGTH_MIN;
    public static ForgeConfigSpec.DoubleValue WALL_REAL_MUZZLE_LENGTH_MAX;

    // Optic presentation: model FOV floor and eye relief. World
    // zoom/magnification is not changed.
    public static ForgeConfigSpec.BooleanValue OPTIC_PRESENTATION_ENABLED;
    /**
     * The minimum model FOV is bounded to 30 through 70, and the three eye-relief values are in
     * blocks, 0 through 0.25.
     */
    public static ForgeConfigSpec.DoubleValue OPTIC_SIGHT_MIN_MODEL_FOV;
    public static ForgeConfigSpec.DoubleValue OPTIC_SIGHT_EYE_RELIEF;
    public static ForgeConfigSpec.DoubleValue OPTIC_SCOPE_EYE_RELIEF;
    public static ForgeConfigSpec.DoubleValue OPTIC_HYBRID_EYE_RELIEF;

    // Light optic model FOV matching.
    public static ForgeConfigSpec.BooleanValue LIGHT_OPTIC_MATCH_IRON_MODEL_FOV_ENABLED;
    /**
     * Stored under optic_presentation. The strength is a 0 to 1 fraction with a default of 1.0,
     * and the switch defaults to false.
     */
    public static ForgeConfigSpec.DoubleValue LIGHT_OPTIC_MATCH_IRON_MODEL_FOV_STRENGTH;

    // Reprojects the rendered weapon/reticle axis from item MODEL FOV into the
    // equivalent WORLD-FOV aiming ray.
    public static ForgeConfigSpec.BooleanValue VISUAL_FOV_REPROJECTION_ENABLED;
    /**
     * Reprojection strength may exceed 1 (up to 1.5). The depth-compensation strength stops at
     * 1.0.
     */
    public static ForgeConfigSpec.DoubleValue VISUAL_FOV_REPROJECTION_STRENGTH;
    public static ForgeConfigSpec.BooleanValue LIGHT_TACZ_OPTIC_DEPTH_COMPENSATION_ENABLED;
    public static ForgeConfigSpec.DoubleValue LIGHT_TACZ_OPTIC_DEPTH_COMPENSATION_STRENGTH;

    // Compatibility with TACZ Expands / Arcana optics.
    public static ForgeConfigSpec.BooleanValue TACZEXPANDS_AUTO_MAGNIFICATION_SPLIT;
    /**
     * All TACZ-expansion compatibility handles are stored under taczexpands_compat.
     * HighMagnificationThreshold accepts 1.0 through 16 and defaults to 2.5.
     */
    public static ForgeConfigSpec.DoubleValue TACZEXPANDS_HIGH_MAGNIFICATION_THRESHOLD;
    public static ForgeConfigSpec.BooleanValue TACZEXPANDS_LOW_MAG_LEGACY_MODEL_FOV;
    public static ForgeConfigSpec.BooleanValue TACZEXPANDS_PROTECT_SCOPE_WORLD_FOV;
    public static ForgeConfigSpec.BooleanValue TACZEXPANDS_DEDICATED_SCOPE_FOV_ENABLED;
    /**
     * The magnification scale is bounded to 0.25 through 4.0, with a default of 1.0.
     */
    public static ForgeConfigSpec.DoubleValue TACZEXPANDS_SCOPE_MAGNIFICATION_SCALE;
    /**
     * The two scope-camera FreeAim booleans both default to true. MinAimProgress is a 0 to 1
     * fraction.
     */
    public static ForgeConfigSpec.BooleanValue TACZEXPANDS_SCOPE_CAMERA_FREEAIM_ENABLED;
    public static ForgeConfigSpec.BooleanValue TACZEXPANDS_SCOPE_CAMERA_VISUAL_FALLBACK;
    public static ForgeConfigSpec.DoubleValue TACZEXPANDS_SCOPE_CAMERA_MIN_AIM_PROGRESS;
    /**
     * The yaw and pitch strengths are the only handles in this section with signed ranges, -2.0
     * through 2.0.
     */
    public static ForgeConfigSpec.DoubleValue TACZEXPANDS_SCOPE_CAMERA_YAW_STRENGTH;
    public static ForgeConfigSpec.DoubleValue TACZEXPANDS_SCOPE_CAMERA_PITCH_STRENGTH;
    /**
     * The clamps are in degrees, 0 through 20, defaulting to 8 for yaw and 6 for pitch.
     * ResponseSpeed is in 1/seconds, 0 through 120.
     */
    public static ForgeConfigSpec.DoubleValue TACZEXPANDS_SCOPE_CAMERA_MAX_YAW;
    public static ForgeConfigSpec.DoubleValue TACZEXPANDS_SCOPE_CAMERA_MAX_PITCH;
    public static ForgeConfigSpec.DoubleValue TACZEXPANDS_SCOPE_CAMERA_RESPONSE_SPEED;
    /**
     * The deprecated switch defaults to false and its strength to 0.0, on a range of 0 through
     * 1.5.
     */
    public static ForgeConfigSpec.BooleanValue TACZEXPANDS_SCOPE_CORRECTION_ENABLED;
    public static ForgeConfigSpec.DoubleValue TACZEXPANDS_SCOPE_CORRECTION_STRENGTH;

    // Physical muzzle ballistics mode and PvP sight-line locks.
    public static ForgeConfigSpec.BooleanValue PHYSICAL_MUZZLE_ENABLED;
    /**
     * Mode is a plain ConfigValue<String> rather than an enum value; SEMI_ADS_LOCK_PROGRESS and
     * the two PvP lock progress values are 0 to 1 fractions.
     */
    public static ForgeConfigSpec.ConfigValue<String> PHYSICAL_MUZZLE_MODE;
    public static ForgeConfigSpec.DoubleValue SEMI_ADS_LOCK_PROGRESS;
    public static ForgeConfigSpec.DoubleValue SEMI_WALL_DEFLECTION_THRESHOLD;
    /**
     * The optic and iron-sight locks have separate switches and thresholds, both defaulting to
     * true and 0.80.
     */
    public static ForgeConfigSpec.BooleanValue OPTIC_ADS_PVP_LOCK_ENABLED;
    public static ForgeConfigSpec.DoubleValue OPTIC_ADS_PVP_LOCK_PROGRESS;
    public static ForgeConfigSpec.BooleanValue IRON_SIGHT_ADS_PVP_LOCK_ENABLED;
    public static ForgeConfigSpec.DoubleValue IRON_SIGHT_ADS_PVP_LOCK_PROGRESS;

    // Compatibility value; weapon weight is handled by weapon_follow.
    public static ForgeConfigSpec.DoubleValue LIGHT_WEAPON_WEIGHT_LIMIT;

    // Mouse-driven muzzle aim limits and bullet origin offsets.
    public static ForgeConfigSpec.DoubleValue ADS_MUZZLE_YAW_MAX;
    /**
     * Although declared as their own group, these muzzle limits are registered in physical_muzzle.
     * The four angle limits are bounded to 0 through 8 degrees, and by default the ADS limits
     * exceed the hip limits.
     */
    public static ForgeConfigSpec.DoubleValue ADS_MUZZLE_PITCH_MAX;
    public static ForgeConfigSpec.DoubleValue HIP_MUZZLE_YAW_MAX;
    public static ForgeConfigSpec.DoubleValue HIP_MUZZLE_PITCH_MAX;
    /**
     * The side offsets are in blocks, 0 through 0.5. With defaults the ADS offset (0.125) is
     * almost twice the hip offset (0.070).
     */
    public static ForgeConfigSpec.DoubleValue ADS_MUZZLE_SIDE_OFFSET;
    public static ForgeConfigSpec.DoubleValue HIP_MUZZLE_SIDE_OFFSET;
    /**
     * ForwardOffset accepts 0 through 1.5 blocks; UpOffset is signed, -0.6 through 0.6, with a
     * default of -0.09.
     */
    public static ForgeConfigSpec.DoubleValue MUZZLE_FORWARD_OFFSET;
    public static ForgeConfigSpec.DoubleValue MUZZLE_UP_OFFSET;
    /**
     * Smoothing (0.01 to 1.0) and ReturnSpeed (0 to 1.0) are fractions rather than 1/seconds
     * rates; this ReturnSpeed is a different key from weapon_follow.FreeAimReturnSpeed.
     */
    public static ForgeConfigSpec.DoubleValue MUZZLE_SMOOTHING;
    public static ForgeConfigSpec.DoubleValue MUZZLE_RETURN_SPEED;
    /**
     * The mouse strengths accept 0 through 2.0. By default the hip strength (0.29) is about half
     * the ADS strength (0.54).
     */
    public static ForgeConfigSpec.DoubleValue ADS_MUZZLE_MOUSE_STRENGTH;
    public static ForgeConfigSpec.DoubleValue HIP_MUZZLE_MOUSE_STRENGTH;

    // Whole gun/arm screen-space free-aim shift and physical hip sway.
    public static ForgeConfigSpec.DoubleValue ADS_ARM_SCREEN_SIDE_SHIFT;
    /**
     * The screen shifts accept 0 through 2.0 each; the three rotation multipliers accept 0 through
     * 5.0, and ForwardPull 0 through 1.0.
     */
    public static ForgeConfigSpec.DoubleValue HIP_ARM_SCREEN_SIDE_SHIFT;
    public static ForgeConfigSpec.DoubleValue ADS_ARM_SCREEN_VERTICAL_SHIFT;
    public static ForgeConfigSpec.DoubleValue HIP_ARM_SCREEN_VERTICAL_SHIFT;
    public static ForgeConfigSpec.DoubleValue ARM_SCREEN_YAW_MULTIPLIER;
    public static ForgeConfigSpec.DoubleValue ARM_SCREEN_PITCH_MULTIPLIER;
    public static ForgeConfigSpec.DoubleValue ARM_SCREEN_ROLL_MULTIPLIER;
    public static ForgeConfigSpec.DoubleValue ARM_SCREEN_FORWARD_PULL;
    /**
     * The move sway values accept up to 6 degrees and the idle values up to 3. HipSwayResponse is
     * in 1/seconds, 1 through 40.
     */
    public static ForgeConfigSpec.DoubleValue PHYSICAL_HIP_MOVE_YAW;
    public static ForgeConfigSpec.DoubleValue PHYSICAL_HIP_MOVE_PITCH;
    public static ForgeConfigSpec.DoubleValue PHYSICAL_HIP_IDLE_YAW;
    public static ForgeConfigSpec.DoubleValue PHYSICAL_HIP_IDLE_PITCH;
    public static ForgeConfigSpec.DoubleValue PHYSICAL_HIP_SWAY_RESPONSE;

    // Small convergence of the physical weapon axis toward the reticle when an
    // optic is installed.
    public static ForgeConfigSpec.BooleanValue OPTIC_CONVERGENCE_ENABLED;
    /**
     * Stored in physical_muzzle. The hip and ADS convergence fractions are both capped at 0.5.
     */
    public static ForgeConfigSpec.DoubleValue OPTIC_HIP_CONVERGENCE;
    public static ForgeConfigSpec.DoubleValue OPTIC_ADS_CONVERGENCE;
    /**
     * A per-axis limit in degrees, bounded to 0 through 2.0.
     */
    public static ForgeConfigSpec.DoubleValue OPTIC_MAX_CORRECTION;

    /**
     * Registers every handle on the given builder, in the order the keys should appear in the
     * file, and assigns each static field from the value the builder returns. It must run once
     * before the builder is turned into a spec. Every push has a matching pop, and the last pop
     * closes the root section, so keys added after init land at the caller's own level.
     */
    public static void init(ForgeConfigSpec.Builder builder) {
        // Opens the root section. Every key below, including the top-level Enabled, is stored
        // under scp5k_weapon_motion in the config file.
        builder.push("scp5k_weapon_motion");

        // builder.comment applies only to the next define call, so each comment must sit
        // immediately before the value it documents.
        ENABLED = builder.comment("Enable SCP-5K style first-person weapon motion overlay.")
            .define("Enabled", true);
        // The boolean default is passed directly to define, which yields a BooleanValue; the spec
        // rejects non-boolean file values for this key.
        DISABLE_HIT_CONFIRMATION = builder.comment(
            "Disable TaCZ hit markers, kill markers, damage confirmation and hit/headshot/kill confirmation sounds "
                + "while keeping gun hurt/kill events available to other mods.")
            .define("DisableHitConfirmation", true);
        // defineInRange with double literals yields a DoubleValue; the spec checks the loaded
        // value against 0.0 through 3.0.
        GLOBAL_STRENGTH = builder.comment("Global intensity multiplier. Reduced default prevents earthquake-like weapon shaking.")
            .defineInRange("GlobalStrength", 0.78, 0.0, 3.0);

        // The first nested section. All four legacy values below end up under
        // scp5k_weapon_motion.turn_lag.
        builder.push("turn_lag");
        TURN_LAG_STRENGTH = builder.comment(
                "Legacy turn-lag tuning retained for config compatibility. Whole-rig view-follow now uses the weapon_follow section.")
            .defineInRange("Strength", 0.24, 0.0, 3.0);
        TURN_LAG_SMOOTHING = builder.comment(
                "Legacy turn-lag tuning retained for config compatibility.")
            .defineInRange("Smoothing", 0.12, 0.01, 1.0);
        TURN_LAG_MAX_YAW = builder.comment(
                "Legacy turn-lag tuning retained for config compatibility.")
            .defineInRange("MaxYaw", 2.0, 0.0, 20.0);
        TURN_LAG_MAX_PITCH = builder.comment(
                "Legacy turn-lag tuning retained for config compatibility.")
            .defineInRange("MaxPitch", 0.85, 0.0, 20.0);
        // Closes turn_lag. Without this pop, weapon_follow would be nested inside turn_lag and
        // every later key path would shift down one level.
        builder.pop();

        // The keys Enabled, Roll and ForwardPull recur in other sections; each section path keeps
        // them apart in the file.
        builder.push("weapon_follow");
        WEAPON_FOLLOW_ENABLED = builder.comment(
            "Move the complete first-person gun + arm rig with camera turns, SCP-5K style. "
                + "When physical_muzzle is enabled, this same sight axis also steers bullets.")
            .define("Enabled", true);
        FOLLOW_IMPULSE_STRENGTH = builder.comment(
                "How much camera rotation pushes the weapon rig away from screen center.")
            .defineInRange("ImpulseStrength", 1.02, 0.0, 3.0);
        FOLLOW_RETURN_SPEED = builder.comment(
                "How quickly the desired free-aim point drifts back to screen center, in 1/seconds. "
                    + "Lower = slower/smoother recentre.")
            .defineInRange("FreeAimReturnSpeed", 3.15, 0.25, 30.0);
        FOLLOW_RESPONSE_SPEED = builder.comment(
                "How quickly the complete gun/arm rig follows the desired free-aim point. "
                    + "Higher = snappier, lower = heavier/smoother.")
            .defineInRange("ResponseSpeed", 12.0, 1.0, 40.0);
        FOLLOW_HIP_MAX_YAW = builder.comment(
                "Maximum horizontal physical free-aim angle while hip-firing, in degrees.")
            .defineInRange("HipMaxYaw", 6.8, 0.0, 20.0);
        FOLLOW_HIP_MAX_PITCH = builder.comment(
                "Maximum vertical physical free-aim angle while hip-firing, in degrees.")
            .defineInRange("HipMaxPitch", 3.5, 0.0, 15.0);
        FOLLOW_ADS_MAX_YAW = builder.comment(
                "Maximum horizontal physical free-aim angle while ADS. Kept tight so aligned "
                    + "sights remain readable.")
            .defineInRange("AdsMaxYaw", 0.95, 0.0, 10.0);
        FOLLOW_ADS_MAX_PITCH = builder.comment(
                "Maximum vertical physical free-aim angle while ADS.")
            .defineInRange("AdsMaxPitch", 0.55, 0.0, 10.0);
        FOLLOW_HIP_SIDE_SHIFT = builder.comment(
                "Maximum whole-rig horizontal screen travel in model units while hip-firing.")
            .defineInRange("HipSideShift", 1.05, 0.0, 4.0);
        FOLLOW_HIP_VERTICAL_SHIFT = builder.comment(
                "Maximum whole-rig vertical screen travel in model units while hip-firing.")
            .defineInRange("HipVerticalShift", 0.58, 0.0, 4.0);
        FOLLOW_ADS_SIDE_SHIFT = builder.comment(
                "Maximum whole-rig horizontal screen travel while ADS.")
            .defineInRange("AdsSideShift", 0.12, 0.0, 2.0);
        FOLLOW_ADS_VERTICAL_SHIFT = builder.comment(
                "Maximum whole-rig vertical screen travel while ADS.")
            .defineInRange("AdsVerticalShift", 0.07, 0.0, 2.0);
        FOLLOW_YAW_ROTATION = builder.comment(
                "Yaw rotation multiplier for the complete gun/arms sight axis. "
                    + "Ballistics use this same final angle.")
            .defineInRange("YawRotation", 1.0, 0.0, 3.0);
        FOLLOW_PITCH_ROTATION = builder.comment(
                "Pitch rotation multiplier for the complete gun/arms sight axis. "
                    + "Ballistics use this same final angle.")
            .defineInRange("PitchRotation", 1.0, 0.0, 3.0);
        FOLLOW_ROLL = builder.comment(
                "Small shoulder/wrist roll at the edge of the view-follow range, in degrees.")
            .defineInRange("Roll", 1.15, 0.0, 8.0);
        FOLLOW_FORWARD_PULL = builder.comment(
                "How far the whole rig pulls back near the edge of the follow range, in model units.")
            .defineInRange("ForwardPull", 0.08, 0.0, 1.0);
        FOLLOW_WEIGHT_INFLUENCE = builder.comment(
                "How strongly weapon weight reduces view-follow. 0 = every gun moves equally; "
                    + "1 = heavy guns move much less.")
            .defineInRange("WeightInfluence", 0.32, 0.0, 1.0);
        // Closes weapon_follow before persistent_handling opens; the two sections share several
        // key names, such as HipMaxYaw, YawRotation and ForwardPull.
        builder.pop();

        // Opens persistent_handling; the section runs until the pop after
        // LightAdsForwardPullScale.
        builder.push("persistent_handling");
        PERSISTENT_HANDLING_ENABLED = builder.comment(
                "SCP-5K style persistent shoulder/hand offset. Looking sideways can leave the "
                    + "whole weapon rig displaced until the player toggles ADS, instead of "
                    + "automatically recentring.")
            .define("Enabled", true);
        PERSISTENT_INPUT_STRENGTH = builder.comment(
                "Minecraft camera-degree to SCP-5K LookInput adapter for Raw FreeAim. 5K's "
                    + "recovered FreeAimAmount=0.2 is applied to raw LookInput units, so do not "
                    + "replace this with 0.2; 0.56 preserves Pneuma's proven mouse response while "
                    + "keeping the recovered +-6 degree Raw/Smooth model.")
            .defineInRange("InputStrength", 0.56, -2.0, 2.0);
        PERSISTENT_RESPONSE_SPEED = builder.comment(
                "How quickly the visible gun/arms follow the stored persistent offset. "
                    + "Higher = tighter hands, lower = heavier movement.")
            .defineInRange("ResponseSpeed", 12.0, 1.0, 40.0);
        PERSISTENT_RECENTER_SPEED = builder.comment(
                "How quickly toggling ADS actively brings the held weapon back to center, "
                    + "in 1/seconds. This is an event-driven recenter, not continuous auto-return.")
            .defineInRange("RecenterSpeed", 18.0, 1.0, 50.0);
        PERSISTENT_HIP_MAX_YAW = builder.comment(
                "Maximum stored horizontal held-weapon offset while hip-firing, in degrees.")
            .defineInRange("HipMaxYaw", 7.2, 0.0, 20.0);
        PERSISTENT_HIP_MAX_PITCH = builder.comment(
                "Maximum stored vertical held-weapon offset while hip-firing, in degrees.")
            .defineInRange("HipMaxPitch", 3.8, 0.0, 15.0);
        PERSISTENT_LIGHT_ADS_SCALE = builder.comment(
                "ADS persistent-offset range for pistols/SMGs and other light weapons. "
                    + "These can still free-handle while aimed, like SCP-5K handguns.")
            .defineInRange("LightWeaponAdsScale", 0.55, 0.0, 1.0);
        PERSISTENT_HEAVY_ADS_SCALE = builder.comment(
                "ADS persistent-offset range for rifles/shotguns/DMRs/MGs. Keep near zero so "
                    + "shouldering a long gun recenters it.")
            .defineInRange("HeavyWeaponAdsScale", 0.06, 0.0, 1.0);
        PERSISTENT_SIDE_SHIFT = builder.comment(
                "Maximum whole-rig horizontal screen translation produced by the persistent "
                    + "offset, in model units.")
            .defineInRange("SideShift", 1.05, 0.0, 4.0);
        PERSISTENT_VERTICAL_SHIFT = builder.comment(
                "Maximum whole-rig vertical screen translation produced by the persistent "
                    + "offset, in model units.")
            .defineInRange("VerticalShift", 0.50, 0.0, 4.0);
        PERSISTENT_YAW_ROTATION = builder.comment(
                "Yaw rotation multiplier for the persistent held-weapon direction.")
            .defineInRange("YawRotation", 0.72, 0.0, 2.0);
        PERSISTENT_PITCH_ROTATION = builder.comment(
                "Pitch rotation multiplier for the persistent held-weapon direction.")
            .defineInRange("PitchRotation", 0.64, 0.0, 2.0);
        PERSISTENT_ROLL = builder.comment(
                "Shoulder/wrist cant at the horizontal edge of the persistent offset, in degrees.")
            .defineInRange("Roll", 1.85, 0.0, 8.0);
        PERSISTENT_FORWARD_PULL = builder.comment(
                "Small rearward pull near the edge of the persistent handling range, in model units.")
            .defineInRange("ForwardPull", 0.10, 0.0, 1.0);
        // Stored as persistent_handling.LightWeaponWeightLimit, separate from the key of the same
        // name defined later in physical_muzzle.
        PERSISTENT_LIGHT_WEIGHT_LIMIT = builder.comment(
                "Fallback weight threshold for unclassified guns to count as light handling "
                    + "weapons. Explicit pistol/SMG types are always light; rifle/shotgun/sniper/"
                    + "MG/RPG types are always heavy.")
            .defineInRange("LightWeaponWeightLimit", 3.2, 0.0, 15.0);
        PERSISTENT_RECOIL_YAW = builder.comment(
                "Small amount of each shot's lateral shoulder recoil retained as persistent held-weapon yaw.")
            .defineInRange("RecoilResidualYaw", 0.18, 0.0, 2.0);
        PERSISTENT_RECOIL_PITCH = builder.comment(
                "Small amount of upward recoil retained as persistent held-weapon pitch.")
            .defineInRange("RecoilResidualPitch", 0.14, 0.0, 2.0);
        // The key name ForwardMoveRecenters differs from the field name, so changing one does not
        // imply changing the other.
        PERSISTENT_FORWARD_RECENTER_ENABLED = builder.comment(
                "Gradually pull persistent held-weapon offset back toward the body's forward line "
                    + "while the player is actively moving forward. Standing still and pure strafing "
                    + "still preserve the offset.")
            .define("ForwardMoveRecenters", true);
        PERSISTENT_FORWARD_RECENTER_THRESHOLD = builder.comment(
                "Minimum positive forward input before movement begins recentring the persistent offset.")
            .defineInRange("ForwardRecenterThreshold", 0.18, 0.0, 0.95);
        PERSISTENT_FORWARD_RECENTER_SPEED = builder.comment(
                "Forward-walk recenter speed in 1/seconds. This is intentionally much slower than "
                    + "the explicit ADS-toggle recenter.")
            .defineInRange("ForwardRecenterSpeed", 2.4, 0.0, 20.0);
        PERSISTENT_FORWARD_RECENTER_SPRINT_MULTIPLIER = builder.comment(
                "Multiplier applied to forward recentering while sprinting, representing the "
                    + "weapon being pulled back onto the body's travel axis.")
            .defineInRange("SprintRecenterMultiplier", 1.35, 0.0, 4.0);
        PERSISTENT_LIGHT_ADS_ALIGNMENT_ENABLED = builder.comment(
                "For pistols/light SMGs, preserve a small SCP-5K-like ADS handling offset while "
                    + "strongly protecting front/rear sight or optic-axis alignment. Persistent "
                    + "ADS motion becomes mostly translation with only tiny yaw/pitch rotation.")
            .define("LightAdsSightAlignment", true);
        PERSISTENT_LIGHT_ADS_SIDE_SCALE = builder.comment(
                "Compatibility value for root-space lateral ADS translation on light weapons. "
                    + "The default is zero because the visible ADS offset is applied as a "
                    + "camera-space sight ray.")
            .defineInRange("LightAdsSideShiftScale", 0.0, 0.0, 1.25);
        PERSISTENT_LIGHT_ADS_VERTICAL_SCALE = builder.comment(
                "Compatibility value for root-space vertical ADS translation on light weapons. "
                    + "The default is zero to avoid perspective separation between rear and front sights.")
            .defineInRange("LightAdsVerticalShiftScale", 0.0, 0.0, 1.25);
        PERSISTENT_LIGHT_ADS_ROTATION_SCALE = builder.comment(
                "At full ADS on light weapons, scales persistent yaw and pitch rotation before "
                    + "the global sight-axis lock. The default is zero.")
            .defineInRange("LightAdsRotationScale", 0.0, 0.0, 1.0);
        PERSISTENT_LIGHT_ADS_ROLL_SCALE = builder.comment(
                "At full ADS on light weapons, retains this fraction of persistent wrist roll. "
                    + "The default is zero.")
            .defineInRange("LightAdsRollScale", 0.0, 0.0, 1.0);
        PERSISTENT_LIGHT_ADS_FORWARD_PULL_SCALE = builder.comment(
                "At full ADS on light weapons, scale persistent rearward/forward pull. Zero prevents "
                    + "persistent free handling from changing optic eye relief.")
            .defineInRange("LightAdsForwardPullScale", 0.0, 0.0, 1.0);
        // Closes persistent_handling.
        builder.pop();

        // Opens viewmodel_manipulation, which stays open through the look-inertia,
        // mouse-sensitivity and sight-alignment keys until the pop that follows
        // SightAlignmentMaxPitch.
        builder.push("viewmodel_manipulation");
        VIEWMODEL_MANIPULATION_ENABLED = builder.comment(
                "EXP3 visual-only SCP-5K style turn overshoot. This layer is applied after "
                    + "physical muzzle/sight capture, so it never changes projectile direction.")
            .define("Enabled", true);
        VIEWMODEL_OVERSHOOT_STRENGTH = builder.comment(
                "Global rotation overshoot multiplier on top of the per-gun handling profile.")
            .defineInRange("OvershootStrength", 1.0, 0.0, 3.0);
        VIEWMODEL_POSITION_STRENGTH = builder.comment(
                "Global horizontal/vertical/depth viewmodel position sway multiplier. Position "
                    + "sway is simulated separately from rotation.")
            .defineInRange("PositionStrength", 1.0, 0.0, 3.0);
        VIEWMODEL_PIVOT_STRENGTH = builder.comment(
                "Strength of the shoulder/stock pivot arc approximation used by visual-only turn manipulation.")
            .defineInRange("PivotStrength", 1.0, 0.0, 2.0);
        VIEWMODEL_ANGULAR_VELOCITY_LIMIT = builder.comment(
                "Clamp for camera angular velocity driving viewmodel manipulation, degrees/second. "
                    + "Prevents menu/frame spikes from throwing the weapon across the screen.")
            .defineInRange("AngularVelocityLimit", 720.0, 90.0, 2000.0);
        VIEWMODEL_INPUT_FILTER_SPEED = builder.comment(
                "HIP turn-input smoothing speed in 1/seconds before the spring driver. Higher is "
                    + "more immediate; lower removes more Minecraft render-sampling grain.")
            .defineInRange("InputFilterSpeed", 18.0, 1.0, 80.0);
        VIEWMODEL_INPUT_RELEASE_SPEED = builder.comment(
                "How quickly filtered turn velocity falls toward zero when the mouse stops, in 1/seconds. "
                    + "Slightly slower release preserves SCP-5K-like momentum without frame-step jerk.")
            .defineInRange("InputReleaseSpeed", 12.0, 1.0, 80.0);
        VIEWMODEL_HIP_DAMPING_BOOST = builder.comment(
                "Additional spring damping while not ADS. Smooths the prominent HIP overshoot while "
                    + "leaving the already-stable ADS profile unchanged.")
            .defineInRange("HipDampingBoost", 0.11, 0.0, 0.5);
        // No push separates look inertia from the viewmodel keys, so this is stored as
        // viewmodel_manipulation.LookInertiaEnabled. Moving it into its own section would change
        // its path, and values already written under the old path would no longer be read for it.
        LOOK_INERTIA_ENABLED = builder.comment(
                "EXP3.2: apply a very small SCP-5K-style inertia to the actual player look input "
                    + "in both HIP and ADS. This is intentionally a blend, not full mouse smoothing, "
                    + "so precise input remains responsive.")
            .define("LookInertiaEnabled", true);
        LOOK_INERTIA_HIP_STRENGTH = builder.comment(
                "Blend amount for filtered look velocity while not ADS. 0 = raw Minecraft/TaCZ "
                    + "input, 1 = fully filtered. Keep this low for subtle inertia.")
            .defineInRange("HipLookInertiaStrength", 0.16, 0.0, 0.75);
        LOOK_INERTIA_ADS_STRENGTH = builder.comment(
                "Blend amount for filtered look velocity at full ADS. ADS keeps slightly more "
                    + "inertia than HIP, matching the heavier aimed feel without making the mouse "
                    + "feel delayed.")
            .defineInRange("AdsLookInertiaStrength", 0.27, 0.0, 0.85);
        LOOK_INERTIA_HIP_FILTER_SPEED = builder.comment(
                "HIP look-velocity filter response in 1/seconds. Higher = more immediate.")
            .defineInRange("HipLookFilterSpeed", 34.0, 2.0, 120.0);
        LOOK_INERTIA_ADS_FILTER_SPEED = builder.comment(
                "ADS look-velocity filter response in 1/seconds. Lower than HIP gives a slight "
                    + "aimed inertia.")
            .defineInRange("AdsLookFilterSpeed", 23.0, 2.0, 120.0);
        LOOK_INERTIA_HIP_RELEASE_SPEED = builder.comment(
                "How quickly HIP look inertia dies when the mouse stops, in 1/seconds.")
            .defineInRange("HipLookReleaseSpeed", 24.0, 2.0, 120.0);
        LOOK_INERTIA_ADS_RELEASE_SPEED = builder.comment(
                "How quickly ADS look inertia dies when the mouse stops, in 1/seconds.")
            .defineInRange("AdsLookReleaseSpeed", 16.0, 2.0, 120.0);

        // Also stored inside viewmodel_manipulation.
        ADS_MOUSE_SENSITIVITY_GLOBAL = builder.comment(
                "Global multiplier on Pneuma's per-gun ADS mouse-speed reduction. TaCZ's own "
                    + "zoom/FOV sensitivity still applies separately. 1.0 keeps the per-profile "
                    + "defaults; values below 1 slow ADS further.")
            .defineInRange("AdsMouseSensitivityGlobal", 1.0, 0.25, 1.25);

        // The key name SightAlignmentCamera differs from the field name.
        SIGHT_ALIGNMENT_CAMERA_ENABLED = builder.comment(
                "Allow a tiny visual camera follow while ADS, strongest for pistols and compact "
                    + "SMGs. It does not modify player yaw/pitch or ballistics.")
            .define("SightAlignmentCamera", true);
        SIGHT_ALIGNMENT_CAMERA_STRENGTH = builder.comment(
                "Global multiplier for the per-gun sight-alignment camera follow.")
            .defineInRange("SightAlignmentStrength", 1.0, 0.0, 2.0);
        SIGHT_ALIGNMENT_MAX_YAW = builder.comment(
                "Maximum visual camera yaw correction from sight alignment, degrees.")
            .defineInRange("SightAlignmentMaxYaw", 0.90, 0.0, 5.0);
        SIGHT_ALIGNMENT_MAX_PITCH = builder.comment(
                "Maximum visual camera pitch correction from sight alignment, degrees.")
            .defineInRange("SightAlignmentMaxPitch", 0.65, 0.0, 5.0);
        // Closes viewmodel_manipulation, ending the section that began with Enabled.
        builder.pop();

        // Opens health_item_shake.
        builder.push("health_item_shake");
        HEALTH_SHAKE_ENABLED = builder.comment(
                "Visual-only procedural item shake that grows as player health falls, matching "
                    + "SCP:5K's low-health item shake. It never changes the physical muzzle or "
                    + "projectile axis.")
            .define("Enabled", true);
        HEALTH_SHAKE_START_PERCENT = builder.comment(
                "Health fraction where low-health item shake begins. EXP4.1 starts earlier so "
                    + "the effect becomes readable before the player is almost dead.")
            .defineInRange("StartHealthPercent", 0.72, 0.05, 1.0);
        HEALTH_SHAKE_FULL_PERCENT = builder.comment(
                "Health fraction where the main low-health item shake reaches full strength.")
            .defineInRange("FullHealthPercent", 0.18, 0.0, 0.95);
        HEALTH_SHAKE_ROTATION = builder.comment(
                "Maximum low-health layered-Perlin rotation in degrees. Visual only; does not alter "
                    + "the physical muzzle axis.")
            .defineInRange("Rotation", 0.62, 0.0, 3.0);
        HEALTH_SHAKE_POSITION = builder.comment(
                "Maximum low-health viewmodel translation in model units.")
            .defineInRange("Position", 0.18, 0.0, 1.0);
        HEALTH_SHAKE_SPEED = builder.comment(
                "Layered-Perlin time scale for low-health item shake.")
            .defineInRange("Speed", 1.35, 0.1, 8.0);
        HEALTH_SHAKE_ADS_MULTIPLIER = builder.comment(
                "Low-health item-shake strength retained at full ADS. ADS still steadies the gun, "
                    + "but no longer hides injury shake almost completely.")
            .defineInRange("AdsMultiplier", 0.62, 0.0, 1.0);
        HEALTH_SHAKE_RESPONSE_EXPONENT = builder.comment(
                "Shapes the health-to-shake curve. Values below 1 make moderate injuries more "
                    + "visible without increasing the hard maximum.")
            .defineInRange("ResponseExponent", 0.72, 0.2, 3.0);
        HEALTH_SHAKE_CRITICAL_PERCENT = builder.comment(
                "Below this health fraction an additional faster tremor fades in.")
            .defineInRange("CriticalHealthPercent", 0.30, 0.02, 0.80);
        HEALTH_SHAKE_CRITICAL_BOOST = builder.comment(
                "Extra critical-health tremor mixed into the base procedural shake.")
            .defineInRange("CriticalBoost", 0.55, 0.0, 2.0);
        HEALTH_SHAKE_GLOBAL_INTENSITY = builder.comment(
                "Overall injury-shake intensity. This new EXP4.1 multiplier also boosts existing "
                    + "worlds that still carry the older health-shake base values in their config file.")
            .defineInRange("GlobalIntensity", 1.35, 0.0, 3.0);
        // Closes health_item_shake.
        builder.pop();

        // Opens special_aim_modes; the Crouch and Mounted recoil keys are defined in it as well.
        builder.push("special_aim_modes");
        POINT_SHOOT_FREE_AIM_MULTIPLIER = builder.comment(
                "Free-aim input retained while Point Shooting is toggled.")
            .defineInRange("PointShootFreeAim", 0.78, 0.0, 1.50);
        POINT_SHOOT_SWAY_MULTIPLIER = builder.comment(
                "Idle/sway multiplier while Point Shooting.")
            .defineInRange("PointShootSway", 0.78, 0.0, 1.50);
        POINT_SHOOT_MOVEMENT_MULTIPLIER = builder.comment(
                "Movement-inertia multiplier while Point Shooting.")
            .defineInRange("PointShootMovement", 0.76, 0.0, 1.50);
        POINT_SHOOT_RECOIL_MULTIPLIER = builder.comment(
                "Recoil multiplier while Point Shooting.")
            .defineInRange("PointShootRecoil", 0.88, 0.0, 1.50);
        POINT_SHOOT_OVERSHOOT_MULTIPLIER = builder.comment(
                "Visual viewmodel overshoot retained while Point Shooting.")
            .defineInRange("PointShootOvershoot", 0.82, 0.0, 1.50);
        BRACED_FREE_AIM_MULTIPLIER = builder.comment(
                "Compatibility/config visibility value. Braced RMB stance now deliberately retains "
                    + "the full non-ADS free gun-axis range.")
            .defineInRange("BracedFreeAim", 1.00, 0.0, 1.50);
        BRACED_SWAY_MULTIPLIER = builder.comment(
                "Idle/sway multiplier while Braced Aim is active.")
            .defineInRange("BracedSway", 0.52, 0.0, 1.00);
        BRACED_MOVEMENT_MULTIPLIER = builder.comment(
                "Compatibility/config visibility value. Braced RMB stance uses normal non-ADS walking/movement response.")
            .defineInRange("BracedMovement", 1.00, 0.0, 1.50);
        BRACED_RECOIL_MULTIPLIER = builder.comment(
                "Recoil multiplier while Braced Aim is active.")
            .defineInRange("BracedRecoil", 0.68, 0.0, 1.00);
        BRACED_OVERSHOOT_MULTIPLIER = builder.comment(
                "Compatibility/config visibility value. Braced RMB stance retains full non-ADS viewmodel overshoot/free-axis travel.")
            .defineInRange("BracedOvershoot", 1.00, 0.0, 1.50);
        CROUCH_RECOIL_MULTIPLIER = builder.comment(
                "Additional recoil multiplier while crouching.")
            .defineInRange("CrouchRecoil", 0.84, 0.0, 1.50);
        MOUNTED_RECOIL_MULTIPLIER = builder.comment(
                "Additional recoil multiplier while riding/mounted. Used as Pneuma's mounted-state analogue.")
            .defineInRange("MountedRecoil", 0.68, 0.0, 1.50);
        // Closes special_aim_modes.
        builder.pop();

        // Opens firing_camera, which also receives the recoil-overflow keys below because no pop
        // comes before them.
        builder.push("firing_camera");
        FIRING_CAMERA_ENABLED = builder.comment(
                "Add a small camera-only firing impulse separate from physical recoil and weapon animation.")
            .define("Enabled", true);
        FIRING_CAMERA_PITCH = builder.comment(
                "Per-shot firing-camera pitch impulse in degrees.")
            .defineInRange("Pitch", 0.24, 0.0, 3.0);
        FIRING_CAMERA_YAW = builder.comment(
                "Per-shot random firing-camera yaw impulse in degrees.")
            .defineInRange("Yaw", 0.08, 0.0, 2.0);
        FIRING_CAMERA_ROLL = builder.comment(
                "Per-shot random firing-camera roll impulse in degrees.")
            .defineInRange("Roll", 0.16, 0.0, 3.0);
        FIRING_CAMERA_ADS_MULTIPLIER = builder.comment(
                "Firing-camera strength retained at full ADS.")
            .defineInRange("AdsMultiplier", 0.52, 0.0, 1.0);
        FIRING_CAMERA_FREQUENCY = builder.comment(
                "Firing-camera return spring frequency in Hz.")
            .defineInRange("SpringFrequency", 8.5, 1.0, 30.0);
        FIRING_CAMERA_DAMPING = builder.comment(
                "Firing-camera damping ratio.")
            .defineInRange("Damping", 0.78, 0.2, 1.5);
        FIRING_CAMERA_CONTROL_COMPENSATION = builder.comment(
                "How strongly improved attachment/weapon control reduces firing-camera shake.")
            .defineInRange("ControlCompensation", 0.65, 0.0, 1.5);

        // Stored as firing_camera.HandRecoilOverflow, in the same section as the visual
        // firing-camera keys.
        FIRING_CAMERA_RECOIL_OVERFLOW_ENABLED = builder.comment(
                "EXP5.2.8: after the weapon/hand recoil state leaves its containment zone, feed "
                    + "sustained recoil into the real player camera. This changes actual aim and "
                    + "therefore stays ballistic-truth safe instead of being only a post-process "
                    + "camera offset.")
            .define("HandRecoilOverflow", true);
        FIRING_CAMERA_HAND_DEADZONE_START = builder.comment(
                "Character recoil load where hand/weapon containment starts handing recoil to the "
                    + "real camera. Lower values make camera climb begin earlier in a burst.")
            .defineInRange("HandDeadzoneStart", 7.5, 0.0, 27.0);
        FIRING_CAMERA_HAND_DEADZONE_FULL = builder.comment(
                "Character recoil load where hand/weapon containment is saturated and the full "
                    + "mechanical camera-climb impulse is used.")
            .defineInRange("HandDeadzoneFull", 17.0, 0.1, 28.0);
        FIRING_CAMERA_MECHANICAL_BASE_PITCH = builder.comment(
                "Tiny real upward camera kick per shot before the hand deadzone is exceeded, in "
                    + "degrees. Keep low: the weapon/hands should absorb the first shots.")
            .defineInRange("MechanicalBasePitch", 0.015, 0.0, 0.50);
        FIRING_CAMERA_MECHANICAL_OVERFLOW_PITCH = builder.comment(
                "Additional real upward camera kick per shot at full hand-recoil overflow, in degrees. "
                    + "This is persistent aim displacement and does not auto-return; the player must "
                    + "pull down to compensate.")
            .defineInRange("MechanicalOverflowPitch", 0.46, 0.0, 2.0);
        FIRING_CAMERA_MECHANICAL_ADS_MULTIPLIER = builder.comment(
                "Mechanical overflow camera-climb strength retained at full ADS. Separate from "
                    + "visual shake so aimed automatic fire can still pull the hands/camera upward.")
            .defineInRange("MechanicalAdsMultiplier", 0.80, 0.0, 1.5);
        FIRING_CAMERA_MECHANICAL_RISE_SPEED = builder.comment(
                "How quickly queued mechanical recoil is transferred into the real player pitch, "
                    + "in 1/seconds. Higher feels like a sharper tug; lower feels like the weapon "
                    + "drags the hands upward over several frames.")
            .defineInRange("MechanicalRiseSpeed", 26.0, 1.0, 80.0);
        FIRING_CAMERA_MECHANICAL_MAX_PENDING = builder.comment(
                "Safety cap for queued real camera climb, in degrees. Prevents extreme fire-rate "
                    + "or lag spikes from dumping an enormous rotation at once.")
            .defineInRange("MechanicalMaxPending", 3.2, 0.25, 12.0);
        FIRING_CAMERA_OVERFLOW_SHAKE_BOOST = builder.comment(
                "Extra camera spring/noise intensity at full hand-recoil overflow. Primarily boosts "
                    + "roll/yaw vibration during long automatic bursts while mechanical pitch owns "
                    + "the actual climb.")
            .defineInRange("OverflowShakeBoost", 0.55, 0.0, 2.0);

        // Closes firing_camera after the overflow keys.
        builder.pop();

        // Opens native_tacz_recoil.
        builder.push("native_tacz_recoil");
        NATIVE_TACZ_RECOIL_BOOST_ENABLED = builder.comment(
                "Peak-aware boost for TaCZ camera-recoil splines. Unlike a fixed multiplier, "
                    + "very soft gun-pack values are lifted more strongly while already-heavy recoil "
                    + "receives progressively less extra gain. The authored spline timing, return "
                    + "lobe, ADS and attachment modifiers are preserved.")
            .define("Enabled", true);
        NATIVE_TACZ_RECOIL_PITCH_ADDED_PEAK = builder.comment(
                "Maximum extra vertical peak, in degrees, contributed by the nonlinear low-recoil "
                    + "lift. With defaults, a 0.35 authored pitch peak becomes about 0.89, 0.66 "
                    + "becomes about 1.38, and 1.8 becomes about 2.65 before ADS/attachment/stance "
                    + "modifiers.")
            .defineInRange("PitchAddedPeak", 0.85, 0.0, 4.0);
        NATIVE_TACZ_RECOIL_PITCH_RESPONSE = builder.comment(
                "Vertical response pivot in authored degrees. Smaller values make the extra boost "
                    + "saturate sooner; importantly, zero recoil still maps to zero instead of "
                    + "being forced to a hard minimum.")
            .defineInRange("PitchResponse", 0.35, 0.02, 3.0);
        NATIVE_TACZ_RECOIL_YAW_ADDED_PEAK = builder.comment(
                "Maximum extra horizontal peak contributed by the nonlinear low-recoil lift. "
                    + "Kept much lower than pitch so automatic fire gains weight without excessive "
                    + "side-to-side whiplash.")
            .defineInRange("YawAddedPeak", 0.35, 0.0, 2.0);
        NATIVE_TACZ_RECOIL_YAW_RESPONSE = builder.comment(
                "Horizontal response pivot in authored degrees.")
            .defineInRange("YawResponse", 0.22, 0.02, 2.0);
        NATIVE_TACZ_RECOIL_YAW_5K_STRENGTH = builder.comment(
                "SCP:5K-style lateral lift applied only to TaCZ yaw recoil. 1.35 makes an authored "
                    + "0.28 yaw peak land near 0.62 while leaving the tuned pitch path completely "
                    + "unchanged. This boosts weak/sub-1 gun-pack yaw more than already-heavy yaw.")
            .defineInRange("Yaw5kStrength", 1.35, 1.0, 2.5);
        NATIVE_TACZ_RECOIL_PITCH_CAP = builder.comment(
                "Safety cap for the boosted authored pitch peak. Guns already above this are never "
                    + "reduced; the cap only limits additional boost.")
            .defineInRange("PitchPeakCap", 3.0, 0.5, 10.0);
        NATIVE_TACZ_RECOIL_YAW_CAP = builder.comment(
                "Safety cap for the boosted authored yaw peak. Existing stronger guns are never reduced.")
            .defineInRange("YawPeakCap", 1.25, 0.1, 5.0);
        // Closes native_tacz_recoil.
        builder.pop();

        // The section is named recoil_test_control even though the fields carry the
        // SUSTAINED_RECOIL prefix.
        builder.push("recoil_test_control");
        SUSTAINED_RECOIL_CONTROL_ENABLED = builder.comment(
                "TEST: keep the first shots at full 5K-style recoil, then progressively reduce "
                    + "only sustained-burst stacking. This does not auto-recenter the camera or "
                    + "add aim assist.")
            .define("Enabled", true);
        // defineInRange with int literals yields an IntValue, so a fractional value in the file
        // does not pass for this key.
        SUSTAINED_RECOIL_FULL_STRENGTH_SHOTS = builder.comment(
                "Number of shots at the start of a continuous burst that remain completely "
                    + "unchanged. Player feedback indicated the first three shots already feel right.")
            .defineInRange("FullStrengthShots", 3, 0, 20);
        SUSTAINED_RECOIL_SETTLED_SHOT = builder.comment(
                "Shot number where the sustained-fire multipliers reach their configured floor. "
                    + "The transition between FullStrengthShots and this value is smooth, not a hard step.")
            .defineInRange("SettledShot", 8, 1, 40);
        SUSTAINED_RECOIL_RESET_MS = builder.comment(
                "Gap in milliseconds that starts a fresh recoil burst. 260 ms preserves ordinary "
                    + "automatic fire while resetting deliberate taps and most separated bursts.")
            .defineInRange("ResetDelayMs", 260, 50, 1000);
        SUSTAINED_RECOIL_PITCH_FLOOR = builder.comment(
                "Vertical/native recoil multiplier at and after SettledShot. First shots are still "
                    + "1.0. 0.62 keeps the tuned initial punch but prevents long full-auto vertical runaway.")
            .defineInRange("PitchFloor", 0.62, 0.20, 1.00);
        SUSTAINED_RECOIL_YAW_FLOOR = builder.comment(
                "Horizontal/native recoil multiplier at and after SettledShot. Kept above pitch "
                    + "so the 5K-style lateral character remains visible.")
            .defineInRange("YawFloor", 0.72, 0.20, 1.00);
        SUSTAINED_RECOIL_VISUAL_FLOOR = builder.comment(
                "Weapon/hand recoil impulse floor during sustained fire. Higher than the true aim scales "
                    + "so the gun can still look violent while remaining controllable.")
            .defineInRange("VisualFloor", 0.82, 0.20, 1.00);
        SUSTAINED_RECOIL_MECHANICAL_FLOOR = builder.comment(
                "Persistent real-camera climb floor during sustained fire. This is reduced the most "
                    + "because stacked camera climb was the main source of late-burst runaway.")
            .defineInRange("MechanicalFloor", 0.55, 0.10, 1.00);
        // Closes recoil_test_control.
        builder.pop();

        // Opens hip_ready.
        builder.push("hip_ready");
        HIP_READY_STRENGTH = builder.comment(
                "Subtle hip-fire low-ready pose. 0 disables it.")
            .defineInRange("Strength", 0.34, 0.0, 2.0);
        HIP_READY_LOWER = builder.comment(
                "How far the gun sits lower during hip fire.")
            .defineInRange("Lower", 0.26, 0.0, 2.0);
        HIP_READY_FORWARD = builder.comment(
                "Small forward/back offset during hip fire.")
            .defineInRange("Forward", 0.08, -2.0, 2.0);
        HIP_READY_PITCH = builder.comment(
                "Small pitch angle for hip-fire low ready.")
            .defineInRange("Pitch", -0.50, -10.0, 10.0);
        // Closes hip_ready.
        builder.pop();

        // Opens walk_bob.
        builder.push("walk_bob");
        WALK_BOB_STRENGTH = builder.comment(
                "SCP-5K style shoulder/hand walk motion. This is weapon movement, not camera shake.")
            .defineInRange("Strength", 0.34, 0.0, 3.0);
        // Roll, Vertical and Side are defined without a preceding builder.comment, so they appear
        // in the file without descriptions.
        WALK_BOB_ROLL = builder.defineInRange("Roll", 0.82, 0.0, 10.0);
        WALK_BOB_VERTICAL = builder.defineInRange("Vertical", 0.24, 0.0, 10.0);
        WALK_BOB_SIDE = builder.defineInRange("Side", 0.15, 0.0, 10.0);
        WALK_BOB_FORWARD = builder.comment(
                "Forward/back shoulder travel during the step cycle, in model units.")
            .defineInRange("Forward", 0.12, 0.0, 10.0);
        WALK_BOB_YAW = builder.comment(
                "Small weapon-axis yaw caused by the hands/shoulders while walking. "
                    + "Physical free aim follows this axis.")
            .defineInRange("Yaw", 0.46, 0.0, 10.0);
        WALK_BOB_PITCH = builder.comment(
                "Small weapon-axis pitch caused by the step cycle. "
                    + "Physical free aim follows this axis.")
            .defineInRange("Pitch", 0.30, 0.0, 10.0);
        WALK_BOB_SPEED_MULTIPLIER = builder.comment(
                "Animation frequency multiplier. Lower = slower step cycle. "
                    + "The phase itself is integrated every render frame, not at 20 TPS.")
            .defineInRange("SpeedMultiplier", 0.78, 0.1, 3.0);
        WALK_BOB_RENDER_RESPONSE = builder.comment(
                "Render-time smoothing rate for walk/sprint/strafe motion in 1/seconds. "
                    + "This removes the old 20 Hz stair-step while keeping responsive shoulder motion.")
            .defineInRange("RenderResponse", 11.5, 1.0, 40.0);
        // Closes walk_bob.
        builder.pop();

        // Opens sprint_pose.
        builder.push("sprint_pose");
        SPRINT_LOWER_STRENGTH = builder.comment(
                "How much the gun lowers while sprinting.")
            .defineInRange("LowerStrength", 0.90, 0.0, 3.0);
        SPRINT_ENTER_TICKS = builder.comment(
                "Ticks for weapon sprint pose to enter.")
            .defineInRange("EnterTicks", 6, 1, 40);
        SPRINT_EXIT_TICKS = builder.comment(
                "Ticks for the procedural sprint-low pose to recover after sprint ends. "
                    + "Animation state itself returns to walk immediately.")
            .defineInRange("ExitTicks", 3, 1, 40);
        // Neither sprint strength has a builder.comment.
        SPRINT_ROLL_STRENGTH = builder.defineInRange("RollStrength", 0.95, 0.0, 20.0);
        SPRINT_YAW_STRENGTH = builder.defineInRange("YawStrength", 0.80, 0.0, 20.0);
        // Closes sprint_pose.
        builder.pop();

        // stop_sway holds only two keys: Strength, which has a comment, and Ticks, which does not.
        builder.push("stop_sway");
        STOP_SWAY_STRENGTH = builder.comment("Short weapon inertia when stopping from movement or sprint.")
            .defineInRange("Strength", 0.18, 0.0, 3.0);
        STOP_SWAY_TICKS = builder.defineInRange("Ticks", 9, 1, 40);
        // Closes stop_sway.
        builder.pop();

        // Opens directional_movement; the strafe keys below also land in it.
        builder.push("directional_movement");
        DIRECTIONAL_MOVE_ENABLED = builder.comment(
                "Apply a sustained four-direction weapon offset from W/S/A/D input, separate from "
                    + "cyclic walk bob and mouse-driven FreeAim.")
            .define("Enabled", true);
        DIRECTIONAL_MOVE_ADS_MULTIPLIER = builder.comment(
                "How much of the directional offset remains while ADS. Sight-axis lock still "
                    + "suppresses unsafe final misalignment.")
            .defineInRange("AdsMultiplier", 0.42, 0.0, 1.0);
        DIRECTIONAL_FORWARD_BACK_SHIFT = builder.comment(
                "Rearward weapon inertia while moving forward, in model units.")
            .defineInRange("ForwardBackShift", 0.24, 0.0, 3.0);
        DIRECTIONAL_BACKWARD_FORWARD_SHIFT = builder.comment(
                "Forward weapon inertia while moving backward, in model units.")
            .defineInRange("BackwardForwardShift", 0.18, 0.0, 3.0);
        DIRECTIONAL_FORWARD_LOWER = builder.comment(
                "How much the weapon lowers during forward movement, in model units.")
            .defineInRange("ForwardLower", 0.12, 0.0, 3.0);
        DIRECTIONAL_BACKWARD_RAISE = builder.comment(
                "How much the weapon rises during backward movement, in model units.")
            .defineInRange("BackwardRaise", 0.10, 0.0, 3.0);
        DIRECTIONAL_FORWARD_PITCH = builder.comment(
                "Forward-movement weapon pitch in degrees. The sign is applied automatically.")
            .defineInRange("ForwardPitch", 0.58, 0.0, 6.0);
        DIRECTIONAL_BACKWARD_PITCH = builder.comment(
                "Backward-movement weapon pitch in degrees. The sign is applied automatically.")
            .defineInRange("BackwardPitch", 0.72, 0.0, 6.0);
        DIRECTIONAL_MOVE_WEIGHT_STRENGTH = builder.comment(
                "Extra multiplier for the SCP-5K short-tap weight response. This multiplies only "
                    + "W/S/A/D inertia, not mouse FreeAim or recoil.")
            .defineInRange("WeightStrength", 1.35, 0.0, 3.0);
        DIRECTIONAL_MOVE_SPRING_FREQUENCY = builder.comment(
                "Natural frequency of the four-direction weapon spring in Hz. Lower values keep "
                    + "moving after a light key tap; higher values feel tighter.")
            .defineInRange("SpringFrequency", 3.0, 0.8, 15.0);
        DIRECTIONAL_MOVE_DAMPING_RATIO = builder.comment(
                "Damping ratio of the four-direction weapon spring. Below 1 permits the small "
                    + "start/stop overshoot visible in SCP-5K.")
            .defineInRange("DampingRatio", 0.64, 0.2, 1.5);
        DIRECTIONAL_MOVE_INPUT_IMPULSE = builder.comment(
                "Impulse added when a movement key is first pressed or the direction reverses. "
                    + "Releasing the key is spring-driven so the weapon keeps its weight instead of "
                    + "snapping back.")
            .defineInRange("InputImpulse", 0.48, 0.0, 2.0);
        DIRECTIONAL_MOVE_INERTIA_STRENGTH = builder.comment(
                "How much spring velocity contributes to the visible pose. This makes very short "
                    + "W/S/A/D taps readable.")
            .defineInRange("InertiaStrength", 0.62, 0.0, 2.0);
        // Stored under directional_movement, because the section is still open at this point.
        STRAFE_SWAY_STRENGTH = builder.comment(
                "Master strength for left/right directional weapon inertia.")
            .defineInRange("StrafeStrength", 0.52, 0.0, 3.0);
        STRAFE_ROLL_MAX = builder.comment(
                "Maximum left/right movement roll in degrees.")
            .defineInRange("StrafeRollMax", 3.20, 0.0, 30.0);
        STRAFE_YAW_MAX = builder.comment(
                "Maximum left/right movement yaw in degrees.")
            .defineInRange("StrafeYawMax", 1.20, 0.0, 30.0);
        STRAFE_SIDE_SHIFT = builder.comment(
                "Opposite-direction lateral inertia while strafing, in model units.")
            .defineInRange("StrafeSideShift", 0.24, 0.0, 3.0);
        // Closes directional_movement, after the strafe keys.
        builder.pop();


        // Opens movement_camera.
        builder.push("movement_camera");
        MOVEMENT_CAMERA_ENABLED = builder.comment(
                "SCP:5K-style weighted camera response to W/S/A/D. This never forces first-person; "
                    + "it only adds a small camera offset when the user is already in first-person.")
            .define("Enabled", true);
        MOVEMENT_CAMERA_STRENGTH = builder.comment(
                "Master intensity for movement-driven camera feedback.")
            .defineInRange("Strength", 1.0, 0.0, 3.0);
        MOVEMENT_CAMERA_STRAFE_ROLL = builder.comment(
                "Left/right body-weight roll, in degrees.")
            .defineInRange("StrafeRoll", 0.92, 0.0, 6.0);
        MOVEMENT_CAMERA_ADS_MULTIPLIER = builder.comment(
                "Movement-camera strength at full ADS. Default 0.5 follows 5K's aiming/hip camera-animation strength ratio (0.125/0.25), not its raw UE camera transform. Weapon motion remains separately controlled.")
            .defineInRange("AdsMultiplier", 0.5, 0.0, 1.0);
        // Closes movement_camera.
        builder.pop();

        // Opens fire_impulse, which holds the kick, shoulder-spring, ADS, weapon-class,
        // random-sample and noise keys until its pop.
        builder.push("fire_impulse");
        FIRE_KICK_STRENGTH = builder.comment(
                "Master multiplier for shoulder recoil. Hip fire uses a heavier impulse.")
            .defineInRange("Strength", 1.34, 0.0, 4.0);
        // Recover has a floor of 0.01, so it cannot be zero in the file.
        FIRE_KICK_RECOVER = builder.comment(
                "Compatibility value. Recoil recovery is controlled by SpringFrequency and DampingRatio.")
            .defineInRange("Recover", 0.20, 0.01, 1.0);
        FIRE_HIP_MULTIPLIER = builder.comment(
                "Recoil impulse multiplier while hip-firing. Hip fire should visibly push and cant the gun/arms around the shoulder.")
            .defineInRange("HipMultiplier", 1.42, 0.0, 4.0);
        FIRE_ADS_MULTIPLIER = builder.comment(
                "Recoil impulse multiplier while aiming down sights. ADS remains tighter than hip-fire but still has a visible shoulder shove.")
            .defineInRange("AdsMultiplier", 0.60, 0.0, 2.0);
        FIRE_ROLL_STRENGTH = builder.comment(
                "Irregular wrist/shoulder cant on shots. This is intentionally prominent in hip fire.")
            .defineInRange("RollStrength", 1.55, 0.0, 4.0);
        // The key is OverrideBaseShootSway; the field drops the word Shoot.
        FIRE_OVERRIDE_BASE_SWAY = builder.comment(
                "Disable TaCZ's old one-shot visual pivot while SCP-5K recoil is active, preventing double recoil animations.")
            .define("OverrideBaseShootSway", true);
        FIRE_BACK_PUSH = builder.comment(
                "How far the complete gun/arm rig is driven backward into the shoulder, in model units.")
            .defineInRange("BackPush", 1.50, 0.0, 4.0);
        FIRE_VERTICAL_PUSH = builder.comment(
                "Vertical hand displacement during recoil, in model units. Kept smaller than "
                    + "BackPush so the gun feels pushed, not hinged upward.")
            .defineInRange("VerticalPush", 0.36, 0.0, 3.0);
        FIRE_SIDE_PUSH = builder.comment(
                "Lateral hand displacement on each shot, using an irregular shoulder pattern.")
            .defineInRange("SidePush", 0.40, 0.0, 3.0);
        FIRE_PITCH_KICK = builder.comment(
                "Whole-rig pitch kick in degrees. Translation remains dominant, but the weapon "
                    + "axis now wanders more under hip fire.")
            .defineInRange("PitchKick", 0.86, 0.0, 8.0);
        FIRE_YAW_KICK = builder.comment(
                "Lateral whole-rig yaw kick in degrees. This changes the physical shot axis on "
                    + "follow-up shots.")
            .defineInRange("YawKick", 0.52, 0.0, 8.0);
        FIRE_SPRING_FREQUENCY = builder.comment(
                "Natural frequency of the shoulder recoil spring in Hz. Higher returns faster.")
            .defineInRange("SpringFrequency", 5.85, 1.0, 20.0);
        FIRE_DAMPING_RATIO = builder.comment(
                "Damping ratio of the recoil spring. Below 1 gives a small organic settle/overshoot.")
            .defineInRange("DampingRatio", 0.54, 0.2, 1.5);
        FIRE_ADS_BACK_PUSH_MULTIPLIER = builder.comment(
                "ADS-only multiplier for rearward translation. Kept low so the optic does not "
                    + "slam into the camera on every shot.")
            .defineInRange("AdsBackPushMultiplier", 0.28, 0.0, 1.5);
        FIRE_ADS_VERTICAL_MULTIPLIER = builder.comment(
                "ADS-only multiplier for vertical hand translation.")
            .defineInRange("AdsVerticalMultiplier", 0.72, 0.0, 1.5);
        FIRE_ADS_SIDE_MULTIPLIER = builder.comment(
                "ADS-only multiplier for lateral hand shove. Side motion stays visible even when "
                    + "rearward eye movement is limited.")
            .defineInRange("AdsSideMultiplier", 0.88, 0.0, 1.5);
        FIRE_ADS_PITCH_MULTIPLIER = builder.comment(
                "ADS-only multiplier for pitch kick.")
            .defineInRange("AdsPitchMultiplier", 0.76, 0.0, 1.5);
        FIRE_ADS_YAW_MULTIPLIER = builder.comment(
                "ADS-only multiplier for yaw kick.")
            .defineInRange("AdsYawMultiplier", 0.86, 0.0, 1.5);
        FIRE_ADS_ROLL_MULTIPLIER = builder.comment(
                "ADS-only multiplier for wrist/shoulder cant. This remains fairly strong to keep "
                    + "SCP-5K-like recoil readable through a sight.")
            .defineInRange("AdsRollMultiplier", 0.92, 0.0, 1.5);
        FIRE_ADS_MAX_BACK_PUSH = builder.comment(
                "Maximum rearward first-person weapon travel while fully ADS, in model units. "
                    + "Prevents large optics from visually colliding with the camera.")
            .defineInRange("AdsMaxBackPush", 0.34, 0.0, 2.0);
        FIRE_LIGHT_WEAPON_MULTIPLIER = builder.comment(
                "Extra recoil impulse scale for pistols and light SMGs.")
            .defineInRange("LightWeaponMultiplier", 0.90, 0.2, 2.0);
        FIRE_HEAVY_WEAPON_MULTIPLIER = builder.comment(
                "Extra recoil impulse scale for rifles/shotguns/DMRs/MGs. Automatic fire stacks "
                    + "naturally through fire rate; this is kept near 1 so rifle bursts climb "
                    + "strongly without turning each single shot into a camera punch.")
            .defineInRange("HeavyWeaponMultiplier", 1.04, 0.2, 2.0);
        FIRE_RANDOM_VERTICAL_MIN = builder.comment(
                "Minimum per-shot vertical recoil sample relative to the configured kick. "
                    + "SCP:5K samples recoil from a Min/Max range rather than cycling a fixed lateral pattern.")
            .defineInRange("RandomVerticalMin", 0.86, 0.0, 2.0);
        FIRE_RANDOM_VERTICAL_MAX = builder.comment(
                "Maximum per-shot vertical recoil sample relative to the configured kick.")
            .defineInRange("RandomVerticalMax", 1.16, 0.0, 3.0);
        FIRE_RECOIL_NOISE_AMOUNT = builder.comment(
                "Base strength of the layered-Perlin recoil-noise envelope. Runtime amplitude is "
                    + "also scaled by current recoil energy and RelativeControl, following the "
                    + "recovered SCP:5K structure.")
            .defineInRange("RecoilNoiseAmount", 0.34, 0.0, 3.0);
        FIRE_RECOIL_NOISE_SPEED = builder.comment(
                "Base layered-Perlin recoil-noise speed. RelativeControl applies the recovered "
                    + "0.75 + 0.25 * RelativeControl speed term.")
            .defineInRange("RecoilNoiseSpeed", 5.40, 0.1, 30.0);
        FIRE_RECOIL_NOISE_DECAY = builder.comment(
                "How quickly the procedural recoil-noise energy decays after shots.")
            .defineInRange("RecoilNoiseDecay", 4.80, 0.1, 30.0);
        FIRE_RECOIL_NOISE_ROTATION = builder.comment(
                "Maximum layered-Perlin kick rotation in degrees before recoil/control scaling.")
            .defineInRange("RecoilNoiseRotation", 0.42, 0.0, 4.0);
        FIRE_RECOIL_NOISE_POSITION = builder.comment(
                "Maximum layered-Perlin kick translation in model units before recoil/control scaling.")
            .defineInRange("RecoilNoisePosition", 0.14, 0.0, 2.0);
        FIRE_RECOIL_NOISE_YAW_MULTIPLIER = builder.comment(
                "Extra SCP:5K-style lateral weapon-noise multiplier. A modest >1 value makes "
                    + "automatic fire feel less rail-straight without turning the real camera into a left/right whip.")
            .defineInRange("RecoilNoiseYawMultiplier", 1.10, 0.0, 3.0);
        FIRE_RECOIL_NOISE_ROLL_MULTIPLIER = builder.comment(
                "Extra SCP:5K-style roll-noise multiplier. Roll carries more of the violent "
                    + "full-auto feel because it adds instability without directly changing the "
                    + "ballistic yaw ray as much as true horizontal recoil.")
            .defineInRange("RecoilNoiseRollMultiplier", 1.20, 0.0, 3.0);
        // Closes fire_impulse.
        builder.pop();

        // Opens firing_fx.
        builder.push("firing_fx");
        FIRING_FX_ENABLED = builder.comment(
                "SCP:5K muzzle flash with ARC9-style shot smoke and a muzzle-following after-shot smoke trail.")
            .define("Enabled", true);
        MUZZLE_FLASH_DURATION_MS = builder.comment(
                "Muzzle-flash visibility in milliseconds. The renderer keeps at least 70 ms so delayed shots and low frame rates cannot skip the flash entirely.")
            .defineInRange("MuzzleFlashDurationMs", 70, 8, 150);
        // Reading this key requires handling three cases: a negative value, zero, and a positive
        // count.
        MUZZLE_SMOKE_PARTICLES = builder.comment(
                "ARC9-style smoke puffs per shot. 0 uses the default three puffs, -1 disables shot smoke.")
            .defineInRange("MuzzleSmokeParticles", 0, -1, 12);
        MUZZLE_SMOKE_SPREAD = builder.comment(
                "Random world-space velocity spread of the short muzzle smoke.")
            .defineInRange("MuzzleSmokeSpread", 0.028, 0.0, 0.20);
        MUZZLE_SMOKE_FORWARD_SPEED = builder.comment(
                "Initial forward velocity of muzzle smoke along the actually rendered barrel axis.")
            .defineInRange("MuzzleSmokeForwardSpeed", 0.055, 0.0, 0.50);
        MUZZLE_HEAT_DECAY_SECONDS = builder.comment(
                "How quickly sustained-fire heat falls away. Heat increases the density of the after-shot smoke.")
            .defineInRange("HeatDecaySeconds", 0.75, 0.10, 5.0);
        HOT_SMOKE_START_HEAT = builder.comment(
                "Accumulated recent shots required for denser after-shot smoke. A single shot still emits a light trail.")
            .defineInRange("HotSmokeStartHeat", 5.0, 1.0, 30.0);
        HOT_SMOKE_TRAIL_PARTICLES = builder.comment(
                "Smoke puffs released per after-shot emission. 0 adapts to heat, -1 disables after-shot smoke.")
            .defineInRange("HotSmokeTrailParticles", 0, -1, 16);
        HOT_SMOKE_TRAIL_LENGTH = builder.comment(
                "Final spread of detached white smoke puffs in blocks.")
            .defineInRange("HotSmokeTrailLength", 0.42, 0.0, 1.5);
        HOT_SMOKE_TRAIL_SPEED = builder.comment(
                "Forward drift of hot white smoke before it rises and dissipates.")
            .defineInRange("HotSmokeTrailSpeed", 0.085, 0.0, 0.60);
        // Closes firing_fx.
        builder.pop();

        // Opens aim_down_sight, which also holds the sight-axis lock keys.
        builder.push("aim_down_sight");
        ADS_MOTION_MULTIPLIER = builder.comment(
                "Weapon movement multiplier while aiming. SCP-5K keeps visible shoulder/step "
                    + "motion instead of freezing the sight picture.")
            .defineInRange("MotionMultiplier", 0.36, 0.0, 1.0);
        ADS_TURN_LAG_MULTIPLIER = builder.comment(
                "Turn/free-aim multiplier while aiming.")
            .defineInRange("TurnLagMultiplier", 0.26, 0.0, 1.0);
        ADS_STRAFE_MULTIPLIER = builder.comment(
                "Strafe sway multiplier while aiming.")
            .defineInRange("StrafeMultiplier", 0.44, 0.0, 1.0);
        // The key is SightAxisLock; the field adds ADS and ENABLED.
        ADS_SIGHT_AXIS_LOCK_ENABLED = builder.comment(
                "Keep the rear sight/optic axis and front sight collinear while ADS. Screen-position "
                    + "drift is retained; only non-recoil/non-wall yaw/pitch misalignment is suppressed "
                    + "as the weapon reaches full aim.")
            .define("SightAxisLock", true);
        ADS_SIGHT_AXIS_LOCK_START = builder.comment(
                "Aiming progress where sight-axis stabilization begins blending in.")
            .defineInRange("SightAxisLockStart", 0.68, 0.0, 1.0);
        ADS_SIGHT_AXIS_LOCK_FULL = builder.comment(
                "Aiming progress where sight-axis stabilization reaches full strength.")
            .defineInRange("SightAxisLockFull", 0.94, 0.0, 1.0);
        ADS_SIGHT_AXIS_LOCK_STRENGTH = builder.comment(
                "How completely ordinary non-recoil and non-wall root motion is removed at full ADS. "
                    + "Root translation is also reduced to prevent sight parallax.")
            .defineInRange("SightAxisLockStrength", 1.0, 0.0, 1.0);
        ADS_SIGHT_AXIS_ROLL_SCALE = builder.comment(
                "Fraction of normal non-recoil roll retained at full ADS. Keep 0 for strict "
                    + "rear/front sight collinearity; recoil and wall avoidance still rotate the "
                    + "weapon intentionally.")
            .defineInRange("SightAxisRollScale", 0.0, 0.0, 1.0);
        // Closes aim_down_sight.
        builder.pop();

        // Opens light_ads_sight_ray, which holds the master switch and the angle values; the
        // per-class switches live in the next section.
        builder.push("light_ads_sight_ray");
        LIGHT_ADS_SIGHT_RAY_ENABLED = builder.comment(
                "Master switch for the aligned light-weapon ADS sight-ray system. Per-class "
                    + "pistol/SMG switches live under additional_ads_sight_ray.")
            .define("Enabled", true);
        LIGHT_ADS_SIGHT_RAY_START = builder.comment(
                "ADS progress where the light-weapon sight ray begins taking over from ordinary root motion.")
            .defineInRange("StartProgress", 0.72, 0.0, 1.0);
        LIGHT_ADS_SIGHT_RAY_FULL = builder.comment(
                "ADS progress where the light-weapon sight ray reaches full authority.")
            .defineInRange("FullProgress", 0.96, 0.0, 1.0);
        LIGHT_ADS_SIGHT_RAY_LEFT_YAW = builder.comment(
                "Maximum leftward light-weapon ADS sight-ray offset in degrees.")
            .defineInRange("LeftYawMax", 4.10, 0.0, 10.0);
        LIGHT_ADS_SIGHT_RAY_RIGHT_YAW = builder.comment(
                "Maximum rightward light-weapon ADS sight-ray offset in degrees.")
            .defineInRange("RightYawMax", 4.10, 0.0, 10.0);
        LIGHT_ADS_SIGHT_RAY_UP_PITCH = builder.comment(
                "Maximum upward light-weapon ADS sight-ray offset in degrees.")
            .defineInRange("UpPitchMax", 2.40, 0.0, 8.0);
        LIGHT_ADS_SIGHT_RAY_DOWN_PITCH = builder.comment(
                "Maximum downward light-weapon ADS sight-ray offset in degrees.")
            .defineInRange("DownPitchMax", 2.80, 0.0, 8.0);
        LIGHT_ADS_SIGHT_RAY_TURN_YAW_SCALE = builder.comment(
                "Small transient horizontal turn-lag contribution added to the stored ADS sight ray.")
            .defineInRange("TurnLagYawScale", 0.35, 0.0, 2.0);
        LIGHT_ADS_SIGHT_RAY_TURN_PITCH_SCALE = builder.comment(
                "Small transient vertical turn-lag contribution added to the stored ADS sight ray.")
            .defineInRange("TurnLagPitchScale", 0.25, 0.0, 2.0);
        // Closes light_ads_sight_ray before the per-class switches.
        builder.pop();

        // Opens additional_ads_sight_ray, the section that the master switch's comment points to.
        builder.push("additional_ads_sight_ray");
        PISTOL_ADS_SIGHT_RAY_ENABLED = builder.comment(
                "Allow pistols and revolvers to use the aligned physical ADS sight-ray offset.")
            .define("PistolEnabled", true);
        SMG_ADS_SIGHT_RAY_ENABLED = builder.comment(
                "Allow SMGs and PDWs to use the aligned physical ADS sight-ray offset.")
            .define("SmgEnabled", true);
        SHOTGUN_ADS_SIGHT_RAY_ENABLED = builder.comment(
                "Allow shotguns to use the same aligned ADS sight-ray offset as pistols and SMGs.")
            .define("ShotgunEnabled", false);
        RIFLE_ADS_SIGHT_RAY_ENABLED = builder.comment(
                "Allow rifles to use the same aligned ADS sight-ray offset as pistols and SMGs.")
            .define("RifleEnabled", false);
        MACHINE_GUN_ADS_SIGHT_RAY_ENABLED = builder.comment(
                "Allow machine guns, LMGs and HMGs to use the same aligned ADS sight-ray offset "
                    + "as pistols and SMGs.")
            .define("MachineGunEnabled", false);
        SNIPER_ADS_SIGHT_RAY_ENABLED = builder.comment(
                "Allow sniper rifles and DMRs to use the same aligned ADS sight-ray offset as "
                    + "pistols and SMGs.")
            .define("SniperEnabled", false);
        // Closes additional_ads_sight_ray.
        builder.pop();

        // Opens ads_transition, which covers both the settle spring and the shoulder-arc keys.
        builder.push("ads_transition");
        ADS_TRANSITION_ENABLED = builder.comment(
            "Add a damped shoulder-settle when entering or leaving ADS, similar to SCP-5K instead of a perfectly linear camera lerp.")
            .define("Enabled", true);
        ADS_TRANSITION_SIDE = builder.comment(
            "Lateral overshoot injected while shouldering/unshouldering, in model units.")
            .defineInRange("Side", 0.34, 0.0, 2.0);
        ADS_TRANSITION_VERTICAL = builder.comment(
            "Vertical settle injected by ADS transition, in model units.")
            .defineInRange("Vertical", 0.14, 0.0, 2.0);
        ADS_TRANSITION_FORWARD = builder.comment(
            "Back/forward shoulder seating during ADS transition, in model units.")
            .defineInRange("Forward", 0.26, 0.0, 2.0);
        ADS_TRANSITION_PITCH = builder.comment(
            "Pitch settle during ADS transition, in degrees.")
            .defineInRange("Pitch", 0.34, 0.0, 4.0);
        ADS_TRANSITION_ROLL = builder.comment(
            "Wrist/shoulder roll settle during ADS transition, in degrees.")
            .defineInRange("Roll", 0.72, 0.0, 6.0);
        ADS_TRANSITION_SPRING_FREQUENCY = builder.comment(
            "ADS settle spring frequency in Hz.")
            .defineInRange("SpringFrequency", 5.6, 1.0, 20.0);
        ADS_TRANSITION_DAMPING_RATIO = builder.comment(
            "ADS settle spring damping ratio.")
            .defineInRange("DampingRatio", 0.82, 0.2, 1.5);
        // Stored as ads_transition.FiveKShoulderArc, in the same section as the settle spring
        // rather than in one of its own.
        ADS_5K_ARC_ENABLED = builder.comment(
                "Add the SCP:5K-like shouldering path on top of TaCZ ADS positioning. The rifle "
                    + "first drops/comes back into the shoulder pocket, then rises into the sight "
                    + "line. The path returns to zero at full ADS, so final zero/FOV fixes remain unchanged.")
            .define("FiveKShoulderArc", true);
        ADS_5K_ARC_SIDE = builder.comment(
                "Lateral shoulder-pocket path during ADS, in model units. Negative values bring "
                    + "the gun in from the left side of the screen.")
            .defineInRange("FiveKArcSide", -0.18, -2.0, 2.0);
        ADS_5K_ARC_VERTICAL = builder.comment(
                "Late-stage upward lift while the sight seats into the eye line, in model units.")
            .defineInRange("FiveKArcVertical", 0.28, -2.0, 2.0);
        ADS_5K_ARC_FORWARD = builder.comment(
                "Rearward shoulder seating during the middle of ADS, in model units.")
            .defineInRange("FiveKArcForward", 0.56, -2.0, 2.0);
        ADS_5K_ARC_ROLL = builder.comment(
                "Transient wrist/shoulder cant during the shouldering path. Roll returns to zero before full ADS.")
            .defineInRange("FiveKArcRoll", 1.15, -6.0, 6.0);
        ADS_5K_ARC_TILT = builder.comment(
                "Visible SCP:5K-style diagonal gun cant during the shoulder-pocket phase. This is "
                    + "stronger than the small settle roll and fades completely before full ADS.")
            .defineInRange("FiveKArcTilt", 4.8, -12.0, 12.0);
        // The key FiveKArcPeak does not match the field name ADS_5K_ARC_BIAS; anyone searching the
        // file for the field name will not find it.
        ADS_5K_ARC_BIAS = builder.comment(
                "Controls how early the shoulder-pocket portion peaks.")
            .defineInRange("FiveKArcPeak", 0.42, 0.2, 0.8);
        ADS_5K_ARC_EARLY_DIP = builder.comment(
                "Early downward dip that delays the ordinary linear TaCZ raise and makes the "
                    + "weapon feel shouldered rather than teleported to the eye.")
            .defineInRange("FiveKArcEarlyDip", 0.92, 0.0, 3.0);
        ADS_5K_ARC_PITCH = builder.comment(
            "Early muzzle/receiver pitch used while the stock is pulled into the shoulder, in degrees.")
            .defineInRange("FiveKArcPitch", 1.15, -6.0, 6.0);
        ADS_5K_ARC_YAW = builder.comment(
            "Small transient horizontal shoulder rotation during the ADS path, in degrees.")
            .defineInRange("FiveKArcYaw", 0.24, -4.0, 4.0);
        ADS_5K_ARC_EXIT_SCALE = builder.comment(
            "Multiplier for the same path while leaving ADS. Values below 1 keep unshouldering "
                + "quick without losing the weighted arc.")
            .defineInRange("FiveKArcExitScale", 0.86, 0.0, 2.0);
        // Closes ads_transition after the arc keys.
        builder.pop();

        // Opens heavy_ads_recoil_freeaim.
        builder.push("heavy_ads_recoil_freeaim");
        ADS_RECOIL_FREEAIM_ENABLED = builder.comment(
                "Rifles and shotguns only: add a tiny recoil-driven ADS sight-position freeaim. "
                    + "Mouse movement, walking and ordinary FreeAim do not drive it; only shots do. "
                    + "It is visual-only because the existing camera recoil already controls the actual aim direction.")
            .define("Enabled", true);
        ADS_RECOIL_FREEAIM_MIN_PROGRESS = builder.comment(
                "Minimum ADS progress before the rifle/shotgun recoil-position correction becomes active.")
            .defineInRange("MinAimProgress", 0.72, 0.0, 1.0);
        ADS_RECOIL_FREEAIM_HORIZONTAL_MAX = builder.comment(
                "Very small horizontal cap in degrees. Keep this tiny because camera recoil already "
                    + "supplies lateral aim movement.")
            .defineInRange("HorizontalMax", 0.11, 0.0, 1.0);
        ADS_RECOIL_FREEAIM_VERTICAL_MAX = builder.comment(
                "Vertical cap in degrees. It is deliberately only somewhat larger than HorizontalMax "
                    + "so the optic lifts without disconnecting from the camera recoil.")
            .defineInRange("VerticalMax", 0.34, 0.0, 2.0);
        ADS_RECOIL_FREEAIM_BACK_MAX = builder.comment(
                "Maximum rearward shoulder travel in model units before the slower upward correction peaks.")
            .defineInRange("BackMax", 0.26, 0.0, 1.0);
        ADS_RECOIL_FREEAIM_HORIZONTAL_IMPULSE = builder.comment(
                "Per-shot horizontal correction impulse. The irregular recoil side pattern chooses "
                    + "left/right, then HorizontalMax clamps it.")
            .defineInRange("HorizontalImpulse", 0.070, 0.0, 1.0);
        ADS_RECOIL_FREEAIM_VERTICAL_IMPULSE = builder.comment(
                "Per-shot upward correction impulse. This spring is slightly slower than the "
                    + "rearward spring, so the gun first moves back and then lifts.")
            .defineInRange("VerticalImpulse", 0.220, 0.0, 2.0);
        ADS_RECOIL_FREEAIM_BACK_IMPULSE = builder.comment(
                "Immediate rearward impulse from ignition/bolt force, in model units.")
            .defineInRange("BackImpulse", 0.240, 0.0, 2.0);
        ADS_RECOIL_FREEAIM_AIM_FREQUENCY = builder.comment(
                "Return frequency of horizontal/vertical sight-position correction in Hz. "
                    + "High values recenter quickly between shots.")
            .defineInRange("AimReturnFrequency", 8.2, 2.0, 24.0);
        ADS_RECOIL_FREEAIM_BACK_FREQUENCY = builder.comment(
                "Return frequency of rearward translation in Hz. Kept higher than "
                    + "AimReturnFrequency so rearward push peaks before upward lift.")
            .defineInRange("BackReturnFrequency", 11.0, 2.0, 30.0);
        ADS_RECOIL_FREEAIM_DAMPING_RATIO = builder.comment(
                "Damping ratio for the recoil-position springs. Around 0.8 gives a fast, smooth "
                    + "return with almost no visible oscillation.")
            .defineInRange("DampingRatio", 0.82, 0.35, 1.5);
        ADS_RECOIL_FREEAIM_SHOTGUN_MULTIPLIER = builder.comment(
                "Extra impulse multiplier for shotguns while preserving the same small "
                    + "horizontal/vertical caps.")
            .defineInRange("ShotgunMultiplier", 1.22, 0.2, 3.0);
        // Closes heavy_ads_recoil_freeaim.
        builder.pop();


        // Opens jump_landing; all four of its keys have comments.
        builder.push("jump_landing");
        JUMP_DIP_STRENGTH = builder.comment("Small weapon dip when leaving the ground.")
            .defineInRange("JumpDipStrength", 0.14, 0.0, 3.0);
        LANDING_DIP_STRENGTH = builder.comment("Weapon dip when landing.")
            .defineInRange("LandingDipStrength", 0.26, 0.0, 3.0);
        HEAVY_LANDING_DIP_STRENGTH = builder.comment("Extra weapon dip for heavier landings.")
            .defineInRange("HeavyLandingDipStrength", 0.44, 0.0, 4.0);
        LANDING_RECOVER_TICKS = builder.comment("Ticks for landing dip to recover.")
            .defineInRange("LandingRecoverTicks", 10, 1, 40);
        // Closes jump_landing.
        builder.pop();

        // Opens wall_avoidance.
        builder.push("wall_avoidance");
        WALL_AVOIDANCE_ENABLED = builder.comment(
                "If enabled, nearby geometry smoothly pushes and tilts the complete weapon/arm rig. "
                    + "Firing remains allowed; physical free aim makes the real shot follow the displaced sight axis.")
            .define("Enabled", true);
        WALL_BLOCK_PROGRESS = builder.comment(
                "Compatibility value for wall-contact firing behavior.")
            .defineInRange("BlockProgress", 0.18, 0.0, 1.0);
        WALL_TILT_MAX = builder.comment(
                "Maximum upward tilt in degrees at full wall compression. The physical projectile "
                    + "follows this final rendered weapon axis.")
            .defineInRange("MaxTiltDegrees", 42.0, 0.0, 120.0);
        WALL_PUSH_BACK = builder.comment(
                "How much the complete gun/arms rig is pulled back near a wall.")
            .defineInRange("PushBack", 0.52, 0.0, 2.0);
        WALL_SPRING_FREQUENCY = builder.comment(
                "Natural frequency of wall-avoidance shoulder movement in Hz. Lower is "
                    + "heavier/smoother; higher is snappier.")
            .defineInRange("SpringFrequency", 5.2, 1.0, 20.0);
        WALL_DAMPING_RATIO = builder.comment(
                "Damping ratio for raising/lowering the gun around obstacles. Around 0.9 gives a "
                    + "smooth settle without a robotic snap.")
            .defineInRange("DampingRatio", 0.90, 0.2, 1.5);
        // The seven per-type distances are defined without comments, so their file entries show
        // only the key, the range and the default.
        WALL_PISTOL_DISTANCE = builder.defineInRange("PistolDistance", 0.52, 0.1, 3.0);
        WALL_SMG_DISTANCE = builder.defineInRange("SmgDistance", 0.72, 0.1, 3.0);
        WALL_RIFLE_DISTANCE = builder.defineInRange("RifleDistance", 0.95, 0.1, 3.0);
        WALL_SHOTGUN_DISTANCE = builder.defineInRange("ShotgunDistance", 1.05, 0.1, 3.0);
        WALL_SNIPER_DISTANCE = builder.defineInRange("SniperDistance", 1.22, 0.1, 3.0);
        WALL_MG_DISTANCE = builder.defineInRange("MgDistance", 1.18, 0.1, 3.0);
        WALL_RPG_DISTANCE = builder.defineInRange("RpgDistance", 1.25, 0.1, 3.0);
        // The flag defaults to false.
        WALL_EXPERIMENTAL_REAL_MUZZLE_LENGTH = builder.comment(
                "EXPERIMENTAL: derive the BASE wall-check weapon length from the rendered "
                    + "gun-model muzzle position. Configured pneuma_extension.attachment_length "
                    + "values from all active attachments are added afterward. Attachment "
                    + "geometry/endpoints are never sampled. When the base measurement is invalid "
                    + "or stale, Pneuma falls back to pneuma_extension.weapon_length and then "
                    + "the weapon-type distance.")
            .define("ExperimentalRealMuzzleLength", false);
        WALL_REAL_MUZZLE_LENGTH_MIN = builder.comment(
            "Minimum accepted rendered-muzzle weapon length in blocks. Protects against broken "
                + "third-party gun model transforms.")
            .defineInRange("RealMuzzleLengthMin", 0.25, 0.05, 3.0);
        WALL_REAL_MUZZLE_LENGTH_MAX = builder.comment(
            "Maximum accepted rendered-muzzle weapon length in blocks. Values outside this "
                + "range use the custom/type fallback.")
            .defineInRange("RealMuzzleLengthMax", 2.0, 0.1, 4.0);
        // Closes wall_avoidance.
        builder.pop();

        // Opens optic_presentation, which also holds the light-optic FOV matching and reprojection
        // keys.
        builder.push("optic_presentation");
        OPTIC_PRESENTATION_ENABLED = builder.comment(
                "Normalize first-person optic presentation for SCP-5K-like eye relief. This "
                    + "affects only weapon-model presentation, not the world zoom/magnification value.")
            .define("Enabled", true);
        OPTIC_SIGHT_MIN_MODEL_FOV = builder.comment(
                "Minimum first-person MODEL FOV for unmagnified red-dot/holographic sights. "
                    + "Raising very low gun-pack values stops the sight housing from filling the screen.")
            .defineInRange("SightMinModelFov", 45.0, 30.0, 70.0);
        OPTIC_SIGHT_EYE_RELIEF = builder.comment(
                "Additional camera-to-optic spacing for red-dot/holographic sights while ADS, in "
                    + "blocks. Keeps more of the rifle and hands visible like SCP-5K.")
            .defineInRange("SightEyeRelief", 0.045, 0.0, 0.25);
        OPTIC_SCOPE_EYE_RELIEF = builder.comment(
                "Additional spacing for magnified scopes. Kept small so tube scopes retain their "
                    + "intended eye box.")
            .defineInRange("ScopeEyeRelief", 0.012, 0.0, 0.25);
        OPTIC_HYBRID_EYE_RELIEF = builder.comment(
                "Additional spacing for optics flagged as both scope and sight (LPVO/dual-view/hybrid optics).")
            .defineInRange("HybridEyeRelief", 0.022, 0.0, 0.25);
        // Stored under optic_presentation, because no push separates the light-optic matching
        // keys.
        LIGHT_OPTIC_MATCH_IRON_MODEL_FOV_ENABLED = builder.comment(
                "Optional presentation path for non-magnified red-dot and holographic sights. "
                    + "Magnified scopes keep their own views_fov.")
            .define("LightOpticMatchIronModelFov", false);
        LIGHT_OPTIC_MATCH_IRON_MODEL_FOV_STRENGTH = builder.comment(
                "How strongly light-weapon optic MODEL FOV is synchronized to the gun's iron-sight "
                    + "ADS model FOV. 1.0 = exact iron-sight projection scale; 0.0 = original TaCZ "
                    + "attachment model FOV.")
            .defineInRange("LightOpticMatchIronModelFovStrength", 1.0, 0.0, 1.0);
        VISUAL_FOV_REPROJECTION_ENABLED = builder.comment(
                "Convert the final rendered weapon/reticle axis from TaCZ item MODEL FOV into the "
                    + "equivalent WORLD-FOV aiming ray. This is the base-TaCZ zoom-optic fix and "
                    + "does not require TACZ Expands.")
            .define("VisualFovReprojection", true);
        VISUAL_FOV_REPROJECTION_STRENGTH = builder.comment(
                "Strength of visual FOV reprojection. 1.0 follows the visible reticle; 0.0 uses "
                    + "the raw model-space angle.")
            .defineInRange("VisualFovReprojectionStrength", 1.0, 0.0, 1.5);
        LIGHT_TACZ_OPTIC_DEPTH_COMPENSATION_ENABLED = builder.comment(
                "Compensates TaCZ default-pack sight scope_view depth when the optic model FOV "
                    + "is widened. Third-party optic namespaces are not changed.")
            .define("LightTaczOpticDepthCompensation", true);
        LIGHT_TACZ_OPTIC_DEPTH_COMPENSATION_STRENGTH = builder.comment(
                "Strength of the TaCZ-default sight depth compensation. 1.0 preserves approximately "
                    + "the same optic/arm perspective size the default sight had before MODEL-FOV "
                    + "synchronization; 0.0 disables only the depth correction.")
            .defineInRange("LightTaczOpticDepthCompensationStrength", 1.0, 0.0, 1.0);
        // Closes optic_presentation.
        builder.pop();

        // Opens taczexpands_compat.
        builder.push("taczexpands_compat");
        TACZEXPANDS_AUTO_MAGNIFICATION_SPLIT = builder.comment(
                "Automatically detects TACZ Expands or Arcana and selects the optic path from the "
                    + "current magnification.")
            .define("AutoMagnificationSplit", true);
        TACZEXPANDS_HIGH_MAGNIFICATION_THRESHOLD = builder.comment(
                "Magnification threshold used to select between the standard and advanced optic "
                    + "projection paths.")
            .defineInRange("HighMagnificationThreshold", 2.5, 1.0, 16.0);
        TACZEXPANDS_LOW_MAG_LEGACY_MODEL_FOV = builder.comment(
                "When TACZ Expands is installed and zoom is below HighMagnificationThreshold, "
                    + "light-weapon optics use the gun's iron-sight model FOV.")
            .define("LowMagnificationUseLegacyModelFov", true);
        TACZEXPANDS_PROTECT_SCOPE_WORLD_FOV = builder.comment(
                "Master switch for Arcana scope camera compatibility.")
            .define("ProtectAdvancedScopeWorldFov", true);
        TACZEXPANDS_DEDICATED_SCOPE_FOV_ENABLED = builder.comment(
                "Uses a separate world-FOV calculation for Arcana advanced scopes.")
            .define("AdvancedScopeDedicatedWorldFov", true);
        TACZEXPANDS_SCOPE_MAGNIFICATION_SCALE = builder.comment(
                "Multiplier for Arcana advanced-scope magnification only. 1.0 uses the gun/attachment "
                    + "aiming_zoom exactly; raise slightly if a third-party scope pack intentionally "
                    + "under-zooms.")
            .defineInRange("AdvancedScopeMagnificationScale", 1.0, 0.25, 4.0);
        TACZEXPANDS_SCOPE_CAMERA_FREEAIM_ENABLED = builder.comment(
                "Dedicated magnified-scope FreeAim path. Rotate only Arcana's off-screen "
                    + "scope camera so the world ray sampled at the moved lens centre matches "
                    + "Project Pneuma's final sight/ballistic ray. Normal camera, hand model and "
                    + "player rotation are untouched.")
            .define("AdvancedScopeCameraFreeAim", true);
        TACZEXPANDS_SCOPE_CAMERA_VISUAL_FALLBACK = builder.comment(
                "When server true-trajectory is not currently authoritative, allow the scope camera "
                    + "to follow the rendered weapon axis visually. Full heavy-weapon ADS normally "
                    + "remains centred because the existing sight-axis lock has already removed "
                    + "that offset.")
            .define("AdvancedScopeVisualFreeAimFallback", true);
        TACZEXPANDS_SCOPE_CAMERA_MIN_AIM_PROGRESS = builder.comment(
                "Minimum ADS progress before the dedicated scope camera begins following FreeAim.")
            .defineInRange("AdvancedScopeCameraMinAimProgress", 0.15, 0.0, 1.0);
        TACZEXPANDS_SCOPE_CAMERA_YAW_STRENGTH = builder.comment(
                "Horizontal exact-projection correction strength. 1.0 is mathematically aligned; "
                    + "negative values invert only the horizontal correction for unusual third-party renderers.")
            .defineInRange("AdvancedScopeCameraYawStrength", 1.0, -2.0, 2.0);
        TACZEXPANDS_SCOPE_CAMERA_PITCH_STRENGTH = builder.comment(
                "Vertical exact-projection correction strength. 1.0 is mathematically aligned; "
                    + "negative values invert only the vertical correction.")
            .defineInRange("AdvancedScopeCameraPitchStrength", 1.0, -2.0, 2.0);
        TACZEXPANDS_SCOPE_CAMERA_MAX_YAW = builder.comment(
                "Safety clamp for the scope-only camera yaw correction, in degrees.")
            .defineInRange("AdvancedScopeCameraMaxYaw", 8.0, 0.0, 20.0);
        TACZEXPANDS_SCOPE_CAMERA_MAX_PITCH = builder.comment(
                "Safety clamp for the scope-only camera pitch correction, in degrees.")
            .defineInRange("AdvancedScopeCameraMaxPitch", 6.0, 0.0, 20.0);
        TACZEXPANDS_SCOPE_CAMERA_RESPONSE_SPEED = builder.comment(
                "Scope-camera response speed in 1/seconds. Higher follows the reticle more tightly; "
                    + "0 applies the correction immediately.")
            .defineInRange("AdvancedScopeCameraResponseSpeed", 30.0, 0.0, 120.0);
        TACZEXPANDS_SCOPE_CORRECTION_ENABLED = builder.comment(
                "Deprecated UV-shader correction switch retained for configuration compatibility.")
            .define("AdvancedScopeSightRayCorrection", false);
        TACZEXPANDS_SCOPE_CORRECTION_STRENGTH = builder.comment(
                "Deprecated UV correction strength. It has no effect in the camera-space pipeline.")
            .defineInRange("AdvancedScopeSightRayCorrectionStrength", 0.0, 0.0, 1.5);
        // Closes taczexpands_compat.
        builder.pop();

        // Opens physical_muzzle, which stays open through the lock, weight, muzzle-limit,
        // arm-shift, hip-sway and convergence keys until the second-to-last pop.
        builder.push("physical_muzzle");
        PHYSICAL_MUZZLE_ENABLED = builder.comment(
                "Compatibility master switch. If false, Mode is forced to OFF.")
            .define("PhysicalFreeAimEnabled", true);
        // defineInList accepts a file value only if it is one of the three listed strings,
        // compared by exact match, so lower-case "semi" is not accepted. The default is SEMI.
        PHYSICAL_MUZZLE_MODE = builder.comment(
                "Ballistics mode: FULL = rendered gun axis + rendered muzzle except where PvP ADS "
                    + "sight-line lock explicitly takes authority; SEMI = physical hip-fire and "
                    + "wall-deflected ADS, while unobstructed ADS may use the visible sight line; "
                    + "OFF = original TaCZ ballistics/spread/origin.")
            .defineInList("Mode", "SEMI", List.of("FULL", "SEMI", "OFF"));
        SEMI_ADS_LOCK_PROGRESS = builder.comment(
                "In SEMI mode, ADS at or above this progress is allowed to lock shot direction to "
                    + "the crosshair when the weapon is not wall-deflected.")
            .defineInRange("SemiAdsLockProgress", 0.82, 0.0, 1.0);
        SEMI_WALL_DEFLECTION_THRESHOLD = builder.comment(
                "In SEMI mode, wall compression above this threshold restores the real rendered "
                    + "gun axis even while ADS.")
            .defineInRange("SemiWallDeflectionThreshold", 0.045, 0.0, 1.0);
        OPTIC_ADS_PVP_LOCK_ENABLED = builder.comment(
                "For mounted or built-in optics, unobstructed ADS fires along the visible optic "
                    + "and camera sight ray. Wall deflection restores the physical gun axis.")
            .define("OpticAdsPvpLock", true);
        OPTIC_ADS_PVP_LOCK_PROGRESS = builder.comment(
                "ADS progress required before optic PvP sight-line lock takes authority. Below this "
                    + "value, hip/transition shots keep physical behavior.")
            .defineInRange("OpticAdsPvpLockProgress", 0.80, 0.0, 1.0);
        IRON_SIGHT_ADS_PVP_LOCK_ENABLED = builder.comment(
                "For native or mechanical iron sights, unobstructed ADS fires along the visible "
                    + "iron-sight and camera line.")
            .define("IronSightAdsPvpLock", true);
        IRON_SIGHT_ADS_PVP_LOCK_PROGRESS = builder.comment(
                "ADS progress required before iron-sight PvP sight-line lock takes authority. "
                    + "Wall-deflected aiming always falls back to the physical gun axis.")
            .defineInRange("IronSightAdsPvpLockProgress", 0.80, 0.0, 1.0);
        // Stored as physical_muzzle.LightWeaponWeightLimit, with default 5.5 and range 0 through
        // 30, distinct from the persistent_handling key of the same name.
        LIGHT_WEAPON_WEIGHT_LIMIT = builder.comment(
                "Compatibility value. Weapon weight is handled by weapon_follow.WeightInfluence.")
            .defineInRange("LightWeaponWeightLimit", 5.5, 0.0, 30.0);
        // The ADS muzzle limits are placed before the hip ones in the file, the reverse of the
        // field order used for the side offsets.
        ADS_MUZZLE_YAW_MAX = builder.comment(
                "Maximum ADS free-aim yaw offset in degrees for light weapons.")
            .defineInRange("AdsYawMax", 4.80, 0.0, 8.0);
        ADS_MUZZLE_PITCH_MAX = builder.comment(
                "Maximum ADS free-aim pitch offset in degrees for light weapons.")
            .defineInRange("AdsPitchMax", 2.10, 0.0, 8.0);
        HIP_MUZZLE_YAW_MAX = builder.comment(
                "Maximum hip-fire free-aim yaw offset in degrees.")
            .defineInRange("HipYawMax", 1.75, 0.0, 8.0);
        HIP_MUZZLE_PITCH_MAX = builder.comment(
                "Maximum hip-fire free-aim pitch offset in degrees.")
            .defineInRange("HipPitchMax", 0.92, 0.0, 8.0);
        ADS_MUZZLE_SIDE_OFFSET = builder.comment(
                "Maximum sideways bullet origin offset while aiming, in blocks.")
            .defineInRange("AdsSideOffset", 0.125, 0.0, 0.5);
        HIP_MUZZLE_SIDE_OFFSET = builder.comment(
                "Maximum sideways bullet origin offset while hip-firing, in blocks.")
            .defineInRange("HipSideOffset", 0.070, 0.0, 0.5);
        // The two origin offsets are measured from the eye position in blocks; UpOffset is the
        // only signed one.
        MUZZLE_FORWARD_OFFSET = builder.comment(
                "Forward bullet origin offset from eye position, in blocks.")
            .defineInRange("ForwardOffset", 0.48, 0.0, 1.5);
        MUZZLE_UP_OFFSET = builder.comment(
                "Vertical bullet origin offset from eye position, in blocks. Negative means slightly below the eyes.")
            .defineInRange("UpOffset", -0.09, -0.6, 0.6);
        MUZZLE_SMOOTHING = builder.comment(
                "Smoothing for physical muzzle free-aim offset. Higher = follows mouse more directly.")
            .defineInRange("Smoothing", 0.30, 0.01, 1.0);
        // This key is called ReturnSpeed but, unlike the 1/seconds return rates elsewhere, it is
        // bounded to 0 through 1.0 with a default of 0.026.
        MUZZLE_RETURN_SPEED = builder.comment(
                "How quickly the free muzzle aim drifts back to screen center when the mouse stops.")
            .defineInRange("ReturnSpeed", 0.026, 0.0, 1.0);
        ADS_MUZZLE_MOUSE_STRENGTH = builder.comment(
                "How strongly ADS mouse movement steers the weapon muzzle before the camera fully centers it.")
            .defineInRange("AdsMouseControlStrength", 0.54, 0.0, 2.0);
        HIP_MUZZLE_MOUSE_STRENGTH = builder.comment(
                "How strongly hip-fire mouse movement steers the weapon muzzle. Keep lower than ADS.")
            .defineInRange("HipMouseControlStrength", 0.29, 0.0, 2.0);
        // The arm-screen shift and multiplier keys carry the ArmScreen prefix, which keeps them
        // apart from the shift keys in weapon_follow and persistent_handling.
        ADS_ARM_SCREEN_SIDE_SHIFT = builder.comment(
                "How much the whole gun/arms move left-right on screen while ADS free-aiming.")
            .defineInRange("AdsArmScreenSideShift", 0.56, 0.0, 2.0);
        HIP_ARM_SCREEN_SIDE_SHIFT = builder.comment(
                "How much the whole gun/arms move left-right on screen while hip-fire free-aiming.")
            .defineInRange("HipArmScreenSideShift", 0.34, 0.0, 2.0);
        ADS_ARM_SCREEN_VERTICAL_SHIFT = builder.comment(
                "How much the whole gun/arms move up-down on screen while ADS free-aiming.")
            .defineInRange("AdsArmScreenVerticalShift", 0.28, 0.0, 2.0);
        HIP_ARM_SCREEN_VERTICAL_SHIFT = builder.comment(
                "How much the whole gun/arms move up-down on screen while hip-fire free-aiming.")
            .defineInRange("HipArmScreenVerticalShift", 0.15, 0.0, 2.0);
        ARM_SCREEN_YAW_MULTIPLIER = builder.comment(
                "Visual yaw rotation multiplier for the whole gun/arms free-aim pose.")
            .defineInRange("ArmScreenYawMultiplier", 1.95, 0.0, 5.0);
        ARM_SCREEN_PITCH_MULTIPLIER = builder.comment(
                "Visual pitch rotation multiplier for the whole gun/arms free-aim pose.")
            .defineInRange("ArmScreenPitchMultiplier", 1.45, 0.0, 5.0);
        ARM_SCREEN_ROLL_MULTIPLIER = builder.comment(
                "Small wrist/shoulder roll multiplier when the free-aim point moves left-right.")
            .defineInRange("ArmScreenRollMultiplier", 1.05, 0.0, 5.0);
        ARM_SCREEN_FORWARD_PULL = builder.comment(
                "How much the weapon is pulled back near the edge of the free-aim cone.")
            .defineInRange("ArmScreenForwardPull", 0.10, 0.0, 1.0);
        // The physical hip sway keys are prefixed with Hip (HipMoveYaw, HipIdleYaw and so on).
        PHYSICAL_HIP_MOVE_YAW = builder.comment(
                "Walking hip-fire yaw sway in degrees. This physically moves the gun axis and "
                    + "replaces random single-projectile hip spread.")
            .defineInRange("HipMoveYaw", 1.45, 0.0, 6.0);
        PHYSICAL_HIP_MOVE_PITCH = builder.comment(
                "Walking hip-fire pitch sway in degrees.")
            .defineInRange("HipMovePitch", 0.80, 0.0, 6.0);
        PHYSICAL_HIP_IDLE_YAW = builder.comment(
                "Idle/breathing hip-fire yaw sway in degrees.")
            .defineInRange("HipIdleYaw", 0.28, 0.0, 3.0);
        PHYSICAL_HIP_IDLE_PITCH = builder.comment(
                "Idle/breathing hip-fire pitch sway in degrees.")
            .defineInRange("HipIdlePitch", 0.18, 0.0, 3.0);
        PHYSICAL_HIP_SWAY_RESPONSE = builder.comment(
                "How smoothly the weapon axis follows hip-fire movement sway, in 1/seconds.")
            .defineInRange("HipSwayResponse", 8.0, 1.0, 40.0);
        // Stored as physical_muzzle.OpticConvergenceEnabled, with a default of true.
        OPTIC_CONVERGENCE_ENABLED = builder.comment(
                "When a scope/optic is installed, bias the physical weapon axis slightly toward "
                    + "the screen reticle. This is a small zeroing/convergence aid, not aim assist: "
                    + "the visible gun axis still supplies most of the shot direction.")
            .define("OpticConvergenceEnabled", true);
        OPTIC_HIP_CONVERGENCE = builder.comment(
                "Fraction of physical yaw/pitch offset gently pulled toward the reticle while "
                    + "hip-firing with an optic installed.")
            .defineInRange("OpticHipConvergence", 0.10, 0.0, 0.5);
        OPTIC_ADS_CONVERGENCE = builder.comment(
                "Fraction of physical yaw/pitch offset gently pulled toward the reticle while "
                    + "ADS with an optic installed.")
            .defineInRange("OpticAdsConvergence", 0.18, 0.0, 0.5);
        OPTIC_MAX_CORRECTION = builder.comment(
                "Maximum angular correction toward the reticle per axis, in degrees. Keeps the "
                    + "feature subtle and preserves close-range free-aim behavior.")
            .defineInRange("OpticMaxCorrectionDegrees", 0.45, 0.0, 2.0);
        // Closes physical_muzzle. The next pop closes the root, so any define added between the
        // two would sit directly under scp5k_weapon_motion.
        builder.pop();

        // Closes the scp5k_weapon_motion root opened at the start of init, returning the builder
        // to the caller's level. Removing or doubling this pop would shift the paths of any keys
        // the caller defines afterwards.
        builder.pop();
    }
}

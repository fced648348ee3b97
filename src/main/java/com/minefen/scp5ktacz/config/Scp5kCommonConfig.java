/*
 * Builds one ForgeConfigSpec in a static initializer, grouping entries into named sections with
 * push and pop and storing each returned value handle in a public static final field. The sections
 * cover ADS timing and move ratios per weapon class, movement and footstep switches, directional
 * speed ratios, repeated-jump limits, F interaction, workbench refit, glowsticks, tablet music
 * relay, camera gait tuning, physical ballistics with a nested true_trajectory section, and a
 * special-ammo block. Other code reads settings through these handles, and SPEC is the object that
 * ties them all to a config file. Each numeric entry carries a default and an inclusive range, and
 * the single multiple-choice string is checked by a predicate.
 */
package com.minefen.scp5ktacz.config;

import java.util.Locale;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Holds only static state; the private constructor at the end stops instances, so each setting is
 * reached as Scp5kCommonConfig.FIELD.
 */
public final class Scp5kCommonConfig {
    /**
     * Assigned last in the static block, after every define call, so it covers every handle
     * declared here; in Forge, calling get() on a handle fails until the config behind this spec
     * has been loaded.
     */
    public static final ForgeConfigSpec SPEC;

    public static final ForgeConfigSpec.BooleanValue ADS_ENABLED;
    /**
     * The ADS_TIME_* entries are per weapon class; the sniper and heavy ones allow up to 1.20
     * while the other four stop at 1.00.
     */
    public static final ForgeConfigSpec.DoubleValue ADS_TIME_PISTOL;
    public static final ForgeConfigSpec.DoubleValue ADS_TIME_SMG;
    public static final ForgeConfigSpec.DoubleValue ADS_TIME_RIFLE;
    public static final ForgeConfigSpec.DoubleValue ADS_TIME_SHOTGUN;
    public static final ForgeConfigSpec.DoubleValue ADS_TIME_SNIPER;
    public static final ForgeConfigSpec.DoubleValue ADS_TIME_HEAVY;
    public static final ForgeConfigSpec.DoubleValue ADS_EXIT_TIME;
    /**
     * Influence (0 to 1) and max delta (0 to 0.25) are separate entries, each with its own range,
     * both in the scp5k_ads section.
     */
    public static final ForgeConfigSpec.DoubleValue ADS_ATTACHMENT_INFLUENCE;
    public static final ForgeConfigSpec.DoubleValue ADS_ATTACHMENT_MAX_DELTA;
    /**
     * Minimum and maximum ADS time are each checked only against their own range (0.05 to 1.00 and
     * 0.10 to 2.00); no rule here relates one to the other.
     */
    public static final ForgeConfigSpec.DoubleValue ADS_MIN_TIME;
    public static final ForgeConfigSpec.DoubleValue ADS_MAX_TIME;
    /**
     * The ADS_MOVE_* ratios share the range 0.20 to 1.00, so no class can be set below a fifth or
     * above 1.0.
     */
    public static final ForgeConfigSpec.DoubleValue ADS_MOVE_PISTOL;
    public static final ForgeConfigSpec.DoubleValue ADS_MOVE_SMG;
    public static final ForgeConfigSpec.DoubleValue ADS_MOVE_RIFLE;
    public static final ForgeConfigSpec.DoubleValue ADS_MOVE_SHOTGUN;
    public static final ForgeConfigSpec.DoubleValue ADS_MOVE_SNIPER;
    public static final ForgeConfigSpec.DoubleValue ADS_MOVE_HEAVY;

    /**
     * These toggles and ratios are spread over the scp5k_movement, scp5k_footsteps,
     * scp5k_directional_movement, scp5k_repeated_jump and scp5k_interaction sections, several of
     * which use a key named Enabled.
     */
    public static final ForgeConfigSpec.BooleanValue SCP5K_MOVEMENT_ENABLED;
    public static final ForgeConfigSpec.BooleanValue SCP5K_FOOTSTEPS_ENABLED;
    public static final ForgeConfigSpec.BooleanValue SPRINT_SPEED_RATIO_ENABLED;
    public static final ForgeConfigSpec.DoubleValue SPRINT_WALK_SPEED_RATIO;
    public static final ForgeConfigSpec.BooleanValue SPRINT_FOV_ENABLED;
    public static final ForgeConfigSpec.DoubleValue SPRINT_FOV_EXTRA_DEGREES;
    public static final ForgeConfigSpec.BooleanValue DIRECTIONAL_MOVE_SPEED_ENABLED;
    public static final ForgeConfigSpec.DoubleValue MOVE_FORWARD_RATIO;
    public static final ForgeConfigSpec.DoubleValue MOVE_BACKWARD_RATIO;
    public static final ForgeConfigSpec.DoubleValue MOVE_STRAFE_RATIO;
    public static final ForgeConfigSpec.DoubleValue MOVE_DIAGONAL_RATIO;
    public static final ForgeConfigSpec.DoubleValue MOVE_SPRINT_DIAGONAL_RATIO;
    public static final ForgeConfigSpec.BooleanValue BUNNY_HOP_LIMITER_ENABLED;
    public static final ForgeConfigSpec.DoubleValue BUNNY_HOP_MOMENTUM_RETENTION;
    public static final ForgeConfigSpec.DoubleValue BUNNY_HOP_AIR_SPEED_CAP_FACTOR;
    public static final ForgeConfigSpec.BooleanValue INTERACTION_ENABLED;
    public static final ForgeConfigSpec.DoubleValue INTERACTION_HOLD_SECONDS;

    /**
     * Both refit entries live in gunsmith_refit; FREE_ATTACHMENTS defaults to false, unlike most
     * switches in this class.
     */
    public static final ForgeConfigSpec.BooleanValue REFIT_REQUIRES_WORKBENCH;
    public static final ForgeConfigSpec.BooleanValue FREE_ATTACHMENTS;

/**
 * Pickup and never-despawn both default to false, so by default a thrown glowstick expires after
 * GLOWSTICK_DESPAWN_SECONDS.
 */
public static final ForgeConfigSpec.BooleanValue GLOWSTICK_PICKUP_ENABLED;
    public static final ForgeConfigSpec.BooleanValue GLOWSTICK_NEVER_DESPAWN;
    public static final ForgeConfigSpec.IntValue GLOWSTICK_DESPAWN_SECONDS;

    /**
     * The field order here differs from the define order in the tablet_music section; only the
     * define calls decide which key each handle reads.
     */
    public static final ForgeConfigSpec.DoubleValue TABLET_MUSIC_BROADCAST_RANGE;
    public static final ForgeConfigSpec.IntValue TABLET_MUSIC_MAX_LISTENERS;
    public static final ForgeConfigSpec.BooleanValue TABLET_MUSIC_ENABLE_BROADCAST;
    public static final ForgeConfigSpec.BooleanValue TABLET_MUSIC_ALLOW_REMOTE;
    public static final ForgeConfigSpec.IntValue TABLET_MUSIC_MAX_BROADCASTS_PER_PLAYER;
    public static final ForgeConfigSpec.ConfigValue<String> TABLET_MUSIC_LISTENER_PRIVACY;

/**
 * Spring frequency and damping ratio describe the directional camera spring; impulse and inertia
 * strength set how much input and spring velocity feed into it.
 */
public static final ForgeConfigSpec.DoubleValue DIRECTIONAL_CAMERA_SPRING_FREQUENCY;
    public static final ForgeConfigSpec.DoubleValue DIRECTIONAL_CAMERA_DAMPING_RATIO;
    public static final ForgeConfigSpec.DoubleValue DIRECTIONAL_CAMERA_INPUT_IMPULSE;
    public static final ForgeConfigSpec.DoubleValue DIRECTIONAL_CAMERA_INERTIA_STRENGTH;
    public static final ForgeConfigSpec.DoubleValue FORWARD_CAMERA_PITCH_STRENGTH;
    public static final ForgeConfigSpec.DoubleValue BACKWARD_CAMERA_PITCH_STRENGTH;
    public static final ForgeConfigSpec.DoubleValue STRAFE_CAMERA_YAW_STRENGTH;

    /**
     * The WALK_CAMERA_* and SPRINT_CAMERA_* groups mirror each other field for field: enabled,
     * master strength, frequency, pitch, roll, yaw, impact and response.
     */
    public static final ForgeConfigSpec.BooleanValue WALK_CAMERA_ENABLED;
    public static final ForgeConfigSpec.DoubleValue WALK_CAMERA_STRENGTH;
    public static final ForgeConfigSpec.DoubleValue WALK_CAMERA_FREQUENCY;
    public static final ForgeConfigSpec.DoubleValue WALK_CAMERA_PITCH_STRENGTH;
    public static final ForgeConfigSpec.DoubleValue WALK_CAMERA_ROLL_STRENGTH;
    public static final ForgeConfigSpec.DoubleValue WALK_CAMERA_YAW_STRENGTH;
    public static final ForgeConfigSpec.DoubleValue WALK_CAMERA_IMPACT_STRENGTH;
    public static final ForgeConfigSpec.DoubleValue WALK_CAMERA_RESPONSE;

    public static final ForgeConfigSpec.BooleanValue SPRINT_CAMERA_ENABLED;
    public static final ForgeConfigSpec.DoubleValue SPRINT_CAMERA_STRENGTH;
    public static final ForgeConfigSpec.DoubleValue SPRINT_CAMERA_FREQUENCY;
    public static final ForgeConfigSpec.DoubleValue SPRINT_CAMERA_PITCH_STRENGTH;
    public static final ForgeConfigSpec.DoubleValue SPRINT_CAMERA_ROLL_STRENGTH;
    public static final ForgeConfigSpec.DoubleValue SPRINT_CAMERA_YAW_STRENGTH;
    public static final ForgeConfigSpec.DoubleValue SPRINT_CAMERA_IMPACT_STRENGTH;
    public static final ForgeConfigSpec.DoubleValue SPRINT_CAMERA_RESPONSE;

    /**
     * The TRUE_TRAJECTORY_* entries below are defined in a true_trajectory section nested inside
     * physical_ballistics.
     */
    public static final ForgeConfigSpec.BooleanValue PHYSICAL_BALLISTICS_ENABLED;
public static final ForgeConfigSpec.DoubleValue PHYSICAL_MAX_PITCH_OFFSET;
    public static final ForgeConfigSpec.DoubleValue PHYSICAL_MAX_YAW_OFFSET;
    public static final ForgeConfigSpec.DoubleValue PHYSICAL_MAX_SIDE_OFFSET;
    public static final ForgeConfigSpec.DoubleValue PHYSICAL_MAX_FORWARD_OFFSET;
    public static final ForgeConfigSpec.DoubleValue PHYSICAL_MAX_UP_OFFSET;
    /**
     * The only entry in physical_ballistics defined without a description.
     */
    public static final ForgeConfigSpec.IntValue PHYSICAL_STATE_EXPIRY_TICKS;
public static final ForgeConfigSpec.BooleanValue TRUE_TRAJECTORY_ENABLED;
    public static final ForgeConfigSpec.BooleanValue TRUE_TRAJECTORY_WEAPON_AXIS;
    public static final ForgeConfigSpec.BooleanValue TRUE_TRAJECTORY_MUZZLE_ORIGIN;
    public static final ForgeConfigSpec.BooleanValue TRUE_TRAJECTORY_TACZ_SPREAD_ENABLED;
    public static final ForgeConfigSpec.DoubleValue TRUE_TRAJECTORY_SINGLE_PROJECTILE_SPREAD_SCALE;
public static final ForgeConfigSpec.BooleanValue TRUE_TRAJECTORY_DISABLE_IN_ADS;
    public static final ForgeConfigSpec.DoubleValue TRUE_TRAJECTORY_ADS_DISABLE_PROGRESS;
    public static final ForgeConfigSpec.BooleanValue TRUE_TRAJECTORY_REENABLE_ON_WALL_DEFLECTION;

/**
 * The MTF9W entries are defined with no comment call, so the config file carries no description
 * for them.
 */
public static final ForgeConfigSpec.BooleanValue MTF9W_ENABLED;
    public static final ForgeConfigSpec.ConfigValue<String> MTF9W_SHOOTER_TAG;
    public static final ForgeConfigSpec.ConfigValue<String> MTF9W_TARGET_TEAM;
    public static final ForgeConfigSpec.DoubleValue MTF9W_DAMAGE_MULTIPLIER;

    static {
        // One builder collects every entry; each push opens a named section and its matching pop
        // closes it, so pushes and pops must stay balanced before build().
        ForgeConfigSpec.Builder builder = new ForgeConfigSpec.Builder();
        // Keys defined until the next pop resolve under this section, e.g. scp5k_ads.Enabled;
        // later sections reuse the key Enabled without clashing because their paths differ.
        builder.push("scp5k_ads");
        ADS_ENABLED = builder
            .comment("Normalize ADS timing and movement speed by weapon class.")
            .define("Enabled", true);
        // defineInRange takes key, default, min and max: default 0.30 lies inside [0.10, 1.00],
        // and a loaded value outside that range fails the spec's validation and is corrected on
        // load.
        ADS_TIME_PISTOL = builder.defineInRange("PistolAdsTime", 0.30D, 0.10D, 1.00D);
        ADS_TIME_SMG = builder.defineInRange("SmgAdsTime", 0.33D, 0.10D, 1.00D);
        ADS_TIME_RIFLE = builder.defineInRange("RifleAdsTime", 0.37D, 0.10D, 1.00D);
        ADS_TIME_SHOTGUN = builder.defineInRange("ShotgunAdsTime", 0.39D, 0.10D, 1.00D);
        ADS_TIME_SNIPER = builder.defineInRange("SniperAdsTime", 0.46D, 0.10D, 1.20D);
        ADS_TIME_HEAVY = builder.defineInRange("HeavyAdsTime", 0.44D, 0.10D, 1.20D);
        // Exit time has its own narrower range, 0.08 to 0.70, and is not split by weapon class.
        ADS_EXIT_TIME = builder.defineInRange("AdsExitTime", 0.21D, 0.08D, 0.70D);
        ADS_ATTACHMENT_INFLUENCE = builder.defineInRange("AttachmentInfluence", 0.30D, 0.0D, 1.0D);
        // Zero is in range for both influence and max delta, so either can be set to contribute
        // nothing.
        ADS_ATTACHMENT_MAX_DELTA = builder.defineInRange("AttachmentMaxDelta", 0.045D, 0.0D, 0.25D);
        // The default span 0.24 to 0.55 encloses every per-class default above, which run from
        // 0.30 to 0.46.
        ADS_MIN_TIME = builder.defineInRange("MinimumAdsTime", 0.24D, 0.05D, 1.00D);
        ADS_MAX_TIME = builder.defineInRange("MaximumAdsTime", 0.55D, 0.10D, 2.00D);
        // Defaults fall as the class gets heavier, from pistol 0.84 down to sniper 0.60, with
        // heavy at 0.62 just above sniper.
        ADS_MOVE_PISTOL = builder.defineInRange("PistolMoveRatio", 0.84D, 0.20D, 1.00D);
        ADS_MOVE_SMG = builder.defineInRange("SmgMoveRatio", 0.76D, 0.20D, 1.00D);
        ADS_MOVE_RIFLE = builder.defineInRange("RifleMoveRatio", 0.70D, 0.20D, 1.00D);
        ADS_MOVE_SHOTGUN = builder.defineInRange("ShotgunMoveRatio", 0.68D, 0.20D, 1.00D);
        ADS_MOVE_SNIPER = builder.defineInRange("SniperMoveRatio", 0.60D, 0.20D, 1.00D);
        ADS_MOVE_HEAVY = builder.defineInRange("HeavyMoveRatio", 0.62D, 0.20D, 1.00D);
        // Closes scp5k_ads; without it every later section would be nested inside it.
        builder.pop();

        builder.push("scp5k_movement");
        SCP5K_MOVEMENT_ENABLED = builder
            .comment(
                "Server master switch for the SCP:5K movement extension added by the 5KMovement integration. "
                    + "When false, weighted movement-camera feedback, directional movement-speed ratios, the "
                    + "sprint-speed ratio, repeated-jump speed limit and gun sprint FOV adjustment are disabled. "
                    + "Existing Pneuma weapon motion, sprint pose and SCP:5K ADS remain enabled and keep their own settings."
            )
            .define("Enabled", true);
        // With the default ratio 1.5 and the vanilla 1.3 sprint multiplier named in the
        // description, the gap to cover is a factor of about 1.15 (1.5 / 1.3).
        SPRINT_SPEED_RATIO_ENABLED = builder
            .comment("For every player sprint, supplement Minecraft's existing 1.3x sprint attribute to reach the configured sprint/walk ratio. TaCZ gun weight and ADS modifiers remain separate.")
            .define("Use5kSprintSpeedRatio", true);
        // The floor of 1.0 means this ratio can at most make sprint speed equal to walk speed,
        // never slower.
        SPRINT_WALK_SPEED_RATIO = builder
            .comment("Target sprint speed divided by walking speed, not UE cm/s or Minecraft blocks/tick. 5K's serialized 600/400 ratio is 1.5; runtime weapon modifiers can still change both speeds.")
            .defineInRange("SprintWalkSpeedRatio", 1.5D, 1.0D, 2.0D);
        SPRINT_FOV_ENABLED = builder
            .comment("Replace TaCZ's fixed 1.15x gun-sprint FOV modifier with the 5K sprint camera's additive FOV increase. Applies only when TaCZ's DisableMovementAttributeFov is enabled; TaCZ still owns FOV smoothing and optic magnification.")
            .define("Use5kSprintFov", true);
        // Range 0 to 20 degrees; 0 adds nothing while leaving the switch on.
        SPRINT_FOV_EXTRA_DEGREES = builder
            .comment("Additional world-view FOV degrees while sprinting with a TaCZ gun. 5K's SprintingCameraModifier initializes this to 8 degrees.")
            .defineInRange("SprintFovExtraDegrees", 8.0D, 0.0D, 20.0D);
        builder.pop();

        builder.push("scp5k_footsteps");
        // Single-entry section whose key path is scp5k_footsteps.Enabled.
        SCP5K_FOOTSTEPS_ENABLED = builder
            .comment("Replace player movement, landing, and gear shuffle sounds with the SCP:5K footstep set.")
            .define("Enabled", true);
        builder.pop();

        builder.push("scp5k_directional_movement");
        DIRECTIONAL_MOVE_SPEED_ENABLED = builder
            .comment("Apply SCP:5K-style directional speed ratios to the local player's existing movement input. This multiplies the input vector and intentionally composes with TaCZ/Pneuma ADS speed modifiers instead of replacing them.")
            .define("Enabled", true);
        // All five ratios share 0.2 to 1.2, so a direction may be set slightly faster than the raw
        // input as well as slower; only forward defaults to 1.0.
        MOVE_FORWARD_RATIO = builder.comment("Forward movement ratio.").defineInRange("ForwardRatio", 1.0D, 0.2D, 1.2D);
        MOVE_BACKWARD_RATIO = builder.comment("Backward movement ratio.").defineInRange("BackwardRatio", 0.72D, 0.2D, 1.2D);
        MOVE_STRAFE_RATIO = builder.comment("Pure left/right strafe movement ratio.").defineInRange("StrafeRatio", 0.85D, 0.2D, 1.2D);
        MOVE_DIAGONAL_RATIO = builder.comment("Normal diagonal movement ratio.").defineInRange("DiagonalRatio", 0.90D, 0.2D, 1.2D);
        // Default 0.80 sits below the plain diagonal 0.90, so a sprinting forward diagonal is
        // scaled down more than a walking one.
        MOVE_SPRINT_DIAGONAL_RATIO = builder.comment("Diagonal movement ratio while sprinting forward.").defineInRange("SprintDiagonalRatio", 0.80D, 0.2D, 1.2D);
        builder.pop();

        builder.push("scp5k_repeated_jump");
        BUNNY_HOP_LIMITER_ENABLED = builder
            .comment("Limit rapid landing-to-jump chains without changing the first jump or jump height. Uses the current Minecraft movement-speed attribute, including TaCZ gun and potion modifiers.")
            .define("Enabled", true);
        // Worked: with 0.85, a repeated jump carrying 0.30 blocks/tick of horizontal speed keeps
        // 0.255; 0 keeps none and 1 keeps all.
        BUNNY_HOP_MOMENTUM_RETENTION = builder
            .comment("Horizontal momentum retained when jumping again within 5 grounded ticks. The vanilla 0.2-block/tick sprint-jump impulse is removed from these repeated jumps first.")
            .defineInRange("RepeatJumpMomentumRetention", 0.85D, 0.0D, 1.0D);
        // Worked: the vanilla base player movement-speed attribute of 0.1 times the default 2.0
        // gives a cap of 0.2 blocks/tick; a sprinting value of 0.13 gives 0.26.
        BUNNY_HOP_AIR_SPEED_CAP_FACTOR = builder
            .comment("Minecraft movement-speed attribute to horizontal blocks/tick conversion for the repeated-hop air cap. 2.0 is an MC-adapted flat-ground estimate, not an Unreal movement constant. Momentum already present before the first jump remains an allowed ceiling (e.g. on ice).")
            .defineInRange("RepeatJumpAirSpeedCapFactor", 2.0D, 1.0D, 4.0D);
        builder.pop();

        builder.push("scp5k_interaction");
        INTERACTION_ENABLED = builder
            .comment("Replace TaCZ's gun O interaction with SCP:5K-style F interaction. Doors, buttons, and levers use a tap; registered deployables and other eligible targets require a hold. Deployables ignore ordinary right-click so it cannot bypass the hold; unrelated empty-hand interactions stay vanilla.")
            .define("Enabled", true);
        // Default 1.0 s; at Minecraft's 20 ticks per second that is 20 ticks, and the 0.15 s floor
        // is 3 ticks.
        INTERACTION_HOLD_SECONDS = builder
            .comment("Hold time for long-press F interactions in seconds. This is Minecraft tuning; the 5K widget asks each interactable for its own duration.")
            .defineInRange("HoldSeconds", 1.0D, 0.15D, 4.0D);
        builder.pop();

        builder.push("gunsmith_refit");
        // Defaults to true; the 4.5-block radius appears only in the description and is not held
        // by any entry here.
        REFIT_REQUIRES_WORKBENCH = builder
            .comment("Require a held TaCZ gun and a visible TaCZ gunsmith workbench within 4.5 blocks to open or keep the Z-key refit screen. The server also rejects attachment changes after leaving the workbench.")
            .define("RequireNearbyWorkbench", true);
        // With the default false, refits keep taking and returning inventory items unless an
        // operator turns this on.
        FREE_ATTACHMENTS = builder
            .comment("SCP:5K-style free refit: show all compatible attachments regardless of inventory. Installing consumes no inventory item; replacing or removing an attachment returns no item.")
            .define("FreeAttachments", false);
        builder.pop();

        builder.push("glowstick");

        GLOWSTICK_PICKUP_ENABLED = builder
            .comment("Allow a player to right-click a settled thrown glowstick to recover one glowstick item.")
            .define("AllowRightClickPickup", false);

        GLOWSTICK_NEVER_DESPAWN = builder
            .comment("Keep thrown glowstick entities indefinitely. When false, they disappear after DespawnSeconds of loaded time.")
            .define("NeverDespawn", false);

        // Integer seconds from 1 to 86400, default 300; per the descriptions it has no effect
        // while NeverDespawn is true.
        GLOWSTICK_DESPAWN_SECONDS = builder
            .comment("Lifetime in seconds for a thrown glowstick while NeverDespawn is false. Default: 300 seconds (5 minutes). Expired glowsticks disappear without dropping an item.")
            .defineInRange("DespawnSeconds", 300, 1, 86400);

        builder.pop();

        builder.push("tablet_music");
        // Broadcasting and remote relay are two separate switches, both defaulting to true.
        TABLET_MUSIC_ENABLE_BROADCAST = builder
            .comment("Master server switch for player-to-player tablet music broadcasting. Local-only playback is unaffected.")
            .define("EnableMusicBroadcast", true);
        TABLET_MUSIC_ALLOW_REMOTE = builder
            .comment("Allow a player's tablet music to be relayed to other players. When false, clients should use Local playback mode.")
            .define("AllowRemoteMusic", true);
        // The range 1 to 4 keeps at least one stream per player always allowed.
        TABLET_MUSIC_MAX_BROADCASTS_PER_PLAYER = builder
            .comment("Maximum concurrent tablet broadcast streams accepted from one player. Legitimate clients normally use one.")
            .defineInRange("MaxBroadcastsPerPlayer", 1, 1, 4);
        // Default and maximum are both 64.0, so this setting can only shrink the relay distance,
        // down to 8.0.
        TABLET_MUSIC_BROADCAST_RANGE = builder
            .comment("Maximum distance in blocks at which a Foundation tablet music broadcast is relayed. The sound event is authored for 64 blocks, so this setting may reduce but not exceed that range.")
            .defineInRange("BroadcastRange", 64.0D, 8.0D, 64.0D);
        // Integer 0 to 128; since 0 carries the unlimited meaning, 1 is the tightest real cap.
        TABLET_MUSIC_MAX_LISTENERS = builder
            .comment("Maximum simultaneous remote listeners per tablet broadcast. The broadcaster does not count against this limit. 0 means unlimited.")
            .defineInRange("MaxListeners", 0, 0, 128);
        // A define with a validator keeps the default HIDDEN when the file holds a value the
        // predicate rejects.
        TABLET_MUSIC_LISTENER_PRIVACY = builder
            .comment("What the broadcaster is allowed to learn about listeners. HIDDEN reveals no presence/count and is the default to prevent using the player as a PvP radar. BUCKETED returns only coarse anonymous buckets. EXACT returns an anonymous exact count, never player identities.")
            .define("ListenerCountPrivacy", "HIDDEN", value -> {
                // String.valueOf turns null into the text null, which matches none of the three
                // names, so a missing value fails validation without an exception; Locale.ROOT
                // keeps uppercasing independent of the system locale.
                String v = String.valueOf(value).toUpperCase(Locale.ROOT);
                // Matching ignores case but the stored text is not rewritten, so hidden or Exact
                // pass and are returned exactly as written; readers must compare ignoring case
                // too.
                return v.equals("HIDDEN") || v.equals("BUCKETED") || v.equals("EXACT");
            });
        builder.pop();

        // Camera tuning section; its keys are lower snake_case, unlike the PascalCase keys in the
        // other sections.
        builder.push("movement_settings");

        // Worked: the default 2.75 Hz gives a spring period of about 0.36 s (1 / 2.75).
        DIRECTIONAL_CAMERA_SPRING_FREQUENCY = builder
            .comment("SCP:5K directional camera spring frequency in Hz. Lower values feel heavier.")
            .defineInRange("directional_camera_spring_frequency", 2.75D, 0.8D, 15.0D);

        // The default 0.66 is below 1, so the spring overshoots a little; the range reaches 1.5,
        // past critical damping at 1.0.
        DIRECTIONAL_CAMERA_DAMPING_RATIO = builder
            .comment("Directional camera damping ratio. Values below 1 allow a small weighted overshoot.")
            .defineInRange("directional_camera_damping_ratio", 0.66D, 0.2D, 1.5D);

        DIRECTIONAL_CAMERA_INPUT_IMPULSE = builder
            .comment("Velocity impulse injected when W/S/A/D is pressed or reversed.")
            .defineInRange("directional_camera_input_impulse", 0.44D, 0.0D, 2.0D);

        DIRECTIONAL_CAMERA_INERTIA_STRENGTH = builder
            .comment("How much spring velocity contributes to the visible movement-camera pose.")
            .defineInRange("directional_camera_inertia_strength", 0.58D, 0.0D, 2.0D);

        FORWARD_CAMERA_PITCH_STRENGTH = builder
            .comment("Forward movement camera pitch strength in degrees.")
            .defineInRange("forward_camera_pitch_strength", 0.34D, 0.0D, 4.0D);

        // The backward default 0.48 is larger than the forward 0.34, so moving backward pitches
        // the camera more.
        BACKWARD_CAMERA_PITCH_STRENGTH = builder
            .comment("Backward movement camera pitch strength in degrees.")
            .defineInRange("backward_camera_pitch_strength", 0.48D, 0.0D, 4.0D);

        STRAFE_CAMERA_YAW_STRENGTH = builder
            .comment("Left/right movement camera yaw strength in degrees.")
            .defineInRange("strafe_camera_yaw_strength", 0.22D, 0.0D, 3.0D);

        WALK_CAMERA_ENABLED = builder
            .comment("Enable the continuous SCP:5K-style normal walking gait camera. This is intentionally subtler than sprint camera motion and cross-fades into sprint without resetting gait phase.")
            .define("walk_camera_enabled", true);

        // Worked: walk pitch 0.24 times the default 0.46 gives about 0.11 degrees of visible
        // pitch, and roll 0.38 gives about 0.17.
        WALK_CAMERA_STRENGTH = builder
            .comment("Master multiplier for normal walking camera gait amplitudes.")
            .defineInRange("walk_camera_strength", 0.46D, 0.0D, 2.0D);

        // Worked: 1.18 cycles per second at two steps per cycle is 2.36 steps per second.
        WALK_CAMERA_FREQUENCY = builder
            .comment("Full left/right walking gait cycles per second. Each cycle contains two steps.")
            .defineInRange("walk_camera_frequency", 1.18D, 0.35D, 3.00D);

        WALK_CAMERA_PITCH_STRENGTH = builder
            .comment("Cyclic normal-walk camera pitch amplitude in degrees before walk_camera_strength is applied.")
            .defineInRange("walk_camera_pitch_strength", 0.24D, 0.0D, 2.0D);

        WALK_CAMERA_ROLL_STRENGTH = builder
            .comment("Left/right body-weight roll during normal walking in degrees before walk_camera_strength is applied.")
            .defineInRange("walk_camera_roll_strength", 0.38D, 0.0D, 3.0D);

        WALK_CAMERA_YAW_STRENGTH = builder
            .comment("Small counter-yaw from alternating shoulders during normal walking in degrees before walk_camera_strength is applied.")
            .defineInRange("walk_camera_yaw_strength", 0.09D, 0.0D, 1.5D);

        WALK_CAMERA_IMPACT_STRENGTH = builder
            .comment("Very small pitch dip on each normal walking footfall, in degrees before walk_camera_strength is applied.")
            .defineInRange("walk_camera_impact_strength", 0.08D, 0.0D, 1.0D);

        // A rate of 6 per second corresponds to a time scale near 1/6 s, about 0.17 s.
        WALK_CAMERA_RESPONSE = builder
            .comment("How quickly normal walking gait camera fades in/out, in 1/seconds. It does not delay movement input.")
            .defineInRange("walk_camera_response", 6.0D, 1.0D, 30.0D);

        SPRINT_CAMERA_ENABLED = builder
            .comment("Enable the dedicated SCP:5K-style sprint gait camera. This is a cyclic footstep/shoulder camera motion, not the sustained W/A/S/D directional spring and not weapon walk bob.")
            .define("sprint_camera_enabled", true);

        // Worked: sprint roll 0.90 times the default 0.68 is about 0.61 degrees, and impact 0.24
        // becomes about 0.16.
        SPRINT_CAMERA_STRENGTH = builder
            .comment("Master multiplier for sprint gait camera amplitudes. EXP5 defaults below 1.0 to keep the motion closer to SCP:5K and also attenuate older EXP4 configs without requiring the config file to be deleted.")
            .defineInRange("sprint_camera_strength", 0.68D, 0.0D, 2.0D);

        // Worked: 1.68 cycles per second with two impacts each is 3.36 footfalls per second,
        // faster than the walking default of 2.36 steps.
        SPRINT_CAMERA_FREQUENCY = builder
            .comment("Full left/right sprint gait cycles per second. Each cycle contains two footfall impacts.")
            .defineInRange("sprint_camera_frequency", 1.68D, 0.50D, 4.00D);

        SPRINT_CAMERA_PITCH_STRENGTH = builder
            .comment("Cyclic sprint camera pitch amplitude in degrees before sprint_camera_strength is applied.")
            .defineInRange("sprint_camera_pitch_strength", 0.50D, 0.0D, 4.0D);

        SPRINT_CAMERA_ROLL_STRENGTH = builder
            .comment("Left/right body-weight roll during sprint in degrees before sprint_camera_strength is applied.")
            .defineInRange("sprint_camera_roll_strength", 0.90D, 0.0D, 8.0D);

        SPRINT_CAMERA_YAW_STRENGTH = builder
            .comment("Small counter-yaw from alternating shoulders during sprint in degrees before sprint_camera_strength is applied.")
            .defineInRange("sprint_camera_yaw_strength", 0.20D, 0.0D, 4.0D);

        SPRINT_CAMERA_IMPACT_STRENGTH = builder
            .comment("Extra short pitch dip on each footfall, in degrees before sprint_camera_strength is applied.")
            .defineInRange("sprint_camera_impact_strength", 0.24D, 0.0D, 3.0D);

        // A rate of 7.5 per second is a time scale near 0.13 s, quicker than the walking response
        // of 6.0.
        SPRINT_CAMERA_RESPONSE = builder
            .comment("How quickly the sprint gait camera fades in/out, in 1/seconds. It does not delay the actual sprint input.")
            .defineInRange("sprint_camera_response", 7.5D, 1.0D, 40.0D);

        builder.pop();

        builder.push("physical_ballistics");

        // Master switch for the physical_ballistics section, defaulting to true.
        PHYSICAL_BALLISTICS_ENABLED = builder
            .comment("Allow bounded client weapon-axis data to drive server projectile direction and muzzle origin.")
            .define("Enabled", true);

        // Pitch allows a wider bound (up to 120, default 55) than yaw (up to 45, default 24).
        PHYSICAL_MAX_PITCH_OFFSET = builder
            .comment("Maximum absolute weapon-axis pitch offset accepted from a client, in degrees.")
            .defineInRange("MaxPitchOffsetDegrees", 55.0D, 0.0D, 120.0D);

        PHYSICAL_MAX_YAW_OFFSET = builder
            .comment("Maximum absolute weapon-axis yaw offset accepted from a client, in degrees.")
            .defineInRange("MaxYawOffsetDegrees", 24.0D, 0.0D, 45.0D);

        PHYSICAL_MAX_SIDE_OFFSET = builder
            .comment("Maximum absolute camera-local side displacement accepted for the projectile origin, in blocks.")
            .defineInRange("MaxSideOffsetBlocks", 0.65D, 0.0D, 1.0D);

        // Unlike side and up, the forward bound is not described as absolute, its range starts at
        // 0 and it reaches 2.5 blocks.
        PHYSICAL_MAX_FORWARD_OFFSET = builder
            .comment("Maximum camera-local forward displacement accepted for the projectile origin, in blocks.")
            .defineInRange("MaxForwardOffsetBlocks", 1.75D, 0.0D, 2.5D);

        PHYSICAL_MAX_UP_OFFSET = builder
            .comment("Maximum absolute camera-local vertical displacement accepted for the projectile origin, in blocks.")
            .defineInRange("MaxUpOffsetBlocks", 0.65D, 0.0D, 1.0D);

        // Integer ticks from 2 to 40, default 10; at Minecraft's 20 ticks per second that is half
        // a second.
        PHYSICAL_STATE_EXPIRY_TICKS = builder
            .defineInRange("StateExpiryTicks", 10, 2, 40);

        // Pushed while physical_ballistics is still open, so these keys resolve as
        // physical_ballistics.true_trajectory.*, and two pops are needed after the last entry.
        builder.push("true_trajectory");

        TRUE_TRAJECTORY_ENABLED = builder
            .comment("Moves the projectile to the rendered muzzle before TaCZ assigns velocity, then fires along the accepted weapon or sight axis.")
            .define("Enabled", true);

        TRUE_TRAJECTORY_WEAPON_AXIS = builder
            .comment("Uses the rendered weapon or sight axis as the projectile direction. Disable to keep the original TaCZ camera direction.")
            .define("UseRenderedWeaponAxis", true);

        TRUE_TRAJECTORY_MUZZLE_ORIGIN = builder
            .comment("Moves the server projectile to the rendered muzzle before spread and velocity are assigned. Eye-to-muzzle collision clipping remains active.")
            .define("UseRenderedMuzzleOrigin", true);

        // Default false goes with SingleProjectileSpreadScale 0.0 below, so by their descriptions
        // single-projectile weapons get no hidden random spread by default.
        TRUE_TRAJECTORY_TACZ_SPREAD_ENABLED = builder
            .comment("Restore TaCZ's native random spread for single-projectile weapons while true trajectory is active. Shotgun and pellet spread already remains native.")
            .define("EnableTaczNativeSpread", false);

        // Worked: a scale of 0.5 would shrink TaCZ's random cone to half size for one-projectile
        // weapons, by the description.
        TRUE_TRAJECTORY_SINGLE_PROJECTILE_SPREAD_SCALE = builder
            .comment("Scale TaCZ's hidden random inaccuracy cone for one-projectile weapons while true trajectory is active. 0.0 means visible weapon motion supplies all dispersion; 1.0 keeps original TaCZ random spread. Shotgun/pellet spread is not changed.")
            .defineInRange("SingleProjectileSpreadScale", 0.0D, 0.0D, 1.0D);

        TRUE_TRAJECTORY_DISABLE_IN_ADS = builder
            .comment("When ADS is complete and the weapon is clear of a wall, use the visible sight and camera line with the TaCZ projectile origin.")
            .define("DisablePhysicalTrajectoryInAds", true);

        // Fraction from 0 to 1; the default 0.80 suspends physical trajectory once ADS is 80%
        // complete.
        TRUE_TRAJECTORY_ADS_DISABLE_PROGRESS = builder
            .comment("ADS progress at which physical trajectory is suspended. Hip fire and early ADS transition remain physical.")
            .defineInRange("AdsDisableProgress", 0.80D, 0.0D, 1.0D);

        TRUE_TRAJECTORY_REENABLE_ON_WALL_DEFLECTION = builder
            .comment("While fully ADS, re-enables the rendered muzzle and weapon axis when both client and server detect a nearby wall.")
            .define("ReenableOnWallDeflection", true);

        // Closes the nested true_trajectory section.
        builder.pop();
        // Closes physical_ballistics; dropping either of these two pops would nest
        // mtf9w_special_ammo inside it.
        builder.pop();

        builder.push("mtf9w_special_ammo");

        // Key path mtf9w_special_ammo.Enabled, default true.
        MTF9W_ENABLED = builder.define("Enabled", true);

        // Plain string entries with no validator, so any text loaded from the file passes.
        MTF9W_SHOOTER_TAG = builder.define("ShooterEntityTag", "9w");

        MTF9W_TARGET_TEAM = builder.define("TargetScoreboardTeam", "scp");

        // Range 0.0 to 10.0, default 1.5; 0.0 is within range and accepted.
        MTF9W_DAMAGE_MULTIPLIER = builder.defineInRange(
            "DamageMultiplier",
            1.5D,
            0.0D,
            10.0D
        );

        builder.pop();

        // Must run after the final pop; build() turns every entry collected above into the spec
        // exposed through SPEC.
        SPEC = builder.build();
    }

    /**
     * Private and empty so the class is never instantiated.
     */
    private Scp5kCommonConfig() {
    }
}

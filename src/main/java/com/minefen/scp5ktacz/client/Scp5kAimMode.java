/*
 * Tracks the client's aim stance between ticks and turns it into per-mode motion multipliers.
 * clientTick runs once per tick: it drains the two toggle keys and maintains a reload block.
 * ReloadEvents.onReload starts that block when a local reload fires, and interceptAimRequest lets
 * the block and braced mode swallow aim requests. resolve picks one Mode from the static flags
 * plus the caller's aiming progress, and every multiplier getter switches on that result. All
 * state is static, so every caller on the client thread shares it, and it is wiped whenever there
 * is no player or the checked item is not a gun.
 */
package com.minefen.scp5ktacz.client;

import com.minefen.scp5ktacz.config.Scp5kWeaponMotionConfig;
import com.minefen.scp5ktacz.config.SyncedServerConfig;
import com.mojang.blaze3d.platform.InputConstants;
import com.tacz.guns.api.client.gameplay.IClientPlayerGunOperator;
import com.tacz.guns.api.entity.IGunOperator;
import com.tacz.guns.api.entity.ReloadState;
import com.tacz.guns.api.event.common.GunReloadEvent;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.client.input.AimKey;
import com.tacz.guns.config.client.KeyConfig;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.settings.KeyConflictContext;
import net.minecraftforge.client.settings.KeyModifier;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "tacz_project_pneuma", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class Scp5kAimMode {
    /**
     * resolve returns HIP for a null or sprinting player, then checks BRACED, ADS, POINT_SHOOT in
     * that order, with HIP as the final fallback.
     */
    public enum Mode {
        HIP,
        POINT_SHOOT,
        ADS,
        BRACED
    }

    /**
     * Both keys start unbound (key code -1) and act only in game; clientTick consumes their
     * presses as toggles.
     */
    public static final KeyMapping POINT_SHOOT = new KeyMapping("key.tacz_project_pneuma.point_shoot", KeyConflictContext.IN_GAME, KeyModifier.NONE, InputConstants.Type.KEYSYM, -1, "key.categories.tacz_project_pneuma");
    public static final KeyMapping BRACED_AIM = new KeyMapping("key.tacz_project_pneuma.braced_aim", KeyConflictContext.IN_GAME, KeyModifier.NONE, InputConstants.Type.KEYSYM, -1, "key.categories.tacz_project_pneuma");

    /**
     * pointShoot and bracedMode are the toggled preferences, which are mutually exclusive after
     * any key press.
     */
    private static boolean pointShoot;
    private static boolean bracedMode;
    /**
     * bracedActive means bracing is engaged right now; it is set from the aim key through
     * interceptAimRequest or clientTick and cleared by exitAim and the toggles.
     */
    private static boolean bracedActive;
    /**
     * One second: how long a reload started on the client keeps blocking while the synced state
     * has not yet reported reloading.
     */
    private static final long RELOAD_SYNC_GRACE_NANOS = 1_000_000_000L;
    /**
     * reloadPlayer, reloadPending, reloadSeenOnServer and reloadStartedNanos form one reload block
     * record, and clearReloadBlock always resets all four together.
     */
    private static LocalPlayer reloadPlayer;
    private static boolean reloadPending;
    private static boolean reloadSeenOnServer;
    private static long reloadStartedNanos;

    private Scp5kAimMode() {
    }

    @SubscribeEvent
    public static void registerKeys(RegisterKeyMappingsEvent event) {
        event.register(POINT_SHOOT);
        event.register(BRACED_AIM);
    }

    public static void clientTick(LocalPlayer player) {
        // With no player or no gun, every stance flag and the reload block are dropped, so a newly
        // held gun starts in HIP.
        if (player == null || IGun.getIGunOrNull(player.m_21205_()) == null) {
            pointShoot = false;
            bracedMode = false;
            bracedActive = false;
            clearReloadBlock();
            return;
        }

        // The reload block is refreshed before the keys are read, so aim is released within the
        // same tick. With the option off, any leftover block is discarded.
        if (Scp5kClientConfig.EXIT_ADS_ON_RELOAD.get()) {
            updateReloadBlock(player);
            if (isReloadBlocking(player)) {
                exitAim(player);
            }
        } else {
            clearReloadBlock();
        }

        // The while loop drains every queued click, so two presses in one tick toggle twice and
        // cancel out. Enabling point shoot switches braced mode off.
        while (POINT_SHOOT.m_90859_()) {
            pointShoot = !pointShoot;
            if (pointShoot) {
                bracedMode = false;
                bracedActive = false;
            }
            player.m_5661_(Component.m_237115_(pointShoot ? "message.tacz_project_pneuma.point_shoot_on" : "message.tacz_project_pneuma.point_shoot_off"), true);
        }
        // Turning braced mode on first releases any normal ADS and point shoot, so only one stance
        // is armed. bracedActive starts false, so bracing waits for the aim key.
        while (BRACED_AIM.m_90859_()) {
            boolean enable = !bracedMode;
            if (enable) {
                IClientPlayerGunOperator operator = IClientPlayerGunOperator.fromLocalPlayer(player);
                if (operator.isAim()) {
                    operator.aim(false);
                }
                pointShoot = false;
                bracedActive = false;
                bracedMode = true;
            } else {
                bracedMode = false;
                bracedActive = false;
            }
            player.m_5661_(Component.m_237115_(bracedMode ? "message.tacz_project_pneuma.braced_on" : "message.tacz_project_pneuma.braced_off"), true);
        }
        // In hold-to-aim mode, bracedActive mirrors the held aim key each tick and stays false
        // during a reload block. Toggle mode is handled only in interceptAimRequest.
        if (bracedMode && KeyConfig.HOLD_TO_AIM.get()) {
            bracedActive = !isReloadBlocking(player) && AimKey.AIM_KEY.m_90857_();
        }
    }

    @Mod.EventBusSubscriber(modid = "tacz_project_pneuma", value = Dist.CLIENT)
    public static final class ReloadEvents {
        private ReloadEvents() {
        }

        /**
         * LOWEST priority lets other listeners cancel first. Cancelled events, server-side events
         * and other entities' reloads are ignored.
         */
        @SubscribeEvent(priority = EventPriority.LOWEST)
        public static void onReload(GunReloadEvent event) {
            if (!Scp5kClientConfig.EXIT_ADS_ON_RELOAD.get()) {
                return;
            }
            LocalPlayer player = Minecraft.m_91087_().f_91074_;
            if (!event.getLogicalSide().isClient() || event.isCanceled() || player == null || event.getEntity() != player) {
                return;
            }
            // Records an unconfirmed block with a fresh timestamp, so updateReloadBlock keeps it
            // for up to the grace period until the synced state catches up.
            reloadPlayer = player;
            reloadPending = true;
            reloadSeenOnServer = false;
            reloadStartedNanos = System.nanoTime();
            Scp5kAimMode.exitAim(player);
        }
    }

    /**
     * Only the engaged flag and normal ADS are released; the braced and point-shoot toggles stay
     * as they are.
     */
    private static void exitAim(LocalPlayer player) {
        bracedActive = false;
        IClientPlayerGunOperator operator = IClientPlayerGunOperator.fromLocalPlayer(player);
        if (operator.isAim()) {
            operator.aim(false);
        }
    }

    /**
     * Switching players drops the old record. While the synced state reports reloading, the block
     * is marked server-confirmed, and it ends on the first tick that state stops. A block that is
     * never confirmed ends after the grace period: started at t and still unseen at t+1.0 s, it is
     * cleared.
     */
    private static void updateReloadBlock(LocalPlayer player) {
        if (reloadPlayer != player) {
            clearReloadBlock();
        }
        boolean reloading = isSyncedReloading(player);
        if (reloading) {
            reloadPlayer = player;
            reloadPending = true;
            reloadSeenOnServer = true;
        } else if (reloadPending && (reloadSeenOnServer || System.nanoTime() - reloadStartedNanos >= RELOAD_SYNC_GRACE_NANOS)) {
            clearReloadBlock();
        }
    }

    private static boolean isReloadBlocking(LocalPlayer player) {
        // Blocks when a pending record for this player exists, or when the synced state alone says
        // reloading, so a reload reported by the server blocks even without onReload.
        return Scp5kClientConfig.EXIT_ADS_ON_RELOAD.get() && player != null && ((reloadPlayer == player && reloadPending) || isSyncedReloading(player));
    }

    private static boolean isSyncedReloading(LocalPlayer player) {
        ReloadState state = IGunOperator.fromLivingEntity(player).getSynReloadState();
        // A null state counts as not reloading.
        return state != null && state.getStateType().isReloading();
    }

    private static void clearReloadBlock() {
        reloadPlayer = null;
        reloadPending = false;
        reloadSeenOnServer = false;
        reloadStartedNanos = 0L;
    }

    /**
     * Sprinting yields HIP before any flag is considered. Braced wins over ADS, and ADS needs a
     * progress of at least 0.2: with point shoot on, progress 0.15 still gives POINT_SHOOT.
     */
    public static Mode resolve(LocalPlayer player, float aimingProgress) {
        if (player == null || player.m_20142_()) {
            return Mode.HIP;
        }
        if (bracedActive) {
            return Mode.BRACED;
        }
        if (aimingProgress >= 0.2F) {
            return Mode.ADS;
        }
        if (pointShoot) {
            return Mode.POINT_SHOOT;
        }
        return Mode.HIP;
    }

    /**
     * Only point shoot scales free aim. The config goes through value(), so a missing setting
     * falls back to the literal, here 0.78.
     */
    public static float freeAimMultiplier(LocalPlayer player, float aimingProgress) {
        return switch (resolve(player, aimingProgress)) {
            case BRACED -> 1.00F;
            case POINT_SHOOT -> value(Scp5kWeaponMotionConfig.POINT_SHOOT_FREE_AIM_MULTIPLIER, 0.78);
            default -> 1.00F;
        };
    }

    /**
     * Sway is reduced in both stances, by default to 0.52 when braced and 0.78 for point shoot.
     */
    public static float swayMultiplier(LocalPlayer player, float aimingProgress) {
        return switch (resolve(player, aimingProgress)) {
            case BRACED -> value(Scp5kWeaponMotionConfig.BRACED_SWAY_MULTIPLIER, 0.52);
            case POINT_SHOOT -> value(Scp5kWeaponMotionConfig.POINT_SHOOT_SWAY_MULTIPLIER, 0.78);
            default -> 1.00F;
        };
    }

    /**
     * Only point shoot scales movement, by default to 0.76.
     */
    public static float movementMultiplier(LocalPlayer player, float aimingProgress) {
        return switch (resolve(player, aimingProgress)) {
            case BRACED -> 1.00F;
            case POINT_SHOOT -> value(Scp5kWeaponMotionConfig.POINT_SHOOT_MOVEMENT_MULTIPLIER, 0.76);
            default -> 1.00F;
        };
    }

    /**
     * Recoil defaults are 0.68 braced and 0.88 point shoot; ADS and HIP keep 1.
     */
    public static float recoilMultiplier(LocalPlayer player, float aimingProgress) {
        return switch (resolve(player, aimingProgress)) {
            case BRACED -> value(Scp5kWeaponMotionConfig.BRACED_RECOIL_MULTIPLIER, 0.68);
            case POINT_SHOOT -> value(Scp5kWeaponMotionConfig.POINT_SHOOT_RECOIL_MULTIPLIER, 0.88);
            default -> 1.00F;
        };
    }

    /**
     * Only point shoot scales overshoot, by default to 0.82.
     */
    public static float overshootMultiplier(LocalPlayer player, float aimingProgress) {
        return switch (resolve(player, aimingProgress)) {
            case BRACED -> 1.00F;
            case POINT_SHOOT -> value(Scp5kWeaponMotionConfig.POINT_SHOOT_OVERSHOOT_MULTIPLIER, 0.82);
            default -> 1.00F;
        };
    }

    public static boolean isBraced(LocalPlayer player, float aimingProgress) {
        return resolve(player, aimingProgress) == Mode.BRACED;
    }

    /**
     * Reports the toggled preference, not whether bracing is engaged.
     */
    public static boolean isBracedToggled() {
        return bracedMode;
    }

    /**
     * Returns true when the caller should drop the aim request. During a reload block only
     * requests to start aiming are dropped, so releasing aim passes. With braced mode on, every
     * request is captured: hold-to-aim copies the key state, while toggle mode flips bracedActive
     * on press and ignores release, so normal ADS never starts.
     */
    public static boolean interceptAimRequest(boolean isAim) {
        if (isAim && isReloadBlocking(Minecraft.m_91087_().f_91074_)) {
            return true;
        }
        if (!bracedMode) {
            return false;
        }
        if (KeyConfig.HOLD_TO_AIM.get()) {
            bracedActive = isAim;
        } else if (isAim) {
            bracedActive = !bracedActive;
        }
        return true;
    }

    /**
     * Checks live conditions instead of calling resolve, so aiming progress is ignored, and the
     * result is false for a sprinting player or a non-gun item even while the flag stays set.
     */
    public static boolean isBracedActive(LocalPlayer player) {
        return bracedMode && bracedActive && player != null && !player.m_20142_() && IGun.getIGunOrNull(player.m_21205_()) != null;
    }

    public static boolean isPointShooting(LocalPlayer player, float aimingProgress) {
        return resolve(player, aimingProgress) == Mode.POINT_SHOOT;
    }

    /**
     * Reads the synced value; a null spec or any RuntimeException from the lookup gives the
     * fallback.
     */
    private static float value(ForgeConfigSpec.DoubleValue value, double fallback) {
        try {
            return value == null ? (float) fallback : SyncedServerConfig.get(value).floatValue();
        } catch (RuntimeException ignored) {
            return (float) fallback;
        }
    }
}

/*
 * Builds a snapshot of the local player's physical aim (weapon-axis angles, muzzle origin offsets
 * and ADS state) and sends it to the server as a PhysicalAimPacket. At the end of each client tick
 * with a player present, it advances Scp5kAimMode, asks the server for its config until a synced
 * snapshot exists, and sends aim state on every second tick. When the local player fires, a send
 * happens at once. getCurrentPhysicalAim derives the snapshot from synced config flags and
 * Scp5kWeaponMotion queries and clamps the offsets to configured limits. Each packet carries a
 * rising sequence number, and the last origin flag sent is cached for
 * isLatestPhysicalOriginActive.
 */
package com.minefen.scp5ktacz.client;

import com.minefen.scp5ktacz.client.variablezoom.VariableZoomScopeEffect;
import com.minefen.scp5ktacz.config.Scp5kCommonConfig;
import com.minefen.scp5ktacz.config.SyncedServerConfig;
import com.minefen.scp5ktacz.network.PhysicalAimPacket;
import com.minefen.scp5ktacz.network.Scp5kNetwork;
import com.minefen.scp5ktacz.network.ServerConfigRequestPacket;
import com.tacz.guns.api.DefaultAssets;
import com.tacz.guns.api.client.gameplay.IClientPlayerGunOperator;
import com.tacz.guns.api.event.common.GunFireEvent;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.api.item.attachment.AttachmentType;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.LogicalSide;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "tacz_project_pneuma", value = Dist.CLIENT)
public final class Scp5kClientEvents {
    /**
     * Incremented just before each packet is built, so the first packet carries 1 and every later
     * one a higher value.
     */
    private static long sequence;
    /**
     * Only the low bit matters: sends happen when it is even, and because int overflow wraps from
     * an odd to an even value, the alternation continues past overflow.
     */
    private static int heartbeat;
    /**
     * Written on each send and cleared when there is no player; volatile so reads from another
     * thread see the latest write.
     */
    private static volatile boolean latestPhysicalOriginActive;
    /**
     * Ticks left before another config request may go out while no server snapshot is held.
     */
    private static int configRequestCooldown;

    private Scp5kClientEvents() {
    }

    /**
     * LOWEST priority makes this run after other listeners of the client tick event.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Only the END phase is handled, so the work happens once per tick.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        // With no player, both values reset, so the first tick after a player appears sends a
        // config request straight away.
        if (player == null) {
            latestPhysicalOriginActive = false;
            configRequestCooldown = 0;
            return;
        }
        Scp5kAimMode.clientTick(player);
        if (!SyncedServerConfig.hasClientSnapshot()) {
            // A request sets the cooldown to 20, and it counts down to 0 before the next send, so
            // requests go out 21 ticks apart until the snapshot arrives.
            if (configRequestCooldown <= 0) {
                Scp5kNetwork.CHANNEL.sendToServer(new ServerConfigRequestPacket());
                configRequestCooldown = 20;
            } else {
                configRequestCooldown--;
            }
        } else {
            // Reset here so that if the snapshot is later lost, a request is sent on the very next
            // tick.
            configRequestCooldown = 0;
        }
        heartbeat++;
        if ((heartbeat & 1) == 0) {
            sendPhysicalStateNow(player);
        }
    }

    /**
     * HIGHEST priority runs this ahead of other fire listeners and pushes a fresh state at the
     * moment of the shot instead of waiting for the next even tick.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onGunFire(GunFireEvent event) {
        if (event.getLogicalSide() != LogicalSide.CLIENT) {
            return;
        }
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        if (player != null && event.getShooter() == player) {
            sendPhysicalStateNow(player);
        }
    }

    /**
     * Without a gun in hand, an all-false, all-zero packet is sent and still uses a sequence
     * number.
     */
    public static void sendPhysicalStateNow(LocalPlayer player) {
        ItemStack stack = player.m_21205_();
        IGun gun = IGun.getIGunOrNull(stack);
        if (gun == null) {
            latestPhysicalOriginActive = false;
            Scp5kNetwork.CHANNEL.sendToServer(new PhysicalAimPacket(false, false, false, false, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, ++sequence));
            return;
        }
        // The value from m_91296_ is passed as partialTicks, so aiming progress is sampled at the
        // same point as the current frame.
        PhysicalAimSnapshot snapshot = getCurrentPhysicalAim(player, Minecraft.m_91087_().m_91296_());
        latestPhysicalOriginActive = snapshot.originActive();
        Scp5kNetwork.CHANNEL.sendToServer(new PhysicalAimPacket(
            snapshot.directionActive(),
            snapshot.originActive(),
            snapshot.adsSightline(),
            snapshot.wallDeflected(),
            snapshot.aimingProgress(),
            snapshot.pitchOffset(),
            snapshot.yawOffset(),
            snapshot.sideOffset(),
            snapshot.forwardOffset(),
            snapshot.upOffset(),
            ++sequence
        ));
    }

    /**
     * Returns the shared INACTIVE snapshot when there is no player or the held item is not a gun;
     * otherwise combines config and weapon motion state.
     */
    public static PhysicalAimSnapshot getCurrentPhysicalAim(LocalPlayer player, float partialTicks) {
        if (player == null) {
            return PhysicalAimSnapshot.INACTIVE;
        }
        ItemStack stack = player.m_21205_();
        IGun gun = IGun.getIGunOrNull(stack);
        if (gun == null) {
            return PhysicalAimSnapshot.INACTIVE;
        }
        float aim = IClientPlayerGunOperator.fromLocalPlayer(player).getClientAimingProgress(partialTicks);
        ResourceLocation scope = gun.getAttachmentId(stack, AttachmentType.SCOPE);
        // An empty attached scope falls back to the gun's built-in scope, so hasOptic is true if
        // either one exists.
        if (DefaultAssets.isEmptyAttachmentId(scope)) {
            scope = gun.getBuiltInAttachmentId(stack, AttachmentType.SCOPE);
        }
        boolean hasOptic = !DefaultAssets.isEmptyAttachmentId(scope);
        boolean wallDeflected = Scp5kWeaponMotion.isWallDeflectedForSemi();
        boolean suppressScopeOffset = VariableZoomScopeEffect.shouldSuppressAdsOffset();
        boolean pvpLock = Scp5kWeaponMotion.shouldUseAdsSightlinePvpLock(hasOptic, aim);
        boolean trueTrajectory = SyncedServerConfig.get(Scp5kCommonConfig.PHYSICAL_BALLISTICS_ENABLED)
            && SyncedServerConfig.get(Scp5kCommonConfig.TRUE_TRAJECTORY_ENABLED);
        // Example: with an ADS threshold of 0.8 and aim 0.9, physics is suspended, unless the
        // re-enable option is on and the weapon is wall-deflected, in which case it stays active.
        boolean suspendPhysicalInAds = trueTrajectory
            && SyncedServerConfig.get(Scp5kCommonConfig.TRUE_TRAJECTORY_DISABLE_IN_ADS)
            && aim >= SyncedServerConfig.get(Scp5kCommonConfig.TRUE_TRAJECTORY_ADS_DISABLE_PROGRESS).floatValue()
            && (!SyncedServerConfig.get(Scp5kCommonConfig.TRUE_TRAJECTORY_REENABLE_ON_WALL_DEFLECTION) || !wallDeflected);
        boolean physicalDirection = !suspendPhysicalInAds
            && Scp5kWeaponMotion.shouldUsePhysicalShotDirection(aim);
        // The PvP lock takes one of two forms: a synthetic sightline when the light ADS ray is
        // active, or the rendered ADS axis otherwise.
        boolean syntheticAdsSightline = pvpLock
            && Scp5kWeaponMotion.isLightAdsSightRayActive(player, aim);
        boolean renderedAdsAxis = pvpLock && !syntheticAdsSightline;
        boolean adsSightline = syntheticAdsSightline || suppressScopeOffset;
        boolean direction = trueTrajectory
            && SyncedServerConfig.get(Scp5kCommonConfig.TRUE_TRAJECTORY_WEAPON_AXIS)
            && (adsSightline || renderedAdsAxis || physicalDirection);
        // Any ADS sightline mode or ADS suspension turns the muzzle origin off, even when
        // direction stays active.
        boolean origin = trueTrajectory
            && !suspendPhysicalInAds
            && !adsSightline
            && !renderedAdsAxis
            && SyncedServerConfig.get(Scp5kCommonConfig.TRUE_TRAJECTORY_MUZZLE_ORIGIN)
            && Scp5kWeaponMotion.shouldUsePhysicalMuzzleOrigin();
        float pitch;
        float yaw;
        // Angle sources in priority order: scope suppression, then the synthetic sightline, then
        // shot offsets for the rendered axis or active direction, else zero.
        if (suppressScopeOffset) {
            // A suppressing scope effect removes the ADS angular offset entirely.
            pitch = 0.0F;
            yaw = 0.0F;
        } else if (syntheticAdsSightline) {
            pitch = Scp5kWeaponMotion.getAdsSightlinePvpPitch(aim);
            yaw = Scp5kWeaponMotion.getAdsSightlinePvpYaw(aim);
        } else if (renderedAdsAxis || direction) {
            pitch = Scp5kWeaponMotion.getShotPitchOffset();
            yaw = Scp5kWeaponMotion.getShotYawOffset();
        } else {
            pitch = 0.0F;
            yaw = 0.0F;
        }
        // Optic convergence only reshapes shot-offset angles; synthetic sightline angles are used
        // as given.
        if (!syntheticAdsSightline && hasOptic && direction) {
            pitch = Scp5kWeaponMotion.applyOpticConvergence(pitch, aim);
            yaw = Scp5kWeaponMotion.applyOpticConvergence(yaw, aim);
        }
        // Wall deflection allows a much larger downward pitch offset than the configured limit.
        float pitchLimit = SyncedServerConfig.get(Scp5kCommonConfig.PHYSICAL_MAX_PITCH_OFFSET).floatValue();
        // Example: with a limit of 10, a pitch of -30 stays -30 when wall-deflected (lower bound
        // -120) but is clamped to -10 otherwise; upward pitch is always capped at 10.
        float negativePitchLimit = pitch < -pitchLimit && wallDeflected ? 120.0F : pitchLimit;
        pitch = Mth.m_14036_(pitch, -negativePitchLimit, pitchLimit);
        float yawLimit = SyncedServerConfig.get(Scp5kCommonConfig.PHYSICAL_MAX_YAW_OFFSET).floatValue();
        yaw = Mth.m_14036_(yaw, -yawLimit, yawLimit);
        float side = 0.0F;
        float forward = 0.0F;
        float up = 0.0F;
        // Position offsets stay zero unless origin is active; forward is clamped to 0..limit, so
        // it never moves the origin backward.
        if (origin) {
            float sideLimit = SyncedServerConfig.get(Scp5kCommonConfig.PHYSICAL_MAX_SIDE_OFFSET).floatValue();
            side = Mth.m_14036_(Scp5kWeaponMotion.getShotSideOffset(), -sideLimit, sideLimit);
            float forwardLimit = SyncedServerConfig.get(Scp5kCommonConfig.PHYSICAL_MAX_FORWARD_OFFSET).floatValue();
            forward = Mth.m_14036_(Scp5kWeaponMotion.getShotForwardOffset(), 0.0F, forwardLimit);
            float upLimit = SyncedServerConfig.get(Scp5kCommonConfig.PHYSICAL_MAX_UP_OFFSET).floatValue();
            up = Mth.m_14036_(Scp5kWeaponMotion.getShotUpOffset(), -upLimit, upLimit);
        }
        return new PhysicalAimSnapshot(direction, origin, adsSightline, wallDeflected, aim, pitch, yaw, side, forward, up);
    }

    /**
     * Reflects the last send or the reset for a missing player, not a fresh computation.
     */
    public static boolean isLatestPhysicalOriginActive() {
        return latestPhysicalOriginActive;
    }

    public record PhysicalAimSnapshot(
        boolean directionActive,
        boolean originActive,
        boolean adsSightline,
        boolean wallDeflected,
        float aimingProgress,
        float pitchOffset,
        float yawOffset,
        float sideOffset,
        float forwardOffset,
        float upOffset
    ) {
        /**
         * Private constant shared by both early returns in getCurrentPhysicalAim.
         */
        private static final PhysicalAimSnapshot INACTIVE = new PhysicalAimSnapshot(false, false, false, false, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F);
    }
}

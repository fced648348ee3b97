/*
 * Keeps, for each player UUID, the latest cleaned-up aim state from PhysicalAimPacket and hands it
 * back to server code through getFresh. accept runs its checks in order: config flags, then player
 * and gun, then finite values, then sequence order. It then clamps every offset to config limits
 * and checks the client's wall claim against a server raycast. The shared concurrent map is
 * written by accept, pruned by getFresh on expiry, and cleared for a player on logout or on a
 * packet rejected before the sequence check.
 */
package com.minefen.scp5ktacz.network;

import com.minefen.scp5ktacz.config.Scp5kCommonConfig;
import com.minefen.scp5ktacz.config.SyncedServerConfig;
import com.tacz.guns.api.item.IGun;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Authoritative holder for the latest physical aim offsets sent by each client. */
@Mod.EventBusSubscriber(modid = "tacz_project_pneuma")
public final class PhysicalAimStateManager {
    /**
     * One entry per player UUID; a missing entry means no usable aim state, which getFresh reports
     * as null.
     */
    private static final ConcurrentHashMap<UUID, PhysicalAimState> STATES =
        new ConcurrentHashMap<>();

    private PhysicalAimStateManager() {
    }

    /**
     * Validates one client packet and then does one of three things: stores a new
     * PhysicalAimState, clears the player's entry, or ignores a stale packet.
     */
    public static void accept(
        ServerPlayer player,
        PhysicalAimPacket packet
    ) {
        // With either ballistics flag off, the stored state is dropped, so no old offsets remain
        // when the flags are turned back on; a null player has no key, so the method just returns.
        if (player == null || packet == null
            || !SyncedServerConfig.get(Scp5kCommonConfig.PHYSICAL_BALLISTICS_ENABLED)
            || !SyncedServerConfig.get(Scp5kCommonConfig.TRUE_TRAJECTORY_ENABLED)) {
            if (player != null) {
                STATES.remove(player.m_20148_());
            }
            return;
        }

        // Rejects the packet when m_21224_ or m_5833_ is true or when the m_21205_ stack holds no
        // IGun; the old state is dropped rather than kept.
        if (player.m_21224_() || player.m_5833_()
            || IGun.getIGunOrNull(player.m_21205_()) == null) {
            STATES.remove(player.m_20148_());
            return;
        }

        // A NaN would pass through clamp unchanged, because Math.max and Math.min return NaN, so a
        // non-finite packet clears the state instead.
        if (!packet.hasFiniteValues()) {
            STATES.remove(player.m_20148_());
            return;
        }

        PhysicalAimState previous = STATES.get(player.m_20148_());
        // Drops duplicate or reordered packets: with a stored sequence of 10, a packet numbered 10
        // or 9 is ignored and the old state kept; once the entry has been removed, any sequence is
        // accepted again.
        if (previous != null && packet.sequence() <= previous.sequence()) {
            return;
        }

        boolean serverCloseWall = hasCloseWall(player);
        float aimingProgress = clamp(packet.aimingProgress(), 0.0F, 1.0F);
        // The client's deflection claim counts only if the server's own hasCloseWall raycast also
        // hits a block.
        boolean verifiedWallDeflection = packet.wallDeflected() && serverCloseWall;
        // Example: with disable-in-ADS on, a threshold of 0.8 and a clamped progress of 0.9,
        // physical aim is suspended, unless wall re-enable is on and the deflection was verified.
        boolean suspendPhysicalInAds =
            SyncedServerConfig.get(Scp5kCommonConfig.TRUE_TRAJECTORY_DISABLE_IN_ADS)
                && aimingProgress
                >= SyncedServerConfig.get(
                    Scp5kCommonConfig.TRUE_TRAJECTORY_ADS_DISABLE_PROGRESS
                )
                    .floatValue()
                && (!SyncedServerConfig.get(
                    Scp5kCommonConfig.TRUE_TRAJECTORY_REENABLE_ON_WALL_DEFLECTION
                ) || !verifiedWallDeflection);

        boolean directionActive = packet.directionActive();
        boolean originActive = packet.originActive();
        boolean adsSightline = packet.adsSightline();

        // While suspended, origin offsets are turned off, and direction stays on only for an ADS
        // sightline.
        if (suspendPhysicalInAds) {
            originActive = false;
            directionActive = directionActive && adsSightline;
        }
        // An ADS sightline zeroes origin offsets even without suspension, unless the wall
        // deflection was verified.
        if (adsSightline && !verifiedWallDeflection) {
            originActive = false;
        }

        float configuredPitchLimit = SyncedServerConfig.get(
            Scp5kCommonConfig.PHYSICAL_MAX_PITCH_OFFSET
        ).floatValue();
        // Only the negative side can widen: with a limit of 30, a pitch of -50 next to a wall gets
        // a bound of 120 and stays -50, but without a wall it clamps to -30; positive pitch always
        // uses the configured limit.
        float negativePitchLimit = packet.pitchOffset() < -configuredPitchLimit && serverCloseWall
            ? 120.0F
            : configuredPitchLimit;
        float pitch = clamp(packet.pitchOffset(), -negativePitchLimit, configuredPitchLimit);
        float yaw = clamp(
            packet.yawOffset(),
            SyncedServerConfig.get(Scp5kCommonConfig.PHYSICAL_MAX_YAW_OFFSET).floatValue()
        );
        float side = originActive
            ? clamp(
                packet.sideOffset(),
                SyncedServerConfig.get(Scp5kCommonConfig.PHYSICAL_MAX_SIDE_OFFSET)
                    .floatValue()
            )
            : 0.0F;
        // Forward has no negative range, so a backward offset such as -0.5 becomes 0.
        float forward = originActive
            ? clamp(
                packet.forwardOffset(),
                0.0F,
                SyncedServerConfig.get(Scp5kCommonConfig.PHYSICAL_MAX_FORWARD_OFFSET)
                    .floatValue()
            )
            : 0.0F;
        float up = originActive
            ? clamp(
                packet.upOffset(),
                SyncedServerConfig.get(Scp5kCommonConfig.PHYSICAL_MAX_UP_OFFSET)
                    .floatValue()
            )
            : 0.0F;

        // getFresh derives the tick the same way, and the two must stay in step for the expiry
        // check to compare like with like.
        int tick = player.m_20194_() == null
            ? player.f_19797_
            : player.m_20194_().m_129921_();

        STATES.put(
            player.m_20148_(),
            new PhysicalAimState(
                directionActive,
                originActive,
                adsSightline,
                verifiedWallDeflection,
                aimingProgress,
                pitch,
                yaw,
                side,
                forward,
                up,
                packet.sequence(),
                tick
            )
        );
    }

    /**
     * Returns the stored state only while both ballistics flags are on and the entry is still
     * fresh; with the config disabled it returns null but leaves the entry for accept to clear.
     */
    public static PhysicalAimState getFresh(ServerPlayer player) {
        if (player == null) {
            return null;
        }
        if (!SyncedServerConfig.get(Scp5kCommonConfig.PHYSICAL_BALLISTICS_ENABLED)
            || !SyncedServerConfig.get(Scp5kCommonConfig.TRUE_TRAJECTORY_ENABLED)) {
            return null;
        }

        PhysicalAimState state = STATES.get(player.m_20148_());
        if (state == null) {
            return null;
        }

        int tick = player.m_20194_() == null
            ? player.f_19797_
            : player.m_20194_().m_129921_();
        if (!state.isFresh(
            tick,
            SyncedServerConfig.get(Scp5kCommonConfig.PHYSICAL_STATE_EXPIRY_TICKS)
        )) {
            // The two-argument remove deletes only this exact expired state, so a newer state that
            // accept stores in the meantime is not lost.
            STATES.remove(player.m_20148_(), state);
            return null;
        }
        return state;
    }

    private static float clamp(float value, float maxAbs) {
        return clamp(value, -maxAbs, maxAbs);
    }

    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Reports a wall when a block-collider ray, with fluids ignored, hits anything between
     * m_146892_ and a point 1.35 times the m_20154_ vector away.
     */
    private static boolean hasCloseWall(ServerPlayer player) {
        if (player == null) {
            return false;
        }
        Vec3 eye = player.m_146892_();
        Vec3 end = eye.m_82549_(player.m_20154_().m_82490_(1.35D));
        BlockHitResult hit = player.m_9236_().m_45547_(
            new ClipContext(
                eye,
                end,
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE,
                player
            )
        );
        return hit.m_6662_() != HitResult.Type.MISS;
    }

    /**
     * Drops the player's entry on logout so the map does not keep state for players who have left.
     */
    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        STATES.remove(event.getEntity().m_20148_());
    }
}

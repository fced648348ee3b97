/*
 * Keeps a server-side timer per player for holding interaction on a block, and fires the block's
 * interaction once the configured time has passed. update starts, refreshes or drops the hold from
 * client signals and checks look and reach each time. complete checks that same hold and calls
 * interactFromF at most once per hold. Holds live in a static map keyed by player UUID and are
 * dropped on release, staleness, lasting focus loss or logout.
 */
package com.minefen.scp5ktacz.network;

import com.minefen.scp5ktacz.block.PneumaInteractable;
import com.minefen.scp5ktacz.config.Scp5kCommonConfig;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Server-authoritative lifecycle for reach-based deployable hold interactions. */
@Mod.EventBusSubscriber(modid = "tacz_project_pneuma")
public final class DeployableHoldTracker {
    /** Longest gap between hold signals before a hold counts as released. */
    private static final long MAX_SIGNAL_GAP_NANOS = 500_000_000L;
    /** How long a hold may lose focus on its block before it is dropped. */
    private static final long FOCUS_GRACE_NANOS = 200_000_000L;
    /**
     * Added to the player's block reach: with reach 4.5 the ray is 4.85 long and the
     * squared-distance limit is 23.5225.
     */
    private static final double REACH_TOLERANCE = 0.35D;
    /**
     * Holds at most one hold per player; a hold for a new position replaces the old one.
     */
    private static final Map<UUID, Hold> HOLDS = new HashMap<>();

    private DeployableHoldTracker() {
    }

    /** Starts, refreshes or ends a player's hold timer from client hold signals. */
    public static void update(ServerPlayer player, BlockPos pos, boolean holding) {
        UUID id = player.m_20148_();
        if (!holding) {
            Hold current = HOLDS.get(id);
            // A release for a different block leaves the current hold alone.
            if (current != null && current.pos.equals(pos)) HOLDS.remove(id);
            return;
        }

        long now = System.nanoTime();
        Hold current = HOLDS.get(id);
        // A hold that has already fired stays inert until it is released, so keeping the key down
        // cannot fire it again.
        if (current != null && current.pos.equals(pos) && current.consumed) return;
        if (!canInteract(player, pos)) {
            // A recent hold survives a brief loss of focus; sustained loss or a stale signal ends it.
            if (current != null && current.pos.equals(pos)
                    && now - current.lastSignalNanos <= MAX_SIGNAL_GAP_NANOS) {
                // Example: signals at 0 ms, then focus lost at 100 ms sets the mark; at 200 ms the
                // hold survives, but at 300 ms focus has been lost for 200 ms and the hold is
                // removed. lastSignalNanos is not refreshed while focus is lost, so the 500 ms gap
                // keeps counting too.
                if (current.focusLostNanos == 0L) current.focusLostNanos = now;
                if (now - current.focusLostNanos < FOCUS_GRACE_NANOS) return;
            }
            HOLDS.remove(id);
            return;
        }
        if (current != null && current.pos.equals(pos)
                && now - current.lastSignalNanos <= MAX_SIGNAL_GAP_NANOS) {
            current.lastSignalNanos = now;
            current.focusLostNanos = 0L;
        } else {
            // No hold, another block, or a gap over 500 ms all start a new hold, restarting the
            // timer from now.
            HOLDS.put(id, new Hold(pos, now));
        }
    }

    /**
     * Fires when this block's hold is unconsumed, its last signal is within 500 ms, the player can
     * still interact, and the configured seconds have passed since the start; 1.5 s gives
     * 1_500_000_000 ns.
     */
    public static void complete(ServerPlayer player, BlockPos pos) {
        Hold hold = HOLDS.get(player.m_20148_());
        if (hold == null || !hold.pos.equals(pos) || hold.consumed) return;
        long now = System.nanoTime();
        long required = (long) (Scp5kCommonConfig.INTERACTION_HOLD_SECONDS.get() * 1_000_000_000D);
        if (now - hold.lastSignalNanos > MAX_SIGNAL_GAP_NANOS) {
            HOLDS.remove(player.m_20148_());
            return;
        }
        // Losing focus here only defers the interaction; update decides whether the hold ends.
        if (!canInteract(player, pos)) return;
        if (now - hold.startedNanos < required) return;

        // Marked consumed before interacting, so any later complete for this hold returns early.
        hold.consumed = true;
        BlockState state = player.m_9236_().m_8055_(pos);
        if (state.m_60734_() instanceof PneumaInteractable deployable) deployable.interactFromF(player, pos);
    }

    private static boolean canInteract(ServerPlayer player, BlockPos pos) {
        if (!Scp5kCommonConfig.INTERACTION_ENABLED.get() || player.m_5833_() || player.m_21224_()
                || !player.m_9236_().m_46805_(pos)
                || !(player.m_9236_().m_8055_(pos).m_60734_() instanceof PneumaInteractable)) {
            return false;
        }

        double reach = player.getBlockReach();
        if (reach <= 0.0D) return false;
        double allowed = reach + REACH_TOLERANCE;
        // The ray is cast to the tolerant reach; the hit must be this exact block and within that
        // distance, compared squared so no root is taken.
        HitResult lookedAt = player.m_19907_(allowed, 1.0F, false);
        return lookedAt instanceof BlockHitResult blockHit && blockHit.m_82425_().equals(pos)
                && player.m_146892_().m_82557_(blockHit.m_82450_()) <= allowed * allowed;
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Clears the departed player's hold so a reconnect starts fresh.
        if (event.getEntity() instanceof ServerPlayer player) HOLDS.remove(player.m_20148_());
    }

    private static final class Hold {
        private final BlockPos pos;
        private final long startedNanos;
        private long lastSignalNanos;
        private long focusLostNanos;
        private boolean consumed;

        private Hold(BlockPos pos, long now) {
            this.pos = pos.m_7949_();
            this.startedNanos = now;
            this.lastSignalNanos = now;
        }
    }
}

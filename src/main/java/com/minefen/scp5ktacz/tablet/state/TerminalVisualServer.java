/*
 * Keeps the last validated terminal visual for each player and passes it on to other players.
 * accept checks a packet against the session nonce and fixed ranges, rate-limits it per tick,
 * stores it and sends it through TerminalMediaNetwork.tracking with elapsed 0. tracked replays a
 * stored visual to one viewer, with the elapsed time rebuilt from the stored tick, but only while
 * TerminalSessions.parked holds for the player. The shared static map is keyed by player UUID,
 * emptied per player by remove and cleared entirely when the server stops.
 */
package com.minefen.scp5ktacz.tablet.state;

import com.minefen.scp5ktacz.tablet.core.VisualPayload;
import com.minefen.scp5ktacz.tablet.network.TerminalMediaNetwork;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "tacz_project_pneuma")
public final class TerminalVisualServer {
    /**
     * Holds the accepted packet, the tick value at which it was stored, and how many packets were
     * accepted during that same tick.
     */
    private record Visual(TerminalMediaNetwork.Visual packet, int tick, int burst) {}
    private static final Map<UUID, Visual> STATES = new HashMap<>();
    private TerminalVisualServer() {}
    public static void accept(ServerPlayer player, TerminalMediaNetwork.Visual p) {
        // Invalid packets are dropped silently: mode must be 0 to 4, drawMs and stowMs 100 to
        // 3000, and variant 0 or 1.
        if (!TerminalSessions.matches(player, p.nonce()) || !VisualPayload.valid(p.poses()) || p.mode() < 0 || p.mode() > 4 || p.drawMs() < 100 || p.drawMs() > 3000 || p.stowMs() < 100 || p.stowMs() > 3000 || p.variant() < 0 || p.variant() > 1) return;
        int tick = player.f_8924_.m_129921_();
        Visual old = STATES.get(player.m_20148_());
        // At most four updates per player within the same server tick
        if (old != null && old.tick == tick && old.burst >= 4) return;
        // The burst count restarts at 1 whenever the tick differs from the stored one, so the
        // limit resets each tick.
        STATES.put(player.m_20148_(), new Visual(p, tick, old != null && old.tick == tick ? old.burst + 1 : 1));
        TerminalMediaNetwork.tracking(player, appearance(player, p, 0));
    }
    private static TerminalMediaNetwork.Appearance appearance(ServerPlayer p, TerminalMediaNetwork.Visual v, int elapsed) { return new TerminalMediaNetwork.Appearance(p.m_20148_(), v.mode(), elapsed, v.drawMs(), v.stowMs(), v.variant(), v.poses()); }
    /**
     * Elapsed milliseconds are the tick difference times 50, clamped to 0 to 10000; stored at tick
     * 100 and tracked at 140 gives 2000, and after 200 or more ticks it stays at 10000.
     */
    public static void tracked(ServerPlayer viewer, ServerPlayer player) { Visual v = STATES.get(player.m_20148_()); if (v != null && TerminalSessions.parked(player)) TerminalMediaNetwork.to(viewer, appearance(player, v.packet, Math.max(0, Math.min(10_000, (player.f_8924_.m_129921_() - v.tick) * 50)))); }
    public static void remove(UUID id) { STATES.remove(id); }
    @SubscribeEvent public static void stopped(ServerStoppedEvent event) { STATES.clear(); }
}

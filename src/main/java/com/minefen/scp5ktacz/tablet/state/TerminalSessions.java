/*
 * Tracks open tablet terminal sessions, with server sessions in SERVER and a client mirror of open
 * nonces in CLIENT. parked reads whichever map matches the level side, and interaction and attack
 * events are cancelled while a player is parked. request dispatches close, heartbeat, map-roster
 * and open actions, each tied to a session nonce; an open stores a Session that pins the selected
 * hotbar slot. tick keeps that slot pinned and closes the session when the player checks fail, the
 * dimension changes, the tablet is no longer equipped, or heartbeats stop for LEASE_TICKS. close
 * restores the slot and broadcasts a closed State.
 */
package com.minefen.scp5ktacz.tablet.state;

import com.minefen.scp5ktacz.tablet.compat.FoundationTabletAccess;
import com.minefen.scp5ktacz.tablet.network.TerminalNetwork;

import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.protocol.game.ClientboundSetCarriedItemPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/** Server-side tablet terminal sessions: slot locking, heartbeat lease and input suppression. */
@Mod.EventBusSubscriber(modid = "tacz_project_pneuma")
public final class TerminalSessions {
    /**
     * Server sessions by player UUID; the presence of a key is what parked checks on the server,
     * so each exit path goes through close to drop it.
     */
    private static final Map<UUID, Session> SERVER = new ConcurrentHashMap<>();
    /**
     * Client-side record of open sessions, mapping player UUID to nonce, kept by clientState.
     */
    private static final Map<UUID, Long> CLIENT = new ConcurrentHashMap<>();
    /**
     * The server tick of each player's last accepted open attempt, used for the debounce in
     * request; entries are dropped on logout and on server stop.
     */
    private static final Map<UUID, Integer> OPEN_COOLDOWN = new ConcurrentHashMap<>();
    /**
     * A session with no matching heartbeat for more than 120 ticks is closed by tick; for example,
     * lastHeartbeat 1000 closes once the server tick reaches 1121.
     */
    private static final int LEASE_TICKS = 120;

    private static final class Session {
        final long nonce;
        final int slot;
        final ResourceKey<Level> dimension;
        final boolean gun;
        int lastHeartbeat;
        int lastRosterTick;

        /**
         * lastRosterTick starts 20 ticks back, so the first MAP_PLAYERS request is answered at
         * once.
         */
        Session(long nonce, int slot, ResourceKey<Level> dimension, int tick, boolean gun) {
            this.nonce = nonce;
            this.slot = slot;
            this.dimension = dimension;
            lastHeartbeat = tick;
            this.gun = gun;
            lastRosterTick = tick - 20;
        }
    }

    private TerminalSessions() {
    }

    /**
     * When f_46443_ is true the CLIENT map decides, otherwise the SERVER map; a null player is
     * never parked.
     */
    public static boolean parked(Player player) {
        return player != null && (player.m_9236_().f_46443_
                ? CLIENT.containsKey(player.m_20148_())
                : SERVER.containsKey(player.m_20148_()));
    }

    /**
     * An open stores the nonce, and a close with nonce 0 clears the entry unconditionally. A close
     * with any other nonce removes the entry only if it still holds that nonce, so a late close
     * for an older session leaves a newer one in place.
     */
    public static void clientState(UUID player, boolean open, long nonce) {
        if (!open && nonce == 0L) {
            CLIENT.remove(player);
        } else if (open) {
            CLIENT.put(player, nonce);
        } else {
            CLIENT.computeIfPresent(player, (uuid, active) -> active == nonce ? null : active);
        }
    }

    public static void clearClient() {
        CLIENT.clear();
    }

    /**
     * A stack counts as a gun if its item's registry namespace is one of three listed ones.
     * Failing that, it counts if the item class name, lower-cased, contains gun and either
     * contains pointblank or starts with com.tacz.; empty stacks are never guns.
     */
    public static boolean gun(ItemStack stack) {
        if (stack.m_41619_()) {
            return false;
        }
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        if (id != null && (id.m_135827_().equals("tacz")
                || id.m_135827_().equals("pointblank") || id.m_135827_().equals("vpb"))) {
            return true;
        }
        String name = stack.m_41720_().getClass().getName().toLowerCase(Locale.ROOT);
        return (name.contains("pointblank") || name.startsWith("com.tacz.")) && name.contains("gun");
    }

    /**
     * CLOSE, HEARTBEAT and MAP_PLAYERS act only on a session with the same nonce; any other action
     * byte is handled as an open request.
     */
    public static void request(ServerPlayer player, byte action, long nonce) {
        Session current = SERVER.get(player.m_20148_());
        int tick = player.f_8924_.m_129921_();
        if (action == TerminalNetwork.CLOSE) {
            if (current != null && current.nonce == nonce) {
                close(player, 0);
            } else if (current == null) {
                TerminalNetwork.toPlayer(player, new TerminalNetwork.State(player.m_20148_(), false,
                        nonce, validSlot(player.m_150109_().f_35977_), 0, false));
            }
            return;
        }
        if (action == TerminalNetwork.HEARTBEAT) {
            if (current != null && current.nonce == nonce) current.lastHeartbeat = tick;
            return;
        }
        if (action == TerminalNetwork.MAP_PLAYERS) {
            // Roster replies are limited to one per 20 ticks per session, and only while the
            // player is still in the session's dimension with the tablet equipped.
            if (current != null && current.nonce == nonce
                    && tick - current.lastRosterTick >= 20
                    && player.m_6084_() && !player.m_5833_()
                    && FoundationTabletAccess.equipped(player)
                    && player.m_9236_().m_46472_() == current.dimension) {
                current.lastRosterTick = tick;
                TerminalNetwork.mapRoster(player, nonce);
            }
            return;
        }
        // With a session already open, a matching nonce gets the open State again, and a different
        // nonce gets a closed State with reason 2 and the session's slot; the existing session
        // stays as it is.
        if (current != null) {
            if (current.nonce == nonce) TerminalNetwork.toPlayer(player, state(player, current));
            else TerminalNetwork.toPlayer(player, new TerminalNetwork.State(player.m_20148_(), false,
                    nonce, current.slot, 2, false));
            return;
        }
        // Short server-side debounce for repeated open requests.
        int previous = OPEN_COOLDOWN.getOrDefault(player.m_20148_(), tick - 10);
        if (tick - previous < 5) return;
        OPEN_COOLDOWN.put(player.m_20148_(), tick);
        // A failed check answers with reason 1 and opens no session; the cooldown was already
        // recorded, so a retry must wait 5 ticks.
        if (!player.m_6084_() || player.m_5833_() || player.m_5803_()
                || !FoundationTabletAccess.equipped(player)) {
            TerminalNetwork.toPlayer(player, new TerminalNetwork.State(player.m_20148_(), false, nonce,
                    validSlot(player.m_150109_().f_35977_), 1, false));
            return;
        }
        // The selected index is clamped to 0 to 8 before it is used to read f_35974_ and is stored
        // as the pinned slot.
        int slot = validSlot(player.m_150109_().f_35977_);
        boolean isGun = gun(player.m_150109_().f_35974_.get(slot));
        player.m_5810_();
        Session session = new Session(nonce, slot,
                player.m_9236_().m_46472_(), tick, isGun);
        SERVER.put(player.m_20148_(), session);
        TerminalNetwork.broadcast(player, state(player, session));
    }

    /**
     * Lets other handlers accept a packet only when it carries the nonce of the player's current
     * session.
     */
    public static boolean matches(ServerPlayer player, long nonce) {
        Session s = SERVER.get(player.m_20148_());
        return s != null && s.nonce == nonce;
    }

    private static int validSlot(int n) {
        return Math.max(0, Math.min(8, n));
    }

    private static TerminalNetwork.State state(ServerPlayer player, Session s) {
        return new TerminalNetwork.State(player.m_20148_(), true, s.nonce, s.slot, 0, s.gun);
    }

    /**
     * Removes the session and the player's TerminalVisualServer entry even when there is no
     * session. Only a real session restores its slot, resends it with
     * ClientboundSetCarriedItemPacket and broadcasts a closed State with the given reason, which
     * is 0 for a requested close and 2 for the forced ones in this class.
     */
    public static void close(ServerPlayer player, int reason) {
        Session s = SERVER.remove(player.m_20148_());
        TerminalVisualServer.remove(player.m_20148_());
        if (s == null) return;
        // Restore the hotbar slot that was selected when the session opened.
        player.m_150109_().f_35977_ = s.slot;
        player.f_8906_.m_9829_(new ClientboundSetCarriedItemPacket(s.slot));
        TerminalNetwork.broadcast(player, new TerminalNetwork.State(player.m_20148_(), false, s.nonce, s.slot, reason, s.gun));
    }

    @SubscribeEvent
    public static void tick(TickEvent.PlayerTickEvent event) {
        // Runs only in the END phase and only for server players.
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) return;
        Session s = SERVER.get(player.m_20148_());
        if (s == null) return;
        // Lease expiry is caught here as well, because lastHeartbeat is refreshed only by a
        // HEARTBEAT carrying the matching nonce.
        if (!player.m_6084_() || player.m_5833_() || player.m_5803_()
                || player.m_9236_().m_46472_() != s.dimension
                || !FoundationTabletAccess.equipped(player)
                || player.f_8924_.m_129921_() - s.lastHeartbeat > LEASE_TICKS) {
            close(player, 2);
        } else if (player.m_150109_().f_35977_ != s.slot) {
            player.m_150109_().f_35977_ = s.slot;
            player.f_8906_.m_9829_(new ClientboundSetCarriedItemPacket(s.slot));
        }
    }

    /**
     * HIGHEST priority puts this ahead of handlers at default priority; events that cannot be
     * cancelled pass through unchanged.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void interaction(PlayerInteractEvent event) {
        if (parked(event.getEntity()) && event.isCancelable()) event.setCanceled(true);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void attack(AttackEntityEvent event) {
        if (parked(event.getEntity())) event.setCanceled(true);
    }

    @SubscribeEvent
    public static void death(LivingDeathEvent event) {
        // close tolerates players without a session, so every player death can call it.
        if (event.getEntity() instanceof ServerPlayer player) close(player, 2);
    }

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            close(player, 2);
            // The debounce entry is dropped as well, so a player who rejoins is not held back by a
            // stale tick.
            OPEN_COOLDOWN.remove(player.m_20148_());
        }
    }

    @SubscribeEvent
    public static void dimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            close(player, 2);
        }
    }

    /**
     * A player who starts tracking another is sent the target's current State: the open session
     * plus visual tracking, or a closed State with nonce 0 and the target's clamped slot.
     */
    @SubscribeEvent
    public static void tracking(PlayerEvent.StartTracking event) {
        if (event.getEntity() instanceof ServerPlayer viewer
                && event.getTarget() instanceof ServerPlayer target) {
            Session s = SERVER.get(target.m_20148_());
            if (s != null) {
                TerminalNetwork.toPlayer(viewer, state(target, s));
                TerminalVisualServer.tracked(viewer, target);
            } else TerminalNetwork.toPlayer(viewer, new TerminalNetwork.State(
                    target.m_20148_(), false, 0L, validSlot(target.m_150109_().f_35977_),
                    0, false));
        }
    }

    /**
     * Clears server-side maps on shutdown; CLIENT is cleared separately through clearClient.
     */
    @SubscribeEvent
    public static void stop(ServerStoppedEvent event) {
        SERVER.clear();
        OPEN_COOLDOWN.clear();
    }
}

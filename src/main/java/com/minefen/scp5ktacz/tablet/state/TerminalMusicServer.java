/*
 * Relays tablet music chunks from one player to nearby players on the server. Each sender's active
 * streams are tracked in ACTIVE, keyed by sender UUID and then stream UUID. chunk validates a
 * packet, applies the config gates and checks the tablet device, and opens a StreamState on
 * sequence 0. It then enforces strict sequence order and a per-second byte budget before sending a
 * MusicFrame to the sender and its nearest in-range players, while players who dropped out of
 * range get MusicEnd. stop, item tossing and logout end streams through broadcastEnd, and cleanup
 * drops a sender's entry once its map is empty.
 */
package com.minefen.scp5ktacz.tablet.state;

import com.minefen.scp5ktacz.config.Scp5kCommonConfig;
import com.minefen.scp5ktacz.tablet.compat.FoundationTabletAccess;
import com.minefen.scp5ktacz.tablet.network.TerminalMediaNetwork;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.item.ItemTossEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "tacz_project_pneuma")
public final class TerminalMusicServer {

    // Per-stream byte budget within a one-second window.
    private static final int MAX_BYTES_PER_SECOND = 512 * 1024;

    /**
     * Per-stream state shared between chunk calls: format fields fixed by the opening chunk, the
     * players that received the last frame, the expected next sequence, the byte-budget window,
     * and the last status sent so that sendListenerStatus can skip repeats.
     */
    private static final class StreamState {
        final UUID stream;
        final UUID device;
        final float sampleRate;
        final int channels;
        final String name;
        final Set<UUID> listeners = new HashSet<>();
        float volume;
        int nextSequence;
        long windowStart = System.nanoTime();
        int windowBytes;
        long lastStatusNanos;
        /**
         * -1 and Integer.MIN_VALUE never equal a computed privacy (0 to 2) or visible count (-1
         * upward), so the first sendListenerStatus call always counts as changed.
         */
        int lastPrivacy = -1;
        int lastVisibleListeners = Integer.MIN_VALUE;
        boolean statusSent;

        StreamState(UUID stream, UUID device, float sampleRate, int channels,
                    String name, float volume) {
            this.stream = stream;
            this.device = device;
            this.sampleRate = sampleRate;
            this.channels = channels;
            this.name = name;
            this.volume = volume;
        }
    }

    /**
     * Maps a sender UUID to that sender's streams by stream UUID; cleanup removes the inner map
     * when it empties, and stopAll removes it outright.
     */
    private static final Map<UUID, Map<UUID, StreamState>> ACTIVE =
            new HashMap<>();

    private TerminalMusicServer() {
    }

    /**
     * Handles one incoming chunk. Some rejections return silently: an invalid packet, a non-zero
     * sequence for an unknown stream, an out-of-order or mismatched chunk, or one over budget.
     * Others send a MusicStatus code to the sender only.
     */
    public static void chunk(ServerPlayer sender,
                             TerminalMediaNetwork.MusicChunk packet) {
        if (!valid(packet)) {
            return;
        }
        if (!broadcastEnabled()) {
            status(sender, packet.stream(),
                    TerminalMediaNetwork.MUSIC_STATUS_DISABLED, 0, -1);
            return;
        }
        if (!allowRemoteMusic()) {
            status(sender, packet.stream(),
                    TerminalMediaNetwork.MUSIC_STATUS_REMOTE_DISABLED, 0, -1);
            return;
        }

        Map<UUID, StreamState> streams = ACTIVE.computeIfAbsent(
                sender.m_20148_(), unused -> new HashMap<>());
        StreamState state = streams.get(packet.stream());
        // A known stream whose tablet the sender no longer holds is ended for everyone who was
        // hearing it, before any new chunk is processed.
        if (state != null && !FoundationTabletAccess.hasDevice(
                sender, state.device)) {
            streams.remove(state.stream);
            status(sender, packet.stream(),
                    TerminalMediaNetwork.MUSIC_STATUS_DEVICE_MISSING, 0, -1);
            broadcastEnd(sender, state);
            cleanup(sender.m_20148_(), streams);
            return;
        }
        if (state == null) {
            // Only sequence 0 can open a stream, so chunks arriving after a stream was stopped are
            // ignored rather than restarting it mid-stream.
            if (packet.sequence() != 0) {
                return;
            }
            // Only the sender's own open streams count; with the fallback limit of 1, a second
            // concurrent stream id gets MUSIC_STATUS_LIMIT.
            if (streams.size() >= maxBroadcastsPerPlayer()) {
                status(sender, packet.stream(),
                        TerminalMediaNetwork.MUSIC_STATUS_LIMIT, 0, -1);
                return;
            }
            // The stored device is the id returned by resolveDevice, which can differ from
            // packet.device() when the requested tablet is not found and the preferred one is
            // used.
            UUID device = resolveDevice(sender, packet.device());
            if (device == null) {
                status(sender, packet.stream(),
                        TerminalMediaNetwork.MUSIC_STATUS_DEVICE_MISSING, 0, -1);
                return;
            }
            // Sample rate, channels and name are fixed by this opening chunk; later chunks must
            // match the first two.
            state = new StreamState(packet.stream(), device,
                    packet.sampleRate(), packet.channels(), packet.name(),
                    packet.volume());
            streams.put(packet.stream(), state);
        }

        // The originating tablet must still be available.
        if (!FoundationTabletAccess.hasDevice(sender, state.device)) {
            streams.remove(state.stream);
            status(sender, packet.stream(),
                    TerminalMediaNetwork.MUSIC_STATUS_DEVICE_MISSING, 0, -1);
            broadcastEnd(sender, state);
            cleanup(sender.m_20148_(), streams);
            return;
        }
        // Drop late/duplicate chunks rather than replaying them in the wrong order.
        if (packet.sequence() != state.nextSequence
                || Math.abs(packet.sampleRate() - state.sampleRate) > 0.01F
                || packet.channels() != state.channels) {
            return;
        }

        long now = System.nanoTime();
        // Fixed one-second window: the counter resets on the first chunk at least 1,000,000,000 ns
        // after windowStart, so it is not a sliding window.
        if (now - state.windowStart >= 1_000_000_000L) {
            state.windowStart = now;
            state.windowBytes = 0;
        }
        // The over-budget chunk does not advance nextSequence, so the same sequence number must
        // arrive again to continue.
        if (state.windowBytes + packet.bytes().length > MAX_BYTES_PER_SECOND) {
            return;
        }
        state.windowBytes += packet.bytes().length;
        state.nextSequence++;
        // Volume is the only stream field updated per chunk, and each frame carries the packet's
        // current volume.
        state.volume = packet.volume();
        // The frame carries the sender's position from m_20185_, m_20186_ and m_20189_, with the
        // middle value raised by 0.55 times m_20206_.
        TerminalMediaNetwork.MusicFrame frame =
                new TerminalMediaNetwork.MusicFrame(sender.m_20148_(),
                        state.device, packet.stream(), packet.sequence(),
                        packet.sampleRate(), packet.channels(), packet.name(),
                        packet.volume(), sender.m_20185_(),
                        sender.m_20186_() + sender.m_20206_() * 0.55D,
                        sender.m_20189_(), packet.bytes());

        // listeners() puts the sender first, so the sender always gets its own frame; the count
        // passed to sendListenerStatus subtracts one for it, clamped at zero.
        List<ServerPlayer> listeners = listeners(sender);
        Set<UUID> current = new HashSet<>(listeners.size());
        for (ServerPlayer player : listeners) {
            current.add(player.m_20148_());
        }
        // Players who got the previous frame but are no longer in range are sent MusicEnd; the
        // lookup skips anyone no longer on the server.
        for (UUID oldListener : state.listeners) {
            if (current.contains(oldListener)) {
                continue;
            }
            ServerPlayer old = sender.f_8924_.m_6846_().m_11259_(oldListener);
            if (old != null) {
                TerminalMediaNetwork.to(old,
                        new TerminalMediaNetwork.MusicEnd(sender.m_20148_(),
                                state.stream));
            }
        }
        for (ServerPlayer player : listeners) {
            TerminalMediaNetwork.to(player, frame);
        }
        // The listener set is replaced only after sending, so it names who received this frame,
        // which broadcastEnd later relies on.
        state.listeners.clear();
        state.listeners.addAll(current);
        sendListenerStatus(sender, state, Math.max(0, listeners.size() - 1), now);
    }

    /**
     * Ends one stream at the sender's request; an unknown sender or stream is ignored without any
     * status reply.
     */
    public static void stop(ServerPlayer sender, UUID stream) {
        Map<UUID, StreamState> streams = ACTIVE.get(sender.m_20148_());
        if (streams == null) {
            return;
        }
        StreamState state = streams.remove(stream);
        if (state == null) {
            return;
        }
        broadcastEnd(sender, state);
        cleanup(sender.m_20148_(), streams);
    }

    // Resolve the stable identity of the requested tablet, falling back to the preferred one.
    private static UUID resolveDevice(ServerPlayer sender, UUID requested) {
        Optional<ItemStack> tablet = requested != null
                && !requested.equals(new UUID(0L, 0L))
                ? FoundationTabletAccess.findDevice(sender, requested)
                : Optional.empty();
        if (tablet.isEmpty()) {
            tablet = FoundationTabletAccess.preferredTablet(sender);
        }
        if (tablet.isEmpty()) {
            return null;
        }
        return FoundationTabletAccess.ensureUniqueDeviceId(sender, tablet.get());
    }

    /**
     * Ends every stream tied to one tablet and reports MUSIC_STATUS_DEVICE_MISSING for each. The
     * matches are collected into a list first, so removing them does not disturb iteration over
     * streams.values().
     */
    private static void stopDevice(ServerPlayer sender, UUID device) {
        Map<UUID, StreamState> streams = ACTIVE.get(sender.m_20148_());
        if (streams == null) {
            return;
        }
        List<StreamState> stop = streams.values().stream()
                .filter(state -> state.device.equals(device)).toList();
        for (StreamState state : stop) {
            streams.remove(state.stream);
            status(sender, state.stream,
                    TerminalMediaNetwork.MUSIC_STATUS_DEVICE_MISSING, 0, -1);
            broadcastEnd(sender, state);
        }
        cleanup(sender.m_20148_(), streams);
    }

    /**
     * Removing the outer entry first means any later chunk from this sender starts with an empty
     * stream map.
     */
    private static void stopAll(ServerPlayer sender) {
        Map<UUID, StreamState> streams = ACTIVE.remove(sender.m_20148_());
        if (streams == null) {
            return;
        }
        for (StreamState state : List.copyOf(streams.values())) {
            broadcastEnd(sender, state);
        }
        streams.clear();
    }

    /**
     * The sender is added to the targets so its own playback ends too; using a set keeps the
     * sender from receiving the packet twice. Clearing listeners afterwards leaves the state with
     * no recipients.
     */
    private static void broadcastEnd(ServerPlayer sender, StreamState state) {
        Set<UUID> targets = new HashSet<>(state.listeners);
        targets.add(sender.m_20148_());
        TerminalMediaNetwork.MusicEnd packet =
                new TerminalMediaNetwork.MusicEnd(sender.m_20148_(), state.stream);
        for (UUID id : targets) {
            ServerPlayer player = sender.f_8924_.m_6846_().m_11259_(id);
            if (player != null) {
                TerminalMediaNetwork.to(player, packet);
            }
        }
        state.listeners.clear();
    }

    /**
     * Returns the sender followed by other players in the same dimension within broadcastRange,
     * nearest first, cut to maxListeners when that is positive. For example, range 64 gives
     * rangeSq 4096 to compare against m_20280_; with a maximum of 3 and five players nearby, only
     * the three closest are kept, and a maximum of 0 means no cap.
     */
    private static List<ServerPlayer> listeners(ServerPlayer sender) {
        double range = broadcastRange();
        double rangeSq = range * range;
        List<ServerPlayer> nearby = new ArrayList<>();
        for (ServerPlayer player : sender.f_8924_.m_6846_().m_11314_()) {
            if (player.m_20148_().equals(sender.m_20148_())
                    || player.m_9236_().m_46472_() != sender.m_9236_().m_46472_()
                    || player.m_20280_(sender) > rangeSq) {
                continue;
            }
            nearby.add(player);
        }
        nearby.sort(Comparator.comparingDouble(p -> p.m_20280_(sender)));
        int max = maxListeners();
        if (max > 0 && nearby.size() > max) {
            nearby = new ArrayList<>(nearby.subList(0, max));
        }
        List<ServerPlayer> result = new ArrayList<>(nearby.size() + 1);
        result.add(sender);
        result.addAll(nearby);
        return result;
    }

    /**
     * EXACT reports remoteCount as is. BUCKETED maps it 0 to 0, 1 to 1, 2 or 3 to 2, 4 to 7 to 3
     * and 8 or more to 4, so five remote players shows as 3. Any other mode gives privacy 0 and
     * -1. A status goes out when either value changed or a second has passed since the last one,
     * but under privacy 0 none is sent once any status has been sent for the stream.
     */
    private static void sendListenerStatus(ServerPlayer sender, StreamState state,
                                           int remoteCount, long now) {
        String mode = listenerPrivacy();
        int privacy;
        int visible;
        if ("EXACT".equals(mode)) {
            privacy = 2;
            visible = remoteCount;
        } else if ("BUCKETED".equals(mode)) {
            privacy = 1;
            visible = remoteCount <= 0 ? 0 : remoteCount == 1 ? 1 : remoteCount <= 3
                    ? 2 : remoteCount <= 7 ? 3 : 4;
        } else {
            privacy = 0;
            visible = -1;
        }
        boolean changed = state.lastPrivacy != privacy
                || state.lastVisibleListeners != visible;
        boolean due = now - state.lastStatusNanos >= 1_000_000_000L;
        if (changed || due) {
            if (privacy == 0
                    && state.statusSent) {
                return;
            }
            status(sender, state.stream,
                    TerminalMediaNetwork.MUSIC_STATUS_ACTIVE, privacy, visible);
            state.lastPrivacy = privacy;
            state.lastVisibleListeners = visible;
            state.lastStatusNanos = now;
            state.statusSent = true;
        }
    }

    private static void status(ServerPlayer sender, UUID stream, int code,
                               int privacy, int listeners) {
        TerminalMediaNetwork.to(sender,
                new TerminalMediaNetwork.MusicStatus(stream, code, privacy, listeners));
    }

    /**
     * Any failed bound makes chunk drop the packet silently, before any stream state is created or
     * any status is sent.
     */
    private static boolean valid(TerminalMediaNetwork.MusicChunk packet) {
        return packet.sequence() >= 0
                && packet.bytes().length > 0
                && packet.bytes().length <= TerminalMediaNetwork.MUSIC_CHUNK
                && packet.channels() >= 1
                && packet.channels() <= 2
                && Float.isFinite(packet.sampleRate())
                && packet.sampleRate() >= 8000.0F
                && packet.sampleRate() <= 96000.0F
                && !packet.name().isBlank()
                && packet.name().length() <= TerminalMediaNetwork.MUSIC_NAME
                && Float.isFinite(packet.volume())
                && packet.volume() >= 0F
                && packet.volume() <= 1F;
    }

    private static void cleanup(UUID player,
                                Map<UUID, StreamState> streams) {
        if (streams.isEmpty()) {
            ACTIVE.remove(player);
        }
    }

    /**
     * Each config getter returns a fixed default if reading the value throws: broadcasting and
     * remote music on, one broadcast per player, range 64, no listener cap, and HIDDEN privacy.
     */
    private static boolean broadcastEnabled() {
        try {
            return Scp5kCommonConfig.TABLET_MUSIC_ENABLE_BROADCAST.get();
        } catch (Throwable ignored) {
            return true;
        }
    }

    private static boolean allowRemoteMusic() {
        try {
            return Scp5kCommonConfig.TABLET_MUSIC_ALLOW_REMOTE.get();
        } catch (Throwable ignored) {
            return true;
        }
    }

    private static int maxBroadcastsPerPlayer() {
        try {
            return Scp5kCommonConfig.TABLET_MUSIC_MAX_BROADCASTS_PER_PLAYER.get();
        } catch (Throwable ignored) {
            return 1;
        }
    }

    private static double broadcastRange() {
        try {
            return Scp5kCommonConfig.TABLET_MUSIC_BROADCAST_RANGE.get();
        } catch (Throwable ignored) {
            return 64.0;
        }
    }

    private static int maxListeners() {
        try {
            return Scp5kCommonConfig.TABLET_MUSIC_MAX_LISTENERS.get();
        } catch (Throwable ignored) {
            return 0;
        }
    }

    /**
     * Upper-casing lets the configured mode match EXACT or BUCKETED regardless of case; any other
     * value is handled as hidden by sendListenerStatus.
     */
    private static String listenerPrivacy() {
        try {
            return String.valueOf(Scp5kCommonConfig.TABLET_MUSIC_LISTENER_PRIVACY.get())
                    .toUpperCase(Locale.ROOT);
        } catch (Throwable ignored) {
            return "HIDDEN";
        }
    }

    @SubscribeEvent
    public static void tossed(ItemTossEvent event) {
        if (event.getPlayer() instanceof ServerPlayer player) {
            FoundationTabletAccess.deviceId(event.getEntity().m_32055_())
                    .ifPresent(device -> stopDevice(player, device));
        }
    }

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            stopAll(player);
        }
    }
}

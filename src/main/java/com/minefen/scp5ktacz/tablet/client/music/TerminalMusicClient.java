/*
 * Turns music frames into per-stream TerminalMusicSound objects: remote frames arrive through
 * enqueueFrame and the player's own frames through localFrame, both into lock-free queues that
 * tick drains on Minecraft's client thread, at most 64 frames per tick. Local frames are given the
 * player's current position and then go through the same frame() path as remote ones. For remote
 * streams it keeps a source record for the remoteSources list, applies per-source mute from
 * TerminalMusicPreferences and announces each stream once in chat. ended and stopLocal suppress a
 * stream for 5 seconds so late frames do not restart it, and tick drops finished sounds and
 * records not seen for 5 seconds.
 */
package com.minefen.scp5ktacz.tablet.client.music;

import com.minefen.scp5ktacz.tablet.network.TerminalMediaNetwork;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.Vec3;

public final class TerminalMusicClient {
    /**
     * lastSeenNanos is System.nanoTime, refreshed at most every 250 ms unless mute or track
     * changes.
     */
    public record RemoteSource(UUID stream, UUID source, String playerName, String track, long lastSeenNanos, boolean muted) {}
    private record LocalFrame(UUID device, UUID stream, int sequence, float sampleRate, int channels, String name, float volume, byte[] bytes) {}

    /**
     * Stream id to the sound playing it; a finished sound is replaced on the next frame or pruned
     * by tick.
     */
    private static final Map<UUID, TerminalMusicSound> STREAMS = new HashMap<>();
    /**
     * Stream id to sending player, used by toggleMute to find every stream of one source.
     */
    private static final Map<UUID, UUID> STREAM_SOURCES = new HashMap<>();
    /**
     * Stream id to a System.nanoTime deadline; frames for the stream are dropped until it passes.
     */
    private static final Map<UUID, Long> SUPPRESSED = new HashMap<>();
    /**
     * Streams already announced in chat; cleared per stream only by ended or stopLocal.
     */
    private static final Set<UUID> ANNOUNCED = new HashSet<>();
    private static final Map<UUID, RemoteSource> REMOTE = new HashMap<>();
    /**
     * Names are cached for the whole session, including the short-UUID fallback.
     */
    private static final Map<UUID, String> PLAYER_NAMES = new HashMap<>();

    /**
     * Frames are enqueued from any thread and drained by the client tick.
     */
    private static final ConcurrentLinkedQueue<TerminalMediaNetwork.MusicFrame> INGRESS =
            new ConcurrentLinkedQueue<>();
    private static final ConcurrentLinkedQueue<LocalFrame> LOCAL_INGRESS =
            new ConcurrentLinkedQueue<>();
    /**
     * One counter for both queues combined, checked against MAX_INGRESS_FRAMES.
     */
    private static final AtomicInteger INGRESS_COUNT =
            new AtomicInteger();
    private static final int MAX_INGRESS_FRAMES = 128;
    private static final int MAX_DRAIN_PER_TICK = 64;
    private static final long REMOTE_METADATA_INTERVAL_NANOS = 250_000_000L;

    private TerminalMusicClient() {}

    public static void enqueueFrame(TerminalMediaNetwork.MusicFrame packet) {
        if (packet == null) return;
        INGRESS.add(packet);
        int pending = INGRESS_COUNT.incrementAndGet();
        // Drops the oldest remote frames; if INGRESS is empty because local frames fill the count,
        // the loop stops and the count stays over 128 until drained.
        while (pending > MAX_INGRESS_FRAMES) {
            TerminalMediaNetwork.MusicFrame dropped = INGRESS.poll();
            if (dropped == null) break;
            pending = INGRESS_COUNT.decrementAndGet();
        }
    }

    private static void drainIngress() {
        Minecraft mc = Minecraft.m_91087_();
        int drained = 0;
        LocalFrame local;
        // Local frames go first and share the 64-frame budget with remote ones.
        while (drained < MAX_DRAIN_PER_TICK && (local = LOCAL_INGRESS.poll()) != null) {
            drained++;
            // The counter drops even when the frame is skipped because no player or world exists.
            INGRESS_COUNT.decrementAndGet();
            if (mc.f_91074_ == null || mc.f_91073_ == null) continue;
            // Built afresh on each drain so the sound follows where the local player is now.
            Vec3 pos = new Vec3(
                    mc.f_91074_.m_20185_(),
                    mc.f_91074_.m_20186_() + mc.f_91074_.m_20206_() * 0.55,
                    mc.f_91074_.m_20189_());
            // The local player's UUID becomes the source, so frame() takes its own-stream branch.
            frame(new TerminalMediaNetwork.MusicFrame(mc.f_91074_.m_20148_(), local.device(), local.stream(),
                    local.sequence(), local.sampleRate(), local.channels(), local.name(), local.volume(),
                    pos.f_82479_, pos.f_82480_, pos.f_82481_, local.bytes()));
        }
        while (drained < MAX_DRAIN_PER_TICK) {
            TerminalMediaNetwork.MusicFrame packet = INGRESS.poll();
            if (packet == null) break;
            drained++;
            INGRESS_COUNT.decrementAndGet();
            frame(packet);
        }
    }

    public static void frame(TerminalMediaNetwork.MusicFrame packet) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return;
        long now = System.nanoTime();
        Long suppressedUntil = SUPPRESSED.get(packet.stream());
        // A stream ended within the last 5 seconds is ignored.
        if (suppressedUntil != null && suppressedUntil > now) return;
        boolean own = mc.f_91074_ != null && packet.source().equals(mc.f_91074_.m_20148_());
        if (own) {
            // Own frames skip mute, the remote list and the announcement, but still play.
            TerminalMusicBroadcaster.deviceConfirmed(packet.stream(), packet.device());
        } else {
            boolean muted = TerminalMusicPreferences.muted(packet.source());
            RemoteSource previous = REMOTE.get(packet.stream());
            // Reusing the stored name means playerName() runs only on a stream's first frame.
            String sourceName = previous != null ? previous.playerName() : playerName(packet.source());
            // Refresh the remote record only periodically or when mute state or track changes.
            if (previous == null || now - previous.lastSeenNanos() >= REMOTE_METADATA_INTERVAL_NANOS
                    || previous.muted() != muted
                    || !previous.track().equals(packet.name())) {
                REMOTE.put(packet.stream(), new RemoteSource(packet.stream(), packet.source(), sourceName,
                        packet.name(), now, muted));
            }
            // putIfAbsent keeps the first source seen; the put below overwrites it whenever a new
            // sound is created.
            STREAM_SOURCES.putIfAbsent(packet.stream(), packet.source());
            // A muted source still gets its remote record so it stays in the list, but any sound
            // is stopped and the frame dropped.
            if (muted) {
                TerminalMusicSound old = STREAMS.remove(packet.stream());
                if (old != null) old.stopNow();
                return;
            }
            // add returns true only the first time, so each stream is announced once until ended
            // or stopLocal clears it.
            if (ANNOUNCED.add(packet.stream())) {
                mc.f_91065_.m_93055_(Component.m_237110_("pneuma.tablet.player.remote_now",
                        packet.name(), sourceName));
            }
        }
        Vec3 pos = new Vec3(packet.x(), packet.y(), packet.z());
        TerminalMusicSound sound = STREAMS.get(packet.stream());
        // A new sound is made when none exists or the old one passes m_7801_, the same test tick
        // uses to prune STREAMS.
        if (sound == null || sound.m_7801_()) {
            sound = new TerminalMusicSound(packet.source(), packet.stream(), pos, packet.sampleRate(), packet.channels(), packet.volume());
            STREAMS.put(packet.stream(), sound);
            STREAM_SOURCES.put(packet.stream(), packet.source());
            // The first chunk is pushed before the sound is handed to m_120367_, so it starts with
            // data queued.
            sound.push(pos, packet.volume(), packet.bytes());
            mc.m_91106_().m_120367_(sound);
        } else {
            sound.push(pos, packet.volume(), packet.bytes());
        }
    }

    /**
     * Null or empty chunks return before they are counted.
     */
    public static void localFrame(UUID device, UUID stream, int sequence, float sampleRate, int channels,
                                  String name, float volume, byte[] bytes) {
        if (bytes == null || bytes.length == 0) return;
        LOCAL_INGRESS.add(new LocalFrame(device, stream, sequence, sampleRate, channels, name, volume, bytes));
        int pending = INGRESS_COUNT.incrementAndGet();
        // On overflow the oldest local frames are dropped first, then remote ones, until the count
        // is back to 128.
        while (pending > MAX_INGRESS_FRAMES) {
            LocalFrame localDropped = LOCAL_INGRESS.poll();
            if (localDropped != null) {
                pending = INGRESS_COUNT.decrementAndGet();
                continue;
            }
            TerminalMediaNetwork.MusicFrame remoteDropped = INGRESS.poll();
            if (remoteDropped == null) break;
            pending = INGRESS_COUNT.decrementAndGet();
        }
    }

    static void playbackPrimed(UUID stream) {
        TerminalMusicBroadcaster.playbackPrimed(stream);
    }

    public static void status(TerminalMediaNetwork.MusicStatus packet) {
        TerminalMusicBroadcaster.serverStatus(packet.stream(), packet.code(), packet.privacy(), packet.listeners());
    }

    public static void ended(UUID source, UUID stream) {
        if (stream == null) return;
        // 5_000_000_000 ns is 5 seconds.
        SUPPRESSED.put(stream, System.nanoTime() + 5_000_000_000L);
        ANNOUNCED.remove(stream);
        REMOTE.remove(stream);
        STREAM_SOURCES.remove(stream);
        TerminalMusicSound sound = STREAMS.remove(stream);
        if (sound != null) sound.stopNow();
        Minecraft mc = Minecraft.m_91087_();
        // The broadcaster is told only when the ended stream belongs to the local player.
        if (mc.f_91074_ != null && source != null && source.equals(mc.f_91074_.m_20148_())) {
            TerminalMusicBroadcaster.serverStopped(stream);
        }
    }

    /**
     * Stops local playback and the shared remote-stream state without touching
     * the capture/upload state owned by TerminalMusicBroadcaster.
     */
    public static void stopLocal(UUID stream) {
        if (stream == null) return;
        SUPPRESSED.put(stream, System.nanoTime() + 5_000_000_000L);
        ANNOUNCED.remove(stream);
        REMOTE.remove(stream);
        STREAM_SOURCES.remove(stream);
        TerminalMusicSound sound = STREAMS.remove(stream);
        if (sound != null) sound.stopNow();
    }

    /**
     * Flips the stored mute for source and returns the new state; unmuting starts nothing here,
     * the next frame creates a fresh sound because muting removed the old one from STREAMS.
     */
    public static boolean toggleMute(UUID source) {
        boolean muted = TerminalMusicPreferences.toggle(source);
        // Only streams already in STREAM_SOURCES are updated.
        for (var entry : new ArrayList<>(STREAM_SOURCES.entrySet())) {
            if (!source.equals(entry.getValue())) continue;
            UUID stream = entry.getKey();
            RemoteSource remote = REMOTE.get(stream);
            if (remote != null) REMOTE.put(stream, new RemoteSource(remote.stream(), remote.source(),
                    remote.playerName(), remote.track(), remote.lastSeenNanos(), muted));
            if (muted) {
                TerminalMusicSound sound = STREAMS.remove(stream);
                if (sound != null) sound.stopNow();
            }
        }
        return muted;
    }

    /**
     * Lists sources seen within the last 5 seconds, sorted by player name ignoring case.
     */
    public static List<RemoteSource> remoteSources() {
        long now = System.nanoTime();
        return REMOTE.values().stream()
                .filter(source -> now - source.lastSeenNanos() <= 5_000_000_000L)
                .sorted(Comparator.comparing(RemoteSource::playerName, String.CASE_INSENSITIVE_ORDER))
                .toList();
    }

    public static void tick() {
        // Sound construction/destruction remains on Minecraft's client thread.
        drainIngress();
        long now = System.nanoTime();
        // Draining first lets this tick's frames replace a finished sound before it is pruned.
        STREAMS.entrySet().removeIf(e -> e.getValue().m_7801_());
        SUPPRESSED.entrySet().removeIf(e -> e.getValue() <= now);
        REMOTE.entrySet().removeIf(e -> now - e.getValue().lastSeenNanos() > 5_000_000_000L);
        // A stream's source is forgotten only once it has neither a sound nor a recent remote
        // record.
        STREAM_SOURCES.keySet().removeIf(stream -> !STREAMS.containsKey(stream)
                && !REMOTE.containsKey(stream));
    }

    public static void disconnect() {
        for (TerminalMusicSound sound : STREAMS.values()) sound.stopNow();
        STREAMS.clear();
        STREAM_SOURCES.clear();
        SUPPRESSED.clear();
        ANNOUNCED.clear();
        REMOTE.clear();
        PLAYER_NAMES.clear();
        INGRESS.clear();
        LOCAL_INGRESS.clear();
        // Reset to match the queues just cleared.
        INGRESS_COUNT.set(0);
        TerminalMusicCoverCache.disconnect();
    }

    private static String playerName(UUID source) {
        String cached = PLAYER_NAMES.get(source);
        if (cached != null) return cached;
        Minecraft mc = Minecraft.m_91087_();
        // Fallback is the first 8 characters of the UUID, such as "123e4567"; it is cached, so a
        // name that resolves later is not picked up before disconnect.
        String resolved = source.toString().substring(0, 8);
        if (mc.m_91403_() != null && mc.m_91403_().m_104949_(source) != null) {
            resolved = mc.m_91403_().m_104949_(source).m_105312_().getName();
        }
        PLAYER_NAMES.put(source, resolved);
        return resolved;
    }
}

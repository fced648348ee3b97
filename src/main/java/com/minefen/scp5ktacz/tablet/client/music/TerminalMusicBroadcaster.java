/*
 * Plays a selected local audio file by decoding it on a daemon worker thread into 16-bit
 * little-endian PCM, then either handing packets to local playback or sending them to the server,
 * paced to real time. All state is held in static volatile fields, and the methods that change it
 * are synchronized on the class. Each playback gets a fresh stream UUID, so the worker, the server
 * callbacks and the worker's finally block compare against the current stream and ignore a run
 * that has been replaced. Per-device settings (play mode, output, sort, volume, favorites, queue,
 * selection) are read through deviceState, keyed by activeDevice, and saved after every change.
 * When a track ends naturally, the worker takes the next track from the queue or the play mode and
 * starts it under the class lock.
 */
package com.minefen.scp5ktacz.tablet.client.music;

import com.minefen.scp5ktacz.tablet.FoundationTabletModule;
import com.minefen.scp5ktacz.tablet.compat.FoundationTabletAccess;
import com.minefen.scp5ktacz.tablet.network.TerminalMediaNetwork;
import com.mojang.blaze3d.audio.OggAudioStream;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

import net.minecraft.client.Minecraft;

public final class TerminalMusicBroadcaster {
    /**
     * Number of bytes requested per decode step (32768). PcmPacketizer splits each decoded buffer
     * into smaller wire packets.
     */
    public static final int DECODE_CHUNK = 32 * 1024;

    public enum PlayMode {
        STOP_AFTER_TRACK, LOOP_ALL, LOOP_ONE, SHUFFLE;
        /**
         * Wraps around at the end, so SHUFFLE (ordinal 3) gives (3 + 1) % 4 = 0, which is
         * STOP_AFTER_TRACK.
         */
        PlayMode next() { return values()[(ordinal() + 1) % values().length]; }
    }

    /**
     * Sent as the device id in chunks when activeDevice is null. deviceConfirmed and preferDevice
     * refuse it as a real device.
     */
    private static final UUID ZERO_DEVICE = new UUID(0L, 0L);
    private static volatile Path selected;
    private static volatile double selectedDuration = -1.0;
    /**
     * Only read while idle. During a broadcast, positionSeconds() derives the position from
     * playbackStartNanos instead.
     */
    private static volatile double positionSeconds;
    private static volatile double playingDuration = -1.0;
    /**
     * Zero means the current stream has not been primed yet, so no audible time has elapsed.
     */
    private static volatile long playbackStartNanos;
    private static volatile Thread worker;
    /**
     * Id of the current playback, or null when idle. Clearing or replacing it makes every check
     * against an older id fail.
     */
    private static volatile UUID stream;
    private static volatile UUID activeDevice;
    private static volatile boolean broadcasting;
    private static volatile PlayMode playMode = PlayMode.STOP_AFTER_TRACK;
    private static volatile String statusKey = "pneuma.tablet.player.ready";
    private static volatile String nowPlaying = "";
    /**
     * Privacy mode and value from the last server status for the current stream. They are reset to
     * 0 and -1 whenever a stream starts, stops or the output changes.
     */
    private static volatile int listenerPrivacy;
    private static volatile int listenerValue = -1;

    private TerminalMusicBroadcaster() {}

    public static Path selected() { return selected; }
    public static boolean broadcasting() { return broadcasting; }
    public static String nowPlaying() { return nowPlaying; }
    public static String statusKey() { return statusKey; }
    public static UUID deviceId() { return activeDevice; }
    public static PlayMode playMode() { return playMode; }
    public static TerminalMusicDeviceState.OutputMode outputMode() {
        // A device state that has no saved output counts as BROADCAST.
        return deviceState().output == null ? TerminalMusicDeviceState.OutputMode.BROADCAST : deviceState().output;
    }
    public static TerminalMusicDeviceState.SortMode sortMode() {
        return deviceState().sort == null ? TerminalMusicDeviceState.SortMode.NAME : deviceState().sort;
    }
    /**
     * Clamped on read as well, so a stored value outside 0..1 is never used as gain.
     */
    public static float volume() { return Math.max(0f, Math.min(1f, deviceState().volume)); }

    public static String playModeKey() {
        return switch (playMode) {
            case STOP_AFTER_TRACK -> "pneuma.tablet.player.mode.stop";
            case LOOP_ALL -> "pneuma.tablet.player.mode.loop_all";
            case LOOP_ONE -> "pneuma.tablet.player.mode.loop_one";
            case SHUFFLE -> "pneuma.tablet.player.mode.shuffle";
        };
    }

    public static String outputModeKey() {
        return outputMode() == TerminalMusicDeviceState.OutputMode.LOCAL
            ? "pneuma.tablet.player.output.local" : "pneuma.tablet.player.output.broadcast";
    }

    public static String sortModeKey() {
        return switch (sortMode()) {
            case NAME -> "pneuma.tablet.player.sort.name";
            case DURATION -> "pneuma.tablet.player.sort.duration";
            case RECENT -> "pneuma.tablet.player.sort.recent";
            case FAVORITES -> "pneuma.tablet.player.sort.favorites";
        };
    }

    /**
     * Local output always reports the local key. With privacy 1 the value is bucketed, so for
     * example 5 becomes "many". With privacy 2 the exact count comes from listenerValue(). Any
     * other privacy hides the count.
     */
    public static String listenerStatusKey() {
        if (outputMode() != TerminalMusicDeviceState.OutputMode.BROADCAST) return "pneuma.tablet.player.listeners.local";
        return switch (listenerPrivacy) {
            case 1 -> switch (listenerValue) {
                case 0 -> "pneuma.tablet.player.listeners.bucket.none";
                case 1 -> "pneuma.tablet.player.listeners.bucket.one";
                case 2 -> "pneuma.tablet.player.listeners.bucket.few";
                case 3 -> "pneuma.tablet.player.listeners.bucket.several";
                default -> "pneuma.tablet.player.listeners.bucket.many";
            };
            case 2 -> "pneuma.tablet.player.listeners.exact";
            default -> "pneuma.tablet.player.listeners.hidden";
        };
    }

    public static int listenerValue() { return listenerValue; }

    /**
     * Stores the enum name so restoreDeviceState can read it back with valueOf.
     */
    public static synchronized void cycleMode() {
        playMode = playMode.next();
        TerminalMusicDeviceState.State state = deviceState();
        state.playMode = playMode.name();
        TerminalMusicDeviceState.save();
    }

    public static synchronized void cycleOutputMode() {
        // Output is locked during playback because the worker and its packetizer captured the mode
        // when the stream started.
        if (broadcasting) return;
        TerminalMusicDeviceState.State state = deviceState();
        // A null output is not LOCAL, so the first toggle from an unset state goes to LOCAL.
        state.output = state.output == TerminalMusicDeviceState.OutputMode.LOCAL
            ? TerminalMusicDeviceState.OutputMode.BROADCAST
            : TerminalMusicDeviceState.OutputMode.LOCAL;
        // Listener figures only describe a broadcast, so they are cleared when the mode flips.
        listenerPrivacy = 0;
        listenerValue = -1;
        TerminalMusicDeviceState.save();
    }

    public static synchronized void cycleSortMode() {
        TerminalMusicDeviceState.State state = deviceState();
        TerminalMusicDeviceState.SortMode current = state.sort == null ? TerminalMusicDeviceState.SortMode.NAME : state.sort;
        TerminalMusicDeviceState.SortMode[] all = TerminalMusicDeviceState.SortMode.values();
        // Steps to the next sort mode and wraps, so FAVORITES (last of four) goes back to NAME.
        state.sort = all[(current.ordinal() + 1) % all.length];
        TerminalMusicDeviceState.save();
    }

    public static synchronized void setVolume(float value) {
        TerminalMusicDeviceState.State state = deviceState();
        state.volume = Math.max(0f, Math.min(1f, value));
        TerminalMusicDeviceState.save();
    }

    /**
     * Goes through setVolume so the result is clamped, e.g. 0.95 + 0.1 is stored as 1.0.
     */
    public static synchronized void adjustVolume(float delta) { setVolume(volume() + delta); }

    public static synchronized boolean favorite(Path path) {
        return path != null && deviceState().favorites.contains(TerminalMusicDeviceState.key(path));
    }

    public static synchronized void toggleFavorite(Path path) {
        if (path == null) return;
        String key = TerminalMusicDeviceState.key(path);
        TerminalMusicDeviceState.State state = deviceState();
        // remove returns false when the key is absent, and then the key is added, so each call
        // toggles membership.
        if (!state.favorites.remove(key)) state.favorites.add(key);
        TerminalMusicDeviceState.save();
    }

    /**
     * Entries whose file is gone or unsupported are skipped in the result but stay in the stored
     * queue. The returned list is an unmodifiable copy.
     */
    public static synchronized List<Path> queue() {
        List<Path> result = new ArrayList<>();
        for (String key : deviceState().queue) {
            Path path = TerminalMusicDeviceState.resolve(key);
            if (path != null && Files.isRegularFile(path) && TerminalMusicLibrary.supported(path)) result.add(path);
        }
        return List.copyOf(result);
    }

    public static synchronized void enqueue(Path path) {
        if (path == null || !Files.isRegularFile(path) || !TerminalMusicLibrary.supported(path)) return;
        deviceState().queue.add(TerminalMusicDeviceState.key(path));
        TerminalMusicDeviceState.save();
    }

    public static synchronized void removeQueue(int index) {
        TerminalMusicDeviceState.State state = deviceState();
        // An index outside the stored queue is ignored and nothing is saved.
        if (index < 0 || index >= state.queue.size()) return;
        state.queue.remove(index);
        TerminalMusicDeviceState.save();
    }

    public static synchronized void clearQueue() {
        deviceState().queue.clear();
        TerminalMusicDeviceState.save();
    }

    /**
     * Moves one entry by delta, e.g. index 2 with delta -1 is removed and reinserted at 1,
     * swapping it with its neighbour. A move whose source or target falls outside the queue is
     * ignored.
     */
    public static synchronized void moveQueue(int index, int delta) {
        TerminalMusicDeviceState.State state = deviceState();
        int target = index + delta;
        if (index < 0 || index >= state.queue.size() || target < 0 || target >= state.queue.size()) return;
        String value = state.queue.remove(index);
        state.queue.add(target, value);
        TerminalMusicDeviceState.save();
    }

    public static synchronized long recent(Path path) {
        return path == null ? 0L : deviceState().recent.getOrDefault(TerminalMusicDeviceState.key(path), 0L);
    }

    /**
     * Accepts the server's device only for the current stream and never the zero id. Unlike
     * preferDevice, it does not reload that device's saved state.
     */
    static synchronized void deviceConfirmed(UUID streamId, UUID device) {
        if (streamId != null && streamId.equals(stream) && device != null && !device.equals(ZERO_DEVICE)) activeDevice = device;
    }

    /**
     * Refused while broadcasting. A real change of device reloads play mode and selection from
     * that device's saved state.
     */
    public static synchronized void preferDevice(UUID device) {
        if (broadcasting || device == null || device.equals(ZERO_DEVICE)) return;
        if (!device.equals(activeDevice)) {
            activeDevice = device;
            restoreDeviceState();
        }
    }

    /**
     * The server already ended this stream, so no MusicStop is sent back, and the device is
     * cleared.
     */
    static synchronized void serverStopped(UUID streamId) {
        if (streamId != null && streamId.equals(stream)) stopInternal("pneuma.tablet.player.server_stopped", true, true, false);
    }

    /**
     * Listener data is stored before the code check, so an ACTIVE status still updates the count.
     * Every other code stops playback with a matching status key, and only DEVICE_MISSING also
     * clears the device.
     */
    static synchronized void serverStatus(UUID streamId, int code, int privacy, int value) {
        if (streamId == null || !streamId.equals(stream)) return;
        listenerPrivacy = privacy;
        listenerValue = value;
        if (code == TerminalMediaNetwork.MUSIC_STATUS_ACTIVE) return;
        String key = switch (code) {
            case TerminalMediaNetwork.MUSIC_STATUS_DISABLED -> "pneuma.tablet.player.broadcast_disabled";
            case TerminalMediaNetwork.MUSIC_STATUS_REMOTE_DISABLED -> "pneuma.tablet.player.remote_disabled";
            case TerminalMediaNetwork.MUSIC_STATUS_LIMIT -> "pneuma.tablet.player.broadcast_limit";
            case TerminalMediaNetwork.MUSIC_STATUS_DEVICE_MISSING -> "pneuma.tablet.player.tablet_removed";
            default -> "pneuma.tablet.player.server_stopped";
        };
        stopInternal(key, true, code == TerminalMediaNetwork.MUSIC_STATUS_DEVICE_MISSING, false);
    }

    /**
     * While broadcasting, this is the wall-clock time since playbackPrimed, capped at a known
     * duration. For example, primed 10 s ago with an 8 s track it returns 8. Before priming it
     * returns 0.
     */
    public static double positionSeconds() {
        if (broadcasting) {
            long start = playbackStartNanos;
            if (start <= 0L) return 0.0;
            double audible = Math.max(0.0, (System.nanoTime() - start) / 1_000_000_000.0);
            return playingDuration > 0.0 ? Math.min(playingDuration, audible) : audible;
        }
        return positionSeconds;
    }

    /** Duration of the playing track while broadcasting, otherwise of the selection. */
    public static double durationSeconds() {
        return broadcasting ? playingDuration : selectedDuration;
    }

    /** Marks the start of audible playback for the current stream. */
    static synchronized void playbackPrimed(UUID id) {
        // Primes only once per current stream. Repeated or stale calls leave the start time
        // untouched.
        if (!broadcasting || id == null || !id.equals(stream) || playbackStartNanos > 0L) return;
        playbackStartNanos = System.nanoTime();
        positionSeconds = 0.0;
        statusKey = outputMode() == TerminalMusicDeviceState.OutputMode.LOCAL
            ? "pneuma.tablet.player.local_playing"
            : "pneuma.tablet.player.broadcasting";
    }

    /**
     * An invalid path clears the in-memory selection but leaves the saved selection as it was.
     */
    public static synchronized void select(Path path, double durationSeconds) {
        if (path == null || !Files.isRegularFile(path) || !TerminalMusicLibrary.supported(path)) {
            selected = null;
            selectedDuration = -1.0;
            return;
        }
        // Stored absolute and normalized so that updateDuration, indexOf and findTrack compare
        // equal paths.
        selected = path.toAbsolutePath().normalize();
        selectedDuration = durationSeconds;
        TerminalMusicDeviceState.State state = deviceState();
        state.selected = TerminalMusicDeviceState.key(selected);
        TerminalMusicDeviceState.save();
        // During a broadcast, position and status belong to the playing track, so only the
        // selection changes.
        if (!broadcasting) {
            positionSeconds = 0.0;
            statusKey = "pneuma.tablet.player.selected";
        }
    }

    /**
     * Updates the known duration of the selected file, and of the playing
     * track if its duration was still unknown.
     */
    public static synchronized void updateDuration(Path path, double durationSeconds) {
        if (path == null || selected == null || durationSeconds < 0.0) return;
        if (!selected.equals(path.toAbsolutePath().normalize())) return;
        selectedDuration = durationSeconds;
        if (broadcasting && playingDuration < 0.0) playingDuration = durationSeconds;
    }

    public static synchronized void startSelected() {
        if (broadcasting) return;
        Path path = selected;
        if (path == null || !Files.isRegularFile(path)) {
            statusKey = "pneuma.tablet.player.no_file";
            return;
        }
        // With no device yet, the player's preferred tablet is adopted. preferDevice may replace
        // the selection with that device's saved one, so the path and duration captured above are
        // selected again afterwards.
        if (activeDevice == null) {
            double duration = selectedDuration;
            Minecraft mc = Minecraft.m_91087_();
            if (mc.f_91074_ != null) {
                FoundationTabletAccess.preferredTablet(mc.f_91074_)
                    .flatMap(FoundationTabletAccess::deviceId)
                    .ifPresent(TerminalMusicBroadcaster::preferDevice);
            }
            select(path, duration);
        }
        // Recorded under whichever device is active, which may still be null if no tablet was
        // found.
        TerminalMusicDeviceState.markRecent(activeDevice, path);
        // A new id makes any earlier worker's stream checks fail, so it stops sending and skips
        // its cleanup.
        UUID id = UUID.randomUUID();
        stream = id;
        broadcasting = true;
        positionSeconds = 0.0;
        // Stays zero until playbackPrimed reports audible output.
        playbackStartNanos = 0L;
        playingDuration = selectedDuration;
        nowPlaying = path.getFileName().toString();
        listenerPrivacy = 0;
        listenerValue = -1;
        statusKey = "pneuma.tablet.player.buffering";
        // The thread name carries the first 8 characters of the stream id.
        worker = new Thread(() -> run(path, id), "Pneuma-Tablet-Music-" + id.toString().substring(0, 8));
        // Daemon so a running decode does not keep the JVM alive.
        worker.setDaemon(true);
        worker.start();
    }

    public static synchronized void stop() {
        stopInternal("pneuma.tablet.player.stopped", true, true, true);
    }

    public static synchronized void tabletRemoved() {
        stopInternal("pneuma.tablet.player.tablet_removed", true, true, true);
    }

    /**
     * Callers hold the class lock. The output is read before activeDevice can be cleared, because
     * outputMode depends on that device's state. Clearing stream before interrupting means the
     * worker's loops and finally block see a stale id and do no cleanup or auto-advance.
     */
    private static void stopInternal(String status, boolean resetProgress, boolean clearDevice, boolean notifyServer) {
        UUID id = stream;
        TerminalMusicDeviceState.OutputMode output = outputMode();
        broadcasting = false;
        stream = null;
        Thread t = worker;
        worker = null;
        if (t != null) t.interrupt();
        if (id != null) {
            // MusicStop goes to the server only for broadcast output and only when the stop did
            // not come from the server.
            if (notifyServer && output == TerminalMusicDeviceState.OutputMode.BROADCAST) {
                TerminalMediaNetwork.send(new TerminalMediaNetwork.MusicStop(id));
            }
            // Local playback for the stream is stopped in both output modes.
            TerminalMusicClient.stopLocal(id);
        }
        nowPlaying = "";
        playbackStartNanos = 0L;
        playingDuration = -1.0;
        listenerPrivacy = 0;
        listenerValue = -1;
        if (clearDevice) activeDevice = null;
        if (resetProgress) positionSeconds = 0.0;
        statusKey = status;
    }

    /**
     * Unlike stop, this also forgets the in-memory selection.
     */
    public static synchronized void disconnect() {
        stopInternal("pneuma.tablet.player.stopped", true, true, true);
        selected = null;
        selectedDuration = -1.0;
    }

    /**
     * Previous always walks the library list and never reads the queue.
     */
    public static synchronized void previousTrack() { switchToRelative(-1, false); }
    public static synchronized void nextTrack() {
        // A queued track takes priority over the next library track.
        Path queued = pollQueue();
        if (queued != null) { switchTo(queued); return; }
        switchToRelative(1, false);
    }

    private static void switchToRelative(int delta, boolean automatic) {
        List<TerminalMusicLibrary.Track> tracks = TerminalMusicLibrary.tracks();
        if (tracks.isEmpty()) return;
        int index = indexOf(tracks, selected);
        // A selection missing from the list starts forward moves at the first track. Backward
        // moves wrap to the last track, e.g. with 5 tracks floorMod(-1, 5) = 4.
        if (index < 0) index = delta > 0 ? -1 : 0;
        int next = Math.floorMod(index + delta, tracks.size());
        switchTo(tracks.get(next).path());
    }

    private static void switchTo(Path path) {
        // The stop passes clearDevice false and activeDevice is set back afterwards, so the next
        // track keeps the same device and its settings.
        UUID keepDevice = activeDevice;
        if (broadcasting) {
            stopInternal("pneuma.tablet.player.stopped", true, false, true);
            activeDevice = keepDevice;
        }
        TerminalMusicLibrary.Track track = findTrack(path);
        // Files not in the library list get duration -1, meaning unknown.
        select(path, track == null ? -1.0 : track.durationSeconds());
        startSelected();
    }

    private static int indexOf(List<TerminalMusicLibrary.Track> tracks, Path path) {
        if (path == null) return -1;
        Path normalized = path.toAbsolutePath().normalize();
        for (int i = 0; i < tracks.size(); i++) {
            if (tracks.get(i).path().toAbsolutePath().normalize().equals(normalized)) return i;
        }
        return -1;
    }

    private static TerminalMusicLibrary.Track findTrack(Path path) {
        if (path == null) return null;
        Path normalized = path.toAbsolutePath().normalize();
        for (TerminalMusicLibrary.Track track : TerminalMusicLibrary.tracks()) {
            if (track.path().toAbsolutePath().normalize().equals(normalized)) return track;
        }
        return null;
    }

    /**
     * Each entry is removed from the head and saved before it is checked, so unplayable entries
     * are discarded. For example, queue [missing, a] returns a and leaves the queue empty.
     */
    private static Path pollQueue() {
        TerminalMusicDeviceState.State state = deviceState();
        while (!state.queue.isEmpty()) {
            String key = state.queue.remove(0);
            Path path = TerminalMusicDeviceState.resolve(key);
            TerminalMusicDeviceState.save();
            if (path != null && Files.isRegularFile(path) && TerminalMusicLibrary.supported(path)) return path;
        }
        return null;
    }

    /**
     * The queue wins over every play mode, including STOP_AFTER_TRACK. For a queued path, the
     * result is whatever findTrack returns for it, which is null when the file is not in the
     * library list.
     */
    private static TerminalMusicLibrary.Track naturalNext(Path finished) {
        Path queued = pollQueue();
        if (queued != null) return findTrack(queued);
        List<TerminalMusicLibrary.Track> tracks = TerminalMusicLibrary.tracks();
        if (tracks.isEmpty()) return null;
        int current = indexOf(tracks, finished);
        // If the finished track is no longer listed, the first track is used as the current
        // position.
        if (current < 0) current = 0;
        return switch (playMode) {
            case STOP_AFTER_TRACK -> null;
            case LOOP_ALL -> tracks.get((current + 1) % tracks.size());
            case LOOP_ONE -> tracks.get(current);
            case SHUFFLE -> {
                if (tracks.size() == 1) yield tracks.get(0);
                int next;
                // Draws again until the index differs from the current track. The single-track
                // case above makes this possible.
                do next = ThreadLocalRandom.current().nextInt(tracks.size()); while (next == current);
                yield tracks.get(next);
            }
        };
    }

    /**
     * Worker body. It streams the file, then cleans up and decides auto-advance only if its id is
     * still the current stream.
     */
    private static void run(Path path, UUID id) {
        boolean naturalEnd = false;
        // Captured once so the stream and its cleanup use the mode in effect at start.
        TerminalMusicDeviceState.OutputMode output = outputMode();
        try {
            if ("ogg".equals(extension(path))) streamOgg(path, id, output);
            else streamJavaSound(path, id, output);
            // Counts as a natural end only if nothing stopped or replaced this stream while
            // decoding.
            if (broadcasting && id.equals(stream)) {
                naturalEnd = true;
                // Short pause after the last chunk before the stream is stopped.
                try { Thread.sleep(900L); } catch (InterruptedException interrupted) { naturalEnd = false; Thread.currentThread().interrupt(); }
            }
        } catch (UnsupportedAudioFileException ex) {
            // Keeps the more specific key that openPcm sets when the MP3 decoder classes are
            // absent.
            if (!"pneuma.tablet.player.mp3_dependency".equals(statusKey)) statusKey = "pneuma.tablet.player.decode_unsupported";
        } catch (InterruptedException interrupted) {
            Thread.currentThread().interrupt();
        } catch (Throwable ex) {
            FoundationTabletModule.LOG.warn("Tablet local-music playback failed for {}", path, ex);
            statusKey = "pneuma.tablet.player.decode_failed";
        } finally {
            TerminalMusicLibrary.Track autoNext = null;
            UUID keepDevice = null;
            // Cleanup and the next-track choice run under the class lock, so they cannot
            // interleave with stop or start calls.
            synchronized (TerminalMusicBroadcaster.class) {
                if (id.equals(stream)) {
                    if (naturalEnd) { autoNext = naturalNext(path); keepDevice = activeDevice; }
                    if (output == TerminalMusicDeviceState.OutputMode.BROADCAST) {
                        TerminalMediaNetwork.send(new TerminalMediaNetwork.MusicStop(id));
                    }
                    TerminalMusicClient.stopLocal(id);
                    stream = null;
                    worker = null;
                    broadcasting = false;
                    nowPlaying = "";
                    // A known duration pins the idle position at the end of the track.
                    if (playingDuration > 0.0) positionSeconds = playingDuration;
                    playbackStartNanos = 0L;
                    playingDuration = -1.0;
                    listenerPrivacy = 0;
                    listenerValue = -1;
                    // "finished" replaces only a playing status, so error keys set earlier stay
                    // visible.
                    if (autoNext == null && ("pneuma.tablet.player.broadcasting".equals(statusKey)
                        || "pneuma.tablet.player.local_playing".equals(statusKey))) {
                        statusKey = "pneuma.tablet.player.finished";
                    }
                }
            }
            // The device captured in the cleanup block is set again so the next track uses the
            // same device's state and id.
            if (autoNext != null) synchronized (TerminalMusicBroadcaster.class) {
                activeDevice = keepDevice;
                select(autoNext.path(), autoNext.durationSeconds());
                startSelected();
            }
        }
    }

    /**
     * Ogg files are decoded with the game's OggAudioStream. A null or empty buffer ends the loop
     * as end of stream.
     */
    private static void streamOgg(Path path, UUID id, TerminalMusicDeviceState.OutputMode output) throws Exception {
        try (InputStream in = Files.newInputStream(path);
             OggAudioStream ogg = new OggAudioStream(in)) {
            AudioFormat format = ogg.m_6206_();
            int channels = Math.max(1, Math.min(2, format.getChannels()));
            float sampleRate = format.getSampleRate();
            // Formats outside 8000..96000 Hz or 1..2 channels end the stream through the
            // unsupported-format handler in run.
            if (!validFormat(sampleRate, channels)) throw new UnsupportedAudioFileException("Unsupported OGG PCM format");
            PcmPacketizer wire = new PcmPacketizer(id, sampleRate, channels, safeTrackName(path), output);
            while (broadcasting && id.equals(stream) && !Thread.currentThread().isInterrupted()) {
                ByteBuffer decoded = ogg.m_7118_(DECODE_CHUNK);
                if (decoded == null || !decoded.hasRemaining()) break;
                byte[] bytes = new byte[decoded.remaining()];
                decoded.get(bytes);
                wire.send(bytes, bytes.length);
            }
        }
    }

    /**
     * Works on whatever openPcm returns, and refuses anything that is not signed 16-bit
     * little-endian PCM at a valid rate and channel count.
     */
    private static void streamJavaSound(Path path, UUID id, TerminalMusicDeviceState.OutputMode output) throws Exception {
        try (AudioInputStream pcm = openPcm(path)) {
            AudioFormat format = pcm.getFormat();
            float rate = format.getSampleRate();
            int channels = format.getChannels();
            if (!validFormat(rate, channels)
                || !AudioFormat.Encoding.PCM_SIGNED.equals(format.getEncoding())
                || format.getSampleSizeInBits() != 16
                || format.isBigEndian()) {
                throw new UnsupportedAudioFileException("Decoder did not produce PCM16LE");
            }
            byte[] buffer = new byte[DECODE_CHUNK];
            PcmPacketizer wire = new PcmPacketizer(id, rate, channels, safeTrackName(path), output);
            while (broadcasting && id.equals(stream) && !Thread.currentThread().isInterrupted()) {
                int read = pcm.read(buffer);
                if (read < 0) break;
                // A zero-byte read is retried rather than treated as end of stream.
                if (read == 0) continue;
                wire.send(buffer, read);
            }
        }
    }

    /**
     * MP3 support is loaded by reflection, so the decoder library is optional. If it is missing,
     * the status key is set and an UnsupportedAudioFileException is thrown, which run reports
     * without overwriting that key.
     */
    static AudioInputStream openPcm(Path path) throws Exception {
        if ("mp3".equals(extension(path))) {
            try {
                Class<?> readerClass = Class.forName("javazoom.spi.mpeg.sampled.file.MpegAudioFileReader");
                Object reader = readerClass.getConstructor().newInstance();
                Method readMethod = readerClass.getMethod("getAudioInputStream", File.class);
                AudioInputStream encoded = (AudioInputStream) readMethod.invoke(reader, path.toFile());
                AudioFormat source = encoded.getFormat();
                float rate = source.getSampleRate();
                // Rates that are not finite or fall outside 8000..96000 Hz are replaced with 44100
                // for the target format.
                if (!Float.isFinite(rate) || rate < 8000f || rate > 96000f) rate = 44100f;
                int channels = source.getChannels() <= 1 ? 1 : 2;
                // Frame size is channels * 2 bytes, e.g. 4 for stereo, and the frame rate equals
                // the sample rate.
                AudioFormat pcmFormat = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, rate, 16, channels,
                    channels * 2, rate, false);
                Class<?> converterClass = Class.forName("javazoom.spi.mpeg.sampled.convert.MpegFormatConversionProvider");
                Object converter = converterClass.getConstructor().newInstance();
                Method convert = converterClass.getMethod("getAudioInputStream", AudioFormat.class, AudioInputStream.class);
                return (AudioInputStream) convert.invoke(converter, pcmFormat, encoded);
            } catch (ClassNotFoundException ex) {
                statusKey = "pneuma.tablet.player.mp3_dependency";
                UnsupportedAudioFileException failure = new UnsupportedAudioFileException("MP3SPI/JLayer/Tritonus are not bundled");
                failure.initCause(ex);
                throw failure;
            }
        }
        AudioInputStream source = AudioSystem.getAudioInputStream(path.toFile());
        AudioFormat sourceFormat = source.getFormat();
        float rate = sourceFormat.getSampleRate();
        if (!Float.isFinite(rate) || rate < 8000f || rate > 96000f) rate = 44100f;
        int channels = sourceFormat.getChannels() <= 1 ? 1 : 2;
        AudioFormat pcmFormat = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, rate, 16, channels,
            channels * 2, rate, false);
        // Input that is already 16-bit little-endian signed PCM with 1 or 2 channels is returned
        // without conversion.
        if (AudioFormat.Encoding.PCM_SIGNED.equals(sourceFormat.getEncoding())
            && sourceFormat.getSampleSizeInBits() == 16
            && sourceFormat.getChannels() == channels
            && !sourceFormat.isBigEndian()) {
            return source;
        }
        try {
            return AudioSystem.getAudioInputStream(pcmFormat, source);
        } catch (Throwable ex) {
            // Closes the source on conversion failure, since the caller never receives a stream to
            // close.
            try { source.close(); } catch (Throwable ignored) {}
            throw ex;
        }
    }

    /** Converts every produced source buffer into bounded wire packets. */
    private static final class PcmPacketizer {
        private final UUID id;
        private final float sampleRate;
        private final int sourceChannels;
        private final int outputChannels;
        private final String name;
        private final int sourceFrameBytes;
        private final int outputFrameBytes;
        private final int maxPayload;
        /**
         * Pacing is measured from when the packetizer is created, at the start of the decode loop.
         */
        private final long startNanos = System.nanoTime();
        private final TerminalMusicDeviceState.OutputMode output;
        /**
         * Total output bytes sent, which drives pace.
         */
        private long sentBytes;
        /**
         * Increments once per packet, in both output modes.
         */
        private int sequence;

        private PcmPacketizer(UUID id, float sampleRate, int channels, String name, TerminalMusicDeviceState.OutputMode output) {
            this.id = id;
            this.sampleRate = sampleRate;
            this.sourceChannels = channels;
            this.output = output;
            // Broadcast output is always sent as mono.
            this.outputChannels = output == TerminalMusicDeviceState.OutputMode.BROADCAST ? 1 : channels;
            this.name = name;
            this.sourceFrameBytes = channels * 2;
            this.outputFrameBytes = outputChannels * 2;
            // Rounds MUSIC_CHUNK down to whole output frames, e.g. a limit of 1001 with 4-byte
            // frames gives 1000.
            this.maxPayload = TerminalMediaNetwork.MUSIC_CHUNK - (TerminalMediaNetwork.MUSIC_CHUNK % outputFrameBytes);
        }

        private void send(byte[] decoded, int length) throws InterruptedException {
            // A trailing partial frame is dropped, e.g. 32767 stereo bytes become 32764.
            int sourceBytes = Math.min(length, decoded.length);
            sourceBytes -= sourceBytes % sourceFrameBytes;
            if (sourceBytes <= 0) return;
            byte[] pcm = decoded;
            int pcmBytes = sourceBytes;
            // Stereo is averaged down only for broadcast. Local output keeps the source channels.
            if (output == TerminalMusicDeviceState.OutputMode.BROADCAST && sourceChannels == 2) {
                pcm = downmixStereo16LeToMono(decoded, sourceBytes);
                pcmBytes = pcm.length;
            }
            int offset = 0;
            // The stream is rechecked before each packet so a stop takes effect partway through a
            // decoded buffer.
            while (offset < pcmBytes && broadcasting && id.equals(stream) && !Thread.currentThread().isInterrupted()) {
                int amount = Math.min(maxPayload, pcmBytes - offset);
                amount -= amount % outputFrameBytes;
                if (amount <= 0) break;
                byte[] wire = Arrays.copyOfRange(pcm, offset, offset + amount);
                // Device and gain are read per packet, so volume changes apply from the next
                // packet.
                UUID device = activeDevice == null ? ZERO_DEVICE : activeDevice;
                float gain = volume();
                if (output == TerminalMusicDeviceState.OutputMode.LOCAL) {
                    TerminalMusicClient.localFrame(device, id, sequence++, sampleRate, outputChannels, name, gain, wire);
                } else {
                    TerminalMediaNetwork.send(new TerminalMediaNetwork.MusicChunk(
                        device, id, sequence++, sampleRate, outputChannels, name, gain, wire));
                }
                sentBytes += amount;
                offset += amount;
                pace(startNanos, sentBytes, sampleRate, outputChannels);
            }
        }

        /**
         * Each 4-byte stereo frame becomes one 2-byte mono sample. The sum is taken in int, so it
         * cannot overflow, and the division truncates toward zero, e.g. left 1000 and right -3001
         * give -1000.
         */
        private static byte[] downmixStereo16LeToMono(byte[] source, int length) {
            int frames = length / 4;
            byte[] mono = new byte[frames * 2];
            int in = 0;
            int out = 0;
            for (int frame = 0; frame < frames; frame++) {
                // Bytes are assembled little-endian, and the cast to short restores the sign.
                short left = (short) ((source[in] & 0xff) | ((source[in + 1] & 0xff) << 8));
                short right = (short) ((source[in + 2] & 0xff) | ((source[in + 3] & 0xff) << 8));
                int mixed = (left + right) / 2;
                mono[out] = (byte) (mixed & 0xff);
                mono[out + 1] = (byte) ((mixed >>> 8) & 0xff);
                in += 4;
                out += 2;
            }
            return mono;
        }
    }

    /**
     * Sleeps until wall-clock time catches up with the audio sent. For example, at 44100 Hz mono
     * (88200 bytes per second), 44100 sent bytes target start + 0.5 s. Sleeps last at most 25 ms
     * so a stop is noticed quickly, and the method returns as soon as broadcasting is false.
     */
    private static void pace(long startNanos, long sentBytes, float sampleRate, int channels)
        throws InterruptedException {
        double bytesPerSecond = sampleRate * channels * 2.0;
        long target = startNanos + (long) ((sentBytes / bytesPerSecond) * 1_000_000_000L);
        while (broadcasting) {
            long remaining = target - System.nanoTime();
            if (remaining <= 0L) return;
            Thread.sleep(Math.min(25L, Math.max(1L, remaining / 1_000_000L)));
        }
    }

    /**
     * activeDevice may be null here. That key is passed as is to TerminalMusicDeviceState.get.
     */
    private static TerminalMusicDeviceState.State deviceState() {
        return TerminalMusicDeviceState.get(activeDevice);
    }

    /**
     * A missing or unknown saved mode falls back to STOP_AFTER_TRACK. A saved selection is used
     * only if it still resolves to a supported regular file.
     */
    private static void restoreDeviceState() {
        TerminalMusicDeviceState.State state = deviceState();
        try { playMode = PlayMode.valueOf(state.playMode); }
        catch (Exception ignored) { playMode = PlayMode.STOP_AFTER_TRACK; }
        Path restored = TerminalMusicDeviceState.resolve(state.selected);
        if (restored == null || !Files.isRegularFile(restored) || !TerminalMusicLibrary.supported(restored)) {
            selected = null;
            selectedDuration = -1.0;
            return;
        }
        selected = restored;
        TerminalMusicLibrary.Track track = findTrack(restored);
        selectedDuration = track == null ? -1.0 : track.durationSeconds();
    }

    private static boolean validFormat(float rate, int channels) {
        // Accepted range shared by both decoders: finite rate between 8000 and 96000 Hz and 1 or 2
        // channels.
        return Float.isFinite(rate) && rate >= 8000f && rate <= 96000f && channels >= 1 && channels <= 2;
    }

    static String extension(Path path) {
        String name = path.getFileName().toString();
        int dot = name.lastIndexOf('.');
        // Lowercased text after the last dot, e.g. "song.OGG" gives "ogg" and "a.tar.gz" gives
        // "gz". A name without a dot gives "".
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    private static String safeTrackName(Path path) {
        TerminalMusicLibrary.Track track = findTrack(path);
        // Prefers the library display title and falls back to the file name when the track is not
        // in the library list or its title is blank.
        String name = track == null ? path.getFileName().toString() : track.displayTitle();
        if (name == null || name.isBlank()) name = path.getFileName().toString();
        // Truncated to MUSIC_NAME characters for the packet.
        return name.length() <= TerminalMediaNetwork.MUSIC_NAME ? name : name.substring(0, TerminalMediaNetwork.MUSIC_NAME);
    }
}

/*
 * Maintains the list of playable audio files in the config music folder without blocking the
 * callers that read it. A daemon watcher thread flags changes to supported files; tick, run on the
 * caller's thread, turns that flag or an expired fallback timer into one scan queued on a single
 * IO thread. scan lists the folder, reuses cached duration and tags for files whose size and
 * modification time are unchanged, and queues a probe on the same thread for each new or changed
 * file. Both scan and probe publish immutable snapshots into volatile fields, which tracks and
 * find read.
 */
package com.minefen.scp5ktacz.tablet.client.music;

import com.minefen.scp5ktacz.tablet.FoundationTabletModule;
import com.mojang.blaze3d.audio.OggAudioStream;

import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Stream;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import net.minecraftforge.fml.loading.FMLPaths;

public final class TerminalMusicLibrary {
    private static final Path DIRECTORY = FMLPaths.CONFIGDIR.get()
            .resolve("tacz_project_pneuma")
            .resolve("music");

    /** Fallback rescan interval; the watcher sets WATCH_DIRTY for faster updates. */
    private static final long FALLBACK_SCAN_NANOS = 10_000_000_000L;

    /** Quiet period after the last watch event before rescanning, coalescing bursts of writes. */
    private static final long WATCH_DEBOUNCE_NANOS = 650_000_000L;

    /**
     * Probe results keyed by normalized absolute path; an entry counts only while the file's size
     * and modification time still match.
     */
    private static final Map<Path, Cached> CACHE = new ConcurrentHashMap<>();
    /**
     * Paths with a probe queued or running, so repeated scans queue at most one probe per file at
     * a time.
     */
    private static final Set<Path> PROBING = ConcurrentHashMap.newKeySet();
    /**
     * One thread runs scans and probes in submission order, so probes queued by a scan start only
     * after that scan has published.
     */
    private static final ExecutorService IO = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "Pneuma-Tablet-Music-IO");
        thread.setDaemon(true);
        try { thread.setPriority(Thread.MIN_PRIORITY); } catch (Throwable ignored) { }
        return thread;
    });
    /**
     * True from queuing a scan until it finishes, so scans never pile up.
     */
    private static final AtomicBoolean SCAN_QUEUED = new AtomicBoolean();
    private static final AtomicBoolean WATCH_STARTED = new AtomicBoolean();
    /**
     * Raised by the watcher, and at startup, to request a rescan once changes have been quiet for
     * the debounce period.
     */
    private static final AtomicBoolean WATCH_DIRTY = new AtomicBoolean(true);

    /**
     * Swapped whole by publish, so a reader on another thread sees either the old list or the new
     * one, never a partial one.
     */
    private static volatile List<Track> tracks = List.of();
    private static volatile Map<Path, Track> trackIndex = Map.of();
    private static volatile long nextFallbackScan;
    private static volatile long lastWatchEventNanos;

    private TerminalMusicLibrary() {
    }

    /**
     * durationSeconds stays -1 and title, artist and album stay empty until a probe for the
     * current size and modification time finishes.
     */
    public record Track(Path path, String name, String title, String artist, String album, Path cover,
                        double durationSeconds, long size, long modified) {
        public String displayTitle() {
            // Falls back to the file name without its extension, e.g. "song.mp3" shows as "song".
            return title == null || title.isBlank() ? TerminalMusicLibrary.stripExtension(name) : title;
        }

        public String metadataLine() {
            if (artist != null && !artist.isBlank() && album != null && !album.isBlank()) {
                return artist + " · " + album;
            }
            if (artist != null && !artist.isBlank()) return artist;
            if (album != null && !album.isBlank()) return album;
            return "";
        }
    }

    private record Cached(long size, long modified, double durationSeconds, String title, String artist,
                          String album, Path cover) {
    }

    /**
     * Also starts the watcher on first use, so even callers that only need the path wake the
     * library.
     */
    public static Path directory() {
        ensureDirectory();
        ensureWatcher();
        return DIRECTORY;
    }

    /** Non-blocking; scans and probes run on the IO thread. */
    public static List<Track> tracks() {
        // Returns the snapshot current now; a scan queued by this call shows up on a later call.
        tick();
        return tracks;
    }

    public static Track find(Path path) {
        if (path == null) return null;
        tick();
        // The index stores absolute normalized paths, so the lookup key is brought into the same
        // form.
        return trackIndex.get(path.toAbsolutePath().normalize());
    }

    /**
     * Starts a coalesced background update when the directory watcher saw traffic or when the
     * low-frequency fallback interval expires. Ordinary idle frames perform no directory I/O.
     */
    public static void tick() {
        ensureWatcher();
        long now = System.nanoTime();
        // Example: an event at time T raises the flag; ticks before T + 650 ms skip it and the
        // first one after queues the scan, while each new event moves T forward, so a burst of
        // file copies costs one scan.
        boolean watchedChange = WATCH_DIRTY.get() && now - lastWatchEventNanos >= WATCH_DEBOUNCE_NANOS;
        boolean fallback = now >= nextFallbackScan;
        if (!watchedChange && !fallback) return;
        if (!SCAN_QUEUED.compareAndSet(false, true)) return;
        // Cleared only after winning the queue slot, so a change seen while a scan is already
        // queued stays flagged for a later tick.
        if (watchedChange) WATCH_DIRTY.set(false);
        // Every queued scan, watched or not, pushes the fallback ten seconds ahead.
        nextFallbackScan = now + FALLBACK_SCAN_NANOS;
        IO.execute(() -> {
            try {
                scan();
            } finally {
                // In finally so a scan that throws does not block every later scan.
                SCAN_QUEUED.set(false);
            }
        });
    }

    public static void forceRescan() {
        WATCH_DIRTY.set(true);
        lastWatchEventNanos = 0L;
        nextFallbackScan = 0L;
        tick();
    }

    private static void ensureDirectory() {
        try {
            Files.createDirectories(DIRECTORY);
        } catch (Exception ex) {
            FoundationTabletModule.LOG.warn("Could not create tablet music directory {}", DIRECTORY, ex);
        }
    }

    private static void ensureWatcher() {
        // Only the first caller starts the thread; as a daemon it runs for the life of the
        // process.
        if (!WATCH_STARTED.compareAndSet(false, true)) return;
        Thread watcher = new Thread(TerminalMusicLibrary::watchLoop, "Pneuma-Tablet-Music-Watch");
        watcher.setDaemon(true);
        try { watcher.setPriority(Thread.MIN_PRIORITY); } catch (Throwable ignored) { }
        watcher.start();
    }

    private static void watchLoop() {
        while (!Thread.currentThread().isInterrupted()) {
            ensureDirectory();
            try (WatchService watcher = FileSystems.getDefault().newWatchService()) {
                // Only the top folder is registered; files in subfolders are neither watched nor
                // listed by scan.
                DIRECTORY.register(watcher,
                        StandardWatchEventKinds.ENTRY_CREATE,
                        StandardWatchEventKinds.ENTRY_DELETE,
                        StandardWatchEventKinds.ENTRY_MODIFY);
                while (!Thread.currentThread().isInterrupted()) {
                    WatchKey key = watcher.take();
                    boolean relevant = false;
                    for (WatchEvent<?> event : key.pollEvents()) {
                        WatchEvent.Kind<?> kind = event.kind();
                        // Overflow means events were lost, so a rescan is requested without
                        // knowing which files changed.
                        if (kind == StandardWatchEventKinds.OVERFLOW) {
                            relevant = true;
                            continue;
                        }
                        Object context = event.context();
                        if (context instanceof Path relative) {
                            Path changed = DIRECTORY.resolve(relative);
                            // Events for files with unsupported extensions do not request a
                            // rescan.
                            if (supported(changed)) relevant = true;
                        }
                    }
                    if (relevant) {
                        WATCH_DIRTY.set(true);
                        lastWatchEventNanos = System.nanoTime();
                    }
                    // A key that can no longer be reset, for example after the folder is deleted,
                    // ends the inner loop; the outer loop recreates the folder and registers a new
                    // watch service.
                    if (!key.reset()) break;
                }
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
                return;
            } catch (Throwable ex) {
                FoundationTabletModule.LOG.debug("Tablet music WatchService will retry", ex);
                WATCH_DIRTY.set(true);
                lastWatchEventNanos = 0L;
                try {
                    Thread.sleep(2_000L);
                } catch (InterruptedException interrupted) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    private static void scan() {
        ensureDirectory();
        List<Track> found = new ArrayList<>();
        // Every file seen in this pass, used after the listing to evict cache entries for files
        // that are gone.
        Set<Path> alive = ConcurrentHashMap.newKeySet();
        try (Stream<Path> stream = Files.list(DIRECTORY)) {
            // Sorted case-insensitively by file name, e.g. "A.ogg" before "b.ogg"; this is the
            // published track order.
            stream.filter(Files::isRegularFile)
                    .filter(TerminalMusicLibrary::supported)
                    .sorted(Comparator.comparing(path -> path.getFileName().toString().toLowerCase(Locale.ROOT)))
                    .forEach(path -> {
                        Path normalized = path.toAbsolutePath().normalize();
                        alive.add(normalized);
                        try {
                            long size = Files.size(normalized);
                            long modified = Files.getLastModifiedTime(normalized).toMillis();
                            Cached cached = CACHE.get(normalized);
                            // A different size or modification time makes cached values stale; the
                            // track is then published with placeholders (-1 duration, empty tags)
                            // until a new probe finishes.
                            boolean current = cached != null && cached.size == size && cached.modified == modified;
                            double duration = current ? cached.durationSeconds : -1D;
                            String title = current ? cached.title : "";
                            String artist = current ? cached.artist : "";
                            String album = current ? cached.album : "";
                            Path cover = current ? cached.cover : null;
                            found.add(new Track(normalized, normalized.getFileName().toString(), title, artist, album,
                                    cover, duration, size, modified));
                            // PROBING.add is false while a probe for this path is pending, so a
                            // file changing across several scans is not probed twice at once.
                            if (!current && PROBING.add(normalized)) {
                                IO.execute(() -> probe(normalized, size, modified));
                            }
                        } catch (Exception inspectEx) {
                            FoundationTabletModule.LOG.debug("Could not inspect local music file {}", normalized, inspectEx);
                        }
                    });
        } catch (Exception ex) {
            FoundationTabletModule.LOG.warn("Could not scan tablet music directory {}", DIRECTORY, ex);
        }
        CACHE.keySet().removeIf(path -> !alive.contains(path));
        publish(found);
    }

    private static void publish(List<Track> found) {
        // publish runs only on the IO thread, from scan or publishProbe, so two publishes never
        // interleave.
        List<Track> published = List.copyOf(found);
        // Twice the size, at least 16, keeps the map under its resize threshold while filling.
        Map<Path, Track> index = new HashMap<>(Math.max(16, published.size() * 2));
        for (Track track : published) {
            index.put(track.path(), track);
        }
        trackIndex = Map.copyOf(index);
        tracks = published;
    }

    private static void publishProbe(Path path, Cached cached) {
        // Reads the snapshot, replaces one track and republishes; safe from racing scans only
        // because both run on the single IO thread.
        List<Track> current = tracks;
        // With no snapshot published, the result still sits in CACHE and the next scan uses it.
        if (current.isEmpty()) return;
        ArrayList<Track> updated = null;
        for (int i = 0; i < current.size(); i++) {
            Track old = current.get(i);
            if (!old.path().equals(path)) continue;
            // The file changed since this probe started; a later scan picks it up.
            if (old.size() != cached.size || old.modified() != cached.modified) return;
            updated = new ArrayList<>(current);
            updated.set(i, new Track(path, old.name(), cached.title, cached.artist, cached.album, cached.cover,
                    cached.durationSeconds, cached.size, cached.modified));
            break;
        }
        if (updated != null) {
            publish(updated);
        }
    }

    /**
     * Duration and tags are probed separately so a failure in one keeps the other; the inner
     * finally block caches whatever was obtained, clears PROBING and republishes.
     */
    private static void probe(Path path, long size, long modified) {
        double duration = -1D;
        TerminalMusicMetadata.Metadata metadata = TerminalMusicMetadata.Metadata.empty();
        try {
            duration = durationSeconds(path);
        } catch (Throwable ex) {
            FoundationTabletModule.LOG.debug("Could not probe music duration for {}", path, ex);
        } finally {
            try {
                metadata = TerminalMusicMetadata.read(path);
            } catch (Throwable ex) {
                FoundationTabletModule.LOG.debug("Could not probe music metadata for {}", path, ex);
                return;
            } finally {
                Cached cached = new Cached(size, modified, duration, metadata.title(), metadata.artist(),
                        metadata.album(), metadata.cover());
                // Stored under the size and modification time scan saw, so a file that changed
                // meanwhile is treated as stale by the next scan.
                CACHE.put(path, cached);
                PROBING.remove(path);
                publishProbe(path, cached);
            }
        }
    }

    private static double durationSeconds(Path path) throws Exception {
        // For Ogg files the whole stream is decoded through m_7118_ until it yields null or an
        // empty buffer, and the decoded bytes are counted.
        if ("ogg".equals(TerminalMusicBroadcaster.extension(path))) {
            try (InputStream in = Files.newInputStream(path);
                 OggAudioStream ogg = new OggAudioStream(in)) {
                AudioFormat format = ogg.m_6206_();
                int channels = Math.max(1, format.getChannels());
                double bytes = 0D;
                while (true) {
                    ByteBuffer decoded = ogg.m_7118_(65536);
                    if (decoded == null || !decoded.hasRemaining()) break;
                    bytes += decoded.remaining();
                }
                // Bytes per second take 2 bytes per sample per channel: 44100 Hz stereo gives
                // 176400, so 1,764,000 decoded bytes is 10 s.
                double bps = format.getSampleRate() * channels * 2D;
                return bps > 0D ? bytes / bps : -1D;
            }
        }
        try {
            AudioFileFormat fileFormat = AudioSystem.getAudioFileFormat(path.toFile());
            // The "duration" property holds microseconds, e.g. 180000000 gives 180 s; if it is
            // absent, not a number or not positive, the PCM path below is tried.
            Object micros = fileFormat.properties().get("duration");
            if (micros instanceof Number number && number.longValue() > 0L) {
                return number.longValue() / 1_000_000D;
            }
        } catch (Throwable ignored) {
        }
        try (AudioInputStream pcm = TerminalMusicBroadcaster.openPcm(path)) {
            AudioFormat format = pcm.getFormat();
            long frames = pcm.getFrameLength();
            // With a known frame count the length is frames over frame rate, e.g. 441000 frames at
            // 44100 per second is 10 s; otherwise the stream is read to its end and bytes are
            // counted as for Ogg.
            if (frames != AudioSystem.NOT_SPECIFIED && format.getFrameRate() > 0F) {
                return frames / (double) format.getFrameRate();
            }
            byte[] buffer = new byte[65536];
            long bytes = 0L;
            int read;
            while ((read = pcm.read(buffer)) >= 0) {
                if (read > 0) bytes += read;
            }
            double bps = format.getSampleRate() * format.getChannels() * 2D;
            return bps > 0D ? bytes / bps : -1D;
        }
    }

    private static String stripExtension(String name) {
        if (name == null) return "";
        int dot = name.lastIndexOf('.');
        // dot > 0 leaves names starting with a dot untouched, e.g. ".ogg" stays ".ogg", while
        // "a.b.mp3" becomes "a.b".
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /**
     * Shared by the watcher's event filter and scan's file filter, so both accept the same
     * extensions.
     */
    static boolean supported(Path path) {
        return switch (TerminalMusicBroadcaster.extension(path)) {
            case "ogg", "wav", "wave", "aif", "aiff", "au", "mp3" -> true;
            default -> false;
        };
    }
}

/*
 * Keeps per-device music player settings (selection, play mode, volume, output, sort, queue,
 * favorites, recent plays) in one static map that is read lazily from a JSON file in the config
 * directory and written back by save. Each public method that touches the map runs load() first,
 * so the file is read at most once per run. get hands out the live State object; callers change it
 * in place and then call save, which also bumps a revision counter that lets readers notice
 * changes cheaply.
 */
package com.minefen.scp5ktacz.tablet.client.music;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.minefen.scp5ktacz.tablet.FoundationTabletModule;

import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraftforge.fml.loading.FMLPaths;

public final class TerminalMusicDeviceState {
    public enum OutputMode { LOCAL, BROADCAST }

    public enum SortMode { NAME, DURATION, RECENT, FAVORITES }

    /**
     * Mutable settings for one device, serialized by Gson field by field; normalize repairs values
     * that arrive null or out of range.
     */
    public static final class State {
        public String selected = "";
        public String playMode = "STOP_AFTER_TRACK";
        public float volume = 1F;
        public OutputMode output = OutputMode.BROADCAST;
        public SortMode sort = SortMode.NAME;
        public List<String> queue = new ArrayList<>();
        public Set<String> favorites = new HashSet<>();
        public Map<String, Long> recent = new LinkedHashMap<>();
    }

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Path FILE = FMLPaths.CONFIGDIR.get().resolve("tacz_project_pneuma").resolve("music_player_state.json");
    private static final Map<String, State> STATES = new HashMap<>();
    private static boolean loaded;
    /**
     * Counts a successful load plus every save call; callers compare it with an earlier value to
     * detect change.
     */
    private static long revision;

    private TerminalMusicDeviceState() {}

    public static synchronized State get(UUID device) {
        load();
        String key = device == null ? "default" : device.toString();
        // A null device shares the "default" slot; an unknown device gets a fresh State that is
        // kept in memory and only written out by a later save.
        State state = STATES.computeIfAbsent(key, ignored -> new State());
        // Normalized on every access because states read from disk may hold nulls or a non-finite
        // volume.
        normalize(state);
        return state;
    }

    public static synchronized long revision() {
        load();
        return revision;
    }

    public static synchronized void save() {
        load();
        // Incremented before writing, so the revision advances even if the write below fails.
        revision++;
        try {
            Files.createDirectories(FILE.getParent());
            // Writing a sibling temp file and moving it over the target keeps a half-written file
            // from replacing the previous one.
            Path tmp = FILE.resolveSibling(FILE.getFileName() + ".tmp");
            Files.writeString(tmp, GSON.toJson(STATES), StandardCharsets.UTF_8);
            try {
                Files.move(tmp, FILE, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            } catch (Exception atomicUnsupported) {
                Files.move(tmp, FILE, StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (Exception ex) {
            FoundationTabletModule.LOG.warn("Could not save tablet music device state", ex);
        }
    }

    public static synchronized void markRecent(UUID device, Path path) {
        if (path == null) return;
        State state = get(device);
        String key = key(path);
        state.recent.put(key, System.currentTimeMillis());
        // Each call adds at most one key and evicts at most one, so the map stays at 128: a 129th
        // entry drops the one with the smallest timestamp.
        if (state.recent.size() > 128) {
            String oldest = state.recent.entrySet().stream()
                    .min(Map.Entry.comparingByValue())
                    .map(Map.Entry::getKey)
                    .orElse(null);
            if (oldest != null) state.recent.remove(oldest);
        }
        save();
    }

    /**
     * Example: with the library root .../music, .../music/sub/a.ogg becomes "sub/a.ogg" with
     * forward slashes, while a file outside the root yields just its name, such as "b.ogg".
     */
    public static String key(Path path) {
        if (path == null) return "";
        Path normalized = path.toAbsolutePath().normalize();
        Path root = TerminalMusicLibrary.directory().toAbsolutePath().normalize();
        try {
            if (normalized.startsWith(root)) {
                return root.relativize(normalized).toString().replace('\\', '/');
            }
        } catch (Exception ignored) {
        }
        return normalized.getFileName().toString();
    }

    public static Path resolve(String key) {
        if (key == null || key.isBlank()) return null;
        Path root = TerminalMusicLibrary.directory().toAbsolutePath().normalize();
        Path candidate = root.resolve(key).normalize();
        // A key that leaves the root after normalizing, such as "../x.ogg", resolves to null.
        if (!candidate.startsWith(root)) return null;
        return candidate;
    }

    private static void normalize(State state) {
        if (state.playMode == null || state.playMode.isBlank()) state.playMode = "STOP_AFTER_TRACK";
        if (!Float.isFinite(state.volume)) state.volume = 1F;
        // Clamps to 0..1, e.g. 1.5 becomes 1 and -0.2 becomes 0; NaN and infinities were reset to
        // 1 above.
        state.volume = Math.max(0F, Math.min(1F, state.volume));
        if (state.output == null) state.output = OutputMode.BROADCAST;
        if (state.sort == null) state.sort = SortMode.NAME;
        if (state.queue == null) state.queue = new ArrayList<>();
        if (state.favorites == null) state.favorites = new HashSet<>();
        if (state.recent == null) state.recent = new LinkedHashMap<>();
        if (state.selected == null) state.selected = "";
    }

    private static void load() {
        if (loaded) return;
        // Set before reading, so a missing or unreadable file is not retried and the map starts
        // empty.
        loaded = true;
        if (!Files.isRegularFile(FILE)) return;
        try {
            Type type = TypeToken.getParameterized(Map.class, String.class, State.class).getType();
            Map<String, State> disk = GSON.fromJson(Files.readString(FILE, StandardCharsets.UTF_8), type);
            if (disk != null) {
                STATES.putAll(disk);
                revision++;
            }
        } catch (Throwable ex) {
            FoundationTabletModule.LOG.warn("Could not load tablet music device state; defaults will be used", ex);
        }
    }
}

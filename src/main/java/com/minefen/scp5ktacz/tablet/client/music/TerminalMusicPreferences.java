/*
 * Keeps a set of muted broadcast sources, loaded lazily from one JSON array of UUID strings on the
 * first muted or toggle call. toggle rewrites the whole file through TerminalMediaFiles.atomic.
 * Both public methods synchronise on the class, so loading and every access to the set happen one
 * thread at a time.
 */
package com.minefen.scp5ktacz.tablet.client.music;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.minefen.scp5ktacz.tablet.FoundationTabletModule;
import com.minefen.scp5ktacz.tablet.client.media.TerminalMediaFiles;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraftforge.fml.loading.FMLPaths;

/** Players whose broadcasts this client has muted, kept in music_muted.json. */
public final class TerminalMusicPreferences {
    /**
     * Lives directly under the config folder, not under the per-world terminal root, so mutes
     * carry across every world and server.
     */
    private static final Path FILE = FMLPaths.CONFIGDIR.get().resolve("tacz_project_pneuma").resolve("music_muted.json");
    private static final Set<UUID> MUTED = new HashSet<>();
    private static boolean loaded;

    private TerminalMusicPreferences() {}

    public static synchronized boolean muted(UUID source) {
        load();
        return MUTED.contains(source);
    }

    /** Flips the mute of one source and returns the new state. */
    public static synchronized boolean toggle(UUID source) {
        load();
        // remove returns true when the source was muted, so that case ends unmuted; otherwise the
        // source is added.
        boolean muted = !MUTED.remove(source);
        if (muted) MUTED.add(source);
        JsonArray array = new JsonArray();
        for (UUID id : MUTED) array.add(id.toString());
        try {
            // A failed save is only logged; the change still holds in memory until the game
            // restarts.
            TerminalMediaFiles.atomic(FILE, array.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception ex) {
            FoundationTabletModule.LOG.warn("Could not save tablet music mutes", ex);
        }
        return muted;
    }

    private static void load() {
        if (loaded) return;
        // Set before reading, so a missing or unreadable file is not retried on later calls.
        loaded = true;
        if (!Files.isRegularFile(FILE)) return;
        try {
            // A malformed entry stops the loop, and entries read before it stay muted.
            for (JsonElement e : JsonParser.parseString(Files.readString(FILE, StandardCharsets.UTF_8)).getAsJsonArray())
                MUTED.add(UUID.fromString(e.getAsString()));
        } catch (Exception ex) {
            FoundationTabletModule.LOG.warn("Could not read tablet music mutes", ex);
        }
    }
}

/*
 * Loads the terminal's theme and click-sound settings from a JSON file on first use, falling back
 * to defaults on any read problem. The file is written back when the theme is toggled. Both public
 * methods are synchronized on the class, so the single shared instance is created only once.
 */
package com.minefen.scp5ktacz.tablet.client.ui;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.minefen.scp5ktacz.tablet.FoundationTabletModule;
import com.minefen.scp5ktacz.tablet.client.media.TerminalMediaFiles;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraftforge.fml.loading.FMLPaths;

/** Terminal display and sound preferences, kept in config/tacz_project_pneuma/terminal_preferences.json. */
public final class TerminalPreferences {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static TerminalPreferences current;

    /**
     * These fields are public because Gson reads and writes them directly.
     */
    public boolean lightTheme;
    public boolean clickSounds = true;
    public float clickVolume = 0.6F;

    private TerminalPreferences() {}

    public static synchronized TerminalPreferences get() {
        if (current == null) {
            current = new TerminalPreferences();
            try {
                Path file = file();
                if (Files.isRegularFile(file)) {
                    // Any read or parse failure is logged and the defaults created above are kept.
                    // An empty file parses to null and also keeps the defaults.
                    TerminalPreferences loaded = GSON.fromJson(Files.readString(file, StandardCharsets.UTF_8),
                            TerminalPreferences.class);
                    if (loaded != null) current = loaded;
                }
            } catch (Exception ex) {
                FoundationTabletModule.LOG.warn("Could not read terminal preferences; using defaults", ex);
            }
            // A non-finite volume resets to 0.6, and any other value is clamped to 0..1, so 1.5
            // becomes 1.0.
            if (!Float.isFinite(current.clickVolume)) current.clickVolume = 0.6F;
            current.clickVolume = Math.max(0.0F, Math.min(1.0F, current.clickVolume));
        }
        return current;
    }

    /** Switches between the dark and light theme and saves; false when the file could not be written. */
    public static synchronized boolean toggleTheme() {
        TerminalPreferences prefs = get();
        // The flip stays in memory even when the write fails, so the theme changes for this
        // session either way.
        prefs.lightTheme = !prefs.lightTheme;
        try {
            TerminalMediaFiles.atomic(file(), GSON.toJson(prefs).getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (Exception ex) {
            FoundationTabletModule.LOG.warn("Could not save terminal preferences", ex);
            return false;
        }
    }

    private static Path file() {
        // The file lives at config/<FoundationTabletModule.ID>/terminal_preferences.json.
        return FMLPaths.CONFIGDIR.get().resolve(FoundationTabletModule.ID).resolve("terminal_preferences.json");
    }
}

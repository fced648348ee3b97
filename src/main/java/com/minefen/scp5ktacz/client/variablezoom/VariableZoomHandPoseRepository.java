/*
 * Supplies hand pose offsets for scoped views, keyed by "weapon|scope" strings, from a JSON
 * resource on the classpath and two optional JSON files in the config directory. Loading is lazy:
 * the first getPose or reload call runs ensureLoaded, which fills the shared PROFILES map once.
 * The resource loads first, then the legacy file, then the current file, and each file replaces
 * any keys it shares with earlier sources. Lookups only consult tacz:scar_l entries, fall back to
 * its Elcan 4x profile and then to DEFAULT_POSE, and hand out copies so callers can change a
 * result without touching the cache.
 */
package com.minefen.scp5ktacz.client.variablezoom;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraftforge.fml.loading.FMLPaths;

import org.slf4j.Logger;

public final class VariableZoomHandPoseRepository {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final String BUILT_IN_RESOURCE = "/assets/tacz_project_pneuma/config/scope_hand_poses.json";
    private static final Path LEGACY_EXTERNAL_FILE = FMLPaths.CONFIGDIR.get().resolve("minefen_tactical_prop_scope_hand_poses.json");
    private static final Path EXTERNAL_FILE = FMLPaths.CONFIGDIR.get().resolve("tacz_project_pneuma_scope_hand_poses.json");
    /**
     * Last-resort pose, used only when the tacz:scar_l Elcan 4x profile is absent; each use gets a
     * copy and the constant itself is never returned.
     */
    private static final PoseProfile DEFAULT_POSE = new PoseProfile(-0.10D, 0.22D, -0.30D, -30.0D, 8.0D, -28.0D, 1.0D);

    /**
     * Insertion-ordered cache of sanitized profiles, touched only from getPose and reload and so
     * always under the class lock.
     */
    private static final Map<String, PoseProfile> PROFILES = new LinkedHashMap<>();
    /**
     * Set before any source is read, so a source that throws is not retried until reload clears
     * the flag.
     */
    private static boolean loaded;

    private VariableZoomHandPoseRepository() {
    }

    /**
     * Takes the text after the first '|' as the scope id and looks it up under the fixed
     * tacz:scar_l prefix, whatever weapon comes before the separator. Example:
     * "tacz:ak47|tacz:scope_acog" looks up "tacz:scar_l|tacz:scope_acog". A blank key, a key with
     * no separator, an unknown scope, and the VUDU and HAMR scopes all get the Elcan fallback.
     */
    public static synchronized PoseProfile getPose(@Nullable String profileKey) {
        ensureLoaded();
        String scopeId = extractScopeId(profileKey);

        if (scopeId == null) {
            return getGlobalElcanFallback();
        }

        // These two scopes take the fallback even if an entry is configured for them.
        if ("tacz:scope_vudu".equals(scopeId) || "tacz:scope_hamr".equals(scopeId)) {
            return getGlobalElcanFallback();
        }

        PoseProfile scopeSpecific = PROFILES.get("tacz:scar_l|" + scopeId);
        if (scopeSpecific != null) {
            return scopeSpecific.copy();
        }

        return getGlobalElcanFallback();
    }

    /**
     * Returns null for null or blank keys, keys without '|', and keys whose trimmed text after it
     * is empty. For example "x|  " gives null, "x| a " gives "a", and "a|b|c" gives "b|c" because
     * only the first separator counts.
     */
    private static @Nullable String extractScopeId(@Nullable String profileKey) {
        if (profileKey == null || profileKey.isBlank()) {
            return null;
        }

        int separator = profileKey.indexOf('|');
        if (separator < 0 || separator + 1 >= profileKey.length()) {
            return null;
        }

        String scopeId = profileKey.substring(separator + 1).trim();
        return scopeId.isEmpty() ? null : scopeId;
    }

    private static PoseProfile getGlobalElcanFallback() {
        PoseProfile elcan = PROFILES.get("tacz:scar_l|tacz:scope_elcan_4x");
        return elcan == null ? DEFAULT_POSE.copy() : elcan.copy();
    }

    /**
     * Drops every cached profile and reads all sources again at once, so edits to the config files
     * take effect without a restart.
     */
    public static synchronized void reload() {
        PROFILES.clear();
        loaded = false;
        ensureLoaded();
    }

    private static void ensureLoaded() {
        if (loaded) {
            return;
        }

        loaded = true;

        // Each source has its own try block, so a missing or malformed one is logged and the
        // others still load; entries read before a parse error stay in the map.
        try (InputStream stream = VariableZoomHandPoseRepository.class.getResourceAsStream(BUILT_IN_RESOURCE)) {
            if (stream != null) {
                try (Reader reader = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
                    loadProfiles(reader, false);
                }
            } else {
                LOGGER.warn("Built-in scope hand pose resource is missing: {}", BUILT_IN_RESOURCE);
            }
        } catch (Throwable throwable) {
            LOGGER.warn("Failed to load built-in scope hand pose profiles", throwable);
        }

        // The legacy file loads before the current one, so where both define a key the current
        // file's value wins.
        if (Files.isRegularFile(LEGACY_EXTERNAL_FILE)) {
            try (Reader reader = Files.newBufferedReader(LEGACY_EXTERNAL_FILE, StandardCharsets.UTF_8)) {
                loadProfiles(reader, true);
            } catch (Throwable throwable) {
                LOGGER.warn("Failed to load legacy tactical_prop scope hand pose profiles", throwable);
            }
        }

        if (!Files.isRegularFile(EXTERNAL_FILE)) {
            return;
        }

        try (Reader reader = Files.newBufferedReader(EXTERNAL_FILE, StandardCharsets.UTF_8)) {
            loadProfiles(reader, true);
        } catch (Throwable throwable) {
            LOGGER.warn("Failed to load external scope hand pose profiles", throwable);
        }
    }

    private static void loadProfiles(Reader reader, boolean overrideExisting) throws IOException {
        // A null root, as from an empty stream, or a root without a "profiles" object adds
        // nothing.
        JsonObject root = GSON.fromJson(reader, JsonObject.class);
        if (root == null || !root.has("profiles") || !root.get("profiles").isJsonObject()) {
            return;
        }

        for (Map.Entry<String, JsonElement> entry : root.getAsJsonObject("profiles").entrySet()) {
            // Gson builds each entry through the no-argument constructor, so absent fields keep 0
            // (scale keeps 1) before sanitize clamps the parsed values.
            PoseProfile profile = GSON.fromJson(entry.getValue(), PoseProfile.class);
            if (profile == null) {
                continue;
            }

            profile.sanitize();

            if (overrideExisting) {
                PROFILES.put(entry.getKey(), profile);
            } else {
                PROFILES.putIfAbsent(entry.getKey(), profile);
            }
        }
    }

    /**
     * Mutable pose values, three translations, three rotations and a uniform scale, clamped by
     * sanitize both on construction and after parsing.
     */
    public static final class PoseProfile {
        public double translateX;
        public double translateY;
        public double translateZ;
        public double rotateX;
        public double rotateY;
        public double rotateZ;
        public double scale;

        public PoseProfile() {
            this(0.0D, 0.0D, 0.0D, 0.0D, 0.0D, 0.0D, 1.0D);
        }

        public PoseProfile(
                double translateX,
                double translateY,
                double translateZ,
                double rotateX,
                double rotateY,
                double rotateZ,
                double scale
        ) {
            this.translateX = translateX;
            this.translateY = translateY;
            this.translateZ = translateZ;
            this.rotateX = rotateX;
            this.rotateY = rotateY;
            this.rotateZ = rotateZ;
            this.scale = scale;
            sanitize();
        }

        public PoseProfile copy() {
            return new PoseProfile(translateX, translateY, translateZ, rotateX, rotateY, rotateZ, scale);
        }

        /**
         * Clamps translations to [-3, 3], rotations to [-180, 180] and scale to [0.25, 2], and
         * turns NaN or infinite values into 0 (1 for scale). Example: scale 5 becomes 2,
         * translateY -4.5 becomes -3, and a NaN rotateZ becomes 0.
         */
        public void sanitize() {
            translateX = clampFinite(translateX, -3.0D, 3.0D, 0.0D);
            translateY = clampFinite(translateY, -3.0D, 3.0D, 0.0D);
            translateZ = clampFinite(translateZ, -3.0D, 3.0D, 0.0D);
            rotateX = clampFinite(rotateX, -180.0D, 180.0D, 0.0D);
            rotateY = clampFinite(rotateY, -180.0D, 180.0D, 0.0D);
            rotateZ = clampFinite(rotateZ, -180.0D, 180.0D, 0.0D);
            scale = clampFinite(scale, 0.25D, 2.0D, 1.0D);
        }

        /**
         * Finiteness is checked first because Math.min and Math.max would pass a NaN straight
         * through.
         */
        private static double clampFinite(double value, double min, double max, double fallback) {
            if (!Double.isFinite(value)) {
                return fallback;
            }

            return Math.max(min, Math.min(max, value));
        }
    }
}

/*
 * Bridges to the optional TACZ Expands mod through reflection, and only when Forge's mod list
 * reports it loaded. Runtime state (whether advanced rendering is active and whether the
 * main-target draw patch is reported) comes from a companion object that resolve() looks up once.
 * The advanced-rendering default is read first from the mod's client TOML in the config directory,
 * then from a live config object found by resolveClientConfig(), and is assumed true when neither
 * gives a value. Each reflective lookup is tried at most once per run, and a failure leaves its
 * handles null so callers get null or false. File reads are limited to one per second and cached
 * by modification time.
 */
package com.minefen.scp5ktacz.client.compat.taczexpands;

import com.minefen.scp5ktacz.MinefenScp5kTacz;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.loading.FMLPaths;

public final class TaczExpandsCompat {
    private static final String MOD_ID = "taczexpands";
    private static final String CLIENT_CLASS = "group.taczexpands.client.TACZExpandsClient";
    private static final String CLIENT_CONFIG_CLASS = "group.taczexpands.client.config.ClientConfig";
    private static final String CLIENT_CONFIG_FILE = "taczexpands-client.toml";
    /**
     * Minimum gap between two file checks, one second in nanoseconds; calls inside this window
     * reuse the cached result.
     */
    private static final long FILE_CHECK_INTERVAL_NANOS = 1_000_000_000L;

    /**
     * Set once resolve() has run, whether or not it succeeded. The three fields below are written
     * only inside the synchronized resolve() and stay null when resolution failed.
     */
    private static volatile boolean resolutionAttempted;
    private static Object companion;
    private static Method isAdvancedRendering;
    private static Method getPatchMainTargetDraw;

    /**
     * Same one-shot pattern for the live config: advancedRenderingDefaultValue holds the object
     * returned by getEnableAdvancedRenderingByDefault, and the Get field holds its no-argument get
     * method.
     */
    private static volatile boolean configResolutionAttempted;
    private static Object advancedRenderingDefaultValue;
    private static Method advancedRenderingDefaultValueGet;
    /**
     * Zero means no file check has happened yet. cachedFileModified is the modification time in
     * milliseconds of the last file that parsed, and cachedFileResolved tells whether
     * cachedFileValue came from such a parse.
     */
    private static volatile long lastFileCheckNanos;
    private static volatile long cachedFileModified = Long.MIN_VALUE;
    private static volatile boolean cachedFileValue = true;
    private static volatile boolean cachedFileResolved;

    private TaczExpandsCompat() {
    }

    /**
     * Any RuntimeException from the mod list lookup is treated as not loaded.
     */
    public static boolean isLoaded() {
        try {
            return ModList.get().isLoaded(MOD_ID);
        } catch (RuntimeException ignored) {
            return false;
        }
    }

    /**
     * Variable zoom is turned off whenever TACZ Expands is loaded, whatever its rendering state.
     */
    public static boolean shouldDisableVariableZoom() {
        return isLoaded();
    }

    /**
     * Order of precedence: the parsed file value, then the live config value.
     */
    public static boolean isAdvancedRenderingEnabledByDefault() {
        if (!isLoaded()) {
            return false;
        }
        Boolean fileValue = readAdvancedRenderingDefaultFromFile();
        if (fileValue != null) {
            return fileValue;
        }
        Boolean liveValue = readLiveAdvancedRenderingDefault();
        // Neither the config file nor the live config gave a value: assume enabled.
        return liveValue == null || liveValue;
    }

    /**
     * Falls back to the configured default when the live flag cannot be read, for example when the
     * companion did not resolve or returned a non-Boolean.
     */
    public static boolean shouldUseAdvancedOpticProjectionForCurrentScope() {
        if (!isLoaded()) {
            return false;
        }
        Boolean active = readAdvancedRenderingActive();
        return active != null ? active : isAdvancedRenderingEnabledByDefault();
    }

    public static boolean isAdvancedRenderingActive() {
        return Boolean.TRUE.equals(readAdvancedRenderingActive());
    }

    /**
     * Returns one of three values: FALSE when the mod is absent, null when the reflected call
     * cannot be made or returns something other than a Boolean, and otherwise the mod's own
     * answer.
     */
    private static Boolean readAdvancedRenderingActive() {
        if (!isLoaded()) {
            return Boolean.FALSE;
        }
        resolve();
        if (companion == null || isAdvancedRendering == null) {
            return null;
        }
        try {
            Object value = isAdvancedRendering.invoke(companion);
            return value instanceof Boolean bool ? bool : null;
        } catch (ReflectiveOperationException | RuntimeException exception) {
            return null;
        }
    }

    /** True while advanced rendering is active and TACZ Expands reports its main-target draw patch. */
    public static boolean isScopeWorldPassActive() {
        if (!isAdvancedRenderingActive()) {
            return false;
        }
        // isAdvancedRenderingActive has already triggered resolution, so this call returns at
        // once.
        resolve();
        if (companion == null || getPatchMainTargetDraw == null) {
            return false;
        }
        try {
            return Boolean.TRUE.equals(getPatchMainTargetDraw.invoke(companion));
        } catch (ReflectiveOperationException | RuntimeException exception) {
            return false;
        }
    }

    /**
     * Covers the part of advanced rendering where the main-target draw patch is not reported, so
     * this and the world pass are never true together.
     */
    public static boolean isScopeLensPassActive() {
        return isAdvancedRenderingActive() && !isScopeWorldPassActive();
    }

    /**
     * Returns the same result as isScopeWorldPassActive.
     */
    @Deprecated
    public static boolean isAdvancedScopePassActive() {
        return isScopeWorldPassActive();
    }

    /**
     * resolveClientConfig runs only once; after that, each call invokes get on the cached value
     * object, so later changes to the live config are seen.
     */
    private static Boolean readLiveAdvancedRenderingDefault() {
        resolveClientConfig();
        if (advancedRenderingDefaultValue == null || advancedRenderingDefaultValueGet == null) {
            return null;
        }
        try {
            Object value = advancedRenderingDefaultValueGet.invoke(advancedRenderingDefaultValue);
            return value instanceof Boolean bool ? bool : null;
        } catch (ReflectiveOperationException | RuntimeException exception) {
            return null;
        }
    }

    /**
     * Uses a double-checked throttle: an unsynchronized fast path, then a recheck under the class
     * lock so only one thread stamps the time and reads the file per interval. After a check at
     * time T, calls up to T plus 999,999,999 ns return the cached state, and the file is checked
     * again at T plus one second.
     */
    private static Boolean readAdvancedRenderingDefaultFromFile() {
        long now = System.nanoTime();
        if (lastFileCheckNanos != 0L && now - lastFileCheckNanos < FILE_CHECK_INTERVAL_NANOS) {
            return cachedFileResolved ? cachedFileValue : null;
        }

        synchronized (TaczExpandsCompat.class) {
            now = System.nanoTime();
            if (lastFileCheckNanos != 0L && now - lastFileCheckNanos < FILE_CHECK_INTERVAL_NANOS) {
                return cachedFileResolved ? cachedFileValue : null;
            }
            // Stamped before any I/O, so checks that fail are throttled too.
            lastFileCheckNanos = now;

            Path path;
            try {
                path = FMLPaths.CONFIGDIR.get().resolve(CLIENT_CONFIG_FILE);
            } catch (RuntimeException exception) {
                return cachedFileResolved ? cachedFileValue : null;
            }

            // A missing file returns null even if a value was cached earlier, which lets the live
            // config decide.
            if (!Files.isRegularFile(path)) {
                return null;
            }

            try {
                long modified = Files.getLastModifiedTime(path).toMillis();
                // When the modification time has not changed, the file is neither re-read nor
                // re-parsed.
                if (cachedFileResolved && modified == cachedFileModified) {
                    return cachedFileValue;
                }

                List<String> lines = Files.readAllLines(path, StandardCharsets.UTF_8);
                Boolean parsed = parseAdvancedRenderingDefault(lines);
                // A parse that finds no usable key, like a read error, leaves the previous cached
                // value in place instead of clearing it.
                if (parsed != null) {
                    cachedFileValue = parsed;
                    cachedFileModified = modified;
                    cachedFileResolved = true;
                    return parsed;
                }
            } catch (IOException | RuntimeException ignored) {
            }

            return cachedFileResolved ? cachedFileValue : null;
        }
    }

    /**
     * Runs a minimal TOML scan. Only keys under the Visual Settings table, quoted or not, count,
     * and the first enableAdvancedRenderingByDefault set to true or false in any case wins; other
     * values are skipped and scanning goes on. For example, enableAdvancedRenderingByDefault =
     * False # note under ["Visual Settings"] yields FALSE.
     */
    static Boolean parseAdvancedRenderingDefault(List<String> lines) {
        if (lines == null) {
            return null;
        }

        boolean visualSettings = false;
        for (String rawLine : lines) {
            if (rawLine == null) {
                continue;
            }
            String line = rawLine.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }

            // Every table header resets visualSettings, so a matching key under a later table is
            // ignored.
            if (line.startsWith("[") && line.endsWith("]")) {
                String section = line.substring(1, line.length() - 1).trim();
                if (section.length() >= 2 && section.startsWith("\"") && section.endsWith("\"")) {
                    section = section.substring(1, section.length() - 1);
                }
                visualSettings = "Visual Settings".equals(section);
                continue;
            }

            if (!visualSettings) {
                continue;
            }

            int comment = line.indexOf('#');
            if (comment >= 0) {
                line = line.substring(0, comment).trim();
            }

            int equals = line.indexOf('=');
            // A value of zero or less skips lines that have no '=' or have an empty key.
            if (equals <= 0) {
                continue;
            }
            String key = line.substring(0, equals).trim();
            if (!"enableAdvancedRenderingByDefault".equals(key)) {
                continue;
            }
            String value = line.substring(equals + 1).trim();
            if ("true".equalsIgnoreCase(value)) {
                return Boolean.TRUE;
            }
            if ("false".equalsIgnoreCase(value)) {
                return Boolean.FALSE;
            }
        }

        return null;
    }

    /**
     * The synchronized modifier plus the flag make this run at most once, and a failed lookup is
     * never retried.
     */
    private static synchronized void resolve() {
        if (resolutionAttempted) {
            return;
        }
        resolutionAttempted = true;

        try {
            // Passing false loads the class without running its static initializer. The public
            // static Companion field is then read, and the methods are looked up on the runtime
            // class of its value.
            Class<?> clientClass = Class.forName(CLIENT_CLASS, false, TaczExpandsCompat.class.getClassLoader());
            Field companionField = clientClass.getField("Companion");
            companion = companionField.get(null);
            // A null companion leaves both methods null and logs nothing.
            if (companion == null) {
                return;
            }

            Class<?> companionClass = companion.getClass();
            isAdvancedRendering = companionClass.getMethod("isAdvancedRendering");
            getPatchMainTargetDraw = companionClass.getMethod("getPatchMainTargetDraw");

            MinefenScp5kTacz.LOGGER.info("TACZ Expands advanced-scope compatibility bridge enabled (world/lens phases split)");
        } catch (ClassNotFoundException | NoSuchFieldException | NoSuchMethodException | IllegalAccessException | LinkageError exception) {
            // All three handles are cleared together, so callers never see a partly filled set.
            companion = null;
            isAdvancedRendering = null;
            getPatchMainTargetDraw = null;
            MinefenScp5kTacz.LOGGER.warn("TACZ Expands is present, but its advanced-scope API layout was not recognized; PIP FOV protection and sight-ray correction will remain disabled", exception);
        }
    }

    private static synchronized void resolveClientConfig() {
        if (configResolutionAttempted) {
            return;
        }
        configResolutionAttempted = true;

        try {
            // Reads the static INSTANCE and calls getEnableAdvancedRenderingByDefault once,
            // keeping the returned value object and its get method. A failure is logged only at
            // debug level, and the file read still comes first in any case.
            Class<?> configClass = Class.forName(CLIENT_CONFIG_CLASS, false, TaczExpandsCompat.class.getClassLoader());
            Field instanceField = configClass.getField("INSTANCE");
            Object clientConfigInstance = instanceField.get(null);
            if (clientConfigInstance == null) {
                return;
            }

            Method getter = configClass.getMethod("getEnableAdvancedRenderingByDefault");
            advancedRenderingDefaultValue = getter.invoke(clientConfigInstance);
            if (advancedRenderingDefaultValue == null) {
                return;
            }
            advancedRenderingDefaultValueGet = advancedRenderingDefaultValue.getClass().getMethod("get");
            MinefenScp5kTacz.LOGGER.info("TACZ Expands client config bridge enabled (enableAdvancedRenderingByDefault)");
        } catch (ReflectiveOperationException | LinkageError exception) {
            advancedRenderingDefaultValue = null;
            advancedRenderingDefaultValueGet = null;
            MinefenScp5kTacz.LOGGER.debug("TACZ Expands live client config API was not recognized; falling back to {}", CLIENT_CONFIG_FILE, exception);
        }
    }
}

/*
 * Rate-limited debug logging for muzzle effects, gated by the MUZZLE_DEBUG_LOG client setting.
 * once logs a key a single time, while info, infoEvery and warn drop repeats of a key that fall
 * inside an interval. Both key stores are static and keep their entries until clear() empties
 * them.
 */
package com.minefen.scp5ktacz.client.fx;

import com.minefen.scp5ktacz.MinefenScp5kTacz;
import com.minefen.scp5ktacz.client.Scp5kClientConfig;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class Scp5kMuzzleDebugLog {
    private static final long DEFAULT_INTERVAL_NANOS = 1_000_000_000L;
    private static final ConcurrentHashMap<String, Long> LAST = new ConcurrentHashMap<>();
    private static final Set<String> ONCE = ConcurrentHashMap.newKeySet();

    private Scp5kMuzzleDebugLog() {}

    public static boolean enabled() {
        // If reading the setting throws, logging stays on.
        try { return Scp5kClientConfig.MUZZLE_DEBUG_LOG.get(); }
        catch (Throwable ignored) { return true; }
    }

    public static void once(String key, String format, Object... args) {
        // ONCE.add returns false for a key it has already seen, so later calls with that key stay
        // silent.
        if (enabled() && ONCE.add(key)) {
            MinefenScp5kTacz.LOGGER.info("[MuzzleDebug] " + format, args);
        }
    }

    public static void info(String key, String format, Object... args) {
        infoEvery(key, DEFAULT_INTERVAL_NANOS, format, args);
    }

    public static void infoEvery(String key, long intervalNanos, String format, Object... args) {
        if (!enabled()) return;

        long now = System.nanoTime();
        Long last = LAST.get(key);
        // The timestamp moves only when a message is written. With the default one second, a key
        // logged at t is dropped at t+0.4 s and written again at t+1.2 s. An interval of zero or
        // less never drops a message.
        if (last != null && now - last < intervalNanos) {
            return;
        }

        LAST.put(key, now);
        MinefenScp5kTacz.LOGGER.info("[MuzzleDebug] " + format, args);
    }

    /**
     * Shares LAST with info, so one key used for both throttles them together.
     */
    public static void warn(String key, String format, Object... args) {
        if (!enabled()) return;

        long now = System.nanoTime();
        Long last = LAST.get(key);
        if (last != null && now - last < DEFAULT_INTERVAL_NANOS) {
            return;
        }

        LAST.put(key, now);
        MinefenScp5kTacz.LOGGER.warn("[MuzzleDebug] " + format, args);
    }

    public static void clear() {
        LAST.clear();
        ONCE.clear();
    }
}

/*
 * Answers whether Oculus is loaded and whether a shader pack is active with no compile-time
 * dependency: resolve looks up the Iris API class by name once and caches two methods, which
 * isShaderPackInUse then invokes by reflection. Every failure path returns false.
 * noteFinalFramebufferHook logs one info line on its first call.
 */
package com.minefen.scp5ktacz.client.compat.oculus;

import com.minefen.scp5ktacz.MinefenScp5kTacz;

import java.lang.reflect.Method;

import net.minecraftforge.fml.ModList;

/**
 * Optional Oculus integration for Pneuma's scope effects, reached through the
 * Iris API by reflection.
 */
public final class OculusScopeCompat {
    private static final String MOD_ID = "oculus";
    private static final String IRIS_API = "net.irisshaders.iris.api.v0.IrisApi";

    /**
     * Set before the lookup, so a failed lookup is never retried and its warning is logged once.
     */
    private static boolean resolutionAttempted;
    private static Method getInstance;
    private static Method isShaderPackInUse;
    private static boolean loggedActive;

    private OculusScopeCompat() {
    }

    /**
     * A RuntimeException from ModList counts as not loaded.
     */
    public static boolean isLoaded() {
        try {
            return ModList.get().isLoaded(MOD_ID);
        } catch (RuntimeException ignored) {
            return false;
        }
    }

    /**
     * Checks in order: mod loaded, methods resolved, then calls getInstance statically and
     * isShaderPackInUse on its result. Only Boolean.TRUE gives true, so null or any other result
     * gives false.
     */
    public static boolean isShaderPackInUse() {
        if (!isLoaded()) {
            return false;
        }
        resolve();
        if (getInstance == null || isShaderPackInUse == null) {
            return false;
        }
        try {
            Object api = getInstance.invoke(null);
            Object result = isShaderPackInUse.invoke(api);
            return Boolean.TRUE.equals(result);
        } catch (ReflectiveOperationException | RuntimeException | LinkageError ignored) {
            return false;
        }
    }

    /**
     * Only the first call logs; later calls do nothing.
     */
    public static void noteFinalFramebufferHook() {
        if (!loggedActive) {
            loggedActive = true;
            MinefenScp5kTacz.LOGGER.info(
                    "Oculus shader-pack final-frame scope compatibility is active; " +
                            "Pneuma scope magnification will sample the post-shader framebuffer");
        }
    }

    private static synchronized void resolve() {
        if (resolutionAttempted) {
            return;
        }
        resolutionAttempted = true;
        try {
            // Passing false skips the class's static initializer during lookup.
            Class<?> apiClass = Class.forName(
                    IRIS_API, false, OculusScopeCompat.class.getClassLoader());
            getInstance = apiClass.getMethod("getInstance");
            isShaderPackInUse = apiClass.getMethod("isShaderPackInUse");
        } catch (ClassNotFoundException | NoSuchMethodException | LinkageError exception) {
            getInstance = null;
            isShaderPackInUse = null;
            MinefenScp5kTacz.LOGGER.warn(
                    "Oculus is loaded, but its Iris API layout was not recognized; scope shader will " +
                            "use the normal Forge render-stage fallback");
        }
    }
}

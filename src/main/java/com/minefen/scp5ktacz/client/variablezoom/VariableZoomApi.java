package com.minefen.scp5ktacz.client.variablezoom;

import com.minefen.scp5ktacz.client.compat.taczexpands.TaczExpandsCompat;

/**
 * Public entry points describing the Variable Zoom state to other code.
 */
public final class VariableZoomApi {

    /** Variable Zoom is always available. */
    public static boolean isVariableZoomAvailable() {
        return true;
    }

    /**
     * Whether scope-only magnification is enabled in the config. Returns {@code false} when the
     * TACZ Expands compatibility disables Variable Zoom or the config value cannot be read.
     */
    public static boolean isScopeOnlyMagnificationEnabled() {
        // The compatibility check comes first, so the config is not read while Variable Zoom is
        // disabled.
        if (TaczExpandsCompat.shouldDisableVariableZoom()) return false;
        try {
            // An unset config value counts as disabled.
            return VariableZoomConfig.SCOPE_ONLY_ZOOM_ENABLED != null
                    && VariableZoomConfig.SCOPE_ONLY_ZOOM_ENABLED.get();
        } catch (RuntimeException ignored) {
            return false;
        }
    }

    /** Whether lasers are hidden in the scope, i.e. while scoped world features are rendered. */
    public static boolean shouldHideLaserInScope() {
        // Laser hiding follows exactly the scoped world-feature flag.
        return VariableZoomScopeEffect.shouldRenderScopedWorldFeatures();
    }

    /** The scoped laser world pass is never requested. */
    public static boolean shouldRenderScopedLaserWorldPass() {
        return false;
    }

    /** Whether the ADS offset is currently suppressed by the scope effect. */
    public static boolean isScopeOnlyAdsOffsetSuppressed() {
        return VariableZoomScopeEffect.shouldSuppressAdsOffset();
    }

    /** Scoped laser ray; not supported, always {@code null}. */
    public static double[] getScopedLaserRay(double maxDistance) {
        // maxDistance is ignored.
        return null;
    }

    private VariableZoomApi() {
    }
}

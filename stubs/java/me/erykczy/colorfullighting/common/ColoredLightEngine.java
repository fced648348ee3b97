// Stand-in for Colorful Lighting me.erykczy.colorfullighting.common.ColoredLightEngine: the packed 4-bit RGB light at a
// block, from the dynamic lights (no block in the host's worlds stores a colored light of its own).
package me.erykczy.colorfullighting.common;

import me.erykczy.colorfullighting.compat.dynamiclights.DynamicLightsCompat;

public class ColoredLightEngine {
    public static class SectionCursor {
    }

    public int sampleLightColorPacked(SectionCursor cursor, int x, int y, int z) {
        return DynamicLightsCompat.maxWithDynamicLightPacked(x, y, z, 0);
    }
}

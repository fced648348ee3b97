// Stand-in for Colorful Lighting me.erykczy.colorfullighting.common.ColoredLightEngine: packed 4-bit RGB block light per
// 16^3 section, sampled together with dynamic lights.
package me.erykczy.colorfullighting.common;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import me.erykczy.colorfullighting.compat.dynamiclights.DynamicLightsCompat;
import net.minecraft.core.SectionPos;

public class ColoredLightEngine {
    private final Long2ObjectOpenHashMap<short[]> sections = new Long2ObjectOpenHashMap<>();

    /** Remembers the last section looked up, for runs of samples in one section. */
    public static class SectionCursor {
        private long key = Long.MIN_VALUE;
        private short[] colors;
    }

    public void setLightColorPacked(int x, int y, int z, int packed) {
        sections.computeIfAbsent(SectionPos.m_123209_(x >> 4, y >> 4, z >> 4), key -> new short[4096])[index(x, y, z)] = (short) packed;
    }

    public int sampleLightColorPacked(SectionCursor cursor, int x, int y, int z) {
        long key = SectionPos.m_123209_(x >> 4, y >> 4, z >> 4);
        if (cursor.key != key) {
            cursor.key = key;
            cursor.colors = sections.get(key);
        }
        int base = cursor.colors == null ? 0 : cursor.colors[index(x, y, z)];
        return DynamicLightsCompat.maxWithDynamicLightPacked(x, y, z, base);
    }

    private static int index(int x, int y, int z) {
        return (y & 15) << 8 | (z & 15) << 4 | (x & 15);
    }
}

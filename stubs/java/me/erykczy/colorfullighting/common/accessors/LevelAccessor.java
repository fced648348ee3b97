// Stand-in for Colorful Lighting me.erykczy.colorfullighting.common.accessors.LevelAccessor: the level's section range and
// the sections whose colored light must be recomputed.
package me.erykczy.colorfullighting.common.accessors;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;
import net.minecraft.core.SectionPos;

public class LevelAccessor {
    private final int minSectionY;
    private final int maxSectionY;
    private final LongSet dirtySections = new LongOpenHashSet();

    public LevelAccessor(int minSectionY, int maxSectionY) {
        this.minSectionY = minSectionY;
        this.maxSectionY = maxSectionY;
    }

    public int getMinSectionY() {
        return minSectionY;
    }

    public int getMaxSectionY() {
        return maxSectionY;
    }

    public void setSectionDirty(int x, int y, int z) {
        dirtySections.add(SectionPos.m_123209_(x, y, z));
    }

    public boolean isSectionDirty(int x, int y, int z) {
        return dirtySections.contains(SectionPos.m_123209_(x, y, z));
    }
}

// Stand-in for Minecraft 1.20.1 net.minecraft.core.SectionPos (SRG names): 16-block section coordinates and their packing.
package net.minecraft.core;

public class SectionPos extends Vec3i {
    private SectionPos(int x, int y, int z) { super(x, y, z); }

    public static int m_123171_(int block) { return block >> 4; }
    public static long m_123209_(int x, int y, int z) {
        return ((long) x & 4194303L) << 42 | (long) y & 1048575L | ((long) z & 4194303L) << 20;
    }
    public static SectionPos m_123184_(long packed) {
        return new SectionPos((int) (packed >> 42), (int) (packed << 44 >> 44), (int) (packed << 22 >> 42));
    }

    public int m_123170_() { return m_123341_(); }
    public int m_123206_() { return m_123342_(); }
    public int m_123222_() { return m_123343_(); }
}

// Stand-in for Minecraft 1.20.1 net.minecraft.util.Mth (SRG names): clamps, lerps, angle wrapping, fast trig.
package net.minecraft.util;

public final class Mth {
    private static final float[] SIN = new float[65536];
    static { for (int i = 0; i < SIN.length; i++) SIN[i] = (float) Math.sin(i * Math.PI * 2 / 65536); }

    public static float m_14031_(float a) { return SIN[(int) (a * 10430.378F) & 0xFFFF]; }
    public static float m_14089_(float a) { return SIN[(int) (a * 10430.378F + 16384.0F) & 0xFFFF]; }
    public static float m_14116_(float v) { return (float) Math.sqrt(v); }
    public static int m_14143_(float v) { int i = (int) v; return v < i ? i - 1 : i; }
    public static int m_14107_(double v) { int i = (int) v; return v < i ? i - 1 : i; }
    public static int m_14167_(float v) { int i = (int) v; return v > i ? i + 1 : i; }
    public static int m_14045_(int v, int lo, int hi) { return Math.min(Math.max(v, lo), hi); }
    public static float m_14036_(float v, float lo, float hi) { return v < lo ? lo : Math.min(v, hi); }
    public static double m_14008_(double v, double lo, double hi) { return v < lo ? lo : Math.min(v, hi); }
    public static float m_14179_(float t, float a, float b) { return a + t * (b - a); }
    public static double m_14139_(double t, double a, double b) { return a + t * (b - a); }
    public static float m_14177_(float deg) {
        float w = deg % 360.0F;
        if (w >= 180.0F) w -= 360.0F;
        if (w < -180.0F) w += 360.0F;
        return w;
    }
    public static float m_14189_(float t, float a, float b) { return a + t * m_14177_(b - a); }
}

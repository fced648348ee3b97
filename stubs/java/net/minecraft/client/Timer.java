// Stand-in for Minecraft 1.20.1 net.minecraft.client.Timer (SRG names): ticks due since the last frame and the partial tick.
package net.minecraft.client;

public class Timer {
    public float f_92518_;
    private long f_92521_;
    private final float f_92522_;

    public Timer(float ticksPerSecond, long now) {
        f_92522_ = 1000.0F / ticksPerSecond;
        f_92521_ = now;
    }

    public int m_92525_(long now) {
        f_92518_ += (now - f_92521_) / f_92522_;
        f_92521_ = now;
        int ticks = (int) f_92518_;
        f_92518_ -= ticks;
        return ticks;
    }
}

// Stand-in for Minecraft 1.20.1 net.minecraft.client.Timer (SRG names): the partial tick of a frame (frames are drawn right after a tick).
package net.minecraft.client;

public class Timer {
    public float f_92518_;

    public Timer(float ticksPerSecond, long now) {
    }
}

// Stand-in for Minecraft 1.20.1 net.minecraft.stats.Stat: one statistic (statistics are not counted here).
package net.minecraft.stats;

public class Stat<T> {
}

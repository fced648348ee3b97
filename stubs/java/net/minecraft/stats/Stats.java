// Stand-in for Minecraft 1.20.1 net.minecraft.stats.Stats (SRG names): the vanilla statistic types in use.
package net.minecraft.stats;

import net.minecraft.world.item.Item;

public final class Stats {
    public static final StatType<Item> f_12982_ = new StatType<>();
}

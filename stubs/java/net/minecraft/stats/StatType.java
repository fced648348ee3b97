// Stand-in for Minecraft 1.20.1 net.minecraft.stats.StatType (SRG names): a kind of statistic, one Stat per value.
package net.minecraft.stats;

import java.util.IdentityHashMap;
import java.util.Map;

public class StatType<T> {
    private final Map<T, Stat<T>> map = new IdentityHashMap<>();

    public Stat<T> m_12902_(T value) {
        return map.computeIfAbsent(value, v -> new Stat<>());
    }
}

// Stand-in for Minecraft 1.20.1 net.minecraft.core.Registry (SRG names): id <-> value map of one registry.
package net.minecraft.core;

import java.util.List;
import java.util.Map;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public interface Registry<T> extends Iterable<T> {
    ResourceKey<? extends Registry<T>> m_123023_();
    ResourceLocation m_7981_(T value);
    T m_7745_(ResourceLocation id);
    Holder.Reference<T> m_246971_(ResourceKey<T> key);
    Holder.Reference<T> m_203505_(ResourceKey<T> key, T value);
    // Replaces every tag's members (the host binds what it read from data/<ns>/tags/...)
    void m_205770_(Map<TagKey<T>, List<Holder<T>>> tags);

    static <V, T extends V> T m_122965_(Registry<V> registry, ResourceLocation id, T value) {
        registry.m_203505_(ResourceKey.m_135785_(registry.m_123023_(), id), value);
        return value;
    }
}

// Stand-in for Minecraft 1.20.1 net.minecraft.core.MappedRegistry (SRG names): insertion-ordered registry backed by maps.
package net.minecraft.core;

import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, Holder.Reference<T>> byId = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) { this.key = key; }

    @Override public ResourceKey<? extends Registry<T>> m_123023_() { return key; }

    /**
     * No freeze check is made, and a value that is already registered is accepted, replacing its
     * earlier key in the value lookup. Vanilla rejects both.
     */
    @Override public synchronized Holder.Reference<T> m_203505_(ResourceKey<T> id, T value) {
        if (byId.containsKey(id.m_135782_())) throw new IllegalStateException("Duplicate registration " + id);
        Holder.Reference<T> ref = new Holder.Reference<>(id, value);
        byId.put(id.m_135782_(), ref);
        byValue.put(value, ref);
        return ref;
    }

    @Override public synchronized ResourceLocation m_7981_(T value) {
        Holder.Reference<T> ref = byValue.get(value);
        return ref == null ? null : ref.m_205785_().m_135782_();
    }
    @Override public synchronized T m_7745_(ResourceLocation id) {
        Holder.Reference<T> ref = byId.get(id);
        return ref == null ? null : ref.m_203334_();
    }
    @Override public synchronized Holder.Reference<T> m_246971_(ResourceKey<T> id) {
        Holder.Reference<T> ref = byId.get(id.m_135782_());
        if (ref == null) throw new IllegalStateException("Missing key in " + key + ": " + id);
        return ref;
    }
    /**
     * A tag member whose value is not registered here is skipped silently, where vanilla throws
     * IllegalStateException.
     */
    @Override public synchronized void m_205770_(Map<TagKey<T>, List<Holder<T>>> tags) {
        Map<Holder.Reference<T>, java.util.Set<TagKey<T>>> byHolder = new IdentityHashMap<>();
        tags.forEach((tag, members) -> members.forEach(h -> byHolder.computeIfAbsent(byValue.get(h.m_203334_()), k -> new HashSet<>()).add(tag)));
        for (Holder.Reference<T> ref : byId.values()) ref.tags = java.util.Set.copyOf(byHolder.getOrDefault(ref, java.util.Set.of()));
    }
    @Override public synchronized Iterator<T> iterator() { return byId.values().stream().map(Holder.Reference::m_203334_).toList().iterator(); }
}

// Stand-in for Minecraft 1.20.1 net.minecraft.core.Holder (SRG names): a registered value with its key.
package net.minecraft.core;

import java.util.Set;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

public interface Holder<T> {
    T m_203334_();

    // a direct holder is in no tag
    default boolean m_203656_(TagKey<T> tag) { return false; }

    static <T> Holder<T> m_205709_(T value) { return () -> value; }

    class Reference<T> implements Holder<T> {
        private final ResourceKey<T> key;
        private final T value;
        Set<TagKey<T>> tags = Set.of();

        Reference(ResourceKey<T> key, T value) { this.key = key; this.value = value; }

        public ResourceKey<T> m_205785_() { return key; }
        @Override public T m_203334_() { return value; }
        @Override public boolean m_203656_(TagKey<T> tag) { return tags.contains(tag); }
    }
}

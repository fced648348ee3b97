// Stand-in for Forge 47 net.minecraftforge.registries.ForgeRegistry: the Forge view of a vanilla built-in registry.
package net.minecraftforge.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class ForgeRegistry<V> implements IForgeRegistry<V> {
    private final Registry<V> vanilla;

    public ForgeRegistry(Registry<V> vanilla) {
        this.vanilla = vanilla;
    }

    @Override
    @SuppressWarnings("unchecked")
    public ResourceKey<Registry<V>> getRegistryKey() {
        return (ResourceKey<Registry<V>>) vanilla.m_123023_();
    }

    @Override
    public ResourceLocation getKey(V value) {
        return vanilla.m_7981_(value);
    }

    @Override
    public void register(ResourceLocation key, V value) {
        Registry.m_122965_(vanilla, key, value);
    }
}

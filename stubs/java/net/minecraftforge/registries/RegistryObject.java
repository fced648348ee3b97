// Stand-in for Forge 47 net.minecraftforge.registries.RegistryObject: a registry entry filled in when its registry takes its entries.
package net.minecraftforge.registries;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;

public final class RegistryObject<T> implements Supplier<T> {
    private final ResourceLocation id;
    private volatile T value;

    RegistryObject(ResourceLocation id) {
        this.id = id;
    }

    public ResourceLocation getId() {
        return id;
    }

    @Override
    public T get() {
        T current = value;
        if (current == null) throw new NullPointerException("Registry Object not present: " + id);
        return current;
    }

    /**
     * Unlike Forge, takes the value itself rather than looking it up by id.
     */
    void updateReference(T registered) {
        value = registered;
    }
}

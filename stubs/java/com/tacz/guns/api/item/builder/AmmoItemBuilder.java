// Stand-in for TACZ 1.1.x com.tacz.guns.api.item.builder.AmmoItemBuilder: makes an ammo stack for an id.
package com.tacz.guns.api.item.builder;

import com.tacz.guns.api.DefaultAssets;
import com.tacz.guns.init.ModItems;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public final class AmmoItemBuilder {
    private int count = 1;
    private ResourceLocation id = DefaultAssets.EMPTY_ATTACHMENT_ID;

    public static AmmoItemBuilder create() {
        return new AmmoItemBuilder();
    }

    public AmmoItemBuilder setCount(int count) {
        this.count = Math.max(count, 1);
        return this;
    }

    public AmmoItemBuilder setId(ResourceLocation id) {
        this.id = id;
        return this;
    }

    public ItemStack build() {
        ItemStack stack = new ItemStack(ModItems.AMMO.get(), count);
        ModItems.AMMO.get().setAmmoId(stack, id);
        return stack;
    }
}

// Stand-in for TACZ 1.1.x com.tacz.guns.api.item.IAmmoBox: the ammo box item interface.
package com.tacz.guns.api.item;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public interface IAmmoBox {
    ResourceLocation getAmmoId(ItemStack box);

    int getAmmoCount(ItemStack box);

    boolean isCreative(ItemStack box);

    boolean isAllTypeCreative(ItemStack box);
}

// Stand-in for TACZ 1.1.x com.tacz.guns.api.item.IAmmo: the ammo item interface.
package com.tacz.guns.api.item;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public interface IAmmo {
    ResourceLocation getAmmoId(ItemStack ammo);
}

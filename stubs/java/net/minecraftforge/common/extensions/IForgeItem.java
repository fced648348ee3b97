// Stand-in for Forge 47 net.minecraftforge.common.extensions.IForgeItem: Forge's additions to Item (armor texture).
package net.minecraftforge.common.extensions;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

public interface IForgeItem {
    /** The armor layer texture, or null for the material's default texture. */
    default String getArmorTexture(ItemStack stack, Entity entity, EquipmentSlot slot, String type) {
        return null;
    }
}

/*
 * An armor item on the leather material whose look is fully supplied by the mod. The texture path
 * picks a hood image for the helmet and a uniform image for every other slot type. The client
 * extension replaces the humanoid armor model with the one FoundationArmorModel.forType returns
 * for this item's ArmorItem.Type.
 */
package com.minefen.scp5ktacz.armor;

import com.minefen.scp5ktacz.MinefenScp5kTacz;
import com.minefen.scp5ktacz.client.armor.FoundationArmorModel;

import java.util.function.Consumer;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterials;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

public final class FoundationArmorItem extends ArmorItem {
    public FoundationArmorItem(ArmorItem.Type type) {
        super(ArmorMaterials.LEATHER, type, new Item.Properties());
    }

    @Override
    public String getArmorTexture(ItemStack stack, Entity entity, EquipmentSlot slot, String layer) {
        // The choice depends only on the item's own type from m_266204_, not on the slot or layer
        // passed in. A chestplate worn anywhere still gets scp5k_uniform.png.
        return MinefenScp5kTacz.MOD_ID + ":textures/armor/" + (m_266204_() == ArmorItem.Type.HELMET ? "scp5k_hood.png" : "scp5k_uniform.png");
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            @Override
            public HumanoidModel<?> getHumanoidArmorModel(LivingEntity entity, ItemStack stack, EquipmentSlot slot, HumanoidModel<?> original) {
                // The original model is ignored; the model comes only from this item's type.
                return FoundationArmorModel.forType(FoundationArmorItem.this.m_266204_());
            }
        });
    }
}

// Stand-in for TACZ 1.1.x com.tacz.guns.item.AmmoItem: ammo whose id is kept in the stack's NBT ("AmmoId").
package com.tacz.guns.item;

import com.tacz.guns.api.DefaultAssets;
import com.tacz.guns.api.item.IAmmo;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class AmmoItem extends Item implements IAmmo {
    public static final String AMMO_ID_TAG = "AmmoId";

    public AmmoItem() {
        super(new Item.Properties());
    }

    @Override
    public ResourceLocation getAmmoId(ItemStack ammo) {
        CompoundTag tag = ammo.m_41783_();
        ResourceLocation id = tag == null ? null : ResourceLocation.m_135820_(tag.m_128461_(AMMO_ID_TAG));
        return id == null ? DefaultAssets.EMPTY_ATTACHMENT_ID : id;
    }

    public void setAmmoId(ItemStack ammo, ResourceLocation id) {
        ammo.m_41784_().m_128359_(AMMO_ID_TAG, id.toString());
    }
}

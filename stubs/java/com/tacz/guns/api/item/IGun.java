// Stand-in for TACZ 1.1.x com.tacz.guns.api.item.IGun: the gun item interface (id, attachments, ammo kept in NBT).
package com.tacz.guns.api.item;

import com.tacz.guns.api.item.attachment.AttachmentType;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public interface IGun {
    @Nullable
    static IGun getIGunOrNull(@Nullable ItemStack stack) {
        return stack != null && stack.m_41720_() instanceof IGun gun ? gun : null;
    }

    static boolean mainHandHoldGun(LivingEntity entity) {
        return entity.m_21205_().m_41720_() instanceof IGun;
    }

    ResourceLocation getGunId(ItemStack gun);

    void setGunId(ItemStack gun, @Nullable ResourceLocation gunId);

    int getCurrentAmmoCount(ItemStack gun);

    void setCurrentAmmoCount(ItemStack gun, int ammoCount);

    boolean useDummyAmmo(ItemStack gun);

    int getDummyAmmoAmount(ItemStack gun);

    void addDummyAmmoAmount(ItemStack gun, int amount);

    boolean hasMaxDummyAmmo(ItemStack gun);

    int getMaxDummyAmmoAmount(ItemStack gun);

    void dropAllAmmo(Player player, ItemStack gun);

    float getAimingZoom(ItemStack gun);

    ItemStack getAttachment(ItemStack gun, AttachmentType type);

    @Nullable
    CompoundTag getAttachmentTag(ItemStack gun, AttachmentType type);

    ResourceLocation getAttachmentId(ItemStack gun, AttachmentType type);

    ResourceLocation getBuiltInAttachmentId(ItemStack gun, AttachmentType type);

    void installAttachment(ItemStack gun, ItemStack attachment);

    void unloadAttachment(ItemStack gun, AttachmentType type);

    boolean allowAttachment(ItemStack gun, ItemStack attachment);

    boolean hasAttachmentLock(ItemStack gun);
}

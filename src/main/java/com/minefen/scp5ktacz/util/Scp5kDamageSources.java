/*
 * Declares the resource key of the special-bullet damage type and builds DamageSource values that
 * point to it.
 */
package com.minefen.scp5ktacz.util;

import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;

public final class Scp5kDamageSources {
    public static final ResourceKey<DamageType> MTF9W_SPECIAL =
            ResourceKey.m_135785_(Registries.f_268580_, new ResourceLocation("tacz_project_pneuma", "bullet_mtf9w_special"));

    private Scp5kDamageSources() {}

    public static DamageSource mtf9wSpecial(RegistryAccess access, Entity direct, Entity owner) {
        // The holder is looked up in the given RegistryAccess on every call; direct is the entity
        // that deals the damage and owner the one credited with it.
        Holder.Reference<DamageType> holder = access.m_175515_(Registries.f_268580_).m_246971_(MTF9W_SPECIAL);
        return new DamageSource(holder, direct, owner);
    }
}

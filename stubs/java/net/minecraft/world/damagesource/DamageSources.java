// Stand-in for Minecraft 1.20.1 net.minecraft.world.damagesource.DamageSources (SRG names): damage sources built from
// the level's damage type registry.
package net.minecraft.world.damagesource;

import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public class DamageSources {
    private static final ResourceKey<DamageType> THROWN = ResourceKey.m_135785_(Registries.f_268580_, new ResourceLocation("thrown"));
    private static final ResourceKey<DamageType> PLAYER = ResourceKey.m_135785_(Registries.f_268580_, new ResourceLocation("player"));
    private static final ResourceKey<DamageType> FALL = ResourceKey.m_135785_(Registries.f_268580_, new ResourceLocation("fall"));
    private final Registry<DamageType> damageTypes;

    public DamageSources(RegistryAccess registryAccess) {
        this.damageTypes = registryAccess.m_175515_(Registries.f_268580_);
    }

    /**
     * A new source is built on each call here, while the game returns one cached fall source.
     */
    public DamageSource m_268989_() {
        return new DamageSource(damageTypes.m_246971_(FALL), null, null);
    }

    public DamageSource m_269390_(Entity projectile, Entity thrower) {
        return new DamageSource(damageTypes.m_246971_(THROWN), projectile, thrower);
    }

    public DamageSource m_269075_(Player player) {
        return new DamageSource(damageTypes.m_246971_(PLAYER), player, player);
    }
}

/*
 * Declares the muzzle flash and smoke particle types under the tacz_project_pneuma namespace
 * through one deferred register. Every constant is a plain particle type with no extra data,
 * created by the shared register helper. The RegistryObject handles can only be resolved after
 * TYPES has run its registration.
 */
package com.minefen.scp5ktacz.fx;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class Scp5kMuzzleParticles {
    /**
     * TYPES must stay declared above the constants, because static fields initialize in order and
     * register reads TYPES while building each constant.
     */
    public static final DeferredRegister<ParticleType<?>> TYPES =
            DeferredRegister.create(ForgeRegistries.PARTICLE_TYPES, "tacz_project_pneuma");

    public static final RegistryObject<SimpleParticleType> FLASH_FF_HIDER = register("flash_ff_hider");
    public static final RegistryObject<SimpleParticleType> FLASH_FF_OPEN = register("flash_ff_open");
    public static final RegistryObject<SimpleParticleType> FLASH_SF_HIDER = register("flash_sf_hider");
    public static final RegistryObject<SimpleParticleType> FLASH_SF_OPEN = register("flash_sf_open");
    public static final RegistryObject<SimpleParticleType> SMOKE_FF = register("smoke_ff");
    public static final RegistryObject<SimpleParticleType> SMOKE_RING = register("smoke_ring");
    public static final RegistryObject<SimpleParticleType> SMOKE_HEAVY = register("smoke_heavy");
    public static final RegistryObject<SimpleParticleType> SMOKE_SIDE = register("smoke_side");
    public static final RegistryObject<SimpleParticleType> SMOKE_SF = register("smoke_sf");
    public static final RegistryObject<SimpleParticleType> SMOKE_SF_PLUME = register("smoke_sf_plume");
    public static final RegistryObject<SimpleParticleType> HOT_SMOKE = register("hot_smoke");

    private Scp5kMuzzleParticles() {
    }

    private static RegistryObject<SimpleParticleType> register(String name) {
        // The false argument is the limiter-override flag, so these particles follow the normal
        // particle distance limit. DeferredRegister rejects a duplicate name, so each name passed
        // in must be unique.
        return TYPES.register(name, () -> new SimpleParticleType(false));
    }
}

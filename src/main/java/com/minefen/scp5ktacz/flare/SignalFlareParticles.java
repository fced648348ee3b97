/*
 * Registers the five flare particle types under the "tacz_project_pneuma" namespace through one
 * deferred register. Each RegistryObject resolves only after TYPES itself has been registered.
 */
package com.minefen.scp5ktacz.flare;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class SignalFlareParticles {
   public static final DeferredRegister<ParticleType<?>> TYPES = DeferredRegister.create(ForgeRegistries.PARTICLE_TYPES, "tacz_project_pneuma");
   public static final RegistryObject<SimpleParticleType> CORE = register("flare_core"), HALO = register("flare_halo"), SPARK = register("flare_spark"), TRAIL = register("flare_trail"), SMOKE = register("flare_smoke");
   /**
    * Each type is a SimpleParticleType built with false, added under the given name.
    */
   private static RegistryObject<SimpleParticleType> register(String name) { return TYPES.register(name, () -> new SimpleParticleType(false)); }
   private SignalFlareParticles() {}
}

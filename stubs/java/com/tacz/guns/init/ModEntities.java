// Stand-in for TACZ 1.1.x com.tacz.guns.init.ModEntities: TACZ's bullet entity type.
package com.tacz.guns.init;

import com.tacz.guns.entity.EntityKineticBullet;

import net.minecraft.world.entity.EntityType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;

public class ModEntities {
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "tacz");

    static {
        ENTITY_TYPES.register("bullet", () -> EntityKineticBullet.TYPE);
    }
}

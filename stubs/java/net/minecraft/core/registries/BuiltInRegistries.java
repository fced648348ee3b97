// Stand-in for Minecraft 1.20.1 net.minecraft.core.registries.BuiltInRegistries (SRG names): the static game registries.
package net.minecraft.core.registries;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;

/**
 * These registries start empty, whereas vanilla fills them with the game's blocks, items and other
 * entries at bootstrap.
 */
public final class BuiltInRegistries {
    public static final Registry<SoundEvent> f_256894_ = create("sound_event");
    public static final Registry<Block> f_256975_ = create("block");
    public static final Registry<Item> f_257033_ = create("item");
    public static final Registry<EntityType<?>> f_256780_ = create("entity_type");
    public static final Registry<BlockEntityType<?>> f_257049_ = create("block_entity_type");
    public static final Registry<ParticleType<?>> f_257034_ = create("particle_type");

    private static <T> Registry<T> create(String name) {
        return new MappedRegistry<>(ResourceKey.m_135788_(new ResourceLocation(name)));
    }
}

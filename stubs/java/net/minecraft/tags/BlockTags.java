// Stand-in for Minecraft 1.20.1 net.minecraft.tags.BlockTags (SRG names): vanilla block tag keys.
package net.minecraft.tags;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

public final class BlockTags {
    public static final TagKey<Block> f_13089_ = create("wool");
    public static final TagKey<Block> f_13047_ = create("ice");
    public static final TagKey<Block> f_144271_ = create("inside_step_sound_blocks");
    public static final TagKey<Block> f_144279_ = create("snow");
    public static final TagKey<Block> f_215838_ = create("wool_carpets");
    public static final TagKey<Block> f_276549_ = create("combination_step_sound_blocks");

    private static TagKey<Block> create(String name) { return TagKey.m_203882_(BuiltInRegistries.f_256975_.m_123023_(), new ResourceLocation(name)); }
}

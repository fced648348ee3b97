// Stand-in for Minecraft 1.20.1 net.minecraft.world.level.block.Blocks (SRG names): vanilla blocks registered under their ids.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class Blocks {
    public static final Block f_50016_ = register("air", new AirBlock(BlockBehaviour.Properties.m_284310_().m_60910_().m_222994_()));
    public static final Block f_50069_ = register("stone", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(1.5F)));
    public static final Block f_50705_ = register("oak_planks", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(2.0F).m_60918_(SoundType.f_56736_)));
    public static final Block f_49990_ = register("water", liquid());
    public static final Block f_49991_ = register("lava", liquid());
    public static final Block f_50164_ = register("lever", new LeverBlock(BlockBehaviour.Properties.m_284310_().m_60910_().m_60978_(0.5F)));

    // Fluids: no shape, replaceable
    private static Block liquid() {
        // In the game, water and lava are LiquidBlocks backed by a flowing fluid; these are plain
        // blocks that never flow.
        return new Block(BlockBehaviour.Properties.m_284310_().m_60910_().m_60978_(100.0F).m_222994_()) {
            @Override public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) { return Shapes.m_83040_(); }
            @Override public boolean m_6864_(BlockState state, BlockPlaceContext context) { return true; }
        };
    }

    private static Block register(String id, Block block) { return Registry.m_122965_(BuiltInRegistries.f_256975_, new ResourceLocation(id), block); }
}

// Stand-in for Minecraft 1.20.1 net.minecraft.world.level.ClipContext (SRG names): a ray segment and which block shapes stop it.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class ClipContext {
    final Vec3 from, to;
    private final Block block;
    private final CollisionContext collisionContext = CollisionContext.m_82749_();

    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, Entity entity) {
        this.from = from;
        this.to = to;
        this.block = block;
    }

    public VoxelShape m_45694_(BlockState state, BlockGetter level, BlockPos pos) {
        return block == Block.COLLIDER ? state.m_60742_(level, pos, collisionContext) : state.m_60651_(level, pos, collisionContext);
    }

    public enum Block { COLLIDER, OUTLINE }

    // Fluids have no shapes here (the fluid blocks are shapeless), so every mode sees through them
    public enum Fluid { NONE }
}

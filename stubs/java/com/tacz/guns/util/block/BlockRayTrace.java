// Stand-in for TACZ 1.1.x com.tacz.guns.util.block.BlockRayTrace: the block ray trace bullets use.
package com.tacz.guns.util.block;

import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;

public final class BlockRayTrace {
    public static BlockHitResult rayTraceBlocks(Level level, ClipContext context) {
        return level.m_45547_(context);
    }
}

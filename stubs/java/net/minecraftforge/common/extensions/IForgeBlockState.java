// Stand-in for Forge 47 net.minecraftforge.common.extensions.IForgeBlockState: Forge's additions to BlockState (positional sound type).
package net.minecraftforge.common.extensions;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockState;

public interface IForgeBlockState {
    default SoundType getSoundType(LevelReader level, BlockPos pos, Entity entity) {
        return ((BlockState) this).m_60827_();
    }
}

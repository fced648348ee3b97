// Stand-in for Minecraft 1.20.1 net.minecraft.world.level.block.LeverBlock (SRG names): pulling it flips its power.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Flips its powered property on use; unlike Minecraft's lever, it has no facing or face, plays no
 * click and updates no neighbours.
 */
public class LeverBlock extends Block {
    public static final BooleanProperty f_54622_ = BooleanProperty.m_61465_("powered");

    public LeverBlock(Properties properties) {
        super(properties);
        m_49959_(f_49792_.m_61090_().m_61124_(f_54622_, false));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(f_54622_);
    }

    // the server flips it; its block update reaches the clients
    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        if (level.f_46443_) return InteractionResult.SUCCESS;
        level.m_7731_(pos, state.m_61122_(f_54622_), 3);
        return InteractionResult.CONSUME;
    }
}

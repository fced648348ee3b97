// Stand-in for TACZ 1.1.x com.tacz.guns.block.AbstractGunSmithTableBlock: a gun smith table block, possibly spanning
// several blocks around a root block; using it opens the gun smith table screen on the client.
package com.tacz.guns.block;

import com.tacz.guns.client.gui.GunSmithTableScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

public abstract class AbstractGunSmithTableBlock extends Block {
    protected AbstractGunSmithTableBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    public abstract BlockPos getRootPos(BlockPos pos, BlockState state);

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        if (level.f_46443_) Minecraft.m_91087_().m_91152_(new GunSmithTableScreen());
        return InteractionResult.m_19078_(level.f_46443_);
    }
}

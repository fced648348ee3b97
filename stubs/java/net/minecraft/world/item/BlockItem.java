// Stand-in for Minecraft 1.20.1 net.minecraft.world.item.BlockItem (SRG names): places its block, applies the
// stack's BlockEntityTag and calls the block's placement hooks.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Properties properties) {
        super(properties);
        this.block = block;
    }

    public Block m_40614_() {
        return block;
    }

    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        return m_40576_(new BlockPlaceContext(context));
    }

    public InteractionResult m_40576_(BlockPlaceContext context) {
        if (!context.m_7059_()) return InteractionResult.FAIL;
        Level level = context.m_43725_();
        BlockPos pos = context.m_8083_();
        BlockState state = block.m_5573_(context);
        if (state == null || !state.m_60710_(level, pos) || !level.m_7731_(pos, state, 11)) return InteractionResult.FAIL;
        Player player = context.m_43723_();
        ItemStack stack = context.m_43722_();
        BlockState placed = level.m_8055_(pos);
        // The game also applies BlockStateTag and checks operator rights for some block entities;
        // this stub does neither.
        if (placed.m_60713_(state.m_60734_())) {
            CompoundTag data = stack.m_41737_("BlockEntityTag");
            BlockEntity blockEntity = data == null ? null : level.m_7702_(pos);
            if (blockEntity != null) {
                CompoundTag merged = blockEntity.m_187482_().m_128391_(data);
                blockEntity.m_142466_(merged);
                blockEntity.m_6596_();
            }
            placed.m_60734_().m_6402_(level, pos, placed, player, stack);
        }
        SoundType sound = placed.m_60827_();
        level.m_5594_(player, pos, sound.m_56777_(), SoundSource.BLOCKS, (sound.m_56773_() + 1.0F) / 2.0F, sound.m_56774_() * 0.8F);
        if (player == null || !player.m_150110_().f_35937_) stack.m_41774_(1);
        return InteractionResult.m_19078_(level.f_46443_);
    }

    public static void m_186338_(ItemStack stack, BlockEntityType<?> type, CompoundTag tag) {
        // Unlike the game, the type is ignored, so no id goes into the tag, and an empty tag is
        // stored rather than removing the key.
        stack.m_41700_("BlockEntityTag", tag);
    }
}

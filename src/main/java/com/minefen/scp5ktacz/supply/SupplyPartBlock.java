/*
 * Provides an invisible helper block for the extra cells a large supply crate spans. It stores a
 * facing and a part index 1 to 3 that encodes its offset from the anchor block holding the block
 * entity. Shape, use and F-key interaction calls are resolved back to the anchor through find. A
 * part replaces itself once its anchor is no longer a supply block. Breaking or removing a part
 * destroys the anchor, so the structure goes together.
 */
package com.minefen.scp5ktacz.supply;

import com.minefen.scp5ktacz.block.PneumaInteractable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.BooleanOp;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class SupplyPartBlock extends Block implements PneumaInteractable {
    /**
     * Part 1 is to the right, 2 is above and 3 is above and to the right. Index 0 would be the
     * anchor itself, so it is not a valid part.
     */
    public static final IntegerProperty PART = IntegerProperty.m_61631_("part", 1, 3);

    public SupplyPartBlock() {
        super(BlockBehaviour.Properties.m_284310_().m_60978_(2.0F).m_60918_(SoundType.f_56743_).m_60955_().m_222994_());
        m_49959_(f_49792_.m_61090_()
                .m_61124_(HorizontalDirectionalBlock.f_54117_, Direction.NORTH).m_61124_(PART, 1));
    }

    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(HorizontalDirectionalBlock.f_54117_, PART);
    }

    @Override public RenderShape m_7514_(BlockState state) { return RenderShape.INVISIBLE; }

    // bit 0 of the part steps one block to the right of the facing, bit 1 steps one block up
    public static BlockPos offset(Direction facing, int part) {
        Direction right = facing.m_122427_();
        // Part 2 gives (0, 1, 0). Part 3 gives one step along right's x and z plus one step up.
        return new BlockPos((part & 1) * right.m_122429_(), part >> 1, (part & 1) * right.m_122431_());
    }

    public static BlockPos anchor(BlockState state, BlockPos pos) {
        // Subtracts the part's offset from its own position. This only reaches the anchor if the
        // part was placed with the anchor's facing.
        return pos.m_121996_(offset(state.m_61143_(HorizontalDirectionalBlock.f_54117_), state.m_61143_(PART)));
    }

    public static PneumaSupplyBlockEntity find(BlockGetter level, BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        // Accepts either a part or an anchor position. It returns null when no supply block entity
        // sits at the resolved spot, for example after the anchor has gone.
        if (state.m_60734_() instanceof SupplyPartBlock) pos = anchor(state, pos);
        return level.m_7702_(pos) instanceof PneumaSupplyBlockEntity supply ? supply : null;
    }

    @Override public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        PneumaSupplyBlockEntity supply = find(level, pos);
        // An orphaned part returns an empty shape, so it neither blocks movement nor can be
        // targeted.
        if (supply == null) return Shapes.m_83040_();
        BlockPos off = offset(state.m_61143_(HorizontalDirectionalBlock.f_54117_), state.m_61143_(PART));
        // Shifts the anchor's full box back by this part's offset into this cell's local space,
        // then combines it with the unit cube so that each part keeps only its slice. For example,
        // part 2 of a 1.5-high crate keeps the box's y 1.0..1.5 band as y 0..0.5.
        return Shapes.m_83113_(supply.kind()
                .fullShape(state.m_61143_(HorizontalDirectionalBlock.f_54117_))
                .m_83216_(-off.m_123341_(), -off.m_123342_(), -off.m_123343_()), Shapes.m_83144_(), BooleanOp.f_82689_);
    }
    @Override public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Collision uses the same slice as the outline.
        return m_5940_(state, level, pos, context);
    }

    @Override public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
            InteractionHand hand, BlockHitResult hit) {
        PneumaSupplyBlockEntity supply = find(level, pos);
        if (supply == null) return InteractionResult.PASS;
        // Use is forwarded with the anchor's state and position, so it acts on the one block
        // entity that all parts share.
        PneumaSupplyBlock root = (PneumaSupplyBlock) supply.m_58900_().m_60734_();
        return root.m_6227_(supply.m_58900_(), level, supply.m_58899_(), player, hand, hit);
    }

    @Override public boolean interactFromF(Player player, BlockPos pos) {
        PneumaSupplyBlockEntity supply = find(player.m_9236_(), pos);
        return supply != null && ((PneumaSupplyBlock) supply.m_58900_().m_60734_())
                .interactFromF(player, supply.m_58899_());
    }

    @Override public BlockState m_7417_(BlockState state, Direction direction, BlockState neighbor,
            LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        // On any neighbour update, a part whose anchor is no longer a supply block is replaced
        // with another block's default state, which removes it.
        return level.m_8055_(anchor(state, pos)).m_60734_() instanceof PneumaSupplyBlock
                ? state : Blocks.f_50016_.m_49966_();
    }

    @Override public void m_5707_(Level level, BlockPos pos, BlockState state, Player player) {
        BlockPos root = anchor(state, pos);
        // On the server only, breaking a part also destroys the anchor on the player's behalf.
        // Whether it drops depends on the negated player check.
        if (!level.f_46443_ && level.m_8055_(root).m_60734_() instanceof PneumaSupplyBlock)
            level.m_46953_(root, !player.m_7500_(), player);
        super.m_5707_(level, pos, state, player);
    }

    @Override public void m_6810_(BlockState old, Level level, BlockPos pos, BlockState next, boolean moving) {
        // Runs only when the block really changes, not for a state change of the same block. The
        // anchor check stops repeated destruction once the anchor is gone.
        if (!level.f_46443_ && old.m_60734_() != next.m_60734_()) {
            BlockPos root = anchor(old, pos);
            if (level.m_8055_(root).m_60734_() instanceof PneumaSupplyBlock)
                level.m_46961_(root, true);
        }
        super.m_6810_(old, level, pos, next, moving);
    }
}

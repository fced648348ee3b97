/*
 * A horizontally facing supply block whose behaviour comes from its SupplyKind. Large floor kinds
 * fill extra SupplyPartBlock cells that are placed and removed with the block. Container kinds
 * must be opened before use, and a use either refills ammo, heals, or grants regeneration. A
 * main-hand right-click and interactFromF both reach the same server-side logic. That logic uses
 * PneumaSupplyBlockEntity for remaining uses, open state, animation progress and the
 * one-use-per-tick guard. Broken blocks drop an item that carries their remaining and capacity.
 */
package com.minefen.scp5ktacz.supply;

import com.minefen.scp5ktacz.block.PneumaInteractable;
import com.tacz.guns.api.item.IGun;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class PneumaSupplyBlock extends BaseEntityBlock implements PneumaInteractable {
	private final SupplyKind kind;
	public PneumaSupplyBlock(SupplyKind kind) {
		super(BlockBehaviour.Properties.m_284310_()
				.m_60978_(2.0f).m_60918_(SoundType.f_56743_).m_60955_());
		this.kind = kind;
		// Facing defaults to north until placement picks a direction.
		m_49959_(f_49792_.m_61090_().m_61124_(HorizontalDirectionalBlock.f_54117_, Direction.NORTH));
	}

	public SupplyKind kind() { return kind; }
	@Override
	protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
		builder.m_61104_(HorizontalDirectionalBlock.f_54117_);
	}

	@Override
	public BlockState m_5573_(BlockPlaceContext context) {
		// Wall-mounted kinds take the clicked face when it is horizontal. Every other case faces
		// opposite the player's horizontal direction, toward the player.
		Direction facing = kind.wallMounted && context.m_43719_().m_122434_().m_122479_()
				? context.m_43719_() : context.m_8125_().m_122424_();
		// Large floor supplies need every extra cell to be free
		if (kind.largeFloor)
			for (int extra = 1; extra <= kind.occupiedParts; extra++) {
				// With occupiedParts 2, the cells at offsets 1 and 2 along the facing are tested,
				// and one blocked or out-of-range cell makes the method return null, cancelling
				// placement.
				BlockPos occupied = context.m_8083_().m_121955_(SupplyPartBlock.offset(facing, extra));
				if (context.m_43725_().m_151570_(occupied)
						|| !context.m_43725_().m_8055_(occupied).m_60629_(context))
					return null;
			}
		return m_49966_().m_61124_(HorizontalDirectionalBlock.f_54117_, facing);
	}

	@Override
	public void m_6402_(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
		// Only the server places part cells, each storing its facing and its index as PART; flag 3
		// updates neighbours and notifies clients.
		if (kind.largeFloor && !level.f_46443_)
			for (int extra = 1; extra <= kind.occupiedParts; extra++) {
				Direction facing = state.m_61143_(HorizontalDirectionalBlock.f_54117_);
				level.m_7731_(pos.m_121955_(SupplyPartBlock.offset(facing, extra)),
						PneumaSupplies.PART.get().m_49966_().m_61124_(HorizontalDirectionalBlock.f_54117_, facing)
								.m_61124_(SupplyPartBlock.PART, extra), 3);
			}
		super.m_6402_(level, pos, state, placer, stack);
	}

	@Override
	public void m_6810_(BlockState old, Level level, BlockPos pos, BlockState next, boolean moving) {
		// Parts are cleared only when the block itself changes, not on state-only changes. A cell
		// is removed only if it anchors back to this position, which spares parts that belong to a
		// neighbouring supply.
		if (kind.largeFloor && old.m_60734_() != next.m_60734_() && !level.f_46443_)
			for (int extra = 1; extra <= kind.occupiedParts; extra++) {
				BlockPos child = pos.m_121955_(SupplyPartBlock.offset(old.m_61143_(HorizontalDirectionalBlock.f_54117_), extra));
				BlockState childState = level.m_8055_(child);
				if (childState.m_60734_() instanceof SupplyPartBlock && SupplyPartBlock.anchor(childState, child).equals(pos))
					level.m_7471_(child, false);
			}
		super.m_6810_(old, level, pos, next, moving);
	}

	@Override
	public BlockState m_6843_(BlockState state, Rotation rotation) {
		return state.m_61124_(HorizontalDirectionalBlock.f_54117_, rotation.m_55954_(state.m_61143_(HorizontalDirectionalBlock.f_54117_)));
	}
	@Override
	public BlockState m_6943_(BlockState state, Mirror mirror) {
		// Mirroring is expressed as the rotation that the mirror applies to the current facing.
		return state.m_60717_(mirror.m_54846_(state.m_61143_(HorizontalDirectionalBlock.f_54117_)));
	}

	@Override
	public RenderShape m_7514_(BlockState state) { return RenderShape.ENTITYBLOCK_ANIMATED; }
	@Override
	public BlockEntity m_142194_(BlockPos pos, BlockState state) { return new PneumaSupplyBlockEntity(pos, state); }
	@Override
	public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
		return kind.shape(state.m_61143_(HorizontalDirectionalBlock.f_54117_));
	}
	@Override
	public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
		// Collision reuses the facing-dependent outline, so hitbox and solid area match.
		return m_5940_(state, level, pos, context);
	}

	@Override
	public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
		// Gun holders get PASS so their gun actions are not swallowed. Only the server runs the
		// use, while the client reports sided success.
		if (hand == InteractionHand.MAIN_HAND && !IGun.mainHandHoldGun(player)) {
			if (!level.f_46443_)
				interactFromF(player, pos);
			return InteractionResult.m_19078_(level.f_46443_);
		}
		return InteractionResult.PASS;
	}

	@Override
	public boolean interactFromF(Player player, BlockPos pos) {
		Level level = player.m_9236_();
		// claimTick runs last and records the tick even if a later step fails, so a right-click
		// and an F press in the same tick count once.
		if (level.f_46443_ || player.m_5833_() || player.m_21224_()
				|| level.m_8055_(pos).m_60734_() != this || !(level.m_7702_(pos) instanceof PneumaSupplyBlockEntity s)
				|| !s.claimTick())
			return false;
		// Containers open first; sneaking toggles them
		if (kind.container && (player.m_6144_() || !s.open())) {
			s.setOpen(!s.open());
			sound(level, pos, s.open() ? PneumaSupplies.OPEN.get() : PneumaSupplies.CLOSE.get());
			return true;
		}
		// A container can only be used once its opening animation has reached about full progress.
		if (!s.ready())
			return false;
		if (s.remaining() == 0) {
			message(player, "empty");
			return false;
		}

		boolean supplied;
		if (kind.effect == SupplyKind.Effect.AMMO) {
			// Refill returns a count, and any value above zero counts as supplied.
			supplied = TaczAmmoSupply.refill(player, SupplyConfig.MAGAZINES.get(),
					SupplyConfig.RESERVE_MAGAZINES.get(), SupplyConfig.MAX_ROUNDS.get()) > 0;
			if (!supplied)
				message(player, "not_needed");
		} else {
			// Healing needs missing health, and pills are also refused while regeneration is
			// already active.
			supplied = player.m_21223_() < player.m_21233_()
					&& (kind.effect != SupplyKind.Effect.PILLS || !player.m_21023_(MobEffects.f_19605_));
			if (supplied) {
				if (kind.effect == SupplyKind.Effect.PILLS)
					player.m_7292_(new MobEffectInstance(MobEffects.f_19605_, SupplyConfig.PILLS_REGEN_SECONDS.get() * 20, 0));
				else
					player.m_5634_((float) (player.m_21233_() * (kind.effect == SupplyKind.Effect.BANDAGE
							? SupplyConfig.BANDAGE_HEAL_FRACTION.get() : SupplyConfig.MEDICAL_HEAL_FRACTION.get())));
			} else
				message(player, player.m_21223_() >= player.m_21233_() ? "healthy" : "already_treated");
		}
		if (!supplied)
			return false;
		// A use is consumed only after a successful supply, so refusals cost nothing.
		s.consume();
		sound(level, pos, switch (kind.effect) {
			case AMMO -> PneumaSupplies.AMMO.get();
			case MEDICAL -> PneumaSupplies.MEDICAL.get();
			case BANDAGE -> PneumaSupplies.BANDAGE.get();
			case PILLS -> PneumaSupplies.PILLS.get();
		});
		// Emptied single-use supplies disappear
		if (kind.container || s.remaining() != 0)
			player.m_5661_(Component.m_237110_("supply.tacz_project_pneuma.remaining", s.remaining(), s.capacity()), true);
		else
			level.m_7471_(pos, false);
		return true;
	}

	public static Component action(PneumaSupplyBlockEntity s, boolean sneaking) {
		// Sneaking at a container gives close or open; otherwise an empty supply shows empty, a
		// closed container shows open, and anything else shows take. An open container with 3 of 5
		// left reads take with 3 and 5.
		String key = s.kind().container && sneaking ? (s.open() ? "close" : "open")
				: s.remaining() == 0 ? "empty"
				: s.kind().container && !s.open() ? "open" : "take";
		Component base = Component.m_237115_("supply.tacz_project_pneuma." + key);
		return s.kind().container
				? Component.m_237110_("supply.tacz_project_pneuma.action_remaining", base, s.remaining(), s.capacity())
				: base;
	}

	private static void sound(Level level, BlockPos pos, SoundEvent event) {
		level.m_5594_(null, pos, event, SoundSource.BLOCKS, .8f, 1f);
	}
	private static void message(Player player, String key) {
		player.m_5661_(Component.m_237115_("supply.tacz_project_pneuma." + key), true);
	}

	@Override
	public List<ItemStack> m_49635_(BlockState state, LootParams.Builder params) {
		ItemStack stack = new ItemStack(this);
		// Dropped items keep their remaining uses
		if (params.m_287159_(LootContextParams.f_81462_) instanceof PneumaSupplyBlockEntity s) {
			CompoundTag tag = new CompoundTag();
			tag.m_128405_("Remaining", s.remaining()); tag.m_128405_("Capacity", s.capacity());
			// Tags are stored as block entity data under the SUPPLY type, so placing the item
			// feeds Remaining and Capacity back into the new entity's load.
			BlockItem.m_186338_(stack, PneumaSupplies.SUPPLY.get(), tag);
		}
		return List.of(stack);
	}
}

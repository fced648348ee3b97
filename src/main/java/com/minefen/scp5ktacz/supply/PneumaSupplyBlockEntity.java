/*
 * Stores each supply block's remaining uses, capacity, open flag and the start point of its
 * open/close animation. Counts start at -1 and are filled from the kind's initialUses on first
 * read. setOpen and consume mark the entity changed and send a block update, so clients receive
 * the update tag. Loaded values are clamped to their allowed ranges.
 */
package com.minefen.scp5ktacz.supply;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

public final class PneumaSupplyBlockEntity extends BlockEntity {
	private int remaining = -1;
	private int capacity = -1;
	private boolean open;
	private long animationStart;
	private float animationFrom;

	private long lastUseTick = Long.MIN_VALUE;

	public PneumaSupplyBlockEntity(BlockPos pos, BlockState state) {
		super(PneumaSupplies.SUPPLY.get(), pos, state);
	}

	/**
	 * Casts the block, so this entity only works on a PneumaSupplyBlock state.
	 */
	public SupplyKind kind() { return ((PneumaSupplyBlock) m_58900_().m_60734_()).kind(); }

	// Uses are filled in lazily from the kind's defaults
	public int remaining() {
		// Both counts are set together, so capacity is valid after any call to remaining().
		if (remaining < 0) { capacity = kind().initialUses(); remaining = capacity; }
		return remaining;
	}

	public int capacity() { remaining(); return capacity; }
	public boolean open() { return open; }
	public float progress(float partial) {
		if (f_58857_ == null) return open ? 1f : 0f;
		// A full sweep takes 23 ticks; opening from 0 at tick 100 gives 0.5 at tick 111.5.
		float time = (f_58857_.m_46467_() - animationStart + partial) / 23f;
		return Mth.m_14036_(animationFrom + (open ? time : -time), 0f, 1f);
	}
	public boolean ready() { return !kind().container || progress(0f) >= .999f; }
	// Allows at most one use per game tick
	public boolean claimTick() {
		if (f_58857_ == null || lastUseTick == f_58857_.m_46467_())
			return false;
		lastUseTick = f_58857_.m_46467_();
		return true;
	}
	public void setOpen(boolean next) {
		// Starting from the current progress lets a reversal mid-animation continue smoothly
		// instead of jumping.
		animationFrom = progress(0f);
		animationStart = f_58857_ == null ? 0L : f_58857_.m_46467_();
		open = next;
		sync();
	}
	/**
	 * Remaining never drops below zero.
	 */
	public void consume() { remaining(); remaining = Math.max(0, remaining - 1); sync(); }

	private void sync() {
		m_6596_();
		// Flag 2 sends the update to clients, which then fetch the update tag.
		if (f_58857_ != null) f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 2);
	}

	@Override protected void m_183515_(CompoundTag tag) {
		super.m_183515_(tag);
		tag.m_128405_("Remaining", remaining()); tag.m_128405_("Capacity", capacity());
		tag.m_128379_("Open", open); tag.m_128356_("AnimationStart", animationStart);
		tag.m_128350_("AnimationFrom", animationFrom);
	}
	@Override public void m_142466_(CompoundTag tag) {
		super.m_142466_(tag);
		// Capacity is clamped to 1–512 and remaining to 0–capacity, and missing keys fall back to
		// the kind's defaults.
		capacity = tag.m_128441_("Capacity") ? Mth.m_14045_(tag.m_128451_("Capacity"), 1, 512) : kind().initialUses();
		remaining = tag.m_128441_("Remaining") ? Mth.m_14045_(tag.m_128451_("Remaining"), 0, capacity) : capacity;
		open = tag.m_128471_("Open"); animationStart = tag.m_128454_("AnimationStart");
		animationFrom = Mth.m_14036_(tag.m_128457_("AnimationFrom"), 0f, 1f);
	}
	/**
	 * Update tag is the full saved data, so clients get counts, open state and animation fields.
	 */
	@Override public CompoundTag m_5995_() { return m_187482_(); }
	@Override public ClientboundBlockEntityDataPacket m_58483_() {
		return ClientboundBlockEntityDataPacket.m_195640_(this);
	}
	/**
	 * Render bounds grow 1.5 blocks around the cell so the animated model is not culled early.
	 */
	@Override public AABB getRenderBoundingBox() { return new AABB(f_58858_).m_82400_(1.5); }
}

/*
 * Decides whether a player may refit the gun held in the main hand. mayRefit rejects a null
 * player, a player who fails its state checks, and a player with no gun in the main hand. It then
 * reads the workbench setting and, when that setting is on, calls hasVisibleWorkbench. That scan
 * walks the cube around the player's block, resolves each gunsmith table cell to its root, and
 * asks visibleAt for a reachable, unobstructed ray at two heights.
 */
package com.minefen.scp5ktacz.refit;

import com.minefen.scp5ktacz.config.Scp5kCommonConfig;
import com.minefen.scp5ktacz.config.SyncedServerConfig;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.block.AbstractGunSmithTableBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** Shared SCP-5K refit rules. */
public final class GunsmithRefitRules {
	/**
	 * Squared reach is compared with squared distances so no square root is needed; a target 4.6
	 * blocks from the eye gives 21.16 > 20.25 and fails.
	 */
	private static final double REACH_SQUARED = 4.5 * 4.5;

	private GunsmithRefitRules() {}

	public static boolean mayRefit(Player player) {
		if (player == null || !player.m_6084_() || player.m_5833_() || !IGun.mainHandHoldGun(player))
			return false;
		// Clients read the server's synced value; the server reads its own config
		boolean required = player.m_9236_().f_46443_
				? SyncedServerConfig.get(Scp5kCommonConfig.REFIT_REQUIRES_WORKBENCH)
				: Scp5kCommonConfig.REFIT_REQUIRES_WORKBENCH.get();
		return !required || hasVisibleWorkbench(player);
	}

	public static boolean hasVisibleWorkbench(Player player) {
		Level level = player.m_9236_();
		Vec3 eye = player.m_146892_();
		BlockPos center = player.m_20183_();
		// Offsets -4 to 4 on each axis give a 9×9×9 cube of 729 positions, and the scan stops at
		// the first visible table.
		for (BlockPos searched : BlockPos.m_121940_(center.m_7918_(-4, -4, -4), center.m_7918_(4, 4, 4))) {
			BlockPos pos = searched.m_7949_();
			if (!level.m_46805_(pos))
				continue;
			BlockState state = level.m_8055_(pos);
			if (!(state.m_60734_() instanceof AbstractGunSmithTableBlock block))
				continue;
			// Multi-cell tables resolve to one root, and a cell whose root is not itself a table
			// is ignored.
			BlockPos root = block.getRootPos(pos, state);
			if (!level.m_46805_(root) || !(level.m_8055_(root).m_60734_() instanceof AbstractGunSmithTableBlock))
				continue;
			// Sampling mid-height and near the top lets a bench count even when a low obstacle
			// blocks its centre.
			if (visibleAt(level, player, eye, pos, root, 0.5) || visibleAt(level, player, eye, pos, root, 0.9))
				return true;
		}
		return false;
	}

	private static boolean visibleAt(Level level, Player player, Vec3 eye, BlockPos pos, BlockPos root, double height) {
		Vec3 target = new Vec3(pos.m_123341_() + .5, pos.m_123342_() + height, pos.m_123343_() + .5);
		if (eye.m_82557_(target) > REACH_SQUARED)
			return false;
		// The ray stops at collision shapes and ignores fluids, so water between eye and bench
		// does not block it.
		BlockHitResult hit = level.m_45547_(new ClipContext(eye, target, ClipContext.Block.COLLIDER,
				ClipContext.Fluid.NONE, player));
		if (hit.m_6662_() == HitResult.Type.MISS)
			return true;
		// A hit on the same workbench still counts as visible
		BlockPos hitPos = hit.m_82425_();
		BlockState hitState = level.m_8055_(hitPos);
		// If the ray stops on another cell of the same bench (same root), that cell is part of the
		// target, not an obstruction.
		return hitState.m_60734_() instanceof AbstractGunSmithTableBlock hitBlock
				&& hitBlock.getRootPos(hitPos, hitState).equals(root);
	}
}

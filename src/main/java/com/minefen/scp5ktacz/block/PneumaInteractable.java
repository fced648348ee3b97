/*
 * Declares one hook through which a block handles a player's F-key interaction at a given
 * position.
 */
package com.minefen.scp5ktacz.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;

/** 允许装备与现有方块共享同一个 F 键交互函数。 */
public interface PneumaInteractable {
    boolean interactFromF(Player player, BlockPos pos);
}

// Stand-in for Forge 47 net.minecraftforge.common.extensions.IForgePlayer: Forge's additions to Player (block reach).
package net.minecraftforge.common.extensions;

import net.minecraft.world.entity.player.Player;

public interface IForgePlayer {
    private Player self() {
        return (Player) this;
    }

    /** Forge's block reach: 4.5 blocks, half a block more in creative. */
    default double getBlockReach() {
        return self().m_7500_() ? 5.0D : 4.5D;
    }
}

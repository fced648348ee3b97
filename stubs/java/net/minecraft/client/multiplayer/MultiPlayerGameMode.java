// Stand-in for Minecraft 1.20.1 net.minecraft.client.multiplayer.MultiPlayerGameMode (SRG names): the client's use and attack actions (blocks, items, entities): done on the client level, then sent to the server.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.protocol.game.ServerboundInteractPacket;
import net.minecraft.network.protocol.game.ServerboundPlayerActionPacket;
import net.minecraft.world.entity.Entity;
import net.minecraft.network.protocol.game.ServerboundUseItemOnPacket;
import net.minecraft.network.protocol.game.ServerboundUseItemPacket;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Performs use and attack actions on the client and sends the serverbound packet for each,
 * numbering block and item uses with a plain counter instead of the game's block-state prediction;
 * unlike the game, it checks no world border or item cooldown, never sends the carried slot first,
 * and attacks do not reset the attack-strength ticker.
 */
public class MultiPlayerGameMode {
    private final Minecraft f_105189_;
    private final ClientPacketListener f_105190_;
    private int f_233717_;

    public MultiPlayerGameMode(Minecraft minecraft, ClientPacketListener connection) {
        f_105189_ = minecraft;
        f_105190_ = connection;
    }

    public InteractionResult m_233732_(LocalPlayer player, InteractionHand hand, BlockHitResult hit) {
        InteractionResult result = m_233746_(player, hand, hit);
        f_105190_.m_104955_(new ServerboundUseItemOnPacket(hand, hit, ++f_233717_));
        return result;
    }

    // a block's own use first (unless sneaking with an item), then the held item's use on it
    private InteractionResult m_233746_(LocalPlayer player, InteractionHand hand, BlockHitResult hit) {
        if (player.m_5833_()) return InteractionResult.SUCCESS;
        ItemStack stack = player.m_21120_(hand);
        boolean holding = !player.m_21205_().m_41619_() || !player.m_21206_().m_41619_();
        if (!(player.m_36341_() && holding)) {
            BlockState state = f_105189_.f_91073_.m_8055_(hit.m_82425_());
            InteractionResult result = state.m_60664_(f_105189_.f_91073_, player, hand, hit);
            if (result.m_19077_()) return result;
        }
        return stack.m_41619_() ? InteractionResult.PASS : stack.m_41661_(new UseOnContext(player, hand, hit));
    }

    public InteractionResult m_233721_(Player player, InteractionHand hand) {
        if (player.m_5833_()) return InteractionResult.PASS;
        f_105190_.m_104955_(new ServerboundUseItemPacket(hand, ++f_233717_));
        return player.m_21120_(hand).m_41682_(f_105189_.f_91073_, player, hand).m_19089_();
    }

    public void m_105223_(Player player, Entity target) {
        f_105190_.m_104955_(ServerboundInteractPacket.m_179605_(target, player.m_6144_()));
        if (!player.m_5833_()) player.m_5706_(target);
    }

    public InteractionResult m_105226_(Player player, Entity target, InteractionHand hand) {
        f_105190_.m_104955_(ServerboundInteractPacket.m_179608_(target, player.m_6144_(), hand));
        return player.m_5833_() ? InteractionResult.PASS : player.m_36157_(target, hand);
    }

    public void m_105277_(Player player) {
        f_105190_.m_104955_(new ServerboundPlayerActionPacket(ServerboundPlayerActionPacket.Action.RELEASE_USE_ITEM, new BlockPos(0, 0, 0), Direction.DOWN));
        player.m_21253_();
    }
}

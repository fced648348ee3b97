// Stand-in for Minecraft 1.20.1 net.minecraft.server.network.ServerGamePacketListenerImpl (SRG names): a server player's
// end of the play connection: sends packets, and applies the client's use/action packets to the player and its level.
package net.minecraft.server.network;

import net.minecraft.network.protocol.game.ServerboundMovePlayerPacket;
import net.minecraft.network.protocol.game.ServerboundSetCarriedItemPacket;
import net.minecraft.world.entity.MoverType;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ServerGamePacketListener;
import net.minecraft.network.protocol.game.ServerboundPlayerActionPacket;
import net.minecraft.network.protocol.game.ServerboundUseItemOnPacket;
import net.minecraft.network.protocol.game.ServerboundUseItemPacket;
import net.minecraft.network.protocol.game.ServerboundInteractPacket;
import net.minecraft.world.entity.Entity;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;

public class ServerGamePacketListenerImpl implements ServerGamePacketListener {
    public final Connection f_9742_;
    public ServerPlayer f_9743_;

    public ServerGamePacketListenerImpl(Connection connection, ServerPlayer player) {
        this.f_9742_ = connection;
        this.f_9743_ = player;
        player.f_8906_ = this;
    }

    public void m_9829_(Packet<?> packet) { f_9742_.m_129512_(packet); }

    // Block first (unless sneaking with an item), then the held item on the block
    @Override public void m_6371_(ServerboundUseItemOnPacket packet) {
        // Unlike the game, the block is used here with no check of the player's reach, the world
        // border or its game mode.
        ServerLevel level = f_9743_.m_284548_();
        InteractionHand hand = packet.m_134703_();
        BlockHitResult hit = packet.m_134706_();
        if (MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(f_9743_))) return;
        ItemStack stack = f_9743_.m_21120_(hand);
        boolean bypass = f_9743_.m_6144_() && (!f_9743_.m_21205_().m_41619_() || !f_9743_.m_21206_().m_41619_());
        if (!bypass && level.m_8055_(hit.m_82425_()).m_60664_(level, f_9743_, hand, hit).m_19077_()) return;
        if (!stack.m_41619_()) stack.m_41661_(new UseOnContext(f_9743_, hand, hit));
    }

    @Override public void m_5760_(ServerboundUseItemPacket packet) {
        InteractionHand hand = packet.m_134709_();
        if (MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(f_9743_))) return;
        ItemStack stack = f_9743_.m_21120_(hand);
        if (stack.m_41619_()) return;
        InteractionResultHolder<ItemStack> result = stack.m_41682_(f_9743_.m_284548_(), f_9743_, hand);
        if (result.m_19095_() != stack) f_9743_.m_21008_(hand, result.m_19095_());
    }

    @Override public void m_7502_(ServerboundPlayerActionPacket packet) {
        // Digging actions fall to the default case and do nothing here, while the game starts,
        // aborts and finishes block breaking from them.
        switch (packet.m_134283_()) {
            case RELEASE_USE_ITEM -> f_9743_.m_21253_();
            case DROP_ITEM, DROP_ALL_ITEMS -> {
                if (!f_9743_.m_5833_()) f_9743_.m_182294_(packet.m_134283_() == ServerboundPlayerActionPacket.Action.DROP_ALL_ITEMS);
            }
            case SWAP_ITEM_WITH_OFFHAND -> {
                ItemStack off = f_9743_.m_21120_(InteractionHand.OFF_HAND);
                f_9743_.m_21008_(InteractionHand.OFF_HAND, f_9743_.m_21120_(InteractionHand.MAIN_HAND));
                f_9743_.m_21008_(InteractionHand.MAIN_HAND, off);
            }
            default -> {}
        }
    }

    // The client moved its player: move the server's copy the same way (steps and landing happen here), then put it
    // exactly where the client is
    @Override public void m_7185_(ServerboundMovePlayerPacket packet) {
        // Nothing checks the move here, while the game rejects a move that is too fast or ends
        // inside blocks and sends the player back.
        f_9743_.m_20260_(packet.shiftKeyDown());
        f_9743_.m_6858_(packet.sprinting());
        f_9743_.m_6478_(MoverType.PLAYER, packet.pos().m_82546_(f_9743_.m_20182_()));
        f_9743_.m_6034_(packet.pos().f_82479_, packet.pos().f_82480_, packet.pos().f_82481_);
        f_9743_.m_146922_(packet.yRot());
        f_9743_.m_146926_(packet.xRot());
        f_9743_.m_6853_(packet.onGround());
    }

    @Override public void m_7798_(ServerboundSetCarriedItemPacket packet) {
        if (packet.slot() >= 0 && packet.slot() < 9) f_9743_.m_150109_().f_35977_ = packet.slot();
    }

    // The player uses or hits the entity it looks at, when near enough
    @Override public void m_6946_(ServerboundInteractPacket packet) {
        Entity target = packet.m_179603_(f_9743_.m_284548_());
        f_9743_.m_20260_(packet.m_134061_());
        if (target == null || f_9743_.m_20280_(target) >= 36.0D) return;
        if (packet.hand == null) f_9743_.m_5706_(target);
        else f_9743_.m_36157_(target, packet.hand);
    }
}

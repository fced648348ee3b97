// Stand-in for Minecraft 1.20.1 net.minecraft.network.protocol.game.ServerboundPlayerActionPacket (SRG names): digging,
// dropping, releasing the used item, swapping hands.
package net.minecraft.network.protocol.game;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.protocol.Packet;

public class ServerboundPlayerActionPacket implements Packet<ServerGamePacketListener> {
    private final Action action;
    private final BlockPos pos;
    private final Direction direction;

    public ServerboundPlayerActionPacket(Action action, BlockPos pos, Direction direction) { this.action = action; this.pos = pos; this.direction = direction; }

    public Action m_134283_() { return action; }
    public BlockPos m_134274_() { return pos; }
    @Override public void m_5797_(ServerGamePacketListener listener) { listener.m_7502_(this); }

    public enum Action { START_DESTROY_BLOCK, ABORT_DESTROY_BLOCK, STOP_DESTROY_BLOCK, DROP_ALL_ITEMS, DROP_ITEM, RELEASE_USE_ITEM, SWAP_ITEM_WITH_OFFHAND }
}

// Stand-in for Minecraft 1.20.1 net.minecraft.network.protocol.game.ServerboundPlayerActionPacket (SRG names): dropping,
// releasing the used item, swapping hands.
package net.minecraft.network.protocol.game;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.protocol.Packet;

public class ServerboundPlayerActionPacket implements Packet<ServerGamePacketListener> {
    private final Action action;

    /**
     * Position and direction are discarded here. Vanilla keeps them for the handler and also has
     * block-digging actions.
     */
    public ServerboundPlayerActionPacket(Action action, BlockPos pos, Direction direction) { this.action = action; }

    public Action m_134283_() { return action; }
    @Override public void m_5797_(ServerGamePacketListener listener) { listener.m_7502_(this); }

    public enum Action { DROP_ALL_ITEMS, DROP_ITEM, RELEASE_USE_ITEM, SWAP_ITEM_WITH_OFFHAND }
}

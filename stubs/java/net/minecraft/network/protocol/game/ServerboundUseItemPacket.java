// Stand-in for Minecraft 1.20.1 net.minecraft.network.protocol.game.ServerboundUseItemPacket (SRG names): use the held item.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.InteractionHand;

public class ServerboundUseItemPacket implements Packet<ServerGamePacketListener> {
    private final InteractionHand hand;

    /**
     * The sequence is ignored here, unlike vanilla, which stores it.
     */
    public ServerboundUseItemPacket(InteractionHand hand, int sequence) { this.hand = hand; }

    public InteractionHand m_134709_() { return hand; }
    @Override public void m_5797_(ServerGamePacketListener listener) { listener.m_5760_(this); }
}

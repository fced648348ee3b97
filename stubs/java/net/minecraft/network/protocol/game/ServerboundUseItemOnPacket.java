// Stand-in for Minecraft 1.20.1 net.minecraft.network.protocol.game.ServerboundUseItemOnPacket (SRG names): use on a block.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.phys.BlockHitResult;

public class ServerboundUseItemOnPacket implements Packet<ServerGamePacketListener> {
    private final InteractionHand hand;
    private final BlockHitResult blockHit;

    /**
     * The sequence number is dropped. Vanilla keeps it so the server can acknowledge the client's
     * prediction.
     */
    public ServerboundUseItemOnPacket(InteractionHand hand, BlockHitResult hit, int sequence) { this.hand = hand; this.blockHit = hit; }

    public InteractionHand m_134703_() { return hand; }
    public BlockHitResult m_134706_() { return blockHit; }
    @Override public void m_5797_(ServerGamePacketListener listener) { listener.m_6371_(this); }
}

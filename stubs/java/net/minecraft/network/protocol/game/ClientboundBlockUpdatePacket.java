// Stand-in for Minecraft 1.20.1 net.minecraft.network.protocol.game.ClientboundBlockUpdatePacket (SRG names): one block changed.
package net.minecraft.network.protocol.game;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.block.state.BlockState;

public class ClientboundBlockUpdatePacket implements Packet<ClientGamePacketListener> {
    private final BlockPos pos;
    private final BlockState blockState;

    public ClientboundBlockUpdatePacket(BlockPos pos, BlockState state) { this.pos = pos; this.blockState = state; }

    public BlockPos m_131749_() { return pos; }
    public BlockState m_131752_() { return blockState; }
    @Override public void m_5797_(ClientGamePacketListener listener) { listener.m_6773_(this); }
}

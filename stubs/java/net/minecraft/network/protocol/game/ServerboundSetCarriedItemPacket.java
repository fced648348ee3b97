// Stand-in for Minecraft 1.20.1 net.minecraft.network.protocol.game.ServerboundSetCarriedItemPacket (SRG names): the
// hotbar slot the client selected.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public record ServerboundSetCarriedItemPacket(int slot) implements Packet<ServerGamePacketListener> {
    @Override public void m_5797_(ServerGamePacketListener listener) { listener.m_7798_(this); }
}

// Stand-in for Minecraft 1.20.1 net.minecraft.network.protocol.game.ClientboundRemoveEntitiesPacket (SRG names): entities
// that left the client's view.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public record ClientboundRemoveEntitiesPacket(int... ids) implements Packet<ClientGamePacketListener> {
    @Override public void m_5797_(ClientGamePacketListener listener) { listener.m_182047_(this); }
}

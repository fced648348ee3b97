// Stand-in for Minecraft 1.20.1 net.minecraft.network.protocol.game.ClientboundSetCarriedItemPacket (SRG names): selected hotbar slot.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public class ClientboundSetCarriedItemPacket implements Packet<ClientGamePacketListener> {
    private final int slot;

    public ClientboundSetCarriedItemPacket(int slot) { this.slot = slot; }

    public int m_132225_() { return slot; }
    @Override public void m_5797_(ClientGamePacketListener listener) { listener.m_5612_(this); }
}

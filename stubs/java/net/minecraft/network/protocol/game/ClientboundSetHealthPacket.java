// Stand-in for Minecraft 1.20.1 net.minecraft.network.protocol.game.ClientboundSetHealthPacket (SRG names): the player's own health.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public class ClientboundSetHealthPacket implements Packet<ClientGamePacketListener> {
    /**
     * Only health, while Minecraft's packet also carries food and saturation.
     */
    private final float health;

    public ClientboundSetHealthPacket(float health) { this.health = health; }

    public float m_133241_() { return health; }
    @Override public void m_5797_(ClientGamePacketListener listener) { listener.m_7710_(this); }
}

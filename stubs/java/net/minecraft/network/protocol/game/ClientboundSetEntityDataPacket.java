// Stand-in for Minecraft 1.20.1 net.minecraft.network.protocol.game.ClientboundSetEntityDataPacket (SRG names): the synched
// data values of a tracked entity.
package net.minecraft.network.protocol.game;

import java.util.List;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.syncher.SynchedEntityData;

public record ClientboundSetEntityDataPacket(int id, List<SynchedEntityData.DataValue> values) implements Packet<ClientGamePacketListener> {
    @Override public void m_5797_(ClientGamePacketListener listener) { listener.m_6455_(this); }
}

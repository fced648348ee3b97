// Stand-in for Minecraft 1.20.1 net.minecraft.network.protocol.game.ClientboundPlayerInfoRemovePacket: players that
// logged out, taken off the client's tab list (the mod calls none of its members, so its handler keeps Mojang's name).
package net.minecraft.network.protocol.game;

import java.util.List;
import java.util.UUID;
import net.minecraft.network.protocol.Packet;

public record ClientboundPlayerInfoRemovePacket(List<UUID> profileIds) implements Packet<ClientGamePacketListener> {
    @Override public void m_5797_(ClientGamePacketListener listener) { listener.handlePlayerInfoRemove(this); }
}

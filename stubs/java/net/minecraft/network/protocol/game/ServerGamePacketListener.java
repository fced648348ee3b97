// Stand-in for Minecraft 1.20.1 net.minecraft.network.protocol.game.ServerGamePacketListener (SRG names): the server-side
// handlers of the play packets clients send here.
package net.minecraft.network.protocol.game;

import net.minecraft.network.PacketListener;

public interface ServerGamePacketListener extends PacketListener {
    void m_6371_(ServerboundUseItemOnPacket packet);
    void m_5760_(ServerboundUseItemPacket packet);
    void m_7502_(ServerboundPlayerActionPacket packet);
    void m_7185_(ServerboundMovePlayerPacket packet);
    void m_7798_(ServerboundSetCarriedItemPacket packet);
    void m_6946_(ServerboundInteractPacket packet);
}

// Stand-in for Minecraft 1.20.1 net.minecraft.network.protocol.game.ClientGamePacketListener (SRG names): the client-side
// handlers of the play packets the server sends here.
package net.minecraft.network.protocol.game;

import net.minecraft.network.PacketListener;

/**
 * Declares thirteen handlers, unlike Minecraft's listener, which has one for every clientbound
 * play packet.
 */
public interface ClientGamePacketListener extends PacketListener {
    void m_5620_(ClientboundAddEntityPacket packet);
    void m_6773_(ClientboundBlockUpdatePacket packet);
    void m_5998_(ClientboundBlockEntityDataPacket packet);
    void m_5612_(ClientboundSetCarriedItemPacket packet);
    void m_5544_(ClientboundSoundPacket packet);
    void m_213990_(ClientboundSystemChatPacket packet);
    void m_6435_(ClientboundTeleportEntityPacket packet);
    void m_6455_(ClientboundSetEntityDataPacket packet);
    void m_182047_(ClientboundRemoveEntitiesPacket packet);
    void m_6482_(ClientboundAddPlayerPacket packet);
    void m_5735_(ClientboundContainerSetSlotPacket packet);
    void m_7710_(ClientboundSetHealthPacket packet);
    void handlePlayerInfoRemove(ClientboundPlayerInfoRemovePacket packet);
}

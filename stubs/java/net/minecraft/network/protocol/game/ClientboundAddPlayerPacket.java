// Stand-in for Minecraft 1.20.1 net.minecraft.network.protocol.game.ClientboundAddPlayerPacket (SRG names): another player
// comes into view.
package net.minecraft.network.protocol.game;

import com.mojang.authlib.GameProfile;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.player.Player;

public class ClientboundAddPlayerPacket implements Packet<ClientGamePacketListener> {
    public final int id;
    public final GameProfile profile;
    public final ClientboundTeleportEntityPacket position;

    public ClientboundAddPlayerPacket(Player player) {
        id = player.m_19879_();
        // Keeps the whole profile, while Minecraft's packet carries only the player's UUID.
        profile = player.m_36316_();
        position = new ClientboundTeleportEntityPacket(player);
    }

    @Override public void m_5797_(ClientGamePacketListener listener) { listener.m_6482_(this); }
}

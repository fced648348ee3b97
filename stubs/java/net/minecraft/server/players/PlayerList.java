// Stand-in for Minecraft 1.20.1 net.minecraft.server.players.PlayerList (SRG names): the players on the server.
package net.minecraft.server.players;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.game.ClientboundPlayerInfoRemovePacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

public class PlayerList {
    private final List<ServerPlayer> players = new CopyOnWriteArrayList<>();

    public List<ServerPlayer> m_11314_() { return players; }
    public ServerPlayer m_11259_(UUID id) {
        for (ServerPlayer p : players) if (p.m_20148_().equals(id)) return p;
        return null;
    }

    // Joins the player: its connection, the list, and its level
    public void m_11261_(Connection connection, ServerPlayer player) {
        new ServerGamePacketListenerImpl(connection, player);
        players.add(player);
        player.m_284548_().m_7967_(player);
        player.m_284548_().sendChunks(player);
    }

    // Forge: ForgeEventFactory.firePlayerLoggedOut first; then every client takes the player off its tab list
    public void m_11286_(ServerPlayer player) {
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        players.remove(player);
        player.m_146870_();
        ClientboundPlayerInfoRemovePacket removed = new ClientboundPlayerInfoRemovePacket(List.of(player.m_20148_()));
        for (ServerPlayer other : players) if (other.f_8906_ != null) other.f_8906_.m_9829_(removed);
    }
}

// Stand-in for Minecraft 1.20.1 net.minecraft.client.multiplayer.ClientPacketListener (SRG names): the client's end of the connection: tab list and packets to the server.
package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;
import java.util.Collection;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.Packet;

public class ClientPacketListener {
    private final Minecraft f_104888_;
    private final GameProfile f_104899_;
    // the tab list by player id, as the server's player-info updates fill it
    public final Map<UUID, PlayerInfo> f_104892_ = new ConcurrentHashMap<>();
    // where sent packets go: the server side of the connection
    private final Consumer<Packet<?>> f_104885_;

    public ClientPacketListener(Minecraft minecraft, GameProfile profile, Consumer<Packet<?>> toServer) {
        f_104888_ = minecraft;
        f_104899_ = profile;
        f_104885_ = toServer;
        f_104892_.put(profile.getId(), new PlayerInfo(profile, false));
    }

    public GameProfile m_105144_() {
        return f_104899_;
    }

    public PlayerInfo m_104949_(UUID id) {
        return f_104892_.get(id);
    }

    public Collection<PlayerInfo> m_105142_() {
        return f_104892_.values();
    }

    public void m_104955_(Packet<?> packet) {
        f_104885_.accept(packet);
    }
}

// Stand-in for Minecraft 1.20.1 net.minecraft.client.multiplayer.ClientPacketListener (SRG names): the client's end of the
// connection: tab list, packets to the server, and the server's packets applied to the client level and player.
package net.minecraft.client.multiplayer;

import net.minecraft.client.player.RemotePlayer;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.protocol.game.*;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.entity.BlockEntity;
import com.mojang.authlib.GameProfile;
import java.util.Collection;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.Packet;

public class ClientPacketListener implements ClientGamePacketListener {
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
        // The local player goes into the tab list up front, while Minecraft's listener waits for
        // the server's player-info updates.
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

    private ClientLevel level() {
        return f_104888_.f_91073_;
    }

    @Override public void m_5620_(ClientboundAddEntityPacket packet) {
        Entity entity = packet.m_131508_().m_20615_(level());
        if (entity == null) return;
        entity.m_20084_(packet.m_131499_());
        entity.m_6034_(packet.m_131500_(), packet.m_131501_(), packet.m_131502_());
        entity.m_146922_(packet.m_237881_());
        entity.m_146926_(packet.m_237880_());
        entity.m_20334_(packet.m_131503_(), packet.m_131504_(), packet.m_131505_());
        entity.m_141965_(packet);
        level().m_104627_(packet.m_131496_(), entity);
    }

    @Override public void m_6482_(ClientboundAddPlayerPacket packet) {
        // A player the tab list lacks is added here, while Minecraft's listener logs a warning and
        // skips the spawn in that case.
        f_104892_.computeIfAbsent(packet.profile.getId(), id -> new PlayerInfo(packet.profile, false));
        RemotePlayer player = new RemotePlayer(level(), packet.profile);
        player.m_20084_(packet.profile.getId());
        level().m_104630_(packet.id, player);
        m_6435_(packet.position);
    }

    @Override public void m_6435_(ClientboundTeleportEntityPacket packet) {
        Entity entity = level().m_6815_(packet.id);
        if (entity == null || entity == f_104888_.f_91074_) return;
        // The entity moves at once, while Minecraft's listener eases it there over three ticks
        // with lerpTo.
        entity.m_6034_(packet.pos.f_82479_, packet.pos.f_82480_, packet.pos.f_82481_);
        entity.m_146922_(packet.yRot);
        entity.m_146926_(packet.xRot);
        entity.m_20256_(packet.motion);
        entity.m_6853_(packet.onGround);
    }

    @Override public void m_6455_(ClientboundSetEntityDataPacket packet) {
        Entity entity = level().m_6815_(packet.id());
        if (entity != null) entity.m_20088_().m_135356_(packet.values());
    }

    @Override public void m_182047_(ClientboundRemoveEntitiesPacket packet) {
        for (int id : packet.ids()) {
            Entity entity = level().m_6815_(id);
            if (entity != null && entity != f_104888_.f_91074_) entity.m_146870_();
        }
    }

    @Override public void m_6773_(ClientboundBlockUpdatePacket packet) {
        level().m_7731_(packet.m_131749_(), packet.m_131752_(), 19);
    }

    @Override public void m_5998_(ClientboundBlockEntityDataPacket packet) {
        BlockEntity be = level().m_7702_(packet.m_131703_());
        if (be != null) be.onDataPacket(null, packet);
    }

    @Override public void m_5612_(ClientboundSetCarriedItemPacket packet) {
        f_104888_.f_91074_.m_150109_().f_35977_ = packet.m_132225_();
    }

    @Override public void m_5735_(ClientboundContainerSetSlotPacket packet) {
        // The inventory menu's slot is always filled, and the container id is ignored; Minecraft's
        // listener uses that id to choose the carried item, the inventory or the open menu.
        f_104888_.f_91074_.f_36095_.f_38839_.get(packet.slot()).m_5852_(packet.stack());
    }

    @Override public void m_7710_(ClientboundSetHealthPacket packet) {
        f_104888_.f_91074_.m_108760_(packet.m_133241_());
    }

    @Override public void handlePlayerInfoRemove(ClientboundPlayerInfoRemovePacket packet) {
        packet.profileIds().forEach(f_104892_::remove);
    }

    @Override public void m_5544_(ClientboundSoundPacket packet) {
        f_104888_.m_91106_().m_120367_(new SimpleSoundInstance(packet.m_263229_().m_203334_(), packet.m_132069_(),
                packet.m_132073_(), packet.m_132074_(), RandomSource.m_216327_(), packet.m_132070_(), packet.m_132071_(), packet.m_132072_()));
    }

    @Override public void m_213990_(ClientboundSystemChatPacket packet) {
        if (packet.f_240374_()) f_104888_.f_91065_.m_93063_(packet.f_237849_(), false);
        else System.out.println("[CHAT] " + packet.f_237849_().getString());
    }
}

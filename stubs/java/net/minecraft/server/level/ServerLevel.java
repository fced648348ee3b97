// Stand-in for Minecraft 1.20.1 net.minecraft.server.level.ServerLevel (SRG names): the server's level; it ticks time and
// entities and sends block changes, block entity data and sounds to its players' connections.
package net.minecraft.server.level;

import net.minecraft.network.protocol.game.ClientboundRemoveEntitiesPacket;
import net.minecraft.network.protocol.game.ClientboundSetEntityDataPacket;
import net.minecraft.network.protocol.game.ClientboundTeleportEntityPacket;
import net.minecraft.network.protocol.game.ClientboundAddPlayerPacket;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import java.util.Set;
import java.util.Map;
import java.util.HashSet;
import java.util.HashMap;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockUpdatePacket;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class ServerLevel extends Level {
    private final MinecraftServer server;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, server.m_206579_(), false);
        this.server = server;
    }

    @Override public MinecraftServer m_7654_() { return server; }

    @Override public List<ServerPlayer> m_6907_() {
        List<ServerPlayer> out = new ArrayList<>();
        for (Player p : super.m_6907_()) if (p instanceof ServerPlayer sp) out.add(sp);
        return out;
    }

    /**
     * Only game time advances here. Vanilla's tick also advances day time and runs weather,
     * scheduled block ticks and chunk ticking.
     */
    public void m_8793_(BooleanSupplier hasTimeLeft) {
        gameTime++;
        tickEntities();
        trackEntities();
    }

    // what each player's client sees of the other entities: spawn once, then position, motion and data each tick,
    // removal when gone (vanilla's ChunkMap tracking, without view distance)
    private final Map<ServerPlayer, Set<Integer>> tracked = new HashMap<>();

    private void trackEntities() {
        List<Entity> all;
        synchronized (entities) { all = new ArrayList<>(entities.values()); }
        tracked.keySet().removeIf(Entity::m_213877_);
        for (ServerPlayer viewer : m_6907_()) {
            if (viewer.f_8906_ == null) continue;
            Set<Integer> known = tracked.computeIfAbsent(viewer, v -> new HashSet<>());
            Set<Integer> present = new HashSet<>();
            for (Entity e : all) {
                if (e == viewer || e.m_213877_()) continue;
                present.add(e.m_19879_());
                if (known.add(e.m_19879_())) {
                    viewer.f_8906_.m_9829_(e instanceof Player p ? new ClientboundAddPlayerPacket(p) : e.m_5654_());
                    MinecraftForge.EVENT_BUS.post(new PlayerEvent.StartTracking(viewer, e));
                } else viewer.f_8906_.m_9829_(new ClientboundTeleportEntityPacket(e));
                viewer.f_8906_.m_9829_(new ClientboundSetEntityDataPacket(e.m_19879_(), e.m_20088_().m_135378_()));
            }
            int[] gone = known.stream().filter(id -> !present.contains(id)).mapToInt(Integer::intValue).toArray();
            // No PlayerEvent.StopTracking is posted here for the removed entities, unlike Forge,
            // which posts it when a player stops tracking an entity.
            if (gone.length > 0) {
                known.retainAll(present);
                viewer.f_8906_.m_9829_(new ClientboundRemoveEntitiesPacket(gone));
            }
        }
    }

    // the blocks and block entities a joining player's client loads (vanilla sends them as chunks)
    public void sendChunks(ServerPlayer player) {
        blocks.forEach((pos, state) -> player.f_8906_.m_9829_(new ClientboundBlockUpdatePacket(pos, state)));
        blockEntities.values().forEach(be -> {
            Packet<?> data = be.m_58483_();
            if (data != null) player.f_8906_.m_9829_(data);
        });
    }

    private void send(Packet<?> packet) {
        for (ServerPlayer p : m_6907_()) if (p.f_8906_ != null) p.f_8906_.m_9829_(packet);
    }

    /**
     * Packets go out at once to every player in the level. Vanilla queues the change and sends it
     * with the chunk's batched updates later in the tick, and only to players who have that chunk
     * loaded.
     */
    @Override public void m_7260_(BlockPos pos, BlockState old, BlockState state, int flags) {
        send(new ClientboundBlockUpdatePacket(pos, state));
        BlockEntity be = m_7702_(pos);
        if (be != null) {
            Packet<?> data = be.m_58483_();
            if (data != null) send(data);
        }
    }

    // Every player in hearing range but the excepted one hears it
    @Override public void m_6263_(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        super.m_6263_(except, x, y, z, sound, source, volume, pitch);
        double range = sound.m_215668_(volume);
        Packet<?> packet = new ClientboundSoundPacket(Holder.m_205709_(sound), source, x, y, z, volume, pitch);
        for (ServerPlayer p : m_6907_())
            if (p != except && p.f_8906_ != null && sq(p.m_20185_() - x, p.m_20186_() - y, p.m_20189_() - z) < range * range) p.f_8906_.m_9829_(packet);
    }

    private static double sq(double x, double y, double z) { return x * x + y * y + z * z; }
}

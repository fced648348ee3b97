// Stand-in for Minecraft 1.20.1 net.minecraft.client.multiplayer.ClientLevel (SRG names): the client's copy of the level: entities put in by id, time and entity ticks, sounds played through the sound manager; changed blocks redrawn; Colorful Lighting's level accessor.
package net.minecraft.client.multiplayer;

import me.erykczy.colorfullighting.common.accessors.LevelAccessor;
import me.erykczy.colorfullighting.common.accessors.mixin.LevelAttachments;
import net.minecraft.core.particles.ParticleOptions;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class ClientLevel extends Level implements LevelAttachments {
    // Colorful Lighting's accessor, which its mixin attaches to levels (its classes are on the class path here)
    private final LevelAccessor colorfullighting$accessor = new LevelAccessor(-4, 19);
    private final Minecraft f_104565_ = Minecraft.m_91087_();

    public ClientLevel(ClientPacketListener connection, ResourceKey<Level> dimension, RegistryAccess registryAccess) {
        super(dimension, registryAccess, true);
    }

    public void m_104726_(BooleanSupplier hasTimeLeft) {
        gameTime++;
    }

    public void m_104804_() {
        tickEntities();
    }

    // a changed block is redrawn: its section is rebuilt
    @Override
    public void m_7260_(BlockPos pos, BlockState old, BlockState state, int flags) {
        if (f_104565_.f_91060_ != null) f_104565_.f_91060_.m_109544_(this, pos, old, state, flags);
    }

    @Override
    public LevelAccessor colorfullighting$getAccessor() {
        return colorfullighting$accessor;
    }

    public Iterable<Entity> m_104735_() {
        synchronized (entities) {
            return new ArrayList<>(entities.values());
        }
    }

    public void m_104630_(int id, AbstractClientPlayer player) {
        m_104627_(id, player);
    }

    public void m_104627_(int id, Entity entity) {
        entity.m_20234_(id);
        m_7967_(entity);
    }

    // only the local player's own sounds come from here; the server sends everyone else's
    @Override
    public void m_6263_(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        super.m_6263_(except, x, y, z, sound, source, volume, pitch);
        if (except == f_104565_.f_91074_) m_7785_(x, y, z, sound, source, volume, pitch, false);
    }

    public void m_7785_(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch, boolean delayed) {
        f_104565_.m_91106_().m_120367_(new SimpleSoundInstance(sound, source, volume, pitch, RandomSource.m_216327_(), x, y, z));
    }

    @Override
    public void m_7106_(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
        if (f_104565_.f_91061_ != null) f_104565_.f_91061_.m_107370_(particle, x, y, z, dx, dy, dz);
    }

    @Override
    public void m_6493_(ParticleOptions particle, boolean force, double x, double y, double z, double dx, double dy, double dz) {
        m_7106_(particle, x, y, z, dx, dy, dz);
    }
}

// Stand-in for Minecraft 1.20.1 net.minecraft.world.level.Level (SRG names): a world held in memory. Block states live in a
// map (absent = air), block entities in a map, entities by id; setBlock/removeBlock/destroyBlock run the block hooks and
// neighbour shape updates; played sounds are recorded in playedSounds.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraft.world.scores.Scoreboard;

public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> f_46428_ = ResourceKey.m_135785_(ResourceKey.m_135788_(new ResourceLocation("dimension")), new ResourceLocation("overworld"));
    private static final int MIN_Y = -64, MAX_Y = 320;

    public final boolean f_46443_;
    public final RandomSource f_46441_ = RandomSource.m_216327_();
    private final ResourceKey<Level> dimension;
    private final RegistryAccess registryAccess;
    private final DamageSources damageSources;
    private final Scoreboard scoreboard = new Scoreboard();
    protected final Map<BlockPos, BlockState> blocks = new HashMap<>();
    protected final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    protected final Map<Integer, Entity> entities = new LinkedHashMap<>();
    protected long gameTime;
    public final List<PlayedSound> playedSounds = Collections.synchronizedList(new ArrayList<>());

    public record PlayedSound(SoundEvent sound, float volume) {}

    protected Level(ResourceKey<Level> dimension, RegistryAccess registryAccess, boolean isClientSide) {
        this.dimension = dimension;
        this.registryAccess = registryAccess;
        this.f_46443_ = isClientSide;
        this.damageSources = new DamageSources(registryAccess);
    }

    public boolean m_5776_() { return f_46443_; }
    public RandomSource m_213780_() { return f_46441_; }
    public ResourceKey<Level> m_46472_() { return dimension; }
    public RegistryAccess m_9598_() { return registryAccess; }
    public DamageSources m_269111_() { return damageSources; }
    public Scoreboard m_6188_() { return scoreboard; }
    public MinecraftServer m_7654_() { return null; }
    public long m_46467_() { return gameTime; }

    public boolean m_151570_(BlockPos pos) { return pos.m_123342_() < MIN_Y || pos.m_123342_() >= MAX_Y; }
    public boolean m_46805_(BlockPos pos) { return !m_151570_(pos); }

    // blocks

    @Override public BlockState m_8055_(BlockPos pos) {
        // Outside the height range the game returns void air, rather than the plain air returned
        // here.
        return m_151570_(pos) ? Blocks.f_50016_.m_49966_() : blocks.getOrDefault(pos, Blocks.f_50016_.m_49966_());
    }
    @Override public BlockEntity m_7702_(BlockPos pos) { return blockEntities.get(pos); }

    public boolean m_7731_(BlockPos pos, BlockState state, int flags) { return m_6933_(pos, state, flags, 512); }

    // flags: 1 neighbours, 2 send to clients, 16 no shape updates, 32 no drops from shape updates, 64 moved
    public boolean m_6933_(BlockPos pos, BlockState state, int flags, int recursionLeft) {
        if (m_151570_(pos)) return false;
        pos = pos.m_7949_();
        BlockState old = m_8055_(pos);
        if (old == state) return false;
        boolean moving = (flags & 64) != 0;
        if (state.m_60795_()) blocks.remove(pos); else blocks.put(pos, state);
        if (!f_46443_) old.m_60753_(this, pos, state, moving);
        else if (old.m_155947_() && !state.m_60713_(old.m_60734_())) m_46747_(pos);
        // Unlike the game, which returns false and stops here when the removal hook left another
        // block at pos, this stub returns true.
        if (m_8055_(pos) != state) return true;
        if (!f_46443_) state.m_60696_(this, pos, old, moving);
        if (state.m_60734_() instanceof EntityBlock entityBlock) {
            BlockEntity be = blockEntities.get(pos);
            if (be == null || !be.m_58903_().m_155262_(state)) {
                be = entityBlock.m_142194_(pos, state);
                if (be != null) m_151523_(be);
            } else be.m_155250_(state);
        }
        // Bit 1 of flags is never acted on: unlike the game, adjacent blocks get no
        // neighborChanged calls, only the shape updates below.
        if ((flags & 2) != 0) m_7260_(pos, old, state, flags);
        if ((flags & 16) == 0 && recursionLeft > 0) {
            int next = flags & ~(1 | 32);
            // The game visits west, east, north, south, down, then up, and also runs the indirect
            // shape updates of the old and new states; this stub follows Direction order and skips
            // the indirect ones.
            for (Direction d : Direction.values()) {
                BlockPos np = pos.m_121945_(d);
                BlockState neighbour = m_8055_(np);
                BlockState updated = neighbour.m_60728_(d.m_122424_(), state, this, np, pos);
                if (updated == neighbour) continue;
                if (updated.m_60795_()) { if (!f_46443_) m_7740_(np, (flags & 32) == 0, null, recursionLeft - 1); }
                else m_6933_(np, updated, next, recursionLeft - 1);
            }
        }
        return true;
    }

    /**
     * The game replaces the block with the fluid at pos, so a waterlogged block leaves water; here
     * the result is always air.
     */
    public boolean m_7471_(BlockPos pos, boolean moving) { return m_7731_(pos, Blocks.f_50016_.m_49966_(), 3 | (moving ? 64 : 0)); }
    public boolean m_46961_(BlockPos pos, boolean drop) { return m_46953_(pos, drop, null); }
    public boolean m_46953_(BlockPos pos, boolean drop, Entity entity) { return m_7740_(pos, drop, entity, 512); }
    public boolean m_7740_(BlockPos pos, boolean drop, Entity entity, int recursionLeft) {
        BlockState state = m_8055_(pos);
        if (state.m_60795_()) return false;
        if (drop) Block.m_49881_(state, this, pos, state.m_155947_() ? m_7702_(pos) : null, entity, ItemStack.f_41583_);
        // Unlike the game, no break particles or sound event are raised and no fluid is left
        // behind.
        return m_6933_(pos, Blocks.f_50016_.m_49966_(), 3, recursionLeft);
    }

    public void m_151523_(BlockEntity be) {
        BlockPos pos = be.m_58899_();
        if (!(m_8055_(pos).m_60734_() instanceof EntityBlock)) return;
        be.m_142339_(this);
        blockEntities.put(pos, be);
    }
    public void m_46747_(BlockPos pos) {
        blockEntities.remove(pos);
    }

    // Chunk/renderer side of a block change: nothing here; the server level sends it to clients
    public void m_7260_(BlockPos pos, BlockState old, BlockState state, int flags) {}

    // Shapes of the blocks touching the box, placed at their positions
    public Iterable<VoxelShape> m_186434_(Entity entity, AABB box) {
        List<VoxelShape> shapes = new ArrayList<>();
        for (BlockPos pos : BlockPos.m_121976_((int) Math.floor(box.f_82288_), (int) Math.floor(box.f_82289_) - 1, (int) Math.floor(box.f_82290_),
                (int) Math.floor(box.f_82291_), (int) Math.floor(box.f_82292_), (int) Math.floor(box.f_82293_))) {
            // The game builds this context from the entity, so shapes that depend on the entity
            // can differ; here it is always the empty context.
            VoxelShape shape = m_8055_(pos).m_60742_(this, pos, CollisionContext.m_82749_());
            if (shape.m_83281_()) continue;
            VoxelShape placed = shape.m_83216_(pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
            for (AABB b : placed.m_83299_()) if (b.m_82381_(box)) { shapes.add(placed); break; }
        }
        return shapes;
    }

    // entities

    public boolean m_7967_(Entity entity) {
        synchronized (entities) { entities.put(entity.m_19879_(), entity); }
        return true;
    }
    public Entity m_6815_(int id) {
        synchronized (entities) {
            Entity e = entities.get(id);
            return e == null || e.m_213877_() ? null : e;
        }
    }
    public List<Entity> m_6249_(Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> out = new ArrayList<>();
        synchronized (entities) {
            for (Entity e : entities.values())
                if (e != except && !e.m_213877_() && e.m_20191_().m_82381_(box) && filter.test(e)) out.add(e);
        }
        return out;
    }
    public List<? extends Player> m_6907_() {
        List<Player> out = new ArrayList<>();
        synchronized (entities) {
            for (Entity e : entities.values()) if (e instanceof Player p && !e.m_213877_()) out.add(p);
        }
        return out;
    }
    public Player m_46003_(UUID id) {
        for (Player p : m_6907_()) if (p.m_20148_().equals(id)) return p;
        return null;
    }

    // Ticks every entity that is still in the level and drops the removed ones
    protected void tickEntities() {
        List<Entity> list;
        synchronized (entities) { list = new ArrayList<>(entities.values()); }
        for (Entity e : list) if (!e.m_213877_()) e.m_8119_();
        synchronized (entities) { entities.values().removeIf(Entity::m_213877_); }
    }

    // sounds and particles

    public void m_5594_(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        m_6263_(except, pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5, sound, source, volume, pitch);
    }
    public void m_6263_(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        playedSounds.add(new PlayedSound(sound, volume));
    }

    public void m_7106_(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {}
    public void m_6493_(ParticleOptions particle, boolean force, double x, double y, double z, double dx, double dy, double dz) {}
}

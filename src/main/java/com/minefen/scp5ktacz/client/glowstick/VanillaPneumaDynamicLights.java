/*
 * Builds a client-side map of block light levels around glowsticks and burning signal flares, and
 * offers a way to raise vanilla packed light to those levels. At the end of each client tick,
 * update collects light sources from the level's entities. When they have moved, or ten ticks have
 * passed, it floods light from each one through nearby blocks into a fresh map keyed by packed
 * block position. The new map replaces lightLevels whole, then chunk sections around changed,
 * moved or vanished sources are marked for re-render. All state resets when the level changes,
 * when there is no level, or while Colorful Lighting is loaded.
 */
package com.minefen.scp5ktacz.client.glowstick;

import com.minefen.scp5ktacz.client.flare.SignalFlareHeldLight;
import com.minefen.scp5ktacz.flare.SignalFlareBurningItem;
import com.minefen.scp5ktacz.flare.SignalFlareEntity;
import com.minefen.scp5ktacz.flare.SignalFlareRegistry;
import com.minefen.scp5ktacz.glowstick.GlowstickEntity;
import com.minefen.scp5ktacz.glowstick.GlowstickRegistry;

import it.unimi.dsi.fastutil.longs.Long2IntOpenHashMap;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.SectionPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "tacz_project_pneuma", value = Dist.CLIENT)
public final class VanillaPneumaDynamicLights {

    /**
     * Light at the source block; with a loss of one per step plus each block's opacity, it reaches
     * at most 14 blocks away.
     */
    private static final int START_LEVEL = 15;
    private static final int STEP_LOSS = 1;
    private static final Direction[] DIRECTIONS = Direction.values();
    /**
     * Shared empty map used as the unlit state so resetting never allocates; this code only reads
     * it and never writes to it.
     */
    private static final Long2IntOpenHashMap EMPTY = new Long2IntOpenHashMap(0);

    /**
     * Replaced by a newly built map on each recompute rather than edited in place, so a reader in
     * maxWithVanillaLight sees one complete map or the other.
     */
    private static volatile Long2IntOpenHashMap lightLevels = EMPTY;
    /**
     * Level the current state belongs to; switching to another level wipes state without dirtying,
     * since the old sections belong to the old level.
     */
    private static ClientLevel lastLevel;
    /**
     * Sources from the last recompute, in collection order; sourcesMoved compares against them
     * index by index, and clear uses them to dirty the areas they lit.
     */
    private static List<Source> lastSources = List.of();
    /**
     * Per source id, the position around which sections were last re-rendered; it only moves once
     * the source drifts 0.25 block from it or the light map changes.
     */
    private static Map<Integer, Source> rebuildAnchors = new HashMap<>();
    /**
     * Ticks since the last recompute; reaching 10 forces one even with no movement, which picks up
     * block changes near a still source.
     */
    private static int refreshTicks;

    private VanillaPneumaDynamicLights() {
    }

    /** Disabled while Colorful Lighting is loaded. */
    public static boolean active() {
        return !ModList.get().isLoaded("colorful_lighting");
    }

    @SubscribeEvent
    public static void clientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        if (!active()) {
            clear();
            return;
        }
        update(Minecraft.m_91087_().f_91073_);
    }

    private static void clear() {
        // Nothing is lit and no level is tracked, so there is nothing to reset or re-render.
        if (lightLevels.isEmpty() && lastLevel == null) {
            return;
        }
        // Level and sources are captured before the reset so the sections they lit can still be
        // re-rendered to remove the light.
        ClientLevel level = lastLevel;
        List<Source> old = lastSources;
        lightLevels = EMPTY;
        lastSources = List.of();
        rebuildAnchors.clear();
        lastLevel = null;
        refreshTicks = 0;
        if (level != null) {
            dirtyAround(level, old);
        }
    }

    private static void update(ClientLevel level) {
        if (level == null) {
            clear();
            return;
        }
        if (level != lastLevel) {
            lightLevels = EMPTY;
            lastSources = List.of();
            rebuildAnchors.clear();
            lastLevel = level;
            refreshTicks = 0;
        }

        List<Source> sources = collect(level);
        // Example: nine quiet ticks return early; on the tenth the counter reaches 10 and a
        // recompute runs.
        boolean periodicRefresh = ++refreshTicks >= 10;
        if (!periodicRefresh && !sourcesMoved(sources)) {
            return;
        }
        refreshTicks = 0;

        Long2IntOpenHashMap next = new Long2IntOpenHashMap();
        next.defaultReturnValue(0);
        for (Source source : sources) {
            propagate(level, source, next);
        }
        // Compared before the swap so scheduleRebuilds knows whether to re-render around every
        // source, not only moved ones.
        boolean changed = !next.equals(lightLevels);
        lightLevels = next;
        lastSources = List.copyOf(sources);
        scheduleRebuilds(level, sources, changed);
    }

    /**
     * Ids are the entity's number times four plus a slot: 0 for a glowstick in any form, 1 for a
     * thrown or main-hand flare, 2 for an off-hand flare, so one entity can yield several sources
     * with distinct ids.
     */
    private static List<Source> collect(ClientLevel level) {
        List<Source> sources = new ArrayList<>();
        Item glowstick = GlowstickRegistry.GLOWSTICK.get();
        Item flare = SignalFlareRegistry.BURNING.get();

        for (Entity entity : level.m_104735_()) {
            if (entity instanceof GlowstickEntity) {
                sources.add(new Source(entity.m_19879_() * 4, entity.m_20185_(), entity.m_20186_() + 0.15, entity.m_20189_()));
            }
            // Only flares with fuel left give light, and only while m_20072_ is false; if the burn
            // point is inside a fully opaque block, a point 0.12 above the entity position is used
            // instead.
            if (entity instanceof SignalFlareEntity thrown && thrown.getFuel() > 0 && !thrown.m_20072_()) {
                Vec3 tip = usableLightOrigin(
                        level, thrown.getBurnPoint(), thrown.m_20182_().m_82520_(0.0, 0.12, 0.0));
                sources.add(new Source(entity.m_19879_() * 4 + 1, tip.f_82479_, tip.f_82480_, tip.f_82481_));
            }
            if (entity instanceof ItemEntity dropped && dropped.m_32055_().m_150930_(glowstick)) {
                sources.add(new Source(entity.m_19879_() * 4, entity.m_20185_(), entity.m_20186_() + 0.15, entity.m_20189_()));
            }
            if (entity instanceof LivingEntity living) {
                if (living.m_21205_().m_150930_(glowstick) || living.m_21206_().m_150930_(glowstick)) {
                    // A glowstick in either hand, or both, gives one source, since both tests
                    // share one add.
                    sources.add(new Source(entity.m_19879_() * 4, entity.m_20185_(), entity.m_20188_(), entity.m_20189_()));
                }
                if (living.m_21205_().m_150930_(flare)
                        && SignalFlareBurningItem.fuel(living.m_21205_()) > 0
                        && !living.m_20072_()) {
                    Vec3 tip = SignalFlareHeldLight.point(living, InteractionHand.MAIN_HAND);
                    // A tip buried in a fully opaque block would light nothing, because propagate
                    // returns at once for such an origin, so a point 0.35 below m_146892_ is used
                    // instead.
                    tip = usableLightOrigin(
                            level, tip, living.m_146892_().m_82520_(0.0, -0.35, 0.0));
                    sources.add(new Source(entity.m_19879_() * 4 + 1, tip.f_82479_, tip.f_82480_, tip.f_82481_));
                }
                if (living.m_21206_().m_150930_(flare)
                        && SignalFlareBurningItem.fuel(living.m_21206_()) > 0
                        && !living.m_20072_()) {
                    Vec3 tip = SignalFlareHeldLight.point(living, InteractionHand.OFF_HAND);
                    tip = usableLightOrigin(
                            level, tip, living.m_146892_().m_82520_(0.0, -0.35, 0.0));
                    sources.add(new Source(entity.m_19879_() * 4 + 2, tip.f_82479_, tip.f_82480_, tip.f_82481_));
                }
            }
        }
        return sources;
    }

    private static boolean sourcesMoved(List<Source> sources) {
        if (sources.size() != lastSources.size()) {
            return true;
        }
        for (int i = 0; i < sources.size(); i++) {
            Source now = sources.get(i);
            Source old = lastSources.get(i);
            // Order matters: the same sources listed in another order count as moved. Example: a
            // shift of 0.2 block (0.04 squared) is below 0.0625 and ignored, while 0.3 (0.09)
            // triggers a recompute.
            if (now.id != old.id || distanceSquared(now, old) >= 0.25 * 0.25) {
                return true;
            }
        }
        return false;
    }

    /**
     * Breadth-first flood from the source block. Each source gets its own visited map, and out
     * keeps the brightest value any source gives a block, so overlapping lights take the maximum
     * rather than adding.
     */
    private static void propagate(ClientLevel level, Source source, Long2IntOpenHashMap out) {
        BlockPos origin = BlockPos.m_274561_(source.x, source.y, source.z);
        if (blocksLight(level, origin)) {
            return;
        }

        Long2IntOpenHashMap visited = new Long2IntOpenHashMap();
        visited.defaultReturnValue(0);
        ArrayDeque<Node> queue = new ArrayDeque<>();
        queue.add(new Node(origin, START_LEVEL));
        visited.put(origin.m_121878_(), START_LEVEL);
        BlockPos.MutableBlockPos adjacent = new BlockPos.MutableBlockPos();

        while (!queue.isEmpty()) {
            Node node = queue.removeFirst();
            long key = node.pos.m_121878_();
            // A block can be queued twice when a brighter path reaches it later; the older, dimmer
            // entry is skipped here.
            if (node.level < visited.get(key)) {
                continue;
            }
            if (node.level > out.get(key)) {
                out.put(key, node.level);
            }

            for (Direction direction : DIRECTIONS) {
                adjacent.m_122159_(node.pos, direction);
                // Example: from 15 into air (opacity 0) the neighbour gets 14; into a block of
                // opacity 2 it gets 12; a node at level 1 spreads nowhere.
                int nextLevel = node.level - STEP_LOSS;
                if (nextLevel <= 0) {
                    continue;
                }
                BlockState state = level.m_8055_(adjacent);
                int opacity = state.m_60739_(level, adjacent);
                if (opacity >= 15) {
                    continue;
                }
                nextLevel -= opacity;
                if (nextLevel <= 0) {
                    continue;
                }

                long nextKey = adjacent.m_121878_();
                // Only improvements are queued, which bounds the work and ends the loop; the
                // mutable position is copied because it is reused for every neighbour.
                if (nextLevel > visited.get(nextKey)) {
                    visited.put(nextKey, nextLevel);
                    queue.addLast(new Node(adjacent.m_7949_(), nextLevel));
                }
            }
        }
    }

    /**
     * Raises the packed block light at pos to the dynamic level and keeps sky light. Example:
     * vanilla block 4, sky 12 and dynamic 9 give block 9, sky 12; dynamic 3 leaves it unchanged.
     * Positions missing from the map read 0 and return packedLight as is.
     */
    public static int maxWithVanillaLight(BlockPos pos, int packedLight) {
        if (!active()) {
            return packedLight;
        }
        int dynamic = lightLevels.get(pos.m_121878_());
        if (dynamic <= 0) {
            return packedLight;
        }
        int block = Math.max(LightTexture.m_109883_(packedLight), dynamic);
        return LightTexture.m_109885_(block, LightTexture.m_109894_(packedLight));
    }

    private static boolean blocksLight(ClientLevel level, BlockPos pos) {
        return level.m_8055_(pos).m_60739_(level, pos) >= 15;
    }

    /**
     * Uses the fallback origin when the tip sits inside a block that fully blocks light.
     */
    private static Vec3 usableLightOrigin(ClientLevel level, Vec3 tip, Vec3 fallback) {
        return blocksLight(level, BlockPos.m_274446_(tip)) ? fallback : tip;
    }

    /**
     * Sections go into a set so that a section covered by several overlapping sources is
     * re-rendered once.
     */
    private static void scheduleRebuilds(ClientLevel level, List<Source> sources, boolean lightChanged) {
        Map<Integer, Source> nextAnchors = new HashMap<>();
        Set<Long> sections = new HashSet<>();

        for (Source source : sources) {
            Source old = rebuildAnchors.get(source.id);
            // A new source has no anchor, so its area is dirtied and its current position becomes
            // the anchor.
            if (old == null) {
                addSectionsAround(sections, source);
                nextAnchors.put(source.id, source);
            } else if (lightChanged || distanceSquared(old, source) >= 0.25 * 0.25) {
                addSectionsAround(sections, old);
                addSectionsAround(sections, source);
                nextAnchors.put(source.id, source);
            } else {
                // Keeping the old anchor, not the new position, lets small movements add up until
                // they pass 0.25 block.
                nextAnchors.put(source.id, old);
            }
        }

        // Sources gone this tick are dirtied around their last anchor so their light is removed
        // from the screen.
        for (Map.Entry<Integer, Source> entry : rebuildAnchors.entrySet()) {
            if (!nextAnchors.containsKey(entry.getKey())) {
                addSectionsAround(sections, entry.getValue());
            }
        }

        rebuildAnchors = nextAnchors;
        if (sections.isEmpty()) {
            return;
        }

        LevelRenderer renderer = Minecraft.m_91087_().f_91060_;
        for (long key : sections) {
            SectionPos section = SectionPos.m_123184_(key);
            renderer.m_109770_(
                    section.m_123170_(), section.m_123206_(), section.m_123222_());
        }
    }

    /**
     * Used only by clear, to re-render every area the last sources lit.
     */
    private static void dirtyAround(ClientLevel level, List<Source> sources) {
        Set<Long> sections = new HashSet<>();
        for (Source source : sources) {
            addSectionsAround(sections, source);
        }
        LevelRenderer renderer = Minecraft.m_91087_().f_91060_;
        for (long key : sections) {
            SectionPos section = SectionPos.m_123184_(key);
            renderer.m_109770_(
                    section.m_123170_(), section.m_123206_(), section.m_123222_());
        }
    }

    private static void addSectionsAround(Set<Long> sections, Source source) {
        // Radius of 15 blocks, the reach of START_LEVEL. Example: x = 3.5 spans blocks -12 to 18,
        // which become sections -1 to 1 at 16 blocks each; three per axis gives at most 27
        // sections per source.
        int radius = START_LEVEL / STEP_LOSS;
        int minX = SectionPos.m_123171_((int) Math.floor(source.x - radius));
        int maxX = SectionPos.m_123171_((int) Math.floor(source.x + radius));
        int minY = SectionPos.m_123171_((int) Math.floor(source.y - radius));
        int maxY = SectionPos.m_123171_((int) Math.floor(source.y + radius));
        int minZ = SectionPos.m_123171_((int) Math.floor(source.z - radius));
        int maxZ = SectionPos.m_123171_((int) Math.floor(source.z + radius));
        for (int x = minX; x <= maxX; x++) {
            for (int y = minY; y <= maxY; y++) {
                for (int z = minZ; z <= maxZ; z++) {
                    sections.add(SectionPos.m_123209_(x, y, z));
                }
            }
        }
    }

    private static double distanceSquared(Source a, Source b) {
        double dx = a.x - b.x;
        double dy = a.y - b.y;
        double dz = a.z - b.z;
        return dx * dx + dy * dy + dz * dz;
    }

    /**
     * id separates sources from one entity; x, y and z are the light point in world coordinates.
     */
    private record Source(int id, double x, double y, double z) {
    }

    /**
     * A queued flood step: a block and the light level it receives.
     */
    private record Node(BlockPos pos, int level) {
    }
}

/*
 * Computes a coloured block-light overlay from glowsticks and burning signal flares in the client
 * level, and serves it to lighting code through maxWithOccludedLight. On each call, update gathers
 * light sources from entities and rebuilds two block-to-level maps by a flood fill that stops at
 * opaque blocks, but only when sources moved, the level changed or ten calls have passed. It then
 * marks the chunk sections around changed sources dirty in Colorful Lighting and, if Sodium is
 * loaded, in Sodium. The maps are published through volatile fields, while all other state is in
 * plain static fields touched only by update and its helpers.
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

import me.erykczy.colorfullighting.common.accessors.LevelAccessor;
import me.erykczy.colorfullighting.common.accessors.mixin.LevelAttachments;
import me.erykczy.colorfullighting.compat.sodium.SodiumCompat;
import me.erykczy.colorfullighting.mixin.compat.sodium.SodiumWorldRendererAccessor;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LevelRenderer;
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

public final class OccludedGlowstickLights {
    /**
     * Glowstick colour at full level on the 0-15 scale of each 4-bit channel; maxWithOccludedLight
     * scales red and blue by level over GREEN.
     */
    private static final int RED = 4;
    private static final int GREEN = 15;
    private static final int BLUE = 5;
    /**
     * A source starts at 15 and each block step costs STEP_LOSS plus the neighbour's opacity, so
     * in open air levels run 15, 13, 11 and so on down to 1, reaching seven blocks out.
     */
    private static final int START_LEVEL = 15;
    private static final int STEP_LOSS = 2;
    private static final Direction[] DIRECTIONS = Direction.values();
    /**
     * Shared map that returns 0 for every key; it stands for no light and is never written.
     */
    private static final Long2IntOpenHashMap EMPTY = new Long2IntOpenHashMap(0);

    // Replaced with freshly built maps on each recompute, never modified after publishing.
    private static volatile Long2IntOpenHashMap lightLevels = EMPTY;
    /**
     * Flare light is held apart from glowstick light because maxWithOccludedLight colours the two
     * differently.
     */
    private static volatile Long2IntOpenHashMap flareLightLevels = EMPTY;
    /**
     * Level and sources of the last recompute; sourcesMoved compares against lastSources index by
     * index.
     */
    private static ClientLevel lastLevel;
    private static List<Source> lastSources = List.of();
    /**
     * Per source id, the position at which its surrounding sections were last marked for rebuild;
     * scheduleRebuilds replaces the whole map on each call.
     */
    private static Map<Integer, Source> rebuildAnchors = new HashMap<>();
    /**
     * Counts update calls since the last recompute; reaching 10 forces one.
     */
    private static int refreshTicks;

    private OccludedGlowstickLights() {
    }

    /**
     * Takes the current client level, or null to drop all light and tracking state; with null
     * nothing is scheduled, so sections lit before are not marked for rebuild here.
     */
    public static void update(ClientLevel level) {
        if (level == null) {
            lightLevels = EMPTY;
            flareLightLevels = EMPTY;
            lastLevel = null;
            lastSources = List.of();
            rebuildAnchors.clear();
            return;
        }
        // A new level makes comparisons with the old one meaningless, so tracked sources and
        // anchors are dropped before gathering.
        if (level != lastLevel) {
            lastSources = List.of();
            rebuildAnchors.clear();
        }

        // Source ids are entity id times 4 plus a slot: 0 for a glowstick, 1 for a thrown or
        // main-hand flare, 2 for an off-hand flare; entity 25 holding flares in both hands yields
        // ids 101 and 102.
        List<Source> glowsticks = new ArrayList<>();
        List<Source> flares = new ArrayList<>();
        Item glowstick = GlowstickRegistry.GLOWSTICK.get();
        Item flare = SignalFlareRegistry.BURNING.get();
        for (Entity entity : level.m_104735_()) {
            if (entity instanceof GlowstickEntity) {
                // Light is placed 0.15 above the entity position, both for a GlowstickEntity and,
                // further down, for a dropped glowstick item.
                glowsticks.add(new Source(entity.m_19879_() * 4, entity.m_20185_(), entity.m_20186_() + 0.15, entity.m_20189_(), false));
            }
            // A thrown flare counts only while it has fuel and m_20072_() is false; its light
            // starts at the burn point unless that point lies inside an opaque block.
            if (entity instanceof SignalFlareEntity thrown && thrown.getFuel() > 0 && !thrown.m_20072_()) {
                Vec3 tip = thrown.getBurnPoint();
                tip = usableLightOrigin(level, tip, thrown.m_20182_().m_82520_(0.0, 0.12, 0.0));
                flares.add(new Source(entity.m_19879_() * 4 + 1, tip.f_82479_, tip.f_82480_, tip.f_82481_, true));
            }
            if (entity instanceof ItemEntity dropped && dropped.m_32055_().m_150930_(glowstick)) {
                glowsticks.add(new Source(entity.m_19879_() * 4, entity.m_20185_(), entity.m_20186_() + 0.15, entity.m_20189_(), false));
            }
            if (entity instanceof LivingEntity living) {
                // A glowstick held in either hand gives one source at the holder's m_20188_()
                // height, with the same id whichever hand holds it.
                if (living.m_21205_().m_150930_(glowstick) || living.m_21206_().m_150930_(glowstick)) {
                    glowsticks.add(new Source(entity.m_19879_() * 4, entity.m_20185_(), entity.m_20188_(), entity.m_20189_(), false));
                }
                if (living.m_21205_().m_150930_(flare) && SignalFlareBurningItem.fuel(living.m_21205_()) > 0
                    && !living.m_20072_()) {
                    Vec3 tip = SignalFlareHeldLight.point(living, InteractionHand.MAIN_HAND);
                    tip = usableLightOrigin(level, tip, living.m_146892_().m_82520_(0.0, -0.35, 0.0));
                    flares.add(new Source(entity.m_19879_() * 4 + 1, tip.f_82479_, tip.f_82480_, tip.f_82481_, true));
                }
                if (living.m_21206_().m_150930_(flare) && SignalFlareBurningItem.fuel(living.m_21206_()) > 0
                    && !living.m_20072_()) {
                    Vec3 tip = SignalFlareHeldLight.point(living, InteractionHand.OFF_HAND);
                    tip = usableLightOrigin(level, tip, living.m_146892_().m_82520_(0.0, -0.35, 0.0));
                    flares.add(new Source(entity.m_19879_() * 4 + 2, tip.f_82479_, tip.f_82480_, tip.f_82481_, true));
                }
            }
        }
        // Glowsticks come before flares, and within each group the level's entity order is kept,
        // which is the order sourcesMoved compares by.
        List<Source> sources = new ArrayList<>(glowsticks.size() + flares.size());
        sources.addAll(glowsticks);
        sources.addAll(flares);
        boolean lightChanged = false;
        // The counter advances on every call, even when a recompute happens for another reason,
        // and is reset only inside the recompute.
        boolean periodicRefresh = ++refreshTicks >= 10;
        if (level != lastLevel || periodicRefresh || sourcesMoved(sources)) {
            lastLevel = level;
            lastSources = List.copyOf(sources);
            refreshTicks = 0;
            // New maps are filled completely and then swapped in, so readers of the volatile
            // fields never see a half-built map.
            Long2IntOpenHashMap next = new Long2IntOpenHashMap();
            next.defaultReturnValue(0);
            for (Source source : glowsticks) {
                propagate(level, source, next);
            }
            Long2IntOpenHashMap flareNext = new Long2IntOpenHashMap();
            flareNext.defaultReturnValue(0);
            for (Source source : flares) {
                propagate(level, source, flareNext);
            }
            // Compared before publishing, so scheduleRebuilds can tell a periodic refresh that
            // changed the light from one that did not.
            lightChanged = !next.equals(lightLevels) || !flareNext.equals(flareLightLevels);
            lightLevels = next;
            flareLightLevels = flareNext;
        }
        // Rebuilds are scheduled on every call, not only after a recompute; lightChanged is passed
        // only on a periodic refresh, so movement alone goes through the distance test in
        // scheduleRebuilds.
        scheduleRebuilds(level, sources, periodicRefresh && lightChanged);
    }

    /**
     * True when the count differs, an id differs at the same index, or any source moved 0.25
     * blocks or more (0.0625 is 0.25 squared); a shift of 0.2 on both x and z gives 0.08 and
     * counts as moved.
     */
    private static boolean sourcesMoved(List<Source> sources) {
        if (sources.size() != lastSources.size()) return true;
        for (int i = 0; i < sources.size(); i++) {
            Source now = sources.get(i);
            Source previous = lastSources.get(i);
            double dx = now.x - previous.x;
            double dy = now.y - previous.y;
            double dz = now.z - previous.z;
            if (now.id != previous.id || dx * dx + dy * dy + dz * dz >= 0.0625) return true;
        }
        return false;
    }

    /**
     * base packs three 4-bit channels, red in bits 8-11, green in 4-7 and blue in 0-3, and each
     * channel is only raised. Glowstick level 15 gives red (4*15+7)/15 = 4, green 15 and blue
     * (5*15+7)/15 = 5, while level 8 gives 2, 8 and 3. Flare level 15 gives red 15, green 1 and
     * blue 2. Adding 7 before dividing by 15 rounds to the nearest step.
     */
    public static int maxWithOccludedLight(int x, int y, int z, int base) {
        int level = lightLevels.get(BlockPos.m_121882_(x, y, z));
        int flareLevel = flareLightLevels.get(BlockPos.m_121882_(x, y, z));
        // Both maps return 0 for unlit positions, so a block with no added light gets base back
        // unchanged.
        if (level <= 0 && flareLevel <= 0) return base;

        int red = Math.max(base >>> 8 & 0xF, (RED * level + 7) / GREEN);
        int green = Math.max(base >>> 4 & 0xF, level);
        int blue = Math.max(base & 0xF, (BLUE * level + 7) / GREEN);
        red = Math.max(red, flareLevel);
        green = Math.max(green, (1 * flareLevel + 7) / GREEN);
        blue = Math.max(blue, (2 * flareLevel + 7) / GREEN);
        return red << 8 | green << 4 | blue;
    }

    /**
     * Breadth-first flood fill from the block holding the source; out keeps the highest level any
     * source in the same map gives a block, so overlapping sources merge by maximum, not by sum.
     */
    private static void propagate(ClientLevel level, Source source, Long2IntOpenHashMap out) {
        BlockPos origin = BlockPos.m_274561_(source.x, source.y, source.z);
        // A source inside a block of opacity 15 or more lights nothing.
        if (blocksLight(level, origin)) return;
        Long2IntOpenHashMap visited = new Long2IntOpenHashMap();
        visited.defaultReturnValue(0);
        ArrayDeque<Node> queue = new ArrayDeque<>();
        queue.add(new Node(origin, START_LEVEL));
        visited.put(origin.m_121878_(), START_LEVEL);
        BlockPos.MutableBlockPos adjacent = new BlockPos.MutableBlockPos();
        while (!queue.isEmpty()) {
            Node node = queue.removeFirst();
            long key = node.pos.m_121878_();
            // visited holds the best level queued so far for each block; a node whose level has
            // since been beaten is stale and is skipped.
            if (node.level < visited.get(key)) continue;
            if (node.level > out.get(key)) out.put(key, node.level);
            for (Direction direction : DIRECTIONS) {
                adjacent.m_122159_(node.pos, direction);
                // Each step costs 2 plus the neighbour's opacity, and a block of opacity 15 or
                // more is never entered; from level 9 into a block of opacity 3 leaves 9 - 2 - 3 =
                // 4.
                int nextLevel = node.level - STEP_LOSS;
                if (nextLevel <= 0) continue;
                BlockState state = level.m_8055_(adjacent);
                int opacity = state.m_60739_(level, adjacent);
                if (opacity >= GREEN) continue;
                nextLevel -= opacity;
                if (nextLevel <= 0) continue;
                long nextKey = adjacent.m_121878_();
                // A block is queued again only when reached at a higher level than before, which
                // bounds the work, since levels only fall along a path.
                if (nextLevel > visited.get(nextKey)) {
                    visited.put(nextKey, nextLevel);
                    queue.addLast(new Node(adjacent.m_7949_(), nextLevel));
                }
            }
        }
    }

    /**
     * Opacity of 15 or more from the block state at pos counts as fully blocking, the same
     * threshold the flood fill stops at.
     */
    private static boolean blocksLight(ClientLevel level, BlockPos pos) {
        return level.m_8055_(pos).m_60739_(level, pos) >= GREEN;
    }

    /**
     * Returns fallback when tip sits in such a block, so a flare tip pushed into a wall still
     * lights from a point near its holder; fallback itself is not checked.
     */
    private static Vec3 usableLightOrigin(ClientLevel level, Vec3 tip, Vec3 fallback) {
        return blocksLight(level, BlockPos.m_274446_(tip)) ? fallback : tip;
    }


    /**
     * Marks sections for rebuild around new sources, around sources that moved 0.5 blocks or more
     * from their anchor (0.25 is 0.5 squared), around all sources when lightChanged is set, and
     * around the last anchor of each vanished source. Both the newly lit area and the area left
     * dark therefore get redrawn.
     */
    private static void scheduleRebuilds(ClientLevel level, List<Source> sources, boolean lightChanged) {
        Map<Integer, Source> nextAnchors = new HashMap<>();
        Set<Long> sections = new HashSet<>();
        for (Source source : sources) {
            Source old = rebuildAnchors.get(source.id);
            if (old == null) {
                addSectionsAround(sections, source);
                nextAnchors.put(source.id, source);
                continue;
            }
            if (lightChanged || distanceSquared(old, source) >= 0.25) {
                addSectionsAround(sections, old);
                addSectionsAround(sections, source);
                nextAnchors.put(source.id, source);
                continue;
            }
            // A source under 0.5 blocks from its anchor keeps the old anchor, so small moves add
            // up until they cross the threshold measured from the last rebuild.
            nextAnchors.put(source.id, old);
        }
        // Sources gone since the previous call have their old area rebuilt once and are then no
        // longer tracked.
        for (Map.Entry<Integer, Source> entry : rebuildAnchors.entrySet()) {
            if (!nextAnchors.containsKey(entry.getKey())) {
                addSectionsAround(sections, entry.getValue());
            }
        }
        // Anchors are replaced before the accessor check, so a call that returns early below still
        // advances them.
        rebuildAnchors = nextAnchors;
        if (sections.isEmpty()) return;

        LevelAccessor accessor = ((LevelAttachments) level).colorfullighting$getAccessor();
        if (accessor == null) {
            return;
        }
        LevelRenderer renderer = Minecraft.m_91087_().f_91060_;
        for (long key : sections) {
            SectionPos section = SectionPos.m_123184_(key);
            // Sections outside the accessor's vertical range are skipped.
            if (section.m_123206_() < accessor.getMinSectionY() || section.m_123206_() > accessor.getMaxSectionY()) {
                continue;
            }

            // Mark the section dirty for Colorful Lighting and, when Sodium is loaded, queue its rebuild there too.
            accessor.setSectionDirty(section.m_123170_(), section.m_123206_(), section.m_123222_());
            if (SodiumCompat.isSodiumLoaded() && renderer instanceof SodiumWorldRendererAccessor sodium) {
                sodium.scheduleRebuild(section.m_123170_(), section.m_123206_(), section.m_123222_(), false);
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
     * Adds every section touched by a box 8 blocks each way around the source, one block beyond
     * the flood fill's seven-block reach. The bounds are always 16 blocks apart, so each axis
     * spans two adjacent 16-block sections: x = 20.5 gives blocks 12 and 28, which are sections 0
     * and 1. Each source therefore adds 8 section keys.
     */
    private static void addSectionsAround(Set<Long> sections, Source source) {
        int minX = SectionPos.m_123171_((int)Math.floor(source.x - 8.0));
        int maxX = SectionPos.m_123171_((int)Math.floor(source.x + 8.0));
        int minY = SectionPos.m_123171_((int)Math.floor(source.y - 8.0));
        int maxY = SectionPos.m_123171_((int)Math.floor(source.y + 8.0));
        int minZ = SectionPos.m_123171_((int)Math.floor(source.z - 8.0));
        int maxZ = SectionPos.m_123171_((int)Math.floor(source.z + 8.0));
        for (int x = minX; x <= maxX; x++) {
            for (int y = minY; y <= maxY; y++) {
                for (int z = minZ; z <= maxZ; z++) {
                    sections.add(SectionPos.m_123209_(x, y, z));
                }
            }
        }
    }

    /**
     * x, y and z are the exact light point; propagate turns them into a block position with
     * BlockPos.m_274561_.
     */
    private record Source(int id, double x, double y, double z, boolean flare) {}
    /**
     * A queued flood-fill step: the block, and the level it was reached with.
     */
    private record Node(BlockPos pos, int level) {}
}

/*
 * Spawns client-side flare particles on every client tick. The tick handler scans the client level
 * for burning flares near the camera and calls emit for the steady particles, emitIgnitionBurst
 * the first time a flare is tracked, and emitTrail to fill the gap between the previous and
 * current burn point. The map of previous burn points, keyed by entity id, and the last seen level
 * are shared static state. tick keeps them consistent by clearing them when the level changes or
 * is absent, and by pruning ids that are no longer listed.
 */
package com.minefen.scp5ktacz.client.flare;

import com.minefen.scp5ktacz.flare.SignalFlareEntity;
import com.minefen.scp5ktacz.flare.SignalFlareParticles;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "tacz_project_pneuma", value = Dist.CLIENT)
public final class SignalFlareClientEffects {
    /**
     * Burn point recorded last tick for each tracked flare, keyed by entity id; a missing key is
     * what marks a flare as newly seen.
     */
    private static final Map<Integer, Vec3> PREVIOUS_PROJECTILE_TIPS = new HashMap<>();
    /**
     * Level the map's ids belong to; ids only make sense within one level, so a different instance
     * forces a clear.
     */
    private static ClientLevel lastLevel;

    private SignalFlareClientEffects() {
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        // Runs only in the END phase, so particles are spawned once per tick rather than twice.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        Minecraft minecraft = Minecraft.m_91087_();
        ClientLevel level = minecraft.f_91073_;
        // With no level loaded, all state is dropped so a later world does not inherit stale tips.
        if (level == null) {
            PREVIOUS_PROJECTILE_TIPS.clear();
            lastLevel = null;
            return;
        }
        if (lastLevel != level) {
            PREVIOUS_PROJECTILE_TIPS.clear();
            lastLevel = level;
        }

        // Camera position, used only for the 48-block distance cull below.
        var camera = minecraft.f_91063_.m_109153_().m_90583_();
        Set<Integer> seenProjectiles = new HashSet<>();
        for (Entity entity : level.m_104735_()) {
            if (!(entity instanceof SignalFlareEntity flare)) {
                continue;
            }
            // Recorded before the fuel check, so a burned-out flare keeps its entry and last tip
            // instead of being pruned at the end of the tick.
            seenProjectiles.add(flare.m_19879_());
            if (flare.getFuel() <= 0 || flare.m_20072_()) {
                continue;
            }
            Vec3 tip = flare.getBurnPoint();
            // The tip is stored before the distance cull, so a flare first seen beyond 48 blocks
            // already has an entry when it comes closer and never gets the ignition burst; the
            // burst only plays if the first sighting is within range.
            Vec3 old = PREVIOUS_PROJECTILE_TIPS.put(flare.m_19879_(), tip);
            // Squared distance is compared against 48 squared (2304), avoiding a square root.
            if (tip.m_82557_(camera) > 48.0 * 48.0) {
                continue;
            }
            if (old == null) {
                emitIgnitionBurst(level, tip, flare.m_20184_());
            }
            emit(level, tip, flare.m_20184_(), flare.f_19797_);
            // A trail needs two points and is skipped once the flare has settled, leaving only the
            // steady particles at its resting spot.
            if (old != null && !flare.isSettled()) {
                emitTrail(level, old, tip);
            }
        }
        // Drops entries for flares no longer in the level's entity list, so the map does not keep
        // ids of entities that are gone.
        PREVIOUS_PROJECTILE_TIPS.keySet().retainAll(seenProjectiles);
    }

    /**
     * Steady emission paced by the flare's age: one core and two sparks every tick, a halo on even
     * ticks, smoke every third tick and a second, faster-drifting smoke every ninth, so at age 18
     * all of them fire. Core, smoke and sparks inherit a fraction of the flare's horizontal
     * velocity (8%, 12% or 25%, and 15%) so they follow its motion.
     */
    private static void emit(ClientLevel level, Vec3 tip, Vec3 ownerVelocity, int age) {
        var random = level.f_46441_;
        // Horizontal jitter of at most ±0.0125 blocks keeps successive cores off one exact point.
        double dx = (random.m_188500_() - 0.5) * 0.025;
        double dz = (random.m_188500_() - 0.5) * 0.025;

        level.m_7106_(SignalFlareParticles.CORE.get(), tip.f_82479_ + dx, tip.f_82480_, tip.f_82481_ + dz,
                ownerVelocity.f_82479_ * 0.08, 0.012, ownerVelocity.f_82481_ * 0.08);
        if ((age & 1) == 0) {
            level.m_7106_(SignalFlareParticles.HALO.get(), tip.f_82479_, tip.f_82480_, tip.f_82481_, 0.0, 0.0, 0.0);
        }
        if (age % 3 == 0) {
            level.m_7106_(SignalFlareParticles.SMOKE.get(), tip.f_82479_, tip.f_82480_, tip.f_82481_,
                    ownerVelocity.f_82479_ * 0.12 + (random.m_188500_() - 0.5) * 0.025,
                    0.035 + random.m_188500_() * 0.02,
                    ownerVelocity.f_82481_ * 0.12 + (random.m_188500_() - 0.5) * 0.025);
        }
        if (age % 9 == 0) {
            level.m_7106_(SignalFlareParticles.SMOKE.get(), tip.f_82479_, tip.f_82480_, tip.f_82481_,
                    ownerVelocity.f_82479_ * 0.25 + (random.m_188500_() - 0.5) * 0.04,
                    0.025 + random.m_188500_() * 0.014,
                    ownerVelocity.f_82481_ * 0.25 + (random.m_188500_() - 0.5) * 0.04);
        }

        for (int i = 0; i < 2; i++) {
            double spread = 0.045;
            level.m_7106_(SignalFlareParticles.SPARK.get(),
                    tip.f_82479_, tip.f_82480_, tip.f_82481_,
                    ownerVelocity.f_82479_ * 0.15 + (random.m_188500_() - 0.5) * spread,
                    0.035 + random.m_188500_() * 0.07,
                    ownerVelocity.f_82481_ * 0.15 + (random.m_188500_() - 0.5) * spread);
        }
    }

    /**
     * Fills the gap between last tick's tip and this one with evenly spaced trail particles; gaps
     * under 0.12 blocks need no filling, and gaps over 4.0 blocks draw nothing.
     */
    private static void emitTrail(ClientLevel level, Vec3 old, Vec3 tip) {
        double length = old.m_82554_(tip);
        if (length < 0.12 || length > 4.0) {
            return;
        }
        // About one point per 0.18 blocks, capped at 5: a 0.5-block gap gives ceil(2.78) = 3
        // points at 1/4, 2/4 and 3/4 of the way, while a 1.0-block gap would give 6 and is capped
        // to 5 at sixths. Dividing by segments + 1 keeps both ends free, since the tip itself
        // already gets particles from emit.
        int segments = Math.min(5, (int) Math.ceil(length / 0.18));
        for (int i = 1; i <= segments; i++) {
            Vec3 point = old.m_165921_(tip, i / (double) (segments + 1));
            level.m_7106_(SignalFlareParticles.TRAIL.get(), point.f_82479_, point.f_82480_, point.f_82481_,
                    0.0, 0.0, 0.0);
            // Sparks go on even-numbered points only.
            if ((i & 1) == 0) {
                level.m_7106_(SignalFlareParticles.SPARK.get(), point.f_82479_, point.f_82480_, point.f_82481_,
                        0.0, 0.018, 0.0);
            }
            // One smoke puff at the first point, only when the level's m_46467_ value is even.
            if (i == 1 && (level.m_46467_() & 1L) == 0L) {
                level.m_7106_(SignalFlareParticles.SMOKE.get(), point.f_82479_, point.f_82480_, point.f_82481_,
                        0.0, 0.012, 0.0);
            }
        }
    }

    /**
     * Ten sparks thrown out once when a flare is first tracked; the vertical speed (r - 0.25) *
     * 0.16 spans -0.04 to 0.12, so most go upward.
     */
    private static void emitIgnitionBurst(ClientLevel level, Vec3 tip, Vec3 velocity) {
        var random = level.f_46441_;
        for (int i = 0; i < 10; i++) {
            level.m_7106_(SignalFlareParticles.SPARK.get(), tip.f_82479_, tip.f_82480_, tip.f_82481_,
                    velocity.f_82479_ * 0.2 + (random.m_188500_() - 0.5) * 0.19,
                    (random.m_188500_() - 0.25) * 0.16,
                    velocity.f_82481_ * 0.2 + (random.m_188500_() - 0.5) * 0.19);
        }
    }
}

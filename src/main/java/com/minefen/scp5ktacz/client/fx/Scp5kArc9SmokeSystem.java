/*
 * Spawns, ages and draws muzzle smoke for shooters on the client. Each shot updates a per-shooter
 * emitter (heat, firing cadence, queued shots) and spawns a plume of puffs plus one streak. Ticks
 * and rendered-muzzle callbacks then add a lingering trail for a window after the last shot. All
 * smoke lives in one capped deque tied to the tracked level; a level change wipes it together with
 * every emitter. Two render paths read that deque: the world pass skips the local first-person
 * player's smoke, and the after-hand pass draws only that player's smoke, in camera-rotated space
 * with the weapon model's FOV.
 */
package com.minefen.scp5ktacz.client.fx;

import com.minefen.scp5ktacz.client.Scp5kFovEvents;
import com.minefen.scp5ktacz.client.variablezoom.VariableZoomScopeEffect;
import com.minefen.scp5ktacz.config.Scp5kWeaponMotionConfig;
import com.minefen.scp5ktacz.config.SyncedServerConfig;
import com.minefen.scp5ktacz.util.TaczGunType;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.compat.oculus.OculusCompat;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * ARC9-style muzzle smoke kept in its own bounded deque and drawn either in
 * the world pass or, for the local first-person player, after the hand.
 */
@Mod.EventBusSubscriber(modid = "tacz_project_pneuma", value = Dist.CLIENT)
public final class Scp5kArc9SmokeSystem {
    /**
     * Floor on the trail delay after a shot, in nanoseconds (180 ms); the delay otherwise follows
     * the emitter's cadence.
     */
    private static final long MIN_AFTER_SHOT_DELAY = 180_000_000L;
    /**
     * Trail emission stops once this much time has passed since the last shot (1.45 s).
     */
    private static final long AFTER_SHOT_END = 1_450_000_000L;
    /**
     * Capacity of the smoke deque; add() evicts the oldest entry when it is full.
     */
    private static final int MAX_SMOKE = 384;
    /**
     * One render type per puff animation frame, indexed by the frame number that render() computes
     * (0 to 7).
     */
    private static final RenderType[] PUFF_RENDER = new RenderType[8];
    /**
     * One render type per beam texture, indexed by each smoke entry's beamVariant (0 or 1).
     */
    private static final RenderType[] BEAM_RENDER = new RenderType[2];
    /**
     * Keyed by shooter entity id, so each shooter has at most one emitter, replaced when its gun
     * id changes.
     */
    private static final Map<Integer, Emitter> EMITTERS = new HashMap<>();
    /**
     * Oldest entries sit at the head, so eviction and expiry both work from the front.
     */
    private static final Deque<Smoke> SMOKE = new ArrayDeque<>();
    /**
     * Level that the emitters and smoke belong to; track() clears everything when a different
     * level is seen.
     */
    private static ClientLevel trackedLevel;

    /**
     * SHOT puffs form the launch plume, TRAIL puffs are the lingering after-shot smoke, and STREAK
     * is the single beam per shot that draws no puff.
     */
    private enum Kind { SHOT, TRAIL, STREAK }

    /**
     * Immutable spawn state: render() recomputes position, size and opacity each frame from
     * origin, velocity and the age since bornNanos. Lifetime is in seconds, and a beamLength of 0
     * means no beam is drawn.
     */
    private record Smoke(int ownerId, ResourceLocation gunId, Kind kind,
            Vec3 origin, Vec3 velocity, Vec3 axis, long bornNanos,
            float lifetime, float size, float opacity, float angle,
            int firstFrame, int beamVariant, float beamLength) {}
    /**
     * Per-frame result in view space; a frame of -1 marks a streak, so it matches no puff batch.
     */
    private record DrawSample(Vector3f center, Vector3f axis, int frame,
            int beamVariant, float size, float opacity, float angle,
            float beamLength) {}
    /**
     * A shot whose smoke waits for a rendered muzzle position; bornNanos keeps the shot's original
     * timestamp.
     */
    private record PendingShot(long bornNanos, boolean suppressed,
            TaczGunType type) {}
    /**
     * Per-shooter firing state. Heat rises per shot and decays exponentially, and cadence tracks
     * the average shot interval; together they decide when and how often trail smoke appears.
     */
    private static final class Emitter {
        private final ResourceLocation gunId;
        private float heat;
        private long updatedNanos;
        private long lastShotNanos;
        /**
         * Default cadence (120 ms), used until two shots arrive close enough together to measure
         * one.
         */
        private long cadenceNanos = 120_000_000L;
        /**
         * Zero means no trail puff has been emitted since the last shot, so the next one is not
         * rate-limited.
         */
        private long lastEmitNanos;
        private boolean suppressed;
        private final Deque<PendingShot> pendingShots = new ArrayDeque<>();

        private Emitter(ResourceLocation gunId, long now) {
            this.gunId = gunId;
            this.updatedNanos = now;
        }
    }

    static {
        // Builds the texture names arc9_smoke_00.png to arc9_smoke_07.png, one per puff frame.
        for (int i = 0; i < PUFF_RENDER.length; i++) {
            PUFF_RENDER[i] = smokeRender(String.format(Locale.ROOT,
                    "arc9_smoke_%02d.png", i));
        }
        // Beam textures use the same two-digit numbering, one per beam variant.
        for (int i = 0; i < BEAM_RENDER.length; i++) {
            BEAM_RENDER[i] = smokeRender(String.format(Locale.ROOT,
                    "arc9_smoke_beam_%02d.png", i));
        }
    }

    private static RenderType smokeRender(String file) {
        ResourceLocation texture = ResourceLocation.m_135820_(
                "tacz_project_pneuma:textures/particle/muzzle/" + file);
        return RenderType.m_234338_(Objects.requireNonNull(texture));
    }

    /**
     * Resets all state; the next onShot or tick call starts fresh on whatever level it passes in.
     */
    public static void clear() {
        EMITTERS.clear();
        SMOKE.clear();
        trackedLevel = null;
    }

    /** Drops the shooter's emitter; smoke already spawned fades out on its own. */
    static void removeEmitter(LivingEntity shooter) {
        EMITTERS.remove(shooter.m_19879_());
    }

    /**
     * Compares by identity, so a reloaded or new level object clears smoke left over from the
     * previous one.
     */
    private static void track(ClientLevel level) {
        if (trackedLevel != level) {
            clear();
            trackedLevel = level;
        }
    }

    /**
     * Registers one shot. Smoke is emitted immediately at the fallback muzzle, or queued until a
     * rendered muzzle is reported when deferToRenderedMuzzle is set.
     */
    public static void onShot(ClientLevel level, LivingEntity shooter,
            ResourceLocation gunId, Scp5kFiringFx.Muzzle fallback,
            boolean suppressed, TaczGunType type,
            boolean deferToRenderedMuzzle) {
        track(level);
        long now = System.nanoTime();
        Emitter emitter = EMITTERS.get(shooter.m_19879_());
        // A gun switch replaces the emitter, discarding the old gun's heat, cadence and queued
        // shots.
        if (emitter == null || !emitter.gunId.equals(gunId)) {
            emitter = new Emitter(gunId, now);
            EMITTERS.put(shooter.m_19879_(), emitter);
        }
        // Decay must run before heat is added, so the new shot adds to heat already cooled for the
        // elapsed gap.
        decay(emitter, now);
        long interval = now - emitter.lastShotNanos;
        // Only intervals of 50 to 400 ms count as sustained fire. Example: cadence 120 ms and a
        // 200 ms gap blend to 160 ms, kept inside the 60 to 300 ms clamp. Gaps under 50 ms leave
        // the cadence unchanged.
        if (emitter.lastShotNanos != 0L
                && interval >= 50_000_000L && interval <= 400_000_000L) {
            long blended = (emitter.cadenceNanos + interval) / 2L;
            emitter.cadenceNanos = Math.max(60_000_000L,
                    Math.min(300_000_000L, blended));
        } else if (interval > 400_000_000L) {
            // A long pause, including the very first shot (lastShotNanos still 0), resets cadence
            // to the default.
            emitter.cadenceNanos = 120_000_000L;
        }
        // Each shot adds 1.6 heat, capped at 30, so about 19 quick shots saturate it.
        emitter.heat = Math.min(30F, emitter.heat + 1.6F);
        emitter.lastShotNanos = now;
        // Clears the trail throttle so the first trail puff after this shot is not delayed by an
        // earlier emission.
        emitter.lastEmitNanos = 0L;
        emitter.suppressed = suppressed;
        if (deferToRenderedMuzzle) {
            // Shots wait for a rendered muzzle position; at most eight are kept.
            if (emitter.pendingShots.size() == 8) {
                emitter.pendingShots.removeFirst();
            }
            emitter.pendingShots.addLast(
                    new PendingShot(now, suppressed, type));
        } else {
            emitShotSmoke(level, shooter, gunId, fallback, suppressed, type, now);
        }
    }

    /** Emits the launch plume and streak at the given muzzle. */
    private static void emitShotSmoke(ClientLevel level,
            LivingEntity shooter, ResourceLocation gunId,
            Scp5kFiringFx.Muzzle muzzle, boolean suppressed,
            TaczGunType type, long now) {
        // A negative configured count disables shot smoke, zero selects the default of three
        // puffs, and larger values are capped at 12.
        int count = value(Scp5kWeaponMotionConfig.MUZZLE_SMOKE_PARTICLES, 0);
        if (count < 0) {
            return;
        }
        count = count == 0 ? 3 : Math.min(count, 12);
        double spread = value(Scp5kWeaponMotionConfig.MUZZLE_SMOKE_SPREAD,
                0.028D);
        double speed = value(Scp5kWeaponMotionConfig.MUZZLE_SMOKE_FORWARD_SPEED,
                0.055D);
        // Shotguns and MGs push their plume 25% faster; suppressed shots use 55% of the speed.
        double shotgunScale = type == TaczGunType.SHOTGUN
                || type == TaczGunType.MG ? 1.25D : 1.0D;
        for (int i = 0; i < count; i++) {
            // Spreads puffs from 0.025 to 0.155 along the barrel. For count 3 the offsets are
            // 0.025, 0.09 and 0.155; for count 1 the max() guard avoids division by zero and
            // yields 0.025.
            double offset = 0.025D + i * 0.13D / Math.max(1, count - 1);
            Vec3 origin = muzzle.position().m_82549_(
                    muzzle.direction().m_82490_(offset));
            Vec3 velocity = muzzle.direction()
                    .m_82490_(speed * shotgunScale * (suppressed ? 0.55D : 1D))
                    .m_82549_(jitter(level, spread))
                    .m_82520_(0D, 0.006D, 0D);
            // Lifetime is 0.54 to 0.70 s and size 0.9 to 1.08, and frame and beam variant are each
            // 0 or 1. A beamLength of 0 keeps these puffs from drawing a beam.
            add(level, new Smoke(shooter.m_19879_(), gunId, Kind.SHOT, origin,
                    velocity, muzzle.direction(), now,
                    0.54F + level.f_46441_.m_188501_() * 0.16F,
                    0.9F + level.f_46441_.m_188501_() * 0.18F,
                    suppressed ? 0.32F : 0.47F,
                    level.f_46441_.m_188501_() * (float) (Math.PI * 2D),
                    level.f_46441_.m_188503_(2), level.f_46441_.m_188503_(2), 0F));
        }
        Vec3 axis = muzzle.direction();
        Vec3 beamVelocity = axis.m_82490_(speed * 0.75D);
        // The streak starts at the muzzle itself and moves at 75% of the plume speed. Its
        // beamLength (0.35, or 0.20 suppressed) makes it draw only as a beam.
        add(level, new Smoke(shooter.m_19879_(), gunId, Kind.STREAK,
                muzzle.position(), beamVelocity,
                axis, now, suppressed ? 0.30F : 0.43F, 1F,
                suppressed ? 0.12F : 0.23F, 0F,
                0, level.f_46441_.m_188503_(2), suppressed ? 0.20F : 0.35F));
    }

    /** Emits every queued shot at the given muzzle, oldest first. */
    private static void flushPendingShots(ClientLevel level, LivingEntity shooter,
            Emitter emitter, Scp5kFiringFx.Muzzle newest) {
        // Every queued shot uses the same, newest muzzle pose but keeps its own timestamp, so
        // older shots appear already aged.
        PendingShot shot;
        while ((shot = emitter.pendingShots.pollFirst()) != null) {
            emitShotSmoke(level, shooter, emitter.gunId, newest,
                    shot.suppressed(), shot.type(), shot.bornNanos());
        }
    }

    /**
     * Per-tick upkeep. It expires smoke, prunes stale emitters, falls back on queued shots, and
     * emits trail smoke for shooters whose rendered muzzle has not been captured recently.
     */
    public static void tick(ClientLevel level, Minecraft minecraft) {
        track(level);
        long now = System.nanoTime();
        // A smoke entry expires once its age in nanoseconds exceeds its lifetime in seconds
        // converted to nanoseconds.
        SMOKE.removeIf(smoke -> now - smoke.bornNanos()
                > smoke.lifetime() * 1_000_000_000F);
        Iterator<Map.Entry<Integer, Emitter>> iterator =
                EMITTERS.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, Emitter> entry = iterator.next();
            Emitter emitter = entry.getValue();
            Entity entity = level.m_6815_(entry.getKey());
            LivingEntity shooter = entity instanceof LivingEntity living
                    ? living : null;
            // An emitter is dropped if its shooter is missing or fails its alive check, has not
            // fired for 2 s, holds a different gun, or holds an item without muzzle support.
            if (shooter == null || !shooter.m_6084_()
                    || now - emitter.lastShotNanos > 2_000_000_000L
                    || !heldGunMatches(shooter, emitter.gunId)
                    || !Scp5kMuzzleSupport.supports(shooter.m_21205_())) {
                iterator.remove();
                continue;
            }
            // Cools heat each tick, so a later shot builds on an up-to-date value.
            decay(emitter, now);
            // Shots that waited too long for a rendered muzzle fall back to
            // the estimated one.
            if (!emitter.pendingShots.isEmpty()
                    && now - emitter.pendingShots.peekFirst().bornNanos()
                    > 100_000_000L) {
                flushPendingShots(level, shooter, emitter,
                        Scp5kFiringFx.muzzleFor(shooter, minecraft,
                                emitter.gunId));
            }
            // True only for the local player viewing in first person, the case served by the
            // first-person capture.
            boolean firstPersonCaptureGun =
                    shooter == minecraft.f_91074_
                    && minecraft.f_91066_.m_92176_().m_90612_();
            // While first-person captures keep arriving, onRenderedFirstPersonMuzzle emits the
            // trail, so the tick skips this shooter to avoid duplicates.
            if (firstPersonCaptureGun
                    && Scp5kFirstPersonMuzzleCapture.recent(level,
                            emitter.gunId) != null) {
                continue;
            }
            // A recently captured rendered muzzle drives the trail instead.
            if (!firstPersonCaptureGun
                    && (Scp5kMuzzlePosCapture.recent(shooter, emitter.gunId)
                            != null
                    || Scp5kThirdPersonMuzzleCapture.recent(shooter,
                            emitter.gunId) != null)) {
                continue;
            }
            Scp5kFiringFx.Muzzle muzzle = Scp5kFiringFx.muzzleFor(shooter,
                    minecraft, emitter.gunId);
            emitAfterShot(level, shooter, emitter, muzzle, now);
        }
    }

    public static void onRenderedFirstPersonMuzzle(
            Scp5kFirstPersonMuzzleCapture.Sample sample) {
        // Rejects samples from another level, when there is no local player, or when firing
        // effects are disabled.
        Minecraft minecraft = Minecraft.m_91087_();
        if (trackedLevel != sample.level() || minecraft.f_91073_ != sample.level()
                || minecraft.f_91074_ == null || !Scp5kFiringFx.enabled()) {
            return;
        }
        Emitter emitter = EMITTERS.get(minecraft.f_91074_.m_19879_());
        // The sample must belong to the local player's current emitter and gun; otherwise it is
        // ignored.
        if (emitter == null || !emitter.gunId.equals(sample.gunId())) {
            return;
        }
        Scp5kFiringFx.Muzzle muzzle = new Scp5kFiringFx.Muzzle(
                sample.position(), sample.direction());
        // Queued shots are flushed before the trail check, so the plume spawns at the exact
        // rendered muzzle.
        flushPendingShots(sample.level(), minecraft.f_91074_, emitter, muzzle);
        // The capture time, not the current time, is used, so the trail window and throttle line
        // up with the rendered frame.
        emitAfterShot(sample.level(), minecraft.f_91074_, emitter, muzzle,
                sample.capturedNanos());
    }

    /**
     * Unpacks a captured sample into the general overload below.
     */
    public static void onRenderedThirdPersonMuzzle(LivingEntity shooter,
            Scp5kThirdPersonMuzzleCapture.Sample sample) {
        onRenderedThirdPersonMuzzle(shooter, sample.gunId(), sample.position(),
                sample.direction(), sample.capturedNanos());
    }

    public static void onRenderedThirdPersonMuzzle(LivingEntity shooter,
            ResourceLocation gunId, Vec3 position, Vec3 direction,
            long capturedNanos) {
        Minecraft minecraft = Minecraft.m_91087_();
        // The shooter must be on the tracked level and the client's current level, and firing
        // effects must be enabled.
        if (!(shooter.m_9236_() instanceof ClientLevel level)
                || trackedLevel != level || minecraft.f_91073_ != level
                || !Scp5kFiringFx.enabled()) {
            return;
        }
        Emitter emitter = EMITTERS.get(shooter.m_19879_());
        if (emitter == null || !emitter.gunId.equals(gunId)) {
            return;
        }
        Scp5kFiringFx.Muzzle muzzle = new Scp5kFiringFx.Muzzle(position,
                direction);
        flushPendingShots(level, shooter, emitter, muzzle);
        emitAfterShot(level, shooter, emitter, muzzle, capturedNanos);
    }

    /**
     * Compares the main-hand gun's id with the emitter's gun id; a non-gun item fails.
     */
    private static boolean heldGunMatches(LivingEntity shooter,
            ResourceLocation gunId) {
        IGun gun = IGun.getIGunOrNull(shooter.m_21205_());
        return gun != null
                && gunId.equals(gun.getGunId(shooter.m_21205_()));
    }

    /**
     * Emits trail puffs inside the after-shot window, at most once per throttle interval.
     */
    private static void emitAfterShot(ClientLevel level,
            LivingEntity shooter, Emitter emitter, Scp5kFiringFx.Muzzle muzzle,
            long now) {
        int configuredCount = value(
                Scp5kWeaponMotionConfig.HOT_SMOKE_TRAIL_PARTICLES, 0);
        long sinceShot = now - emitter.lastShotNanos;
        // The trail starts 10ms after the expected next shot and ends
        // 1.45s after the last one.
        long delay = Math.max(MIN_AFTER_SHOT_DELAY,
                emitter.cadenceNanos + 10_000_000L);
        if (configuredCount < 0 || sinceShot < delay
                || sinceShot > AFTER_SHOT_END) {
            return;
        }
        float threshold = value(
                Scp5kWeaponMotionConfig.HOT_SMOKE_START_HEAT, 5.0D).floatValue();
        // With the default count, a cool emitter (heat below the start threshold, default 5) puffs
        // every 85 ms; a hot one, or any explicit count, puffs every 45 ms.
        long requested = configuredCount == 0 && emitter.heat < threshold
                ? 85_000_000L : 45_000_000L;
        if (emitter.lastEmitNanos != 0L
                && now - emitter.lastEmitNanos < requested) {
            return;
        }
        // Zero means a single puff per emission; explicit counts are capped at 6.
        int count = configuredCount == 0
                ? 1 : Math.min(configuredCount, 6);
        double speed = value(
                Scp5kWeaponMotionConfig.HOT_SMOKE_TRAIL_SPEED, 0.085D);
        float lifetime = value(
                Scp5kWeaponMotionConfig.HOT_SMOKE_TRAIL_LENGTH, 0.42D).floatValue();
        Vec3 axis = muzzle.direction();
        for (int i = 0; i < count; i++) {
            Vec3 origin = muzzle.position().m_82549_(
                    axis.m_82490_(0.025D + i * 0.012D));
            // Trail puffs drift forward at 12% of the configured speed with small jitter and a
            // slight upward bias.
            Vec3 velocity = axis.m_82490_(speed * 0.12D)
                    .m_82549_(jitter(level, 0.004D))
                    .m_82520_(0D, 0.007D, 0D);
            // Lifetime is 0.95 to 1.2 s. With the default length of 0.42, size is clamp(0.882,
            // 0.55, 2.2) = 0.882 and the beam is min(0.26, 0.189) = 0.189.
            add(level, new Smoke(shooter.m_19879_(), emitter.gunId, Kind.TRAIL,
                    origin, velocity,
                    axis, now,
                    0.95F + level.f_46441_.m_188501_() * 0.25F,
                    Mth.m_14036_(lifetime * 2.1F, 0.55F, 2.2F),
                    emitter.suppressed ? 0.25F : 0.34F,
                    level.f_46441_.m_188501_() * (float) (Math.PI * 2D),
                    level.f_46441_.m_188503_(2), level.f_46441_.m_188503_(2),
                    Math.min(0.26F, lifetime * 0.45F)));
        }
        emitter.lastEmitNanos = now;
    }

    /**
     * Calls track() so a smoke entry is never stored against a stale level.
     */
    private static void add(ClientLevel level, Smoke smoke) {
        track(level);
        // The deque never exceeds MAX_SMOKE entries.
        if (SMOKE.size() == MAX_SMOKE) {
            // O(1); the removed sample is always the oldest.
            SMOKE.removeFirst();
        }
        SMOKE.addLast(smoke);
    }

    /**
     * Each axis gets an independent offset scaled into the range -amount to +amount.
     */
    private static Vec3 jitter(ClientLevel level, double amount) {
        return new Vec3(
                (level.f_46441_.m_188500_() * 2D - 1D) * amount,
                (level.f_46441_.m_188500_() * 2D - 1D) * amount,
                (level.f_46441_.m_188500_() * 2D - 1D) * amount);
    }

    /**
     * Exponential cooling. With tau 0.75 s and 0.75 s elapsed, heat is multiplied by e^-1 ≈ 0.37.
     * Tau is floored at 0.1 s, and negative elapsed time counts as zero.
     */
    private static void decay(Emitter emitter, long now) {
        double seconds = Math.max(0D, (now - emitter.updatedNanos) / 1_000_000_000D);
        double tau = Math.max(0.1D, value(Scp5kWeaponMotionConfig.MUZZLE_HEAT_DECAY_SECONDS, 0.75D));
        emitter.heat *= (float) Math.exp(-seconds / tau);
        emitter.updatedNanos = now;
    }

    /**
     * Draws the world pass after particles, using the event's pose matrix to place smoke.
     */
    @SubscribeEvent
    public static void renderWorld(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES
                || trackedLevel != Minecraft.m_91087_().f_91073_
                || SMOKE.isEmpty() || !Scp5kFiringFx.enabled()) {
            return;
        }
        // Smoke is not drawn into the shadow pass.
        if (OculusCompat.isRenderShadow()) {
            return;
        }
        render(event.getCamera(), true,
                event.getPoseStack().m_85850_().m_252922_());
    }

    /**
     * Hand-pass entry point; it only runs in first person, since only then does the world pass
     * leave the local player's smoke out.
     */
    public static void renderAfterHand(Camera camera) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (trackedLevel != minecraft.f_91073_
                || minecraft.f_91074_ == null || SMOKE.isEmpty()
                || !minecraft.f_91066_.m_92176_().m_90612_()) {
            return;
        }
        if (OculusCompat.isRenderShadow()) {
            return;
        }
        if (Scp5kFiringFx.enabled()) {
            render(camera, false, null);
        }
    }

    /**
     * Expires smoke, turns each visible entry into a view-space DrawSample, then draws the beams
     * and puffs grouped by texture.
     */
    private static void render(Camera camera, boolean worldPass,
            Matrix4f worldView) {
        Minecraft minecraft = Minecraft.m_91087_();
        long now = System.nanoTime();
        // Repeats the tick's expiry, so entries that aged out since the last tick are not drawn.
        SMOKE.removeIf(smoke -> now - smoke.bornNanos()
                > smoke.lifetime() * 1_000_000_000F);
        if (SMOKE.isEmpty()) {
            return;
        }
        int playerId = minecraft.f_91074_ == null
                ? -1 : minecraft.f_91074_.m_19879_();
        boolean localFirstPerson =
                minecraft.f_91066_.m_92176_().m_90612_();
        // The hand pass projects smoke with the weapon model's FOV.
        double itemFovRatio = worldPass ? 1D : itemFovRatio();
        Vec3 cameraPos = camera.m_90583_();
        // The hand pass has no world matrix; it rotates camera-relative offsets by the inverse of
        // the view rotation instead.
        Quaternionf inverseRotation = worldPass ? null
                : new Quaternionf(Scp5kViewCamera.rotation(camera))
                        .conjugate();
        List<DrawSample> samples = new ArrayList<>(SMOKE.size());
        for (Smoke smoke : SMOKE) {
            boolean local = smoke.ownerId() == playerId;
            // The world pass skips the local player's smoke in first person; the hand pass draws
            // only that smoke. Each entry is therefore drawn by at most one pass.
            if ((worldPass ? localFirstPerson && local : !local)) {
                continue;
            }
            float age = (now - smoke.bornNanos())
                    / (smoke.lifetime() * 1_000_000_000F);
            if (age >= 1F) continue;
            age = Mth.m_14036_(age, 0F, 1F);
            // Age converted to game ticks (20 per second), so drag applies per tick.
            double time = age * smoke.lifetime() * 20D;
            double drag = smoke.kind() == Kind.TRAIL ? 0.94D : 0.90D;
            // Sum of a geometric series: the velocity decays by drag each tick. Example: drag 0.90
            // after 10 ticks gives (1 - 0.9^10) / 0.1 ≈ 6.5 velocity lengths, approaching 10;
            // trail drag 0.94 approaches about 16.7.
            double displacement = (1D - Math.pow(drag, time)) / (1D - drag);
            // Adds a rise that grows with the square of time, stronger for trail smoke.
            Vec3 position = smoke.origin()
                    .m_82549_(smoke.velocity().m_82490_(displacement))
                    .m_82520_(0D, time * time *
                            (smoke.kind() == Kind.TRAIL
                            ? 0.00009D : 0.00004D), 0D);
            Vec3 delta = position.m_82546_(cameraPos);
            double distanceSq = delta.m_82556_();
            // Culls smoke beyond 64 blocks (4096 squared) and smoke almost touching the camera.
            if (distanceSq > 4096D
                    || distanceSq < (worldPass ? 0.01D : 0.0025D)) {
                continue;
            }
            Vector3f viewSpace = worldPass
                    ? Scp5kWorldSpace.worldToRender(worldView, cameraPos,
                            position)
                    : inverseRotation.transform(new Vector3f(
                            (float) delta.f_82479_, (float) delta.f_82480_,
                            (float) delta.f_82481_));
            // Forward in view space is negative z. After scaling by the FOV ratio, anything at or
            // behind -0.08 is too close or behind the camera and is skipped.
            double scaledZ = viewSpace.z() / itemFovRatio;
            if (scaledZ >= -0.08F) {
                continue;
            }
            // The hand pass runs its own block raycast; it drops the smoke if a block collider
            // lies between the camera and the puff, with a 0.01 tolerance.
            if (!worldPass) {
                BlockHitResult hit = minecraft.f_91073_.m_45547_(new ClipContext(
                        cameraPos, position,
                        ClipContext.Block.COLLIDER,
                        ClipContext.Fluid.NONE, minecraft.f_91074_));
                if (hit.m_6662_() == HitResult.Type.BLOCK
                        && hit.m_82450_().m_82557_(cameraPos)
                        + 0.01D < distanceSq) {
                    continue;
                }
            }
            Vector3f axis = new Vector3f((float) smoke.axis().f_82479_,
                    (float) smoke.axis().f_82480_,
                    (float) smoke.axis().f_82481_);
            // The axis is transformed as a direction (no translation) into the same space as the
            // center, then normalized.
            if (worldPass) {
                worldView.transformDirection(axis);
            } else {
                inverseRotation.transform(axis);
            }
            axis.normalize();
            float birth = smoke.kind() == Kind.TRAIL ? 0.052F : 0.065F;
            float death = smoke.kind() == Kind.TRAIL ? 0.19F : 0.23F;
            // Size grows from the birth fraction to the death fraction of the base size over the
            // lifetime (0.065 to 0.23 for plume and streak).
            float size = Mth.m_14179_(age, birth, death) * smoke.size();
            // Fades in over about 1.2 ticks (0.35 at birth, full after that), then falls linearly
            // to 60% at the end of life.
            float opacity = smoke.opacity()
                    * Math.min(1F, (float) time * 0.55F + 0.35F)
                    * (1F - age * 0.40F);
            // Advances six frames over the lifetime from frame 0 or 1, clamped to the last frame
            // (7).
            int frame = Math.min(7, smoke.firstFrame() + (int) (age * 6F));
            // Streaks get frame -1 so no puff batch picks them up, and the beam shrinks to 45% of
            // its length by the end of life.
            samples.add(new DrawSample(viewSpace, axis,
                    smoke.kind() == Kind.STREAK ? -1 : frame,
                    smoke.beamVariant(), size, opacity, smoke.angle(),
                    smoke.beamLength()
                    * (1F - age * 0.55F)));
        }
        if (samples.isEmpty()) return;
        MultiBufferSource.BufferSource source =
                minecraft.m_91269_().m_110104_();
        // Beams are drawn before puffs. Each render type's batch is ended before the next starts,
        // so a single texture is bound per batch.
        for (int variant = 0; variant < BEAM_RENDER.length; variant++) {
            RenderType renderType = BEAM_RENDER[variant];
            VertexConsumer consumer = source.m_6299_(renderType);
            for (DrawSample sample : samples) {
                // Beams of 0.005 or shorter, including all plume puffs with length 0, are skipped.
                if (sample.beamLength() > 0.005F
                        && sample.beamVariant() == variant) {
                    beam(consumer, sample, worldPass, itemFovRatio);
                }
            }
            source.m_109912_(renderType);
        }
        for (int frame = 0; frame < PUFF_RENDER.length; frame++) {
            RenderType renderType = PUFF_RENDER[frame];
            VertexConsumer consumer = source.m_6299_(renderType);
            for (DrawSample sample : samples) {
                if (sample.frame() == frame) {
                    quad(consumer, sample, worldPass, itemFovRatio);
                }
            }
            source.m_109912_(renderType);
        }
    }

    /**
     * Ratio of the tangents of the half-angles of the weapon-model FOV and the world FOV. Example:
     * item 70° and world 90° gives tan 35° / tan 45° ≈ 0.70. Degenerate, non-finite or
     * out-of-range (0.03 to 20) results fall back to 1.
     */
    static double itemFovRatio() {
        double itemFov = Scp5kFovEvents.getFinalWeaponModelFov();
        double worldFov = VariableZoomScopeEffect.getEffectiveWorldFov();
        double worldTan = Math.tan(Math.toRadians(worldFov * 0.5D));
        double ratio = Math.abs(worldTan) < 1.0e-7D ? 1D
                : Math.tan(Math.toRadians(itemFov * 0.5D)) / worldTan;
        return Double.isFinite(ratio) && ratio >= 0.03D && ratio <= 20D
                ? ratio : 1D;
    }

    /**
     * Emits a square billboard in view space, half-size p.size(), rotated by p.angle() about its
     * center; all corners share the center's depth.
     */
    private static void quad(VertexConsumer consumer, DrawSample p,
            boolean worldPass, double itemFovRatio) {
        Vector3f c = p.center();
        float cos = Mth.m_14089_(p.angle()) * p.size();
        float sin = Mth.m_14031_(p.angle()) * p.size();
        vertex(consumer, c.x() - cos + sin, c.y() - sin - cos,
                c.z(), 0F, 1F, p.opacity(), worldPass, itemFovRatio);
        vertex(consumer, c.x() - cos - sin, c.y() - sin + cos,
                c.z(), 0F, 0F, p.opacity(), worldPass, itemFovRatio);
        vertex(consumer, c.x() + cos - sin, c.y() + sin + cos,
                c.z(), 1F, 0F, p.opacity(), worldPass, itemFovRatio);
        vertex(consumer, c.x() + cos + sin, c.y() + sin - cos,
                c.z(), 1F, 1F, p.opacity(), worldPass, itemFovRatio);
    }

    /**
     * Emits a flat strip from the center along the axis. The width runs perpendicular to the
     * strip's on-screen direction. A strip under 0.001 long on screen falls back to the x axis;
     * the half-width is 28% of the size and the alpha 64% of the opacity.
     */
    private static void beam(VertexConsumer consumer, DrawSample p,
            boolean worldPass, double itemFovRatio) {
        Vector3f a = p.center();
        Vector3f b = new Vector3f(p.axis()).mul(p.beamLength()).add(a);
        float dx = b.x() - a.x();
        float dy = b.y() - a.y();
        float length = Mth.m_14116_(dx * dx + dy * dy);
        float nx = length < 0.001F ? 1F : -dy / length;
        float ny = length < 0.001F ? 0F : dx / length;
        float half = p.size() * 0.28F;
        float alpha = p.opacity() * 0.64F;
        vertex(consumer, a.x() - nx * half, a.y() - ny * half, a.z(),
                0F, 1F, alpha, worldPass, itemFovRatio);
        vertex(consumer, b.x() - nx * half, b.y() - ny * half, b.z(),
                0F, 0F, alpha, worldPass, itemFovRatio);
        vertex(consumer, b.x() + nx * half, b.y() + ny * half, b.z(),
                1F, 0F, alpha, worldPass, itemFovRatio);
        vertex(consumer, a.x() + nx * half, a.y() + ny * half, a.z(),
                1F, 1F, alpha, worldPass, itemFovRatio);
    }

    /**
     * The hand pass divides depth by the FOV ratio; the world pass leaves vertices unchanged. The
     * color is white with per-vertex alpha and a +z normal.
     */
    private static void vertex(VertexConsumer consumer, float x, float y,
            float z, float u, float v, float alpha,
            boolean worldPass, double itemFovRatio) {
        Vector3f transformed = new Vector3f(x, y, z);
        if (!worldPass) {
            transformed.z = (float) (transformed.z / itemFovRatio);
        }
        consumer.m_5954_(transformed.x(), transformed.y(), transformed.z(),
                1F, 1F, 1F, alpha,
                u, v, OverlayTexture.f_118083_, 15728880,
                0F, 0F, 1F);
    }

    /**
     * Reads the synced server config and uses the fallback when the value is missing.
     */
    private static <T> T value(
            ForgeConfigSpec.ConfigValue<T> key, T safeFallback) {
        T value = SyncedServerConfig.get(key);
        return value == null ? safeFallback : value;
    }

    private Scp5kArc9SmokeSystem() {}
}

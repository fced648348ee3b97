/*
 * Records where a gun's muzzle is in the world while living entities are drawn in third person,
 * and keeps the latest result per entity for other effects to read. A level-stage listener stores
 * a WorldFrame holding the camera view and its inverse, and the living-render Pre and Post
 * listeners push and pop a RenderContext around each entity draw. captureFunctional takes the pose
 * of a gun model's flash node in a third-person hand context, reads the top context, and picks a
 * world anchor from a recent muzzle_pos capture, the flash pose via worldMuzzle, or eye-based
 * offsets. The result is stored as a Sample keyed by entity id; recent hands it out only while
 * fresh, and clear resets all the static state.
 */
package com.minefen.scp5ktacz.client.fx;

import com.minefen.scp5ktacz.client.Scp5kClientConfig;
import com.mojang.blaze3d.vertex.PoseStack;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.client.model.BedrockGunModel;
import com.tacz.guns.compat.oculus.OculusCompat;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;

@Mod.EventBusSubscriber(modid = "tacz_project_pneuma", value = Dist.CLIENT)
public final class Scp5kThirdPersonMuzzleCapture {
    /**
     * Per-thread stack of entities being drawn, so nested entity renders each see their own
     * context; the top entry is the latest Pre whose Post has not yet arrived.
     */
    private static final ThreadLocal<ArrayDeque<RenderContext>> RENDERED_ENTITIES =
            ThreadLocal.withInitial(ArrayDeque::new);
    /**
     * One Sample per entity id, replaced on each capture and emptied whenever the client level
     * changes.
     */
    private static final Map<Integer, Sample> SAMPLES = new HashMap<>();
    /**
     * Level the SAMPLES were captured in; recent returns null for an entity in any other level, so
     * ids from an old level are never matched.
     */
    private static ClientLevel sampleLevel;

    /** View matrix, its inverse and the camera position captured at AFTER_SKY or
     *  AFTER_CUTOUT_BLOCKS outside the shadow pass; cleared at AFTER_LEVEL. */
    private static WorldFrame worldFrame;

    private record WorldFrame(ClientLevel level, Matrix4f view, Matrix4f inverseView, Vec3 cameraPosition) {
    }

    private record RenderContext(LivingEntity shooter, WorldFrame frame, float partialTick) {
    }

    /**
     * Both AFTER_SKY and AFTER_CUTOUT_BLOCKS store a frame, the later replacing the earlier, and
     * AFTER_LEVEL drops it so no stale view reaches the next frame's early stages. The Oculus
     * shadow pass is skipped so its matrices never stand in for the camera's.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void beforeWorldEntities(RenderLevelStageEvent event) {
        if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_LEVEL) {
            worldFrame = null;
            return;
        }
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_SKY
                && event.getStage() != RenderLevelStageEvent.Stage.AFTER_CUTOUT_BLOCKS) {
            return;
        }
        if (OculusCompat.isRenderShadow()) {
            return;
        }
        // Copied because the pose stack's matrix is mutable and later drawing would otherwise
        // change the stored view.
        Matrix4f view = new Matrix4f(event.getPoseStack().m_85850_().m_252922_());
        float determinant = view.determinant();
        // A matrix whose determinant is non-finite or at most 1e-8 in size cannot be reliably
        // inverted, so no frame is stored; worldMuzzle then returns null and captureFunctional
        // falls back to the eye basis.
        worldFrame = Float.isFinite(determinant) && Math.abs(determinant) > 1.0E-8F
                ? new WorldFrame(Minecraft.m_91087_().f_91073_, view, new Matrix4f(view).invert(),
                event.getCamera().m_90583_())
                : null;
    }

    /** Last captured third-person muzzle of an entity: world anchor, render pose and its source. */
    public record Sample(ResourceLocation gunId, Vec3 position, Vec3 direction,
                         Matrix4f pose, Matrix3f normal, String source, long capturedNanos) {
    }

    public static LivingEntity renderedEntity() {
        RenderContext context = RENDERED_ENTITIES.get().peek();
        return context == null ? null : context.shooter();
    }

    /**
     * The frame is attached only when it belongs to the entity's own level; otherwise the context
     * carries null and worldMuzzle rejects it.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void beforeLivingRender(RenderLivingEvent.Pre<?, ?> event) {
        LivingEntity shooter = event.getEntity();
        float partialTick = event.getPartialTick();
        WorldFrame frame = worldFrame == null || worldFrame.level() != shooter.m_9236_() ? null : worldFrame;
        RENDERED_ENTITIES.get().push(new RenderContext(shooter, frame, partialTick));
    }

    @SubscribeEvent
    public static void afterLivingRender(RenderLivingEvent.Post<?, ?> event) {
        ArrayDeque<RenderContext> stack = RENDERED_ENTITIES.get();
        // Pops only when the top entry is this entity, so a Post with no matching Pre leaves the
        // other entries in place.
        if (!stack.isEmpty() && stack.peek().shooter() == event.getEntity()) {
            stack.pop();
        }
        if (stack.isEmpty()) {
            RENDERED_ENTITIES.remove();
        }
    }

    /** Partial tick of the entity being rendered, or the frame time outside entity rendering. */
    static float renderedPartialTick() {
        RenderContext context = RENDERED_ENTITIES.get().peek();
        return context == null ? Minecraft.m_91087_().m_91296_() : context.partialTick();
    }

    /** Muzzle pose expressed relative to the given base, i.e. the base's inverse applied to the pose. */
    static Matrix4f entityRelativePose(Matrix4f inverseBase, Matrix4f muzzlePose) {
        return new Matrix4f(inverseBase).mul(muzzlePose);
    }

    /** Converts the rendered muzzle pose into a world position and a direction facing along the
     *  shooter's view, using the frame captured for the entity being rendered. Returns null when
     *  no frame is available or the result is not finite or too far from the shooter. */
    static Scp5kFiringFx.Muzzle worldMuzzle(Matrix4f muzzlePose) {
        RenderContext context = RENDERED_ENTITIES.get().peek();
        if (context == null || context.frame() == null) {
            return null;
        }
        WorldFrame frame = context.frame();
        Matrix4f relative = entityRelativePose(frame.inverseView(), muzzlePose);
        Vec3 position = Scp5kWorldSpace.renderToWorld(frame.inverseView(), frame.cameraPosition(), muzzlePose);
        // relative maps from the muzzle node into world-aligned, camera-relative axes, and
        // transformDirection ignores translation, so the node's -Z axis becomes the firing axis.
        Vector3f axis = relative.transformDirection(new Vector3f(0F, 0F, -1F));
        // Rejects non-finite results, an anchor farther from the shooter's position than the 64.0
        // limit checked through m_82557_, and an axis too short to normalize.
        if (!Double.isFinite(position.f_82479_) || !Double.isFinite(position.f_82480_)
                || !Double.isFinite(position.f_82481_) || !finite(axis)
                || position.m_82557_(context.shooter().m_20182_()) > 64.0
                || axis.lengthSquared() < 1.0E-8F) {
            return null;
        }
        axis.normalize();
        Vec3 direction = new Vec3(axis.x(), axis.y(), axis.z());
        Vec3 view = context.shooter().m_20252_(context.partialTick());
        // A node facing the other way gives a negative m_82526_ with the view vector; negating the
        // axis keeps the direction along the view.
        if (direction.m_82526_(view) < 0.0) {
            direction = direction.m_82490_(-1.0);
        }
        // Round trip for diagnostics only: the world anchor is mapped back to render space and its
        // distance from the rendered origin is logged as renderError, without affecting the
        // returned muzzle.
        Vector3f check = Scp5kWorldSpace.worldToRender(frame.view(), frame.cameraPosition(), position);
        Vector3f rendered = muzzlePose.transformPosition(new Vector3f());
        Scp5kMuzzleDebugLog.info("world-roundtrip-" + context.shooter().m_19879_(),
                "WORLD anchor entity={} transform=world_view camera={} world={} renderError={}",
                context.shooter().m_19879_(), frame.cameraPosition(), position,
                check.distance(rendered));
        return new Scp5kFiringFx.Muzzle(position, direction);
    }

    private static boolean finite(Vector3f v) {
        return Float.isFinite(v.x()) && Float.isFinite(v.y()) && Float.isFinite(v.z());
    }

    /**
     * Each early return leaves SAMPLES unchanged: models without a flash, non-hand display
     * contexts, the shadow pass, and renders with no shooter context in the current client level
     * are ignored.
     */
    public static void captureFunctional(PoseStack renderPose, ItemDisplayContext context,
                                         BedrockGunModel model) {
        if (!Scp5kMuzzleSupport.hasFlash(model)) {
            return;
        }
        if (context != ItemDisplayContext.THIRD_PERSON_RIGHT_HAND
                && context != ItemDisplayContext.THIRD_PERSON_LEFT_HAND) {
            return;
        }
        if (OculusCompat.isRenderShadow()) {
            Scp5kMuzzleDebugLog.info("flash-shadow", "FLASH skip: Oculus shadow pass");
            return;
        }
        LivingEntity shooter = renderedEntity();
        Minecraft minecraft = Minecraft.m_91087_();
        if (shooter == null || minecraft.f_91073_ == null || shooter.m_9236_() != minecraft.f_91073_) {
            Scp5kMuzzleDebugLog.warn("flash-no-shooter", "FLASH reject: no RenderLivingEvent shooter context, displayContext={}", context);
            return;
        }
        // The gun id comes from the rendered stack; the held stack must name the same gun.
        ItemStack renderedStack = model.getCurrentGunItem();
        IGun renderedGun = IGun.getIGunOrNull(renderedStack);
        IGun heldGun = IGun.getIGunOrNull(shooter.m_21205_());
        if (renderedGun == null || heldGun == null) {
            Scp5kMuzzleDebugLog.warn("flash-not-gun-" + shooter.m_19879_(), "FLASH reject: rendered/held IGun missing entity={} context={}", shooter.m_19879_(), context);
            return;
        }
        ResourceLocation gunId = renderedGun.getGunId(renderedStack);
        ResourceLocation heldGunId = heldGun.getGunId(shooter.m_21205_());
        if (!gunId.equals(heldGunId)) {
            Scp5kMuzzleDebugLog.warn("flash-gun-mismatch-" + shooter.m_19879_(), "FLASH reject: rendered gun {} != held gun {} entity={}", gunId, heldGunId, shooter.m_19879_());
            return;
        }
        // Copies of the current pose and normal matrices, since the pose stack keeps changing
        // after this call.
        Matrix4f muzzlePose = new Matrix4f(renderPose.m_85850_().m_252922_());
        Matrix3f muzzleNormal = new Matrix3f(renderPose.m_85850_().m_252943_());
        Vector3f flashOrigin = muzzlePose.transformPosition(new Vector3f(0F, 0F, 0F));
        Scp5kMuzzleDebugLog.once("flash-found-" + gunId, "FLASH node CAPTURED gun={} entity={} context={}", gunId, shooter.m_19879_(), context);
        // Source priority: a recent muzzle_pos capture, then the muzzle_flash pose,
        // finally a position derived from the shooter's eye and the configured offsets.
        boolean modelHasMuzzlePos = Scp5kMuzzlePosCapture.authoredNode(model, "muzzle_pos") != null;
        Scp5kMuzzlePosCapture.Sample exact = Scp5kMuzzlePosCapture.recent(shooter, gunId);
        // worldMuzzle is attempted only when no exact muzzle_pos sample exists, so a fresh
        // muzzle_pos capture always wins.
        Scp5kFiringFx.Muzzle flashWorld = exact == null ? worldMuzzle(muzzlePose) : null;
        String source = exact != null ? "muzzle_pos" : flashWorld != null ? "muzzle_flash" : "eye_basis";
        StableMuzzle stable = exact != null ? new StableMuzzle(exact.position(), exact.direction())
                : flashWorld != null ? new StableMuzzle(flashWorld.position(), flashWorld.direction())
                : stableWorldMuzzle(shooter, renderedPartialTick());
        // stable is null only when the eye-basis fallback fails, which happens when the look
        // vector is near zero.
        if (stable == null) {
            Scp5kMuzzleDebugLog.warn("flash-no-stable-" + gunId + "-" + shooter.m_19879_(), "FLASH reject: no stable world anchor gun={} entity={} exactPos={} modelHasPos={}", gunId, shooter.m_19879_(), exact != null, modelHasMuzzlePos);
            return;
        }
        Scp5kMuzzleDebugLog.info("flash-sample-" + gunId + "-" + shooter.m_19879_(), "FLASH sample gun={} entity={} context={} renderOrigin={} exactPos={} modelHasPos={} source={} world={} dir={}", gunId, shooter.m_19879_(), context, flashOrigin, exact != null, modelHasMuzzlePos, source, stable.position(), stable.direction());
        // Entity ids belong to one level, so the cache is emptied before storing when the client
        // level changes.
        if (sampleLevel != minecraft.f_91073_) {
            SAMPLES.clear();
            sampleLevel = minecraft.f_91073_;
        }
        Sample sample = new Sample(gunId, stable.position(), stable.direction(),
                muzzlePose, muzzleNormal, source, System.nanoTime());
        SAMPLES.put(shooter.m_19879_(), sample);
        // Samples anchored from muzzle_pos are not forwarded to the smoke system; only
        // muzzle_flash and eye_basis samples are.
        if (exact == null) {
            Scp5kArc9SmokeSystem.onRenderedThirdPersonMuzzle(shooter, sample);
        }
    }

    /**
     * Builds an eye-relative anchor as eye + look × forward + right × side × handSign + up ×
     * vertical from the three config offsets, with up falling back to (0,1,0) and right to (1,0,0)
     * when near zero; the returned direction is the look vector itself.
     */
    private static StableMuzzle stableWorldMuzzle(LivingEntity shooter, float partialTick) {
        Vec3 look = shooter.m_20252_(partialTick);
        if (look.m_82556_() < 1.0E-6) {
            return null;
        }
        look = look.m_82541_();
        Vec3 up = shooter.m_20289_(partialTick);
        if (up.m_82556_() < 1.0E-6) {
            up = new Vec3(0, 1, 0);
        } else {
            up = up.m_82541_();
        }
        Vec3 right = look.m_82537_(up);
        if (right.m_82556_() < 1.0E-6) {
            right = new Vec3(1, 0, 0);
        } else {
            right = right.m_82541_();
        }
        // handSign mirrors the side offset for a left main arm: with side 0.3, a right arm shifts
        // +0.3 along right and a left arm −0.3.
        int handSign = shooter.m_5737_() == HumanoidArm.RIGHT ? 1 : -1;
        Vec3 eye = shooter.m_20299_(partialTick);
        double forward = Scp5kClientConfig.THIRD_PERSON_MUZZLE_FORWARD.get();
        double side = Scp5kClientConfig.THIRD_PERSON_MUZZLE_SIDE.get();
        double vertical = Scp5kClientConfig.THIRD_PERSON_MUZZLE_VERTICAL.get();
        Vec3 position = eye.m_82549_(look.m_82490_(forward))
                .m_82549_(right.m_82490_(side * handSign))
                .m_82549_(up.m_82490_(vertical));
        return new StableMuzzle(position, look);
    }

    /** World-space muzzle position and firing direction. */
    private record StableMuzzle(Vec3 position, Vec3 direction) {
    }

    /**
     * Returns the stored sample only when level and gun id match and it is 0 to 150 ms old
     * (150_000_000 ns); one captured 100 ms ago is returned, while one 200 ms old or with a
     * negative age gives null.
     */
    public static Sample recent(LivingEntity shooter, ResourceLocation gunId) {
        if (sampleLevel != shooter.m_9236_()) {
            return null;
        }
        Sample sample = SAMPLES.get(shooter.m_19879_());
        if (sample == null || !sample.gunId().equals(gunId)) {
            return null;
        }
        long age = System.nanoTime() - sample.capturedNanos();
        return age >= 0 && age <= 150_000_000L ? sample : null;
    }

    /**
     * Resets all shared state; RENDERED_ENTITIES is removed only for the calling thread, since
     * ThreadLocal.remove affects just the current thread.
     */
    public static void clear() {
        SAMPLES.clear();
        sampleLevel = null;
        worldFrame = null;
        RENDERED_ENTITIES.remove();
    }

    private Scp5kThirdPersonMuzzleCapture() {
    }
}

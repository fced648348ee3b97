/*
 * Records where the muzzle of a third-person gun sits in the world while the gun is rendered, so
 * that other effects can use that point. beginGunRender checks the rendered entity and gun, then
 * walks the authored muzzle_pos bone chain with nodePose. It turns the resulting pose into a world
 * position and direction, stores that per entity, and forwards it to Scp5kArc9SmokeSystem. recent
 * hands a sample back only for the same level and gun id, and only while the sample is at most 150
 * ms old. The static map and sampleLevel are shared, and clear() resets both.
 */
package com.minefen.scp5ktacz.client.fx;

import com.mojang.blaze3d.vertex.PoseStack;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.client.model.BedrockGunModel;
import com.tacz.guns.client.model.bedrock.BedrockPart;
import com.tacz.guns.compat.oculus.OculusCompat;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public final class Scp5kMuzzlePosCapture {
    private static final long MAX_AGE_NANOS = 150_000_000L;

    /**
     * One sample is kept per entity; capturedNanos is the System.nanoTime value at render time.
     */
    public record Sample(ResourceLocation gunId, Vec3 position,
            Vec3 direction, long capturedNanos) {}

    private static final Map<Integer, Sample> SAMPLES = new HashMap<>();
    /**
     * The level the stored samples belong to; when the level changes, SAMPLES is emptied before
     * the next put.
     */
    private static ClientLevel sampleLevel;

    private Scp5kMuzzlePosCapture() {}

    private static boolean thirdPerson(ItemDisplayContext context) {
        return context == ItemDisplayContext.THIRD_PERSON_RIGHT_HAND
                || context == ItemDisplayContext.THIRD_PERSON_LEFT_HAND;
    }

    /**
     * Only logs the transformed origin of the hand pose next to the shooter's position at the
     * rendered partial tick; it stores nothing.
     */
    public static void beginHandRender(LivingEntity shooter, ItemStack stack,
            ItemDisplayContext context, PoseStack poseStack) {
        if (!thirdPerson(context) || OculusCompat.isRenderShadow()) return;
        IGun carried = IGun.getIGunOrNull(stack);
        if (carried == null) return;
        ResourceLocation gunId = carried.getGunId(stack);
        Vector3f root = poseStack.m_85850_().m_252922_()
                .transformPosition(new Vector3f(0.0F, 0.0F, 0.0F));
        Scp5kMuzzleDebugLog.info("hand-root-" + shooter.m_19879_() + "-" + gunId,
                "HAND root gun={} entity={} context={} root={} shooter={}",
                gunId, shooter.m_19879_(), context, root,
                shooter.m_20318_(Scp5kThirdPersonMuzzleCapture.renderedPartialTick()));
    }

    public static void beginGunRender(BedrockGunModel wrapper, ItemStack stack,
            ItemDisplayContext context, PoseStack poseStack) {
        if (!thirdPerson(context) || !Scp5kFiringFx.enabled()
                || OculusCompat.isRenderShadow()) return;

        LivingEntity shooter = Scp5kThirdPersonMuzzleCapture.renderedEntity();
        Minecraft minecraft = Minecraft.m_91087_();
        // Skips entities that are not in the current client level. It also skips items other than
        // the gun in the shooter's m_21205_, compared by gun id.
        if (shooter == null || minecraft.f_91073_ == null
                || shooter.m_9236_() != minecraft.f_91073_) return;

        IGun carried = IGun.getIGunOrNull(stack);
        IGun equipped = IGun.getIGunOrNull(shooter.m_21205_());
        if (carried == null || equipped == null) return;
        ResourceLocation gunId = carried.getGunId(stack);
        if (!gunId.equals(equipped.getGunId(shooter.m_21205_()))) return;

        BedrockPart locator = authoredNode(wrapper, "muzzle_pos");
        // Removing the sample makes recent return null at once instead of handing back a stale
        // position. The message is logged once per gun id.
        if (locator == null) {
            SAMPLES.remove(shooter.m_19879_());
            Scp5kMuzzleDebugLog.once("pos-path-missing-" + gunId,
                    "POS PATH no authored muzzle_pos gun={} context={} syntheticNode={} authoredFlash={} -> muzzle_flash fallback",
                    gunId, context, wrapper.getNode("muzzle_pos") != null,
                    authoredNode(wrapper, "muzzle_flash") != null);
            return;
        }

        NodePose resolved = nodePose(poseStack, locator);
        Scp5kFiringFx.Muzzle worldMuzzle = resolved == null ? null
                : Scp5kThirdPersonMuzzleCapture.worldMuzzle(resolved.pose());
        // A null pose from nodePose or a rejected transform also drops the sample, with a
        // throttled warning.
        if (worldMuzzle == null) {
            SAMPLES.remove(shooter.m_19879_());
            Scp5kMuzzleDebugLog.warn("pos-path-invalid-" + shooter.m_19879_() + "-" + gunId,
                    "POS PATH reject: invalid living root/locator transform gun={} entity={}",
                    gunId, shooter.m_19879_());
            return;
        }

        if (sampleLevel != minecraft.f_91073_) {
            SAMPLES.clear();
            sampleLevel = minecraft.f_91073_;
        }
        Sample sample = new Sample(gunId, worldMuzzle.position(),
                worldMuzzle.direction(), System.nanoTime());
        SAMPLES.put(shooter.m_19879_(), sample);
        Scp5kMuzzleDebugLog.info("pos-path-sample-" + shooter.m_19879_() + "-" + gunId,
                "POS PATH sample gun={} entity={} context={} nodeClass={} depth={} camera={} world={} dir={}",
                gunId, shooter.m_19879_(), context,
                locator.getClass().getSimpleName(), resolved.depth(),
                minecraft.f_91066_.m_92176_(),
                sample.position(), sample.direction());
        // Smoke is fed directly from each accepted render sample.
        Scp5kArc9SmokeSystem.onRenderedThirdPersonMuzzle(shooter, gunId,
                sample.position(), sample.direction(), sample.capturedNanos());
    }

    /**
     * Collects the locator and its parents in root-first order, applies each on a pushed pose, and
     * copies the result. For root > barrel > muzzle_pos, the depth is 3. A chain longer than 128
     * nodes returns null instead of being walked, and the pop in finally restores poseStack.
     */
    static NodePose nodePose(PoseStack poseStack, BedrockPart locator) {
        Deque<BedrockPart> nodes = new ArrayDeque<>();
        BedrockPart cursor = locator;
        while (cursor != null) {
            if (nodes.size() >= 128) return null;
            nodes.addFirst(cursor);
            cursor = cursor.getParent();
        }
        poseStack.m_85836_();
        try {
            for (BedrockPart node : nodes) node.translateAndRotateAndScale(poseStack);
            return new NodePose(new Matrix4f(poseStack.m_85850_().m_252922_()), nodes.size());
        } finally {
            poseStack.m_85849_();
        }
    }

    /**
     * A node counts only if getBone finds a bone with that name; getNode alone is not enough.
     */
    static BedrockPart authoredNode(BedrockGunModel wrapper, String name) {
        return wrapper != null && wrapper.getBone(name) != null
                ? wrapper.getNode(name) : null;
    }

    public static Sample recent(LivingEntity shooter, ResourceLocation gunId) {
        if (sampleLevel != shooter.m_9236_()) return null;
        Sample sample = SAMPLES.get(shooter.m_19879_());
        if (sample == null || !sample.gunId().equals(gunId)) return null;
        long age = System.nanoTime() - sample.capturedNanos();
        // A sample captured 100 ms ago is returned, and one from 200 ms ago is not; a negative age
        // also gives null.
        return age < 0L || age > MAX_AGE_NANOS ? null : sample;
    }

    public static void clear() { SAMPLES.clear(); sampleLevel = null; }
    record NodePose(Matrix4f pose, int depth) {}
}

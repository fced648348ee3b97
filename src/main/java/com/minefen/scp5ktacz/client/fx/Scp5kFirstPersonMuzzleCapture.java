/*
 * Records where the held gun's authored muzzle-flash node lands in the world during first-person
 * rendering. capture walks the node path on the render PoseStack, turns the node's view-space
 * origin and its -Z axis into a world position and direction, and stores one Sample that it also
 * passes to the smoke system. recent returns that sample only for the same level and gun and only
 * within 75 ms of capture, which is how Scp5kFiringFx picks the exact first-person muzzle when a
 * shot fires.
 */
package com.minefen.scp5ktacz.client.fx;

import com.minefen.scp5ktacz.client.render.Scp5kRenderState;
import com.minefen.scp5ktacz.client.variablezoom.ScopePipCapture;
import com.mojang.blaze3d.vertex.PoseStack;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.client.model.BedrockGunModel;
import com.tacz.guns.client.model.bedrock.BedrockPart;
import com.tacz.guns.compat.oculus.OculusCompat;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/** Captures PoseStack data from TaCZ's authored first-person muzzle node. */
public final class Scp5kFirstPersonMuzzleCapture {
    public record Sample(
            ResourceLocation gunId,
            net.minecraft.client.multiplayer.ClientLevel level,
            net.minecraft.world.phys.Vec3 position,
            net.minecraft.world.phys.Vec3 direction,
            long capturedNanos
    ) {
    }

    /**
     * Gate failures here leave the previous sample in place, while a mismatched gun or missing
     * flash node below clears it.
     */
    public static void capture(PoseStack poseStack, BedrockGunModel model) {
        var minecraft = Minecraft.m_91087_();
        if (!Scp5kFiringFx.enabled()
                || minecraft.f_91073_ == null
                || minecraft.f_91074_ == null
                || !minecraft.f_91066_.m_92176_().m_90612_()
                || OculusCompat.isRenderShadow()
                || ScopePipCapture.isCapturePass()) {
            return;
        }

        ItemStack stack = model.getCurrentGunItem();
        IGun gun = IGun.getIGunOrNull(stack);
        IGun heldGun = IGun.getIGunOrNull(minecraft.f_91074_.m_21205_());
        // The rendered gun must have the same id as the player's main-hand gun, otherwise a model
        // rendered for something else could supply the muzzle.
        if (gun == null || heldGun == null || !gun.getGunId(stack).equals(heldGun.getGunId(minecraft.f_91074_.m_21205_()))) {
            sample = null;
            return;
        }

        List<BedrockPart> path = model.getMuzzleFlashPosPath();
        if (!Scp5kMuzzleSupport.hasFlash(model) || path == null || path.isEmpty()) {
            sample = null;
            return;
        }

        // The path transforms are applied inside a push/pop pair, and finally guarantees the pop
        // so the caller's PoseStack is left unchanged even if a part throws.
        poseStack.m_85836_();
        Matrix4f pose;
        try {
            for (BedrockPart node : path) {
                node.translateAndRotateAndScale(poseStack);
            }
            pose = new Matrix4f(poseStack.m_85850_().m_252922_());
        } finally {
            poseStack.m_85849_();
        }

        // offset is the node origin in view space, and ahead is a point 0.25 along the node's
        // local -Z, so their difference gives the firing axis.
        Vector3f offset = pose.transformPosition(new Vector3f());
        Vector3f ahead = pose.transformPosition(new Vector3f(0.0F, 0.0F, -0.25F));
        float rawZ = offset.z();
        float rawOffsetLengthSquared = offset.lengthSquared();
        double fovRatio = Scp5kArc9SmokeSystem.itemFovRatio();
        // Only Z is scaled by the item FOV ratio, which matches the depth of the view-model
        // projection to the world camera.
        offset.set(offset.x(), offset.y(), (float) (offset.z() * fovRatio));
        ahead.set(ahead.x(), ahead.y(), (float) (ahead.z() * fovRatio));
        Vector3f physical = ahead.sub(offset, new Vector3f());
        // The checks use the unscaled offset: its length must be 0.05 to 6 blocks (squared 0.0025
        // to 36) and its Z below -0.04, meaning in front of the camera.
        if (!finite(offset)
                || !finite(physical)
                || physical.lengthSquared() < 1.0e-6F
                || rawOffsetLengthSquared < 0.0025F
                || rawOffsetLengthSquared > 36.0F
                || rawZ >= -0.04F) {
            sample = null;
            return;
        }
        physical.normalize();
        if (physical.z() > 0.0F) {
            physical.negate();
        }
        // Guns are expected to fire along -Z; an inverted authored axis is
        // flipped instead of rejected.

        // Prefer the render-state aim direction when the authored axis
        // disagrees with it too strongly.
        if (Scp5kRenderState.isFresh(150_000_000L)) {
            // A dot product below 0.35 means more than about 69.5 degrees between the two
            // directions, and in that case the snapshot aim replaces the authored axis.
            Vector3f snapshot = new Vector3f(Scp5kRenderState.aimDirection());
            if (finite(snapshot) && snapshot.lengthSquared() > 1.0e-6F) {
                float dot = physical.dot(snapshot.normalize());
                if (dot < 0.35F) {
                    physical.set(snapshot);
                }
            }
        }

        var camera = minecraft.f_91063_.m_109153_();
        net.minecraft.world.phys.Vec3 eye = camera.m_90583_();
        org.joml.Quaternionf invert = Scp5kViewCamera.rotation(camera);
        // The view-space offset and direction are rotated into world space by the camera's inverse
        // view rotation and placed relative to the camera position.
        Vector3f worldOffset = invert.transform(offset);
        Vector3f worldDirection = invert.transform(physical).normalize();
        sample = new Sample(
                gun.getGunId(stack),
                minecraft.f_91073_,
                eye.m_82520_(worldOffset.x(), worldOffset.y(), worldOffset.z()),
                new net.minecraft.world.phys.Vec3(worldDirection.x(), worldDirection.y(), worldDirection.z()),
                System.nanoTime()
        );
        Scp5kArc9SmokeSystem.onRenderedFirstPersonMuzzle(sample);
    }

    /**
     * The sample must come from the same level instance and gun id, and be no older than 75 ms; a
     * negative age is also rejected.
     */
    public static Sample recent(ClientLevel level, ResourceLocation gunId) {
        Sample current = sample;
        if (current == null || current.level() != level || !current.gunId().equals(gunId)) {
            return null;
        }
        long age = System.nanoTime() - current.capturedNanos();
        return age < 0L || age > 75_000_000L ? null : current;
    }

    public static void clear() {
        sample = null;
    }

    private static boolean finite(Vector3f vector) {
        return Float.isFinite(vector.x()) && Float.isFinite(vector.y()) && Float.isFinite(vector.z());
    }

    /**
     * A single shared sample holding only the latest capture, replaced or cleared on each
     * first-person render pass.
     */
    private static Sample sample;

    private Scp5kFirstPersonMuzzleCapture() {
    }
}

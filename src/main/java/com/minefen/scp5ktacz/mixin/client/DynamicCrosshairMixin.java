/*
 * Projects where the shot actually lands and shifts the crosshair there. The HEAD hook reads the
 * physical aim snapshot and places a muzzle origin offset from the eye, pulled back if blocks or
 * entities lie in between. It traces along the offset shot direction, projects the hit point onto
 * the screen with the effective world FOV, and translates the GUI pose. A static flag records
 * whether a pose was pushed. The RETURN hook pops it only then, so push and pop stay paired.
 */
package com.minefen.scp5ktacz.mixin.client;

import com.minefen.scp5ktacz.block.PneumaDeployableBlock;
import com.minefen.scp5ktacz.client.Scp5kClientEvents;
import com.minefen.scp5ktacz.client.variablezoom.VariableZoomScopeEffect;
import com.mojang.blaze3d.platform.Window;
import com.tacz.guns.util.block.BlockRayTrace;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Client-only crosshair alignment helper.
 *
 * Moves the hipfire crosshair to the screen position where the physical
 * eye->origin->target trajectory lands.
 */
@Mixin(targets = "com.tacz.guns.client.event.RenderCrosshairEvent", remap = false)
public abstract class DynamicCrosshairMixin {
    /**
     * Length of the trajectory trace; when nothing is hit, the trace end point at this distance is
     * what gets projected.
     */
    private static final double PNEUMA_CROSSHAIR_TRACE_DISTANCE = 256.0D;
    /**
     * Shared between the HEAD and RETURN hooks, which relies on the two being called as a pair on
     * one thread.
     */
    private static boolean pneuma$crosshairPosePushed;

    @Inject(
            method = "renderCrosshair",
            at = @At("HEAD"),
            require = 1
    )
    private static void pneuma$moveCrosshairToMuzzle(GuiGraphics graphics, Window window, CallbackInfo callbackInfo) {
        // Cleared first so that every early return below leaves the RETURN hook with nothing to
        // pop.
        pneuma$crosshairPosePushed = false;
        Minecraft minecraft = Minecraft.m_91087_();
        LocalPlayer player = minecraft.f_91074_;
        if (player == null) {
            return;
        }

        Scp5kClientEvents.PhysicalAimSnapshot aim = Scp5kClientEvents.getCurrentPhysicalAim(player,
                minecraft.m_91296_());
        if (!aim.directionActive()) {
            return;
        }

        double fov = VariableZoomScopeEffect.getEffectiveWorldFov();
        // Half the vertical FOV's tangent converts view-space offsets to pixels; a near-zero or
        // non-finite value would blow up the division later.
        double halfTan = Math.tan(Math.toRadians(fov * 0.5D));
        if (!Double.isFinite(halfTan) || halfTan <= 1.0e-7D) {
            return;
        }

        Vec3 cameraForward = Vec3.m_82498_(player.m_146909_(), player.m_146908_()).m_82541_();
        // The right vector is the forward vector's horizontal part rotated a quarter turn with Y
        // dropped. When forward points straight up or down it has no length, so a fixed X axis is
        // used instead.
        Vec3 cameraRight = new Vec3(-cameraForward.f_82481_, 0.0D, cameraForward.f_82479_);
        cameraRight = cameraRight.m_82556_() < 1.0e-8D ? new Vec3(1.0D, 0.0D, 0.0D) : cameraRight.m_82541_();
        // Up is right crossed with forward, giving a basis orthogonal to the view direction for
        // the dot products below.
        Vec3 cameraUp = cameraRight.m_82537_(cameraForward).m_82541_();

        Vec3 eye = player.m_146892_();
        Vec3 origin = eye;
        // Without an active origin the trace starts at the eye, and only the angle offsets move
        // the crosshair.
        if (aim.originActive()) {
            Vec3 desiredOrigin = eye
                    .m_82549_(cameraRight.m_82490_(aim.sideOffset()))
                    .m_82549_(cameraUp.m_82490_(aim.upOffset()))
                    .m_82549_(cameraForward.m_82490_(aim.forwardOffset()));
            // An entity between eye and muzzle keeps the origin at the eye. A block in the way
            // moves the origin to 0.04 short of the hit point, at least 0.02 from the eye, so the
            // trace does not start inside the block.
            if (!pneuma$hasEntityBetweenEyeAndMuzzle(player, eye, desiredOrigin)) {
                BlockHitResult originClip = pneuma$traceCrosshair(player, eye, desiredOrigin);
                if (originClip.m_6662_() == HitResult.Type.MISS) {
                    origin = desiredOrigin;
                } else {
                    Vec3 eyeToMuzzle = desiredOrigin.m_82546_(eye);
                    if (eyeToMuzzle.m_82556_() > 1.0e-8D) {
                        double safeDistance = Math.max(0.02D, originClip.m_82450_().m_82554_(eye) - 0.04D);
                        origin = eye.m_82549_(eyeToMuzzle.m_82541_().m_82490_(safeDistance));
                    }
                }
            }
        }

        // The shot direction adds the snapshot's pitch and yaw offsets to the player's angles, so
        // it can differ from the camera's forward vector.
        Vec3 shotDirection = Vec3.m_82498_(
                player.m_146909_() + aim.pitchOffset(),
                player.m_146908_() + aim.yawOffset()
        ).m_82541_();
        Vec3 traceEnd = origin.m_82549_(shotDirection.m_82490_(PNEUMA_CROSSHAIR_TRACE_DISTANCE));
        BlockHitResult trajectoryHit = pneuma$traceCrosshair(player, origin, traceEnd);
        Vec3 target = trajectoryHit.m_6662_() == HitResult.Type.MISS
                ? traceEnd
                : trajectoryHit.m_82450_();
        Vec3 cameraToTarget = target.m_82546_(eye);
        // Depth along the camera's forward vector. Targets at or behind the camera plane cannot be
        // projected, so the crosshair stays centred.
        double depth = cameraToTarget.m_82526_(cameraForward);
        if (!Double.isFinite(depth) || depth <= 1.0e-5D) {
            return;
        }

        float halfHeight = window.m_85446_() * 0.5F;
        // Perspective projection: with FOV 70 (halfTan ≈ 0.70) and halfHeight 500, a target 1
        // block right at depth 10 shifts 1/10 × 500 / 0.70 ≈ 71 pixels right. Y is negated because
        // screen Y grows downward.
        float offsetX = (float) (cameraToTarget.m_82526_(cameraRight) / depth * halfHeight / halfTan);
        float offsetY = (float) (-cameraToTarget.m_82526_(cameraUp) / depth * halfHeight / halfTan);
        if (!Float.isFinite(offsetX) || !Float.isFinite(offsetY)) {
            return;
        }

        // Offsets are clamped to half the window's extents so the crosshair can at most reach a
        // screen edge.
        float maxX = window.m_85445_() * 0.5F;
        float maxY = window.m_85446_() * 0.5F;
        offsetX = Mth.m_14036_(offsetX, -maxX, maxX);
        offsetY = Mth.m_14036_(offsetY, -maxY, maxY);

        // Pushed here and popped in the RETURN hook, so the translation applies only to TACZ's
        // crosshair drawing.
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_(offsetX, offsetY, 0.0F);
        pneuma$crosshairPosePushed = true;
    }

    /**
     * Whether a pickable entity other than the player lies on the segment from the eye to the
     * desired muzzle origin.
     */
    private static boolean pneuma$hasEntityBetweenEyeAndMuzzle(LocalPlayer player, Vec3 eye, Vec3 desired) {
        // The search box is the segment's bounds grown by 0.35, and each candidate's box is grown
        // by 0.05. Only clip hits no farther than the muzzle count, so entities beyond it are
        // ignored.
        AABB searchBox = new AABB(eye, desired).m_82400_(0.35D);
        double segmentLengthSqr = eye.m_82557_(desired);
        // A zero-length segment cannot pass through anything.
        if (segmentLengthSqr < 1.0e-8D) {
            return false;
        }
        return player.m_9236_().m_6249_(player, searchBox,
                candidate -> candidate != null && candidate.m_6084_() && !candidate.m_5833_() && candidate.m_6087_())
                .stream()
                .anyMatch(candidate -> candidate.m_20191_()
                        .m_82400_(0.05D)
                        .m_82371_(eye, desired)
                        .filter(hit -> eye.m_82557_(hit) <= segmentLengthSqr)
                        .isPresent());
    }

    /**
     * Block trace for crosshair alignment that steps through Pneuma deployable blocks instead of
     * stopping at them.
     */
    private static BlockHitResult pneuma$traceCrosshair(LocalPlayer player, Vec3 from, Vec3 to) {
        Vec3 delta = to.m_82546_(from);
        double length = delta.m_82553_();
        // Degenerate segments get a single plain trace with no stepping.
        if (length < 1.0e-7D) {
            return BlockRayTrace.rayTraceBlocks(player.m_9236_(),
                    new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        }

        Vec3 direction = delta.m_82490_(1.0D / length);
        Vec3 start = from;
        // Loops while the start point still lies ahead of the end along the direction, so each
        // pass makes progress toward the end.
        while (to.m_82546_(start).m_82526_(direction) > 1.0e-4D) {
            BlockHitResult hit = BlockRayTrace.rayTraceBlocks(player.m_9236_(),
                    new ClipContext(start, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
            if (hit.m_6662_() == HitResult.Type.MISS) {
                return hit;
            }
            // Any hit on a non-Pneuma block ends the trace; a Pneuma hit restarts it just past the
            // hit.
            if (!(player.m_9236_().m_8055_(hit.m_82425_()).m_60734_() instanceof PneumaDeployableBlock)) {
                return hit;
            }
            // The advance is the distance to the hit plus 0.01, at least 0.01, so a hit on the
            // starting surface cannot trap the loop.
            double advance = Math.sqrt(start.m_82557_(hit.m_82450_())) + 0.01D;
            start = start.m_82549_(direction.m_82490_(Math.max(0.01D, advance)));
        }

        // If the stepping passes the end, a zero-length trace at the end point is returned.
        return BlockRayTrace.rayTraceBlocks(player.m_9236_(),
                new ClipContext(to, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
    }

    @Inject(
            method = "renderCrosshair",
            at = @At("RETURN"),
            require = 1
    )
    private static void pneuma$restoreCrosshairPose(GuiGraphics graphics, Window window, CallbackInfo callbackInfo) {
        // Pops only a pose pushed in this same render call, then clears the flag for the next
        // frame.
        if (pneuma$crosshairPosePushed) {
            graphics.m_280168_().m_85849_();
            pneuma$crosshairPosePushed = false;
        }
    }
}

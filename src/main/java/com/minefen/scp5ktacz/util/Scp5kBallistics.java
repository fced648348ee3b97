/*
 * Moves a fired bullet's start point from the shooter's eye to a muzzle position given as side, up
 * and forward offsets in a frame aligned with the view. The steps run in this order: build the
 * frame, compute the target point, give up on non-finite coordinates or an entity in the way, then
 * ray-cast against block colliders and pull the point back in front of any hit. If any step gives
 * up, the bullet keeps its original spawn position.
 */
package com.minefen.scp5ktacz.util;

import com.minefen.scp5ktacz.network.PhysicalAimState;
import com.tacz.guns.entity.EntityKineticBullet;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class Scp5kBallistics {
    private Scp5kBallistics() {}

    /**
     * 将投射物起点移到实际物理枪口。
     *
     * 若玩家 eye 到枪口之间有实体，取消位移并保留原始生成点；
     * 若其间碰到地形方块，则缩短起点距离并留出安全边距。
     */
    public static void applyMuzzleOrigin(ServerPlayer shooter, EntityKineticBullet bullet, PhysicalAimState state) {
        if (shooter == null || bullet == null || state == null || !state.originActive()) return;

        // The right axis is the view rotated flat, (-z, 0, x); when looking straight up or down
        // its length is near zero, so +X is used instead. The up axis is right crossed with view.
        Vec3 view = Vec3.m_82498_(shooter.m_146909_(), shooter.m_146908_()).m_82541_();
        Vec3 right = new Vec3(-view.f_82481_, 0.0, view.f_82479_);
        right = right.m_82556_() < 1.0E-6 ? new Vec3(1.0, 0.0, 0.0) : right.m_82541_();
        Vec3 up = right.m_82537_(view).m_82541_();

        Vec3 eye = shooter.m_146892_();
        Vec3 desiredMuzzle = eye
                .m_82549_(right.m_82490_(state.sideOffset()))
                .m_82549_(up.m_82490_(state.upOffset()))
                .m_82549_(view.m_82490_(state.forwardOffset()));

        // Non-finite offsets would put NaN or infinity into the bullet position, so the move is
        // skipped instead.
        if (!Double.isFinite(desiredMuzzle.f_82479_) || !Double.isFinite(desiredMuzzle.f_82480_) || !Double.isFinite(desiredMuzzle.f_82481_)) return;
        if (hasEntityBetweenEyeAndMuzzle(shooter, eye, desiredMuzzle)) return;

        BlockHitResult hit = shooter.m_9236_().m_45547_(new ClipContext(
                eye,
                desiredMuzzle,
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE,
                shooter
        ));

        Vec3 actualOrigin = desiredMuzzle;
        if (hit.m_6662_() != HitResult.Type.MISS) {
            Vec3 offset = desiredMuzzle.m_82546_(eye);
            if (offset.m_82556_() > 1.0E-8) {
                // The origin sits 0.04 short of the block hit, but never closer than 0.02 to the
                // eye; a hit at 0.5 gives 0.46, and a hit at 0.03 gives 0.02.
                double safeDistance = Math.max(0.02, hit.m_82450_().m_82554_(eye) - 0.04);
                actualOrigin = eye.m_82549_(offset.m_82541_().m_82490_(safeDistance));
            }
        }

        bullet.m_6034_(actualOrigin.f_82479_, actualOrigin.f_82480_, actualOrigin.f_82481_);
        // These coordinate fields are set to the same origin, so no value from the original spawn
        // point remains next to the new position.
        bullet.f_19854_ = actualOrigin.f_82479_;
        bullet.f_19855_ = actualOrigin.f_82480_;
        bullet.f_19856_ = actualOrigin.f_82481_;
    }

    private static boolean hasEntityBetweenEyeAndMuzzle(ServerPlayer shooter, Vec3 eye, Vec3 desiredMuzzle) {
        // The search box is the eye-to-muzzle segment inflated by 0.35 and serves only as a coarse
        // filter; the exact test is the ray clip below.
        AABB searchBox = new AABB(eye, desiredMuzzle).m_82400_(0.35);
        final double segmentLengthSqr = eye.m_82557_(desiredMuzzle);
        // A segment of near-zero length cannot pass through anything.
        if (segmentLengthSqr < 1.0E-8) return false;

        return shooter.m_9236_().m_6249_(shooter, searchBox, entity ->
                entity != null
                        && entity.m_6084_()
                        && !entity.m_5833_()
                        && entity.m_6087_())
                .stream()
                .anyMatch(entity -> {
                    // Each entity box is grown by 0.05, and a hit counts only when its point is no
                    // farther from the eye than the muzzle, compared as squared distances.
                    AABB expanded = entity.m_20191_().m_82400_(0.05);
                    return expanded.m_82371_(eye, desiredMuzzle)
                            .map(point -> eye.m_82557_(point) <= segmentLengthSqr)
                            .orElse(false);
                });
    }
}

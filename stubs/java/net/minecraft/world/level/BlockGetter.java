// Stand-in for Minecraft 1.20.1 net.minecraft.world.level.BlockGetter (SRG names): block lookups and the ray clip that walks
// the block grid against each block's shape.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public interface BlockGetter {
    BlockEntity m_7702_(BlockPos pos);
    BlockState m_8055_(BlockPos pos);

    /**
     * Unlike Minecraft, this stub ignores fluid shapes and the interaction-shape override, does
     * not nudge the start back a tiny step, and still tests the start block for a zero-length ray,
     * where Minecraft returns a miss at once.
     */
    default BlockHitResult m_45547_(ClipContext context) {
        Vec3 from = context.from, to = context.to, d = to.m_82546_(from);
        int x = Mth.m_14107_(from.f_82479_), y = Mth.m_14107_(from.f_82480_), z = Mth.m_14107_(from.f_82481_);
        int sx = (int) Math.signum(d.f_82479_), sy = (int) Math.signum(d.f_82480_), sz = (int) Math.signum(d.f_82481_);
        double tx = next(from.f_82479_, x, sx, d.f_82479_), ty = next(from.f_82480_, y, sy, d.f_82480_), tz = next(from.f_82481_, z, sz, d.f_82481_);
        double dx = sx == 0 ? Double.MAX_VALUE : sx / d.f_82479_, dy = sy == 0 ? Double.MAX_VALUE : sy / d.f_82480_, dz = sz == 0 ? Double.MAX_VALUE : sz / d.f_82481_;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos(x, y, z);
        while (true) {
            BlockState state = m_8055_(pos);
            BlockHitResult hit = context.m_45694_(state, this, pos).m_83220_(from, to, pos.m_7949_());
            if (hit != null) return hit;
            if (tx > 1 && ty > 1 && tz > 1) break;
            if (tx <= ty && tx <= tz) { x += sx; tx += dx; }
            else if (ty <= tz) { y += sy; ty += dy; }
            else { z += sz; tz += dz; }
            pos.m_122178_(x, y, z);
        }
        Vec3 back = from.m_82546_(to);
        Direction face = Math.abs(back.f_82479_) >= Math.abs(back.f_82480_) && Math.abs(back.f_82479_) >= Math.abs(back.f_82481_)
                ? back.f_82479_ > 0 ? Direction.EAST : Direction.WEST
                : Math.abs(back.f_82480_) >= Math.abs(back.f_82481_) ? back.f_82480_ > 0 ? Direction.UP : Direction.DOWN
                : back.f_82481_ > 0 ? Direction.SOUTH : Direction.NORTH;
        return BlockHitResult.m_82426_(to, face, BlockPos.m_274446_(to));
    }

    // Fraction of the segment at which the ray first leaves the current cell along one axis
    private static double next(double start, int cell, int step, double delta) {
        return step > 0 ? (cell + 1 - start) / delta : step < 0 ? (cell - start) / delta : Double.MAX_VALUE;
    }
}

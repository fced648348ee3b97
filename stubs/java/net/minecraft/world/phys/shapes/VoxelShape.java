// Stand-in for Minecraft 1.20.1 net.minecraft.world.phys.shapes.VoxelShape (SRG names): a block shape kept as a list of boxes.
package net.minecraft.world.phys.shapes;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Keeps a shape as a list of moved or combined boxes rather than Minecraft's voxel grid, and
 * ray-casts by testing each box.
 */
public class VoxelShape {
    final List<AABB> boxes;

    VoxelShape(List<AABB> boxes) { this.boxes = List.copyOf(boxes); }

    public boolean m_83281_() { return boxes.isEmpty(); }
    public List<AABB> m_83299_() { return boxes; }

    public VoxelShape m_83216_(double x, double y, double z) {
        List<AABB> moved = new ArrayList<>();
        for (AABB b : boxes) moved.add(b.m_82386_(x, y, z));
        return new VoxelShape(moved);
    }

    // Nearest hit of the segment on this shape placed at pos, or null
    public BlockHitResult m_83220_(Vec3 from, Vec3 to, BlockPos pos) {
        Vec3 delta = to.m_82546_(from), best = null;
        AABB bestBox = null;
        for (AABB b : boxes) {
            AABB box = b.m_82338_(pos);
            // Vanilla instead tests the point 0.001 of the way along the segment, and first
            // returns null when the segment's squared length is below 1.0E-7.
            if (box.m_82390_(from)) return new BlockHitResult(from, face(delta, null, null), pos, true);
            Vec3 hit = box.m_82371_(from, to).orElse(null);
            if (hit != null && (best == null || hit.m_82557_(from) < best.m_82557_(from))) { best = hit; bestBox = box; }
        }
        return best == null ? null : new BlockHitResult(best, face(delta, best, bestBox), pos, false);
    }

    // The face a ray moving along delta entered the box through at hit (its main axis when unknown)
    private static Direction face(Vec3 delta, Vec3 hit, AABB box) {
        double[] d = {delta.f_82479_, delta.f_82480_, delta.f_82481_};
        int axis = Math.abs(d[0]) >= Math.abs(d[1]) && Math.abs(d[0]) >= Math.abs(d[2]) ? 0 : Math.abs(d[1]) >= Math.abs(d[2]) ? 1 : 2;
        if (hit != null) {
            double[] p = {hit.f_82479_, hit.f_82480_, hit.f_82481_};
            double[] lo = {box.f_82288_, box.f_82289_, box.f_82290_}, hi = {box.f_82291_, box.f_82292_, box.f_82293_};
            for (int i = 0; i < 3; i++)
                if (d[i] > 0 && Math.abs(p[i] - lo[i]) < 1.0E-7 || d[i] < 0 && Math.abs(p[i] - hi[i]) < 1.0E-7) { axis = i; break; }
        }
        boolean up = d[axis] > 0;
        return switch (axis) {
            case 0 -> up ? Direction.WEST : Direction.EAST;
            case 1 -> up ? Direction.DOWN : Direction.UP;
            default -> up ? Direction.NORTH : Direction.SOUTH;
        };
    }
}

// Stand-in for Minecraft 1.20.1 net.minecraft.world.phys.shapes.Shapes (SRG names): shape factories and joins.
package net.minecraft.world.phys.shapes;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.phys.AABB;

public final class Shapes {
    private static final VoxelShape EMPTY = new VoxelShape(List.of());
    private static final VoxelShape BLOCK = new VoxelShape(List.of(new AABB(0, 0, 0, 1, 1, 1)));

    public static VoxelShape m_83040_() { return EMPTY; }
    public static VoxelShape m_83144_() { return BLOCK; }
    public static VoxelShape m_83048_(double x0, double y0, double z0, double x1, double y1, double z1) {
        return x0 < x1 && y0 < y1 && z0 < z1 ? new VoxelShape(List.of(new AABB(x0, y0, z0, x1, y1, z1))) : EMPTY;
    }

    // Box lists can express the union (op true for either side alone) and the intersection (op true only for both)
    public static VoxelShape m_83113_(VoxelShape a, VoxelShape b, BooleanOp op) {
        List<AABB> out = new ArrayList<>();
        if (op.m_82701_(true, false) && op.m_82701_(false, true)) {
            out.addAll(a.boxes);
            out.addAll(b.boxes);
        } else if (op.m_82701_(true, true) && !op.m_82701_(true, false) && !op.m_82701_(false, true)) {
            for (AABB x : a.boxes)
                for (AABB y : b.boxes) if (x.m_82381_(y)) out.add(x.m_82323_(y));
        } else throw new UnsupportedOperationException("boolean op not expressible on boxes");
        return new VoxelShape(out);
    }
}

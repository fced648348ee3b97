// Stand-in for Minecraft 1.20.1 net.minecraft.world.phys.shapes.BooleanOp (SRG names): how two shapes combine.
package net.minecraft.world.phys.shapes;

public interface BooleanOp {
    BooleanOp f_82689_ = (a, b) -> a && b;

    boolean m_82701_(boolean first, boolean second);
}

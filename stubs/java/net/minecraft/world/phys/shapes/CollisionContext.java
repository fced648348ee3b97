// Stand-in for Minecraft 1.20.1 net.minecraft.world.phys.shapes.CollisionContext (SRG names): who asks for a block's shape.
package net.minecraft.world.phys.shapes;

public interface CollisionContext {
    CollisionContext EMPTY = new CollisionContext() {};

    static CollisionContext m_82749_() { return EMPTY; }
}

// Stand-in for Minecraft 1.20.1 net.minecraft.core.Direction (SRG names): the six block faces, their steps, axes and turns.
package net.minecraft.core;

public enum Direction {
    DOWN(0, -1, 0, Axis.Y), UP(0, 1, 0, Axis.Y), NORTH(0, 0, -1, Axis.Z), SOUTH(0, 0, 1, Axis.Z),
    WEST(-1, 0, 0, Axis.X), EAST(1, 0, 0, Axis.X);

    private final Vec3i normal;
    private final Axis axis;

    Direction(int x, int y, int z, Axis axis) { this.normal = new Vec3i(x, y, z); this.axis = axis; }

    public int m_122429_() { return normal.m_123341_(); }
    public int m_122430_() { return normal.m_123342_(); }
    public int m_122431_() { return normal.m_123343_(); }
    public Vec3i m_122436_() { return normal; }
    public Axis m_122434_() { return axis; }

    public Direction m_122424_() {
        return switch (this) { case DOWN -> UP; case UP -> DOWN; case NORTH -> SOUTH; case SOUTH -> NORTH; case WEST -> EAST; case EAST -> WEST; };
    }
    public Direction m_122427_() {
        return switch (this) {
            case NORTH -> EAST; case EAST -> SOUTH; case SOUTH -> WEST; case WEST -> NORTH;
            default -> throw new IllegalStateException("Unable to get Y-rotated facing of " + this);
        };
    }
    /**
     * UP and DOWN throw with the clockwise message; vanilla's says CCW.
     */
    public Direction m_122428_() { return m_122427_().m_122424_(); }
    public static Direction m_122364_(double yRot) {
        return switch ((int) Math.floor(yRot / 90.0D + 0.5D) & 3) { case 0 -> SOUTH; case 1 -> WEST; case 2 -> NORTH; default -> EAST; };
    }

    public enum Axis {
        X, Y, Z;

        public boolean m_122479_() { return this != Y; }
    }
}

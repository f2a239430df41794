// Stand-in for Minecraft's Direction: block faces (the ones used here) with their unit steps.
package net.minecraft.core;

public enum Direction {
    /**
     * Only two of Minecraft's six directions exist here.
     */
    UP(0, 1, 0), NORTH(0, 0, -1);

    private final int dx, dy, dz;

    Direction(int dx, int dy, int dz) {
        this.dx = dx;
        this.dy = dy;
        this.dz = dz;
    }

    /** getStepX. */
    public int m_122429_() {
        return dx;
    }

    /** getStepY. */
    public int m_122430_() {
        return dy;
    }

    /** getStepZ. */
    public int m_122431_() {
        return dz;
    }
}

// Stand-in for Minecraft's block state: the flat world has only solid ground and replaceable air.
package net.minecraft.world.level.block.state;

public final class BlockState {
    public static final BlockState GROUND = new BlockState(false);
    public static final BlockState AIR = new BlockState(true);

    private final boolean air;

    private BlockState(boolean air) {
        this.air = air;
    }

    /** canBeReplaced: air is, ground is not. */
    public boolean m_247087_() {
        return air;
    }
}

// Stand-in for Minecraft's path node types: what a mob finds at a block when walking.
package net.minecraft.world.level.pathfinder;

public enum BlockPathTypes {
    /**
     * Minecraft has many more.
     */
    BLOCKED, OPEN, WALKABLE
}

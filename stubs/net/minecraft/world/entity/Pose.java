// Stand-in for Minecraft's entity poses (asked for when sizing an entity).
package net.minecraft.world.entity;

public enum Pose {
    /**
     * STANDING is Minecraft's only pose kept here.
     */
    STANDING
}

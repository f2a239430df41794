// Stand-in for Minecraft's spawn reasons, passed to a mob's finalizeSpawn.
package net.minecraft.world.entity;

public enum MobSpawnType {
    /**
     * COMMAND is Minecraft's only spawn reason kept here.
     */
    COMMAND
}

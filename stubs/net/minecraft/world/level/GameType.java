// Stand-in for Minecraft's game mode enum: which mode a server player is in.
package net.minecraft.world.level;

public enum GameType {
    /**
     * Minecraft also has ADVENTURE.
     */
    SURVIVAL, CREATIVE, SPECTATOR
}

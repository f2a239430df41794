// Stand-in for Minecraft's local difficulty: handed to a mob's spawn finalisation, carries nothing here.
package net.minecraft.world;

/**
 * Empty here; the game's instance carries the local effective difficulty.
 */
public class DifficultyInstance {
}

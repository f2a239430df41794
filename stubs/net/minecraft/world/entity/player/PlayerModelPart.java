// Stand-in for Minecraft's player model parts (the skin layers a player may show; here only the cape).
package net.minecraft.world.entity.player;

public enum PlayerModelPart {
    CAPE
}

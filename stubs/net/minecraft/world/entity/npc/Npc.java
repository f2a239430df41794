// Stand-in for Minecraft's Npc marker interface (villager-like entities).
package net.minecraft.world.entity.npc;

public interface Npc {
}

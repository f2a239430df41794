// Stand-in for Minecraft's damage type: only named as the element type of damage-type tags here.
package net.minecraft.world.damagesource;

public record DamageType(String msgId) {
}

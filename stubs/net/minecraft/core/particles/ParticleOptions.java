// Stand-in for Minecraft's particle options: what a level sends to players (counted there, never drawn).
package net.minecraft.core.particles;

public interface ParticleOptions {
}

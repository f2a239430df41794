// Stand-in for Minecraft's coloured dust particle: an RGB colour (0-1) and a size.
package net.minecraft.core.particles;

import org.joml.Vector3f;

public record DustParticleOptions(Vector3f color, float scale) implements ParticleOptions {
    @Override
    public String toString() {
        return "minecraft:dust";
    }
}

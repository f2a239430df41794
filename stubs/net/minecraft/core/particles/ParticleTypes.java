// Stand-in for Minecraft's ParticleTypes: the particle types the mod sends.
package net.minecraft.core.particles;

import net.minecraft.resources.ResourceLocation;

public final class ParticleTypes {
    /** Happy villager. */
    public static final SimpleParticleType f_123748_ = new SimpleParticleType(new ResourceLocation("minecraft", "happy_villager"));

    private ParticleTypes() {}
}

// Stand-in for Minecraft's damage type tags: the one tag the mod and the entities test for.
package net.minecraft.tags;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageType;

public final class DamageTypeTags {
    private DamageTypeTags() {}

    /** Damage that hurts even invulnerable entities (the kill command). */
    public static final TagKey<DamageType> f_268738_ = TagKey.m_203882_(
            ResourceKey.createRegistryKey(new ResourceLocation("minecraft", "damage_type")),
            new ResourceLocation("minecraft", "bypasses_invulnerability"));
}

// Stand-in for Minecraft's villager biome types, registered into BuiltInRegistries.f_256934_.
package net.minecraft.world.entity.npc;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/**
 * Registers seven villager types, plains first, into the registry; toString gives each name.
 */
public final class VillagerType {
    /** Plains. */
    public static final VillagerType f_35821_ = register("plains");

    static {
        for (String name : "desert jungle savanna snow swamp taiga".split(" ")) {
            register(name);
        }
    }

    private final String name;

    private VillagerType(String name) {
        this.name = name;
    }

    private static VillagerType register(String name) {
        return BuiltInRegistries.f_256934_.register(new ResourceLocation("minecraft", name), new VillagerType(name));
    }

    @Override
    public String toString() {
        return name;
    }
}

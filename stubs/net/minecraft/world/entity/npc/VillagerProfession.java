// Stand-in for Minecraft's villager professions (none and the vanilla ones), registered into their registry.
package net.minecraft.world.entity.npc;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class VillagerProfession {
    /** None. */
    public static final VillagerProfession f_35585_ = register("none");

    static {
        for (String name : ("armorer butcher cartographer cleric farmer fisherman fletcher leatherworker librarian"
                + " mason nitwit shepherd toolsmith weaponsmith").split(" ")) {
            register(name);
        }
    }

    private final String name;

    /**
     * Only a name here; Minecraft's profession also holds a workstation, requested items and a
     * work sound.
     */
    private VillagerProfession(String name) {
        this.name = name;
    }

    private static VillagerProfession register(String name) {
        return BuiltInRegistries.VILLAGER_PROFESSION.register(new ResourceLocation("minecraft", name),
                new VillagerProfession(name));
    }

    @Override
    public String toString() {
        return name;
    }
}

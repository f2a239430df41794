// Stand-in for Minecraft's built-in registries: creates them, then fills them with the small vanilla set.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.CatVariant;
import net.minecraft.world.entity.animal.FrogVariant;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.entity.npc.VillagerType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.enchantment.Enchantment;

public final class BuiltInRegistries {
    /** Entity types (filled by EntityType's static init). */
    public static final Registry<EntityType<?>> f_256780_ = new Registry<>(Registries.ENTITY_TYPE, "minecraft:pig");
    /** Items (filled by Items' static init). */
    public static final Registry<Item> f_257033_ = new Registry<>(Registries.f_256913_, "minecraft:air");
    /** Villager types. */
    public static final Registry<VillagerType> f_256934_ = new Registry<>(Registries.VILLAGER_TYPE, "minecraft:plains");
    /** Cat variants. */
    public static final Registry<CatVariant> f_256754_ = new Registry<>(Registries.CAT_VARIANT, null);
    /** Frog variants. */
    public static final Registry<FrogVariant> f_256770_ = new Registry<>(Registries.FROG_VARIANT, null);
    public static final Registry<VillagerProfession> VILLAGER_PROFESSION =
            new Registry<>(Registries.VILLAGER_PROFESSION, "minecraft:none");
    public static final Registry<Enchantment> ENCHANTMENT = new Registry<>(Registries.ENCHANTMENT, null);

    private BuiltInRegistries() {}

    static {
        // id:maxLevel of the vanilla enchantments
        for (String e : ("protection:4 fire_protection:4 feather_falling:4 blast_protection:4 projectile_protection:4"
                + " respiration:3 aqua_affinity:1 thorns:3 depth_strider:3 frost_walker:2 binding_curse:1"
                + " soul_speed:3 swift_sneak:3 sharpness:5 smite:5 bane_of_arthropods:5 knockback:2 fire_aspect:2"
                + " looting:3 sweeping:3 efficiency:5 silk_touch:1 unbreaking:3 fortune:3 power:5 punch:2 flame:1"
                + " infinity:1 luck_of_the_sea:3 lure:3 loyalty:3 impaling:5 riptide:3 channeling:1 multishot:1"
                + " quick_charge:3 piercing:4 mending:1 vanishing_curse:1").split(" ")) {
            String[] p = e.split(":");
            // Each enchantment here carries only its id and its maximum level, while vanilla's
            // Enchantment also has a rarity, a category, equipment slots and compatibility rules.
            ENCHANTMENT.register(new ResourceLocation("minecraft", p[0]), new Enchantment(Integer.parseInt(p[1])));
        }
        for (String cat : "tabby black red siamese british_shorthair calico persian ragdoll white jellie all_black".split(" ")) {
            f_256754_.register(new ResourceLocation("minecraft", cat), new CatVariant());
        }
        for (String frog : "temperate warm cold".split(" ")) {
            f_256770_.register(new ResourceLocation("minecraft", frog), new FrogVariant());
        }
        // The classes whose static init registers vanilla values; whichever was touched first is
        // already initialising and is skipped by the JVM.
        for (String c : new String[] {"net.minecraft.world.entity.npc.VillagerType",
                "net.minecraft.world.entity.npc.VillagerProfession", "net.minecraft.world.item.Items",
                "net.minecraft.world.entity.EntityType"}) {
            try {
                // Nothing freezes these registries after this loading, unlike vanilla, which
                // freezes its built-in registries after bootstrap so that later registration
                // fails.
                Class.forName(c, true, BuiltInRegistries.class.getClassLoader());
            } catch (ClassNotFoundException ex) {
                throw new ExceptionInInitializerError(ex);
            }
        }
    }
}

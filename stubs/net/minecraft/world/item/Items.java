// Stand-in for Minecraft's Items: registers a small vanilla item set (with item tags) into the item registry.
package net.minecraft.world.item;

import java.util.Arrays;
import java.util.stream.Collectors;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/**
 * Registers air, emerald, book, enchanted book and name tag first; the static block then adds
 * plain items by stack size, colour and wood groups, tool and armour tiers and spawn eggs, and
 * fills item tags last. Unlike the game, which loads item tags from data packs, this stub writes
 * its tags in code and covers only these items.
 */
public final class Items {
    public static final Item f_41852_ = add("air", new Item(new Item.Properties()));
    public static final Item f_42616_ = add("emerald", new Item(new Item.Properties()));
    public static final Item f_42517_ = add("book", new Item(new Item.Properties()));
    public static final Item f_42690_ = add("enchanted_book",
            new EnchantedBookItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.UNCOMMON)));
    public static final Item f_42656_ = add("name_tag", new Item(new Item.Properties()));

    private static final String[] WOODS = {"oak", "spruce", "birch", "jungle", "acacia", "dark_oak", "mangrove", "cherry"};
    private static final String[] TOOL_TIERS = {"wooden", "stone", "iron", "golden", "diamond", "netherite"};
    private static final String[] ARMOR_TIERS = {"leather", "chainmail", "iron", "golden", "diamond", "netherite"};
    /** Entity types that get a spawn egg ("<type>_spawn_egg"). */
    private static final String EGG_TYPES = "villager zombie zombie_villager piglin cow pig sheep chicken horse cat frog"
            + " wolf fox rabbit parrot llama trader_llama iron_golem snow_golem skeleton creeper wandering_trader"
            + " axolotl mooshroom panda shulker slime magma_cube strider goat";

    static {
        stack(64, "stone cobblestone dirt grass_block sand gravel glass glass_pane bricks obsidian bookshelf chest"
                + " crafting_table furnace torch lantern ladder cactus sugar_cane dandelion poppy cornflower"
                + " oak_sapling spruce_sapling birch_sapling jungle_sapling acacia_sapling dark_oak_sapling cherry_sapling"
                + " coal charcoal iron_ingot gold_ingot copper_ingot netherite_ingot raw_iron raw_gold raw_copper"
                + " iron_nugget gold_nugget diamond lapis_lazuli redstone quartz amethyst_shard glowstone_dust"
                + " iron_block gold_block diamond_block emerald_block coal_block prismarine_shard prismarine_crystals"
                + " clay_ball brick flint string feather gunpowder bone bone_meal slime_ball blaze_rod blaze_powder"
                + " ghast_tear magma_cream nether_wart spider_eye rotten_flesh leather rabbit_hide rabbit_foot scute"
                + " honeycomb ink_sac glow_ink_sac paper stick bowl glass_bottle experience_bottle ender_eye arrow"
                + " spectral_arrow tipped_arrow firework_rocket map filled_map compass clock lead item_frame painting"
                + " flower_pot campfire bell lectern tripwire_hook"
                + " apple golden_apple enchanted_golden_apple bread wheat wheat_seeds potato baked_potato"
                + " poisonous_potato carrot golden_carrot beetroot beetroot_seeds melon_slice glistering_melon_slice"
                + " melon_seeds pumpkin pumpkin_seeds pumpkin_pie cookie sugar cocoa_beans sweet_berries glow_berries"
                + " beef cooked_beef porkchop cooked_porkchop chicken cooked_chicken mutton cooked_mutton rabbit"
                + " cooked_rabbit cod cooked_cod salmon cooked_salmon tropical_fish pufferfish dried_kelp kelp"
                + " brown_mushroom red_mushroom command_block chain_command_block repeating_command_block"
                + " structure_block structure_void jigsaw barrier light spawner bedrock");
        stack(16, "ender_pearl egg snowball bucket oak_sign armor_stand written_book honey_bottle");
        stack(1, "bow crossbow shield trident fishing_rod shears flint_and_steel water_bucket lava_bucket milk_bucket"
                + " saddle cake writable_book potion totem_of_undying elytra spyglass beetroot_soup mushroom_stew"
                + " rabbit_stew suspicious_stew leather_horse_armor iron_horse_armor golden_horse_armor"
                + " diamond_horse_armor minecart command_block_minecart debug_stick knowledge_book");
        String[] colors = Arrays.stream(DyeColor.values()).map(DyeColor::m_41065_).toArray(String[]::new);
        // The game's logs tag also holds wood, stripped and stem variants; here it holds only the
        // eight plain logs.
        group(64, "logs", WOODS, "_log");
        group(64, "planks", WOODS, "_planks");
        group(64, "wool", colors, "_wool");
        group(64, "wool_carpets", colors, "_carpet");
        group(64, null, colors, "_dye");
        group(1, "beds", colors, "_bed");
        for (String tool : new String[] {"sword", "shovel", "pickaxe", "axe", "hoe"}) {
            group(1, tool + "s", TOOL_TIERS, "_" + tool);
        }
        for (String piece : new String[] {"helmet", "chestplate", "leggings", "boots"}) {
            group(1, null, ARMOR_TIERS, "_" + piece);
        }
        for (String type : EGG_TYPES.split(" ")) {
            add(type + "_spawn_egg", new SpawnEggItem(new ResourceLocation("minecraft", type), new Item.Properties()));
        }
        // Only three flowers here, where the game's small_flowers tag holds every small flower.
        tag("saplings", "oak_sapling spruce_sapling birch_sapling jungle_sapling acacia_sapling dark_oak_sapling cherry_sapling");
        tag("coals", "coal charcoal");
        tag("fishes", "cod cooked_cod salmon cooked_salmon pufferfish tropical_fish");
        tag("arrows", "arrow spectral_arrow tipped_arrow");
        tag("small_flowers", "dandelion poppy cornflower");
        tag("beacon_payment_items", "netherite_ingot emerald diamond gold_ingot iron_ingot");
    }

    private Items() {}

    private static Item add(String path, Item item) {
        return BuiltInRegistries.f_257033_.register(new ResourceLocation("minecraft", path), item);
    }

    private static void stack(int size, String paths) {
        for (String path : paths.split(" ")) {
            add(path, new Item(new Item.Properties().m_41487_(size)));
        }
    }

    /** Registers prefix+suffix for each prefix, and puts them in the item tag {@code tag} unless it is null. */
    private static void group(int size, String tag, String[] prefixes, String suffix) {
        String paths = Arrays.stream(prefixes).map(p -> p + suffix).collect(Collectors.joining(" "));
        stack(size, paths);
        if (tag != null) tag(tag, paths);
    }

    private static void tag(String tag, String paths) {
        BuiltInRegistries.f_257033_.addToTag(new ResourceLocation("minecraft", tag),
                Arrays.stream(paths.split(" ")).map(p -> new ResourceLocation("minecraft", p)).toList());
    }
}

/*
 * Builds, for a given mob type, the list of look facets the editor can offer. Each facet is a
 * Choice that pairs a translated caption and option labels with a getter and a setter, which map
 * an NBT tag to and from an option index. forType switches on the path of vanilla ids and
 * assembles Choices from shared factories: int, string, registry, dye and on/off. It then adds a
 * baby toggle picked by the sample entity's class. Getters fall back to index 0 or a fixed default
 * when the stored value is missing or unknown, so a stale value still maps to an option. Setters
 * edit the passed tag in place.
 */
package de.peldedor.traders.client.editor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Function;

import javax.annotation.Nullable;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.monster.piglin.AbstractPiglin;
import net.minecraft.world.item.DyeColor;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Variant schema for mobs the editor can customise — the kind, colour
 * or other look choices of a vanilla mob.
 *
 * <p>{@link #forType} answers three questions at once — does this mob
 * have choices, which NBT key holds each one, and the (localised) labels
 * for the dropdowns.
 */
public final class Variants {

    /**
     * Only static members are used, so no instance is ever created.
     */
    private Variants() {}

    /** One selectable facet of a mob. */
    public record Choice(Component label, List<Component> options,
                         Function<CompoundTag, Integer> get,
                         BiConsumer<CompoundTag, Integer> set) {}

    /**
     * The sample entity is used only by the instanceof checks at the end, so a null sample gets no
     * baby toggle. A non-minecraft namespace becomes an empty id, which hits the default case.
     */
    public static List<Choice> forType(ResourceLocation mobType, @Nullable LivingEntity sample) {
        List<Choice> out = new ArrayList<>();
        // Only vanilla mobs have built-in facets.
        String id = mobType.m_135827_().equals("minecraft") ? mobType.m_135815_() : "";
        // Each case appends Choices in the order the dropdowns list them. Types without a case get
        // nothing here and receive at most the baby toggle.
        switch (id) {
            // ── named types (value = option index) ────────────────
            case "horse" -> {
                // Variant: low byte = coat colour, high byte =
                // marking pattern — two independent facets packed in
                // one int.
                out.add(new Choice(label("color"), opts("horse", HORSE_COLORS),
                        t -> clampIdx(t.m_128451_("Variant") & 0xFF, HORSE_COLORS.length),
                        (t, i) -> t.m_128405_("Variant", (t.m_128451_("Variant") & 0xFF00) | i)));
                // The markings getter shifts the high byte down, and its setter keeps the low
                // colour byte. For example, Variant 0x0302 reads as colour 2 (chestnut) and
                // markings 3 (white_dots). Picking markings 1 then writes 0x0102, while picking
                // colour 4 on 0x0302 writes 0x0304.
                out.add(new Choice(label("markings"), opts("markings", HORSE_MARKINGS),
                        t -> clampIdx((t.m_128451_("Variant") >> 8) & 0xFF, HORSE_MARKINGS.length),
                        (t, i) -> t.m_128405_("Variant", (t.m_128451_("Variant") & 0xFF) | (i << 8))));
            }
            // The llama colour is a plain index into LLAMA. The carpet facet uses the dye helper
            // with a None option, which also manages DecorItem.
            case "llama", "trader_llama" -> {
                out.add(intChoice("Variant", "color", "llama", LLAMA));
                out.add(dye("DecorColor", "carpet", true));
            }
            case "parrot" -> out.add(intChoice("Variant", "color", "parrot", PARROT));
            case "axolotl" -> out.add(intChoice("Variant", "color", "axolotl", AXOLOTL));
            // The getter finds the stored RabbitType's position in RABBIT_IDS: 99 gives index 6,
            // while an id absent from the table, say 7, gives 0. The setter writes RABBIT_IDS[i],
            // not i.
            case "rabbit" -> {
                // Options = actual RabbitType ids, matched by value
                // so the "evil" caerbannog (99) stays reachable.
                out.add(new Choice(label("type"), opts("rabbit", RABBIT_NAMES),
                        t -> indexOf(RABBIT_IDS, t.m_128451_("RabbitType")),
                        (t, i) -> t.m_128405_("RabbitType", RABBIT_IDS[i])));
            }
            // Fox and mooshroom store bare names, so namespaced is false and strings are compared
            // and written unchanged. An unknown value reads as the first entry.
            case "fox" -> out.add(strChoice("Type", "type", "fox", new String[]{"red", "snow"}, false));
            case "mooshroom" -> out.add(strChoice("Type", "type", "mooshroom", new String[]{"red", "brown"}, false));
            case "panda" -> {
                // Both genes share the PANDA list but live under separate keys, so each dropdown
                // is edited on its own.
                out.add(strChoice("MainGene", "gene", "panda", PANDA, false));
                out.add(strChoice("HiddenGene", "hidden_gene", "panda", PANDA, false));
            }
            case "cat" -> {
                // Cat ids are the registry keys as full strings, sorted, so the option order is
                // stable and matches what the getter looks up.
                List<String> ids = BuiltInRegistries.f_256754_.m_6566_().stream()
                        .map(ResourceLocation::toString).sorted().toList();
                out.add(registryChoice("variant", "type", "cat", ids));
                out.add(dye("CollarColor", "collar", false));
            }
            case "frog" -> {
                List<String> ids = BuiltInRegistries.f_256770_.m_6566_().stream()
                        .map(ResourceLocation::toString).sorted().toList();
                out.add(registryChoice("variant", "type", "frog", ids));
            }
            case "wolf" -> {
                // Tamed = an Owner UUID is present; the owner is a fixed
                // UUID derived from the mod id.
                out.add(boolChoice("tamed",
                        t -> t.m_128403_("Owner"),
                        (t, on) -> {
                            // Turning tamed on writes the same name-derived UUID every time, and
                            // turning it off removes Owner. The getter only checks whether Owner
                            // is present.
                            if (on) t.m_128362_("Owner", UUID.nameUUIDFromBytes("kobasetraders".getBytes()));
                            else t.m_128473_("Owner");
                        }));
                out.add(dye("CollarColor", "collar", false));
            }
            // ── plain dyes/ints/booleans ──────────────────────────
            case "sheep" -> {
                out.add(dye("Color", "wool", false));
                out.add(boolChoice("sheared",
                        t -> t.m_128471_("Sheared"),
                        (t, on) -> t.m_128379_("Sheared", on)));
            }
            case "shulker" -> out.add(dye("Color", "color", true));
            // Size is shown as 1 to 4 but stored by option index as 0 to 3. The getter clamps any
            // other stored size into 0..3, so a stored 7 reads as option "4".
            case "slime", "magma_cube" -> out.add(new Choice(
                    label("size"), List.of(
                    Component.m_237113_("1"), Component.m_237113_("2"),
                    Component.m_237113_("3"), Component.m_237113_("4")),
                    t -> Math.min(3, Math.max(0, t.m_128451_("Size"))),
                    (t, i) -> t.m_128405_("Size", i)));
            case "creeper" -> out.add(boolChoice("powered",
                    t -> t.m_128471_("powered"), (t, on) -> t.m_128379_("powered", on)));
            case "pig" -> out.add(boolChoice("saddle",
                    t -> t.m_128471_("Saddle"), (t, on) -> t.m_128379_("Saddle", on)));
            case "strider" -> out.add(boolChoice("saddle",
                    t -> t.m_128471_("Saddle"), (t, on) -> t.m_128379_("Saddle", on)));
            // A missing Pumpkin key reads as on; only an explicit false reads as off.
            case "snow_golem" -> out.add(boolChoice("pumpkin",
                    t -> !t.m_128441_("Pumpkin") || t.m_128471_("Pumpkin"),
                    (t, on) -> t.m_128379_("Pumpkin", on)));
            // Only HasLeftHorn is read, with absent counting as on, but the setter writes both
            // horns alike.
            case "goat" -> out.add(boolChoice("horns",
                    t -> !t.m_128441_("HasLeftHorn") || t.m_128471_("HasLeftHorn"),
                    (t, on) -> { t.m_128379_("HasLeftHorn", on); t.m_128379_("HasRightHorn", on); }));
            case "villager", "zombie_villager" -> {
                // Type + profession from the registries.
                out.add(villagerData("type", "type", BuiltInRegistries.f_256934_.m_6566_().stream()
                        .map(ResourceLocation::toString).sorted().toList(), Variants::villagerTypeName));
                // Type and profession lists are both sorted id strings, so villagerData can
                // address them by index.
                out.add(villagerData("profession", "profession", ForgeRegistries.VILLAGER_PROFESSIONS
                        .getKeys().stream().map(ResourceLocation::toString).sorted().toList(),
                        Variants::professionName));
                // Level 1-5 vanilla robe badge.
                out.add(new Choice(label("badge"),
                        List.of(Component.m_237113_("1"), Component.m_237113_("2"), Component.m_237113_("3"),
                                Component.m_237113_("4"), Component.m_237113_("5")),
                        t -> Math.max(0, Math.min(4, t.m_128469_("VillagerData").m_128451_("level") - 1)),
                        (t, i) -> {
                            // The badge getter subtracts one from level and clamps to 0..4, so
                            // level 3 gives index 2 and a missing level gives 0. The setter writes
                            // i + 1 and then stores VillagerData back into the parent tag.
                            CompoundTag vd = t.m_128469_("VillagerData");
                            vd.m_128405_("level", i + 1);
                            t.m_128365_("VillagerData", vd);
                        }));
            }
            default -> { }
        }

        // Baby toggle: ageable mobs use a negative Age, zombies and
        // piglins an IsBaby flag.
        if (sample instanceof AgeableMob) {
            // Any negative Age reads as baby. On writes -24000, and off removes Age rather than
            // writing zero.
            out.add(boolChoice("baby",
                    t -> t.m_128451_("Age") < 0,
                    (t, on) -> { if (on) t.m_128405_("Age", -24000); else t.m_128473_("Age"); }));
        } else if (sample instanceof Zombie || sample instanceof AbstractPiglin) {
            // For zombies and piglins, on sets IsBaby true and off removes the key.
            out.add(boolChoice("baby",
                    t -> t.m_128471_("IsBaby"),
                    (t, on) -> { if (on) t.m_128379_("IsBaby", true); else t.m_128473_("IsBaby"); }));
        }
        return out;
    }

    /** Whether the mob can wield the prop item (Mob subclasses). */
    public static boolean canHoldItem(@Nullable LivingEntity sample) {
        // True for any Mob subclass; false for null or any LivingEntity that is not a Mob.
        return sample instanceof Mob;
    }

    /** Friendly name for a villager type ("minecraft:plains" -> "Plains"),
     *  falling back to the plain path. */
    public static Component villagerTypeName(String id) {
        // An id that does not parse is used whole as the path. The path also serves as the
        // fallback text for the translation key.
        ResourceLocation rl = ResourceLocation.m_135820_(id);
        String path = rl == null ? id : rl.m_135815_();
        return Component.m_264568_("villager_type.kobasetraders." + path, path);
    }

    /** Friendly name for a profession ("minecraft:armorer" -> "Armorer",
     *  "minecraft:none" -> "No Profession"). */
    public static Component professionName(String id) {
        // Unparseable ids are shown literally. The "none" path gets the mod's own key, and any
        // other path uses the entity.<namespace>.villager.<path> key with the path as fallback.
        ResourceLocation rl = ResourceLocation.m_135820_(id);
        if (rl == null) return Component.m_237113_(id);
        if (rl.m_135815_().equals("none"))
            return Component.m_237115_("variant.kobasetraders.profession.none");
        return Component.m_264568_(
                "entity." + rl.m_135827_() + ".villager." + rl.m_135815_(), rl.m_135815_());
    }

    /** Nested VillagerData string facet ("type"/"profession"): the NBT
     *  read-modify-write both directions. Writing always keeps a level,
     *  vanilla's minimum for a valid VillagerData. */
    private static Choice villagerData(String key, String labelKey,
                                       List<String> values, Function<String, Component> labeler) {
        // Labels are built in the same order as values, so one option index addresses both lists.
        List<Component> options = values.stream().map(labeler).toList();
        return new Choice(label(labelKey), options,
                t -> {
                    // An empty stored string is treated as minecraft:plains for type and
                    // minecraft:none for profession before the lookup. An id missing from values
                    // reads as index 0.
                    String cur = t.m_128469_("VillagerData").m_128461_(key);
                    int i = values.indexOf(cur.isEmpty()
                            ? (key.equals("type") ? "minecraft:plains" : "minecraft:none") : cur);
                    return Math.max(0, i);
                },
                (t, i) -> {
                    CompoundTag vd = t.m_128469_("VillagerData");
                    vd.m_128359_(key, values.get(i));
                    // Writing the chosen id also adds level 1 if VillagerData had none, then puts
                    // the compound back into the parent tag.
                    if (!vd.m_128441_("level")) vd.m_128405_("level", 1);
                    t.m_128365_("VillagerData", vd);
                });
    }

    /**
     * In these option tables, the array position is the stored int for horse, llama, parrot and
     * axolotl. For panda, the entry itself is the stored string.
     */
    private static final String[] HORSE_COLORS = {
            "white", "creamy", "chestnut", "brown", "black", "gray", "dark_brown"};
    private static final String[] HORSE_MARKINGS = {
            "none", "white", "white_field", "white_dots", "black_dots"};
    private static final String[] LLAMA = {"creamy", "white", "brown", "gray"};
    private static final String[] PARROT = {"red_blue", "blue", "green", "yellow_blue", "gray"};
    private static final String[] AXOLOTL = {"lucy", "wild", "gold", "cyan", "blue"};
    private static final String[] RABBIT_NAMES = {
            "brown", "white", "black", "white_splotched", "gold", "salt", "evil"};
    /**
     * This array runs parallel to RABBIT_NAMES: entry n is the RabbitType stored for option n, so
     * both arrays must keep the same length and order.
     */
    private static final int[] RABBIT_IDS = {0, 1, 2, 3, 4, 5, 99};
    private static final String[] PANDA = {
            "normal", "lazy", "worried", "playful", "brown", "weak", "aggressive"};

    // ═════════════════════════════════════════════════════════════
    //  Helpers. Labels are translatable under the mod's namespace.
    // ═════════════════════════════════════════════════════════════

    private static Component label(String key) {
        // The caption key is the shared variant prefix plus the given key, so label("size") ends
        // in ".size".
        return Component.m_237115_("variant.kobasetraders." + key);
    }

    /**
     * Labels follow the array order: opts("fox", {red, snow}) yields keys ending in fox.red and
     * fox.snow, so position n labels stored value n.
     */
    private static List<Component> opts(String group, String[] names) {
        return Arrays.stream(names)
                .<Component>map(n -> Component.m_237115_("variant.kobasetraders." + group + "." + n))
                .toList();
    }

    /**
     * The stored int is the option index itself; clampIdx makes out-of-range values read as 0.
     */
    private static Choice intChoice(String key, String labelKey, String group, String[] names) {
        return new Choice(label(labelKey), opts(group, names),
                t -> clampIdx(t.m_128451_(key), names.length), (t, i) -> t.m_128405_(key, i));
    }

    private static Choice strChoice(String key, String labelKey, String group,
                                    String[] values, boolean namespaced) {
        return new Choice(label(labelKey), opts(group, values),
                t -> {
                    String cur = t.m_128461_(key);
                    // When namespaced is true, the getter strips a minecraft: prefix before
                    // comparing and the setter adds it back. A miss reads as 0.
                    int i = Arrays.asList(values).indexOf(namespaced ? cur.replace("minecraft:", "") : cur);
                    return Math.max(0, i);
                },
                (t, i) -> t.m_128359_(key, namespaced ? "minecraft:" + values[i] : values[i]));
    }

    /** Registry facet (cat/frog variants): ids as stored, translatable
     *  labels with the plain path as fallback. */
    private static Choice registryChoice(String key, String labelKey, String group, List<String> ids) {
        // An id that does not parse keeps the whole string as its path.
        List<Component> names = ids.stream().<Component>map(id -> {
            ResourceLocation rl = ResourceLocation.m_135820_(id);
            String path = rl == null ? id : rl.m_135815_();
            return Component.m_264568_("variant.kobasetraders." + group + "." + path, path);
        }).toList();
        // The getter looks up the stored string as-is, so an absent or unlisted id reads as the
        // first id.
        return new Choice(label(labelKey), names,
                t -> Math.max(0, ids.indexOf(t.m_128461_(key))),
                (t, i) -> t.m_128359_(key, ids.get(i)));
    }

    /** "None" (optional) + the 16 dye colours by name. */
    private static Choice dye(String key, String labelKey, boolean allowNone) {
        List<Component> names = new ArrayList<>();
        // With allowNone, the list is None followed by the 16 dyes, so dye n sits at option n + 1;
        // without it, dye n is option n.
        if (allowNone) names.add(Component.m_237115_("variant.kobasetraders.none"));
        for (DyeColor c : DyeColor.values())
            names.add(Component.m_237115_("color.minecraft." + c.m_41065_()));
        int offset = allowNone ? 1 : 0;
        return new Choice(label(labelKey), names,
                t -> {
                    // A missing key reads as None for facets that allow it. Otherwise collars read
                    // as red's id and other dyes as 0.
                    if (!t.m_128441_(key))
                        // carpet/none default; collar mobs default red.
                        return allowNone ? 0
                                : (key.equals("CollarColor") ? DyeColor.RED.m_41060_() : 0);
                    int v = t.m_128445_(key);
                    // DecorColor is read as an int. Other keys use the byte-sized read that
                    // matches the setter's byte write.
                    if (key.equals("DecorColor")) v = t.m_128451_(key);
                    // Out-of-range values map to None when it is allowed and otherwise clamp to
                    // 0..15. For example, with allowNone a stored 3 becomes option 4.
                    if (allowNone && (v < 0 || v >= 16)) return 0;
                    return Math.max(0, Math.min(15, v)) + offset;
                },
                (t, i) -> {
                    // Choosing None removes the colour key and, for carpets, the DecorItem as
                    // well.
                    if (allowNone && i == 0) {
                        t.m_128473_(key);
                        if (key.equals("DecorColor")) t.m_128473_("DecorItem");
                        return;
                    }
                    // This converts the option index back to the dye id; with allowNone, option 5
                    // becomes colour 4.
                    int color = i - offset;
                    if (key.equals("DecorColor")) {
                        // A carpet colour also writes a DecorItem naming that dye's carpet with
                        // count 1, alongside DecorColor as an int.
                        CompoundTag item = new CompoundTag();
                        item.m_128359_("id", "minecraft:" + DyeColor.m_41053_(color).m_41065_() + "_carpet");
                        item.m_128344_("Count", (byte) 1);
                        t.m_128365_("DecorItem", item);
                        t.m_128405_("DecorColor", color);
                    } else {
                        t.m_128344_(key, (byte) color);
                    }
                });
    }

    private static Choice boolChoice(String labelKey, Function<CompoundTag, Boolean> get,
                                     BiConsumer<CompoundTag, Boolean> set) {
        // Off is index 0 and On is index 1; the setter treats only index 1 as on.
        return new Choice(label(labelKey), List.of(Component.m_237115_("options.off"),
                Component.m_237115_("options.on")),
                t -> get.apply(t) ? 1 : 0, (t, i) -> set.accept(t, i == 1));
    }

    /**
     * The index is kept when it lies within 0..n-1 and is otherwise 0, so clampIdx(9, 7) gives 0.
     */
    private static int clampIdx(int v, int n) {
        return (v >= 0 && v < n) ? v : 0;
    }

    /**
     * This is a linear search. An unmatched value gives 0 rather than -1, so the rabbit getter
     * never returns a negative index.
     */
    private static int indexOf(int[] arr, int v) {
        for (int i = 0; i < arr.length; i++) if (arr[i] == v) return i;
        return 0;
    }
}

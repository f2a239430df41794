/*
 * Converts trader definitions to and from JSON documents. The write path starts at toJson, which
 * builds nested objects for appearance, trade settings with an offers array, and behaviour through
 * the per-section writers; toString then pretty-prints the result. The read path runs from parse
 * through fromJson into the matching per-section readers. All readers share one warnings list, so
 * problems from every section come back together in a Result. Readers fill missing keys with fixed
 * defaults and clamp several numeric ranges, and an item that cannot be resolved becomes the
 * shared fallback stack with a warning instead of an exception.
 */
package de.peldedor.traders.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.EnchantedBookItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentInstance;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Whole trader &lt;-&gt; JSON. A trader is described by one JSON document holding its name,
 * appearance, trades and behaviour. Items are written as id + count + optional SNBT.
 * <p>
 * Parsing is lenient: unknown items / enchantments and bad NBT are reported as human-readable
 * warnings instead of throwing. Unparseable items degrade to an empty stack.
 */
public final class TraderJson {

    /**
     * Written as the "format" field of every exported document; fromJson does not read it back.
     */
    public static final int FORMAT = 1;

    /**
     * No instances are made; every member is static.
     */
    private TraderJson() {}

    /**
     * Used only by toString; pretty printing gives indented multi-line output, and disabled HTML
     * escaping keeps characters such as < and = literal in names, greetings and SNBT strings.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

    /** Pretty-printed JSON text. */
    public static String toString(JsonObject json) {
        return GSON.toJson(json);
    }

    /** Parse a JSON text into a trader. */
    public static Result parse(String jsonText) {
        // Gson throws if the text is not valid JSON or its top level is not an object; only
        // problems inside the object become warnings.
        return fromJson(JsonParser.parseString(jsonText).getAsJsonObject());
    }

    /** Result of parsing a JSON document: the trader plus any non-fatal warnings. */
    public record Result(TraderData data, List<String> warnings, String description) {}

    // --- whole trader -> JSON --------------------------------------------------------------------

    public static JsonObject toJson(TraderData d, String description) {
        // Keys are added in a fixed order: format, name, optional description, appearance, trades,
        // behaviour. The description is omitted when null or empty, and fromJson reads a missing
        // one back as an empty string.
        JsonObject o = new JsonObject();
        o.addProperty("format", FORMAT);
        o.addProperty("name", d.name);
        if (description != null && !description.isEmpty()) o.addProperty("description", description);
        o.add("appearance", appearanceToJson(d.appearance));
        JsonObject trades = new JsonObject();
        // Enum constants are written lower-case and read back through Enums.parse with a default,
        // so the constant names and the stored text must stay in step.
        trades.addProperty("restock", d.settings.restock.name().toLowerCase(Locale.ROOT));
        // Written through Clock.format and read back by parseClock, so the text must stay
        // splittable as "HH:MM".
        trades.addProperty("restockTime", Clock.format(d.settings.restockTime));
        trades.addProperty("restockMinutes", d.settings.restockMinutes);
        trades.addProperty("levels", d.settings.levels);
        JsonArray offers = new JsonArray();
        // Offers keep list order; fromJson numbers them from 1 in that order for its warnings.
        for (TradeDef t : d.trades) offers.add(tradeToJson(t));
        trades.add("offers", offers);
        o.add("trades", trades);
        o.add("behaviour", behaviourToJson(d.behaviour));
        return o;
    }

    public static JsonObject appearanceToJson(Appearance a) {
        JsonObject o = new JsonObject();
        // Only the fields of the selected kind are written, but scale, title and showName follow
        // for every kind; appearanceFromJson reads all keys regardless of kind and keeps existing
        // values for missing ones.
        o.addProperty("kind", a.kind.name().toLowerCase(Locale.ROOT));
        switch (a.kind) {
            case ENTITY -> {
                o.addProperty("entity", a.entityType.toString());
                // Stored as SNBT text that appearanceFromJson re-parses with TagParser; a failure
                // there becomes an appearance.variant warning.
                if (!a.variant.m_128456_()) o.addProperty("variant", a.variant.toString());
            }
            case PLAYER -> {
                o.addProperty("skin", a.skin);
                o.addProperty("slim", a.slim);
            }
            case VILLAGER -> {
                o.addProperty("villagerType", a.villagerType.toString());
                o.addProperty("profession", a.profession.toString());
                o.addProperty("badge", a.badge);
            }
        }
        o.addProperty("scale", a.scale);
        o.addProperty("title", a.title);
        o.addProperty("showName", a.showName);
        return o;
    }

    public static JsonObject tradeToJson(TradeDef t) {
        JsonObject o = new JsonObject();
        o.add("buy", itemToJson(t.costA));
        // Uses the same test as tradeFromJson's skip check, where a present buyB that fails makes
        // the whole trade skipped while an omitted buyB is accepted.
        if (!t.costB.m_41619_()) o.add("buyB", itemToJson(t.costB));
        o.add("sell", itemToJson(t.result));
        // Unlimited trades are stored as the string "unlimited"; tradeFromJson treats any string
        // here as unlimited, so the exact word does not matter on reading.
        if (t.unlimited()) o.addProperty("maxUses", "unlimited");
        else o.addProperty("maxUses", t.maxUses);
        o.addProperty("xp", t.xp);
        o.addProperty("priceMultiplier", t.priceMultiplier);
        o.addProperty("demand", t.demand);
        if (t.specialPrice != 0) o.addProperty("specialPrice", t.specialPrice); // non-default -> write it
        o.addProperty("level", t.level);
        if (!t.enabled) o.addProperty("enabled", false);                       // only non-default persisted
        if (!t.rewardXp) o.addProperty("rewardXp", false);
        return o;
    }

    // --- semantic ItemStack <-> JSON -------------------------------------------------------------

    /**
     * Writes {@code {"item":"minecraft:stick","count":1}}, plus the stack's full tag as an
     * {@code "nbt"} SNBT string when it has one.
     */
    public static JsonElement itemToJson(ItemStack stack) {
        JsonObject o = new JsonObject();
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        // A missing registry key is written as "minecraft:air" instead of a null id.
        o.addProperty("item", id == null ? "minecraft:air" : id.toString());
        o.addProperty("count", stack.m_41613_());
        // Only the nbt key is written; the enchant and name keys that itemFromJson also accepts
        // are never produced here.
        if (stack.m_41782_()) o.addProperty("nbt", stack.m_41783_().toString());
        return o;
    }

    /**
     * Parse an item from JSON: a string is a bare item id; an object may carry
     * {@code item}, {@code count}, {@code nbt}, an {@code enchant} map and a custom {@code name}.
     * Unknown ids / bad enchants / bad NBT add a warning. Never returns null.
     */
    public static ItemStack itemFromJson(@Nullable JsonElement el, List<String> warnings, String where) {
        // A missing or JSON-null element yields the fallback stack without a warning, which is how
        // an absent buy or sell reaches tradeFromJson's skip check.
        if (el == null || el.isJsonNull()) return ItemStack.f_41583_;
        String itemId;
        int count = 1;
        JsonObject o = null;
        // A bare string such as "minecraft:stick" gives count 1 with no NBT, enchantments or name.
        if (el.isJsonPrimitive()) {
            itemId = el.getAsString();
        } else {
            o = el.getAsJsonObject();
            itemId = str(o, "item", "");
            count = intOr(o, "count", 1);
        }
        // The null check on the next line catches an id that does not parse, so it ends in the
        // unknown-item warning instead of throwing.
        ResourceLocation rl = ResourceLocation.m_135820_(itemId);
        Item item = rl == null ? null : ForgeRegistries.ITEMS.getValue(rl);
        if (item == null || item == Items.f_41852_) {
            warnings.add(where + ": unknown item " + itemId);
            return ItemStack.f_41583_;
        }
        // Counts below 1 are raised to 1, so "count":0 gives a single item; no upper bound is
        // applied here.
        ItemStack stack = new ItemStack(item, Math.max(1, count));
        if (o != null) {
            // NBT first...
            String nbt = str(o, "nbt", "");
            if (!nbt.isEmpty()) {
                // A bad SNBT string only adds a warning; the stack keeps its item and count
                // without the tag.
                try { stack.m_41751_(TagParser.m_129359_(nbt)); }
                catch (CommandSyntaxException e) { warnings.add(where + ": bad nbt (" + e.getMessage() + ")"); }
            }
            // ...then the enchantment map is applied on top of it.
            if (o.has("enchant") && o.get("enchant").isJsonObject()) {
                for (Map.Entry<String, JsonElement> e : o.getAsJsonObject("enchant").entrySet()) {
                    Enchantment ench = ForgeRegistries.ENCHANTMENTS.getValue(ResourceLocation.m_135820_(e.getKey()));
                    if (ench == null) { warnings.add(where + ": unknown enchantment " + e.getKey()); continue; }
                    // Levels are used as written, with no clamping.
                    int lvl = e.getValue().getAsInt();
                    // The test runs once per entry, so after the first entry turns a plain book
                    // into an enchanted book, later entries add to that same enchanted book.
                    if (stack.m_150930_(Items.f_42690_) || stack.m_150930_(Items.f_42517_)) {
                        // Books store the enchantment; a plain book is first turned into an
                        // enchanted book of the same count.
                        if (stack.m_150930_(Items.f_42517_)) stack = new ItemStack(Items.f_42690_, stack.m_41613_());
                        EnchantedBookItem.m_41153_(stack, new EnchantmentInstance(ench, lvl));
                    } else {
                        stack.m_41663_(ench, lvl);
                    }
                }
            }
            // The name is set after NBT and enchantments, as a literal text component.
            String name = str(o, "name", "");
            if (!name.isEmpty()) stack.m_41714_(Component.m_237113_(name));
        }
        return stack;
    }

    // --- behaviour <-> JSON ----------------------------------------------------------------------

    public static JsonObject behaviourToJson(Behaviour b) {
        JsonObject o = new JsonObject();
        o.addProperty("mode", b.mode.name().toLowerCase(Locale.ROOT));
        o.addProperty("radius", b.radius);
        JsonArray route = new JsonArray();
        // Waypoints are written relative to home, or to the fallback position when home is null;
        // e.g. home (100,64,-20) and waypoint (104,64,-18) give [4,0,2].
        BlockPos at = b.home == null ? BlockPos.f_121853_ : b.home;
        for (BlockPos w : b.waypoints) {
            JsonArray e = new JsonArray();
            e.add(w.m_123341_() - at.m_123341_());
            e.add(w.m_123342_() - at.m_123342_());
            e.add(w.m_123343_() - at.m_123343_());
            route.add(e);
        }
        o.add("route", route);
        o.addProperty("routeStyle", b.routeStyle.name().toLowerCase(Locale.ROOT));
        o.addProperty("wait", b.waitSeconds);
        o.addProperty("speed", b.speed);
        // The hours object exists only when opening hours are enabled; behaviourFromJson turns
        // hoursEnabled on exactly when it finds the object.
        if (b.hoursEnabled) {
            JsonObject h = new JsonObject();
            h.addProperty("from", Clock.format(b.openFrom));
            h.addProperty("to", Clock.format(b.openTo));
            h.addProperty("closed", b.closed.name().toLowerCase(Locale.ROOT));
            o.add("hours", h);
        }
        o.addProperty("invulnerable", b.invulnerable);
        o.addProperty("persistent", b.persistent);
        o.addProperty("pushable", b.pushable);
        o.addProperty("lookAtPlayers", b.lookAtPlayers);
        JsonArray greeting = new JsonArray();
        // Greeting lines keep their order.
        b.greeting.forEach(greeting::add);
        o.add("greeting", greeting);
        o.addProperty("greetingMode", b.greetingMode.name().toLowerCase(Locale.ROOT));
        return o;
    }

    // --- JSON -> whole trader --------------------------------------------------------------------

    public static Result fromJson(JsonObject o) {
        // Warnings from every section reader are added to this one list.
        List<String> warnings = new ArrayList<>();
        TraderData d = new TraderData();
        d.name = str(o, "name", "");
        // A section that is missing or not an object leaves whatever the new TraderData holds.
        if (o.has("appearance") && o.get("appearance").isJsonObject())
            d.appearance = appearanceFromJson(o.getAsJsonObject("appearance"), warnings);
        if (o.has("trades") && o.get("trades").isJsonObject()) {
            JsonObject t = o.getAsJsonObject("trades");
            d.settings.restock = Enums.parse(TradeSettings.Restock.class, str(t, "restock", ""), TradeSettings.Restock.VANILLA);
            // A bad or missing restockTime falls back to 06:00, i.e. 360 minutes.
            d.settings.restockTime = parseClock(str(t, "restockTime", "06:00"), 6 * 60);
            // Clamped to 1..1440 minutes: 0 becomes 1 and 5000 becomes 1440, while a non-numeric
            // value falls back to 20 through intOr.
            d.settings.restockMinutes = Mth.m_14045_(intOr(t, "restockMinutes", 20), 1, 1440);
            d.settings.levels = bool(t, "levels", false);
            if (t.has("offers") && t.get("offers").isJsonArray()) {
                // n counts every element, including skipped non-objects, so trade numbers in
                // warnings match positions in the offers array starting at 1.
                int n = 0;
                for (JsonElement te : t.getAsJsonArray("offers")) {
                    n++;
                    if (!te.isJsonObject()) continue;
                    TradeDef trade = tradeFromJson(te.getAsJsonObject(), warnings, n);
                    if (trade != null) d.trades.add(trade);
                }
            }
        }
        if (o.has("behaviour") && o.get("behaviour").isJsonObject())
            d.behaviour = behaviourFromJson(o.getAsJsonObject("behaviour"));
        // A missing description comes back as an empty string, matching toJson, which omits empty
        // ones.
        return new Result(d, warnings, str(o, "description", ""));
    }

    public static Appearance appearanceFromJson(JsonObject o, List<String> warnings) {
        Appearance a = new Appearance();
        // Kind falls back to villager when the text is missing or not recognised by Enums.parse.
        a.kind = Enums.parse(Appearance.Kind.class, str(o, "kind", "villager"), Appearance.Kind.VILLAGER);
        // Each resource-location field passes its current value as the fallback, so a missing key
        // keeps the Appearance default.
        a.entityType = Enums.rl(str(o, "entity", ""), a.entityType);
        String variant = str(o, "variant", "");
        if (!variant.isEmpty()) {
            try { a.variant = TagParser.m_129359_(variant); }
            catch (CommandSyntaxException e) { warnings.add("appearance.variant: " + e.getMessage()); }
        }
        a.skin = str(o, "skin", "");
        a.slim = bool(o, "slim", false);
        a.villagerType = Enums.rl(str(o, "villagerType", ""), a.villagerType);
        a.profession = Enums.rl(str(o, "profession", ""), a.profession);
        // Badge is clamped to 0..5 and scale to the Appearance limits, so out-of-range values are
        // pulled to the nearest bound rather than rejected.
        a.badge = Mth.m_14045_(intOr(o, "badge", 0), 0, 5);
        a.scale = Mth.m_14036_(o.has("scale") ? o.get("scale").getAsFloat() : 1f,
                Appearance.MIN_SCALE, Appearance.MAX_SCALE);
        a.title = str(o, "title", "");
        a.showName = bool(o, "showName", true);
        return a;
    }

    /** {@code null} when the trade has no usable item information. */
    @Nullable
    public static TradeDef tradeFromJson(JsonObject o, List<String> warnings, int n) {
        TradeDef t = new TradeDef();
        t.costA = itemFromJson(o.get("buy"), warnings, "trade " + n + " buy");
        t.costB = o.has("buyB") ? itemFromJson(o.get("buyB"), warnings, "trade " + n + " buyB") : ItemStack.f_41583_;
        t.result = itemFromJson(o.get("sell"), warnings, "trade " + n + " sell");
        // A failed buy or sell, or a buyB that is present but fails, drops the whole trade; a
        // missing buyB is accepted and leaves the second cost as the fallback stack.
        if (t.costA.m_41619_() || t.result.m_41619_() || (o.has("buyB") && t.costB.m_41619_())) {
            warnings.add("trade " + n + " skipped (missing item)");
            return null;
        }
        // Any string (e.g. "unlimited") or a non-positive number means unlimited uses.
        JsonElement max = o.get("maxUses");
        if (max != null && max.isJsonPrimitive() && max.getAsJsonPrimitive().isString()) t.maxUses = TradeDef.UNLIMITED;
        else {
            // A missing maxUses gives 12; e.g. 0 or -3 becomes unlimited, while 5 stays 5.
            t.maxUses = max == null ? 12 : max.getAsInt();
            if (t.maxUses <= 0) t.maxUses = TradeDef.UNLIMITED;
        }
        // The xp default of 2 and the multiplier default of 0.05 are not clamped.
        t.xp = intOr(o, "xp", 2);
        t.priceMultiplier = o.has("priceMultiplier") ? o.get("priceMultiplier").getAsFloat() : 0.05f;
        t.demand = bool(o, "demand", true);
        t.specialPrice = intOr(o, "specialPrice", 0);
        // Level is clamped to 1..MAX_LEVEL, so level 0 is read as 1.
        t.level = Mth.m_14045_(intOr(o, "level", 1), 1, TradeDef.MAX_LEVEL);
        t.enabled = bool(o, "enabled", true);
        t.rewardXp = bool(o, "rewardXp", true);
        return t;
    }

    public static Behaviour behaviourFromJson(JsonObject o) {
        Behaviour b = new Behaviour();
        // Mode falls back to stationary, and radius is forced to at least 1, with 6 when missing.
        b.mode = Enums.parse(Behaviour.Mode.class, str(o, "mode", ""), Behaviour.Mode.STATIONARY);
        b.radius = Math.max(1, intOr(o, "radius", 6));
        if (o.has("route") && o.get("route").isJsonArray()) {
            for (JsonElement e : o.getAsJsonArray("route")) {
                // Entries that are not three-element arrays are skipped silently; the coordinates
                // are taken exactly as stored.
                if (!e.isJsonArray() || e.getAsJsonArray().size() != 3) continue;
                JsonArray c = e.getAsJsonArray();
                b.waypoints.add(new BlockPos(c.get(0).getAsInt(), c.get(1).getAsInt(), c.get(2).getAsInt()));
            }
        }
        b.routeStyle = Enums.parse(Behaviour.RouteStyle.class, str(o, "routeStyle", ""), Behaviour.RouteStyle.LOOP);
        // Wait is clamped to 0..600 seconds and speed to 0.2..1.0; e.g. speed 3 becomes 1.0, and a
        // missing speed gives 0.5.
        b.waitSeconds = Mth.m_14045_(intOr(o, "wait", 4), 0, 600);
        b.speed = Mth.m_14036_(o.has("speed") ? o.get("speed").getAsFloat() : 0.5f, 0.2f, 1.0f);
        if (o.has("hours") && o.get("hours").isJsonObject()) {
            JsonObject h = o.getAsJsonObject("hours");
            b.hoursEnabled = true;
            // Bad hour strings fall back to 08:00 and 18:00, that is 480 and 1080 minutes.
            b.openFrom = parseClock(str(h, "from", "08:00"), 8 * 60);
            b.openTo = parseClock(str(h, "to", "18:00"), 18 * 60);
            b.closed = Enums.parse(Behaviour.Closed.class, str(h, "closed", ""), Behaviour.Closed.SIGN);
        }
        b.invulnerable = bool(o, "invulnerable", true);
        b.persistent = bool(o, "persistent", true);
        b.pushable = bool(o, "pushable", false);
        b.lookAtPlayers = bool(o, "lookAtPlayers", true);
        if (o.has("greeting") && o.get("greeting").isJsonArray())
            for (JsonElement e : o.getAsJsonArray("greeting")) b.greeting.add(e.getAsString());
        b.greetingMode = Enums.parse(Behaviour.Greeting.class, str(o, "greetingMode", ""), Behaviour.Greeting.HEADER);
        return b;
    }

    // --- tiny helpers ----------------------------------------------------------------------------

    /** Parse "HH:MM" / "HH" leniently; falls back on garbage. */
    public static int parseClock(String text, int fallbackMinutes) {
        try {
            // Splits on colons, so "7" gives 420 and "07:30" gives 450; any parts after the second
            // are ignored.
            String[] p = text.trim().split(":");
            int h = Integer.parseInt(p[0].trim());
            int m = p.length > 1 ? Integer.parseInt(p[1].trim()) : 0;
            // Hour 24 is accepted and wraps through the modulo: "24:00" gives 0 and "24:15" gives
            // 15.
            if (h < 0 || h > 24 || m < 0 || m > 59) return fallbackMinutes;
            return (h * 60 + m) % 1440;
        } catch (RuntimeException e) {
            return fallbackMinutes;
        }
    }

    private static String str(JsonObject o, String key, String def) {
        JsonElement e = o.get(key);
        // Unlike intOr, no exception is caught here.
        return e == null || e.isJsonNull() ? def : e.getAsString();
    }

    private static int intOr(JsonObject o, String key, int def) {
        JsonElement e = o.get(key);
        // A numeric string such as "7" still parses through Gson, while text such as "abc" falls
        // back to def.
        try { return e == null || e.isJsonNull() ? def : e.getAsInt(); }
        catch (RuntimeException ex) { return def; } // non-numeric garbage degrades, doesn't throw
    }

    private static boolean bool(JsonObject o, String key, boolean def) {
        JsonElement e = o.get(key);
        // JSON-null counts as missing; Gson reads a non-boolean string through
        // Boolean.parseBoolean, so "yes" gives false.
        return e == null || e.isJsonNull() ? def : e.getAsBoolean();
    }

    /** Parse an SNBT string (blank gives an empty tag), or {@code null} if invalid. */
    @Nullable
    public static CompoundTag parseSnbt(String text) {
        // A blank string gives an empty tag while invalid SNBT gives null, so callers can tell
        // empty input from bad input.
        try { return text.isBlank() ? new CompoundTag() : TagParser.m_129359_(text); }
        catch (CommandSyntaxException e) { return null; }
    }
}

/*
 * Cleans up trader data that an editor has submitted before the server uses it. sanitize changes
 * the data in place in a fixed order: name, appearance, trades, restock settings and then
 * behaviour. Each step clamps numbers, clips text, or drops entries, and adds a translatable
 * warning to a shared list when it does. The editor decides whether the configured deny lists
 * apply, and the origin position limits how far the home and waypoints may lie from it.
 */
package de.peldedor.traders.server;

import de.peldedor.traders.Config;
import de.peldedor.traders.ModRegistry;
import de.peldedor.traders.model.Appearance;
import de.peldedor.traders.model.Behaviour;
import de.peldedor.traders.model.TradeDef;
import de.peldedor.traders.model.TraderData;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Sanitises and validates {@link TraderData} in place: out-of-range values are
 * clamped, texts are clipped and invalid or forbidden trades are removed.
 */
public final class TraderValidator {
    /**
     * Only static helpers, so the class is never instantiated.
     */
    private TraderValidator() {}

    public static final int MAX_NAME = 64;
    /**
     * Skin names are limited to 36 characters after the character filter in appearance runs.
     */
    public static final int MAX_SKIN = 36;

    /**
     * Normalises {@code data} in place and returns a list of human-readable
     * warnings describing anything that was clipped, trimmed or removed. An
     * empty list means the data was already fine.
     *
     * @param editor the accountable editor (for the permission bypass), or
     *               {@code null} to bypass the deny lists
     * @param origin the reference position (the trader's home) used to validate route targets,
     *               or {@code null} when unknown
     */
    public static List<Component> sanitize(TraderData data, @Nullable ServerPlayer editor, @Nullable BlockPos origin) {
        List<Component> warnings = new ArrayList<>();
        // A null editor means a server-side call, so the item and model deny lists and the spawn
        // egg rule are skipped.
        boolean bypass = editor == null || TraderPermissions.bypassesDenyList(editor);

        data.name = clip(data.name, MAX_NAME);
        appearance(data.appearance, bypass, warnings);
        trades(data, editor, bypass, warnings);
        data.settings.restockMinutes = Mth.m_14045_(data.settings.restockMinutes, 1, 1440);
        // floorMod keeps the time within one day even for negative input, so -30 becomes 1410.
        data.settings.restockTime = Math.floorMod(data.settings.restockTime, 1440);
        behaviour(data.behaviour, origin, warnings);
        return warnings;
    }

    // Appearance ----------------------------------------------------------

    private static void appearance(Appearance a, boolean bypass, List<Component> warnings) {
        a.scale = Mth.m_14036_(a.scale, Appearance.MIN_SCALE, Appearance.MAX_SCALE);
        a.title = clip(a.title, 64);
        // Every character other than ASCII letters, digits, underscore and hyphen is removed
        // before clipping, so the clipped length counts only kept characters.
        a.skin = clip(a.skin.replaceAll("[^A-Za-z0-9_\\-]", ""), MAX_SKIN);
        a.badge = Mth.m_14045_(a.badge, 0, 5);

        if (a.kind == Appearance.Kind.ENTITY) {
            EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(a.entityType);
            // The id must also be present in the registry, so a non-null lookup result alone does
            // not count as known.
            boolean known = type != null && ForgeRegistries.ENTITY_TYPES.containsKey(a.entityType);
            // The checks run in a set order: an unknown or non-living model is replaced first,
            // then a denied one, and the variant size is checked only for a model that is kept.
            if (!known || !isLivingModel(type)) {
                warnings.add(Component.m_237110_("validate.kobasetraders.model_invalid", a.entityType.toString()));
                resetModel(a);
            } else if (!bypass && isDeniedModel(a.entityType)) {
                warnings.add(Component.m_237110_("validate.kobasetraders.model_denied", a.entityType.toString()));
                resetModel(a);
            } else if (nbtSize(a.variant) > Config.MAX_NBT_BYTES.get()) {
                warnings.add(Component.m_237110_("validate.kobasetraders.nbt_too_big", "variant"));
                a.variant = new CompoundTag();
            }
        } else {
            // Only entity models use a variant.
            a.variant = new CompoundTag();
        }

        if (a.kind == Appearance.Kind.VILLAGER) {
            if (!ForgeRegistries.VILLAGER_PROFESSIONS.containsKey(a.profession)) {
                a.profession = new ResourceLocation("minecraft", "none");
            }
            // Reset to plains when the villager type id cannot be found in the built-in registry.
            if (BuiltInRegistries.f_256934_.m_6612_(a.villagerType).isEmpty()) {
                a.villagerType = new ResourceLocation("minecraft", "plains");
            }
        }
    }

    /** Falls back to the plain villager model. */
    private static void resetModel(Appearance a) {
        a.kind = Appearance.Kind.VILLAGER;
        a.entityType = new ResourceLocation("minecraft", "villager");
        a.variant = new CompoundTag();
    }

    /**
     * Only living mobs with default attributes may be used as the model; the
     * player and the trader itself are excluded.
     */
    public static boolean isLivingModel(EntityType<?> type) {
        return type != EntityType.f_20532_
                && type != ModRegistry.TRADER.get()
                && DefaultAttributes.m_22301_(type);
    }

    /**
     * Entries are trimmed and then match either the exact id, or a whole namespace when written as
     * "namespace:*", so "somemod:*" denies "somemod:zombie".
     */
    public static boolean isDeniedModel(ResourceLocation id) {
        for (String pattern : Config.APPEARANCE_DENY.get()) {
            String p = pattern.trim();
            if (p.equals(id.toString())) {
                return true;
            }
            if (p.endsWith(":*") && p.substring(0, p.length() - 2).equals(id.m_135827_())) {
                return true;
            }
        }
        return false;
    }

    // Trades --------------------------------------------------------------

    private static void trades(TraderData data, @Nullable ServerPlayer editor, boolean bypass,
                               List<Component> warnings) {
        int max = Config.MAX_TRADES.get();
        if (data.trades.size() > max) {
            warnings.add(Component.m_237110_("validate.kobasetraders.too_many_trades", max));
            // The first max trades are kept, and the sublist view is copied into a new list so
            // that later removals do not act on a view of the old list.
            data.trades = new ArrayList<>(data.trades.subList(0, max));
        }

        int maxNbt = Config.MAX_NBT_BYTES.get();
        boolean eggs = bypass || Config.ALLOW_SPAWN_EGGS.get();

        // The index is 1-based and counts removed trades too, so each warning names the position
        // the editor saw.
        int index = 0;
        Iterator<TradeDef> it = data.trades.iterator();
        while (it.hasNext()) {
            TradeDef t = it.next();
            index++;
            // Counts are clamped before isValid runs, so the check sees normalised stacks.
            t.costA = clampCount(t.costA);
            t.costB = clampCount(t.costB);
            t.result = clampCount(t.result);

            if (!t.isValid()) {
                warnings.add(Component.m_237110_("validate.kobasetraders.trade_incomplete", index));
                it.remove();
                continue;
            }
            if (tooBig(t.costA, maxNbt) || tooBig(t.costB, maxNbt) || tooBig(t.result, maxNbt)) {
                warnings.add(Component.m_237110_("validate.kobasetraders.nbt_too_big", "#" + index));
                it.remove();
                continue;
            }
            // Only the result is checked against the deny list, and cost items are never checked.
            if (!bypass && isDeniedItem(t.result)) {
                warnings.add(Component.m_237110_("validate.kobasetraders.item_denied", index, t.result.m_41786_()));
                it.remove();
                continue;
            }
            // A spawn egg result only disables the trade and keeps it, so an editor with more
            // rights can enable it later.
            if (!eggs && t.enabled && t.result.m_41720_() instanceof SpawnEggItem) {
                warnings.add(Component.m_237110_("validate.kobasetraders.spawn_egg", index));
                t.enabled = false;
            }

            // -1 means unlimited uses
            if (t.maxUses != TradeDef.UNLIMITED) {
                // Limited trades are clamped to 1..100000.
                t.maxUses = Mth.m_14045_(t.maxUses, 1, 100_000);
            }
            t.xp = Mth.m_14045_(t.xp, 0, 10_000);
            // A NaN or infinite multiplier becomes 0, and finite values are clamped to 0..5.
            t.priceMultiplier = Float.isFinite(t.priceMultiplier) ? Mth.m_14036_(t.priceMultiplier, 0f, 5f) : 0f;
            t.specialPrice = Mth.m_14045_(t.specialPrice, -64, 64);
            t.level = Mth.m_14045_(t.level, 1, TradeDef.MAX_LEVEL);
        }
    }

    /**
     * An empty stack becomes the shared empty stack, and any other stack has its count clamped to
     * 1 up to its maximum stack size.
     */
    private static ItemStack clampCount(ItemStack s) {
        if (s.m_41619_()) {
            return ItemStack.f_41583_;
        }
        s = s.m_41777_();
        s.m_41764_(Mth.m_14045_(s.m_41613_(), 1, s.m_41741_()));
        return s;
    }

    private static boolean tooBig(ItemStack s, int maxBytes) {
        // Only stacks that carry a tag are measured, so a stack without a tag is never too big.
        return s.m_41782_() && nbtSize(s.m_41783_()) > maxBytes;
    }

    /** Whether the configured deny-list forbids {@code stack} as a trade result. */
    public static boolean isDeniedItem(ItemStack stack) {
        // The id can be null, and then only tag patterns can match.
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        for (String pattern : Config.ITEM_DENY.get()) {
            String p = pattern.trim();
            if (p.startsWith("#")) {
                // Patterns starting with "#" name an item tag, and a text that does not parse as
                // an id yields null and is skipped.
                ResourceLocation tag = ResourceLocation.m_135820_(p.substring(1));
                if (tag != null && stack.m_204117_(TagKey.m_203882_(Registries.f_256913_, tag))) {
                    return true;
                }
            } else if (id != null && p.equals(id.toString())) {
                return true;
            }
        }
        return false;
    }

    // Behaviour -----------------------------------------------------------

    private static void behaviour(Behaviour b, @Nullable BlockPos origin, List<Component> warnings) {
        b.radius = Mth.m_14045_(b.radius, 1, Config.MAX_RADIUS.get());
        b.waitSeconds = Mth.m_14045_(b.waitSeconds, 0, 600);
        // A non-finite speed falls back to 0.5, and finite speeds are clamped to 0.2..1.0.
        b.speed = Float.isFinite(b.speed) ? Mth.m_14036_(b.speed, 0.2F, 1.0F) : 0.5F;
        // Opening hours are minutes of the day, wrapped like the restock time.
        b.openFrom = Math.floorMod(b.openFrom, 1440);
        b.openTo = Math.floorMod(b.openTo, 1440);
        if (!Float.isFinite(b.homeYaw)) {
            b.homeYaw = 0f;
        }

        int maxWp = Config.MAX_WAYPOINTS.get();
        if (b.waypoints.size() > maxWp) {
            warnings.add(Component.m_237110_("validate.kobasetraders.too_many_waypoints", maxWp));
            b.waypoints = new ArrayList<>(b.waypoints.subList(0, maxWp));
        }

        // Keep home and waypoints within the configured route distance.
        BlockPos centre = b.home != null ? b.home : origin;
        // When the stored home lies farther from the origin than the route limit, it is moved back
        // to the origin, and waypoints are then measured from there.
        if (centre != null && origin != null && b.home != null
                && b.home.m_123331_(origin) > sq(Config.MAX_ROUTE_DISTANCE.get())) {
            warnings.add(Component.m_237115_("validate.kobasetraders.home_far"));
            b.home = origin;
            centre = origin;
        }
        // With no home and no origin there is no centre, so the waypoints are not checked for
        // distance.
        if (centre != null) {
            BlockPos c = centre;
            int dist = Config.MAX_ROUTE_DISTANCE.get();
            int before = b.waypoints.size();
            // Distances are compared squared: with a limit of 64 the bound is 4096, so a waypoint
            // 70 blocks away on one axis (4900) is removed.
            b.waypoints.removeIf(spot -> spot.m_123331_(c) > sq(dist));
            if (b.waypoints.size() != before) {
                warnings.add(Component.m_237110_("validate.kobasetraders.waypoint_far", dist));
            }
        }

        List<String> lines = new ArrayList<>();
        for (String line : b.greeting) {
            // Greeting lines beyond the limit are dropped without a warning.
            if (lines.size() < Behaviour.MAX_GREETING_LINES) {
                lines.add(clip(line, Behaviour.MAX_LINE_LENGTH));
            }
        }
        b.greeting = lines;
    }

    /**
     * The cast to double comes before the multiplication, so a large limit such as 50000 gives
     * 2.5e9 and does not overflow int.
     */
    private static double sq(int v) {
        return (double) v * v;
    }

    // Utilities -----------------------------------------------------------

    /** Replaces § with &, removes control characters and clips length; null becomes empty. */
    private static String clip(String s, int max) {
        if (s == null) {
            return "";
        }
        // Section signs become "&", so colour codes show as plain text, and \p{Cntrl} also strips
        // line breaks and tabs.
        String clean = s.replace('\u00A7', '&').replaceAll("\\p{Cntrl}", "");
        return clean.length() > max ? clean.substring(0, max) : clean;
    }

    /** Serialised size of an NBT tag in bytes, or {@link Integer#MAX_VALUE} if it cannot be written. */
    public static int nbtSize(@Nullable CompoundTag tag) {
        if (tag == null) {
            // An absent tag counts as zero bytes, so it always passes the size limits.
            return 0;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            NbtIo.m_128941_(tag, new DataOutputStream(out));
            return out.size();
        } catch (IOException e) {
            // A failed write yields the largest int, so any size check against a limit treats the
            // tag as too big.
            return Integer.MAX_VALUE;
        }
    }
}

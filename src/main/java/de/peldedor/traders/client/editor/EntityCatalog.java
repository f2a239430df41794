/*
 * Builds a sorted list of entity types from the Forge registry once, then serves it either whole
 * or narrowed by a text query and a namespace filter. all() fills the static cache on its first
 * call. filter() always reads through all(), so calling filter() first also builds the cache.
 */
package de.peldedor.traders.client.editor;

import de.peldedor.traders.ModRegistry;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * All entity types that have a default attribute map (except the player and
 * the trader itself), computed once and cached. Vanilla entries sort first,
 * then by display name.
 */
public final class EntityCatalog {

    public enum Filter { ALL, VANILLA, MODS }

    public record Entry(ResourceLocation id, EntityType<?> type, String name) {}

    /**
     * Null until the first all() call; after that, every call returns this same list.
     */
    private static List<Entry> all;

    private EntityCatalog() {}

    public static List<Entry> all() {
        if (all == null) {
            List<Entry> list = new ArrayList<>();
            for (EntityType<?> type : ForgeRegistries.ENTITY_TYPES.getValues()) {
                if (type == EntityType.f_20532_) continue;
                if (type == ModRegistry.TRADER.get()) continue;
                if (!DefaultAttributes.m_22301_(type)) continue;
                ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(type);
                // Types with no registry key are dropped, because both sorting and filtering need
                // the id.
                if (id == null) continue;
                list.add(new Entry(id, type, type.m_20676_().getString()));
            }
            // Boolean keys sort false before true, so the "minecraft" namespace comes first;
            // within each group names compare case-insensitively, so "bat" sorts before "Zombie".
            list.sort(Comparator
                    .comparing((Entry e) -> !e.id().m_135827_().equals("minecraft"))
                    .thenComparing(e -> e.name().toLowerCase(Locale.ROOT)));
            all = list;
        }
        return all;
    }

    public static List<Entry> filter(String search, Filter filter) {
        String q = search.trim().toLowerCase(Locale.ROOT);
        List<Entry> out = new ArrayList<>();
        for (Entry e : all()) {
            boolean vanilla = e.id().m_135827_().equals("minecraft");
            if (filter == Filter.VANILLA && !vanilla) continue;
            if (filter == Filter.MODS && vanilla) continue;
            // An empty query keeps every entry; otherwise either the lower-cased name or the full
            // id string must contain it, e.g. "cow" matches "minecraft:cow".
            if (!q.isEmpty() && !e.name().toLowerCase(Locale.ROOT).contains(q)
                    && !e.id().toString().contains(q)) continue;
            out.add(e);
        }
        return out;
    }
}

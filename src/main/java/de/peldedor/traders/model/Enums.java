package de.peldedor.traders.model;

import java.util.Locale;

import net.minecraft.resources.ResourceLocation;

/** Lenient readers for enum names and resource ids stored in NBT and JSON. */
public final class Enums {
    private Enums() {}

    /**
     * Reads an enum constant by name in any case (NBT stores {@code VILLAGER}, JSON writes
     * {@code villager}); a blank or unknown name gives the fallback.
     */
    public static <E extends Enum<E>> E parse(Class<E> type, String name, E fallback) {
        if (name == null || name.isBlank()) {
            return fallback;
        }
        try {
            // Trimming and Locale.ROOT upper-casing make " villager " match VILLAGER whatever the
            // default locale is.
            return Enum.valueOf(type, name.trim().toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            return fallback;
        }
    }

    /** Reads a resource id; a blank or invalid id gives the fallback. */
    public static ResourceLocation rl(String id, ResourceLocation fallback) {
        if (id == null || id.isBlank()) {
            return fallback;
        }
        ResourceLocation rl = ResourceLocation.m_135820_(id.trim());
        // A null result counts as an invalid id and gives the fallback.
        return rl == null ? fallback : rl;
    }
}

/*
 * Value type describing how a trader looks. It holds the fields of all three kinds at once, and
 * kind decides which set applies. The factory methods fill in one kind, and scale and title are
 * chainable setters that clamp or replace null. toTag writes every field whatever the kind, and
 * fromTag reads them back with fallbacks and clamps, so copy, equals and hashCode all go through
 * this tag form. modelKey uses only the fields of the active kind.
 */
package de.peldedor.traders.model;

import java.util.Locale;
import java.util.Objects;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/**
 * Aussehen des Händlers.
 *
 * <ul>
 *   <li>{@link Kind#VILLAGER}: Dorfbewohner-Typ + Beruf (mit Level-Abzeichen).</li>
 *   <li>{@link Kind#ENTITY}: eine Lebewesen-Sorte, optional mit ihren
 *       Varianten-Daten.</li>
 *   <li>{@link Kind#PLAYER}: ein Spielername oder eine UUID für den Skin.</li>
 * </ul>
 */
public final class Appearance {

    public static final float MIN_SCALE = 0.5f;
    public static final float MAX_SCALE = 2f;

    public enum Kind { ENTITY, PLAYER, VILLAGER }

    /**
     * All fields are public and writable; scale is clamped only in scale() and fromTag, not on
     * direct writes.
     */
    public Kind kind = Kind.VILLAGER;

    /** Für ENTITY: registrierter Typ, z. B. minecraft:cow. */
    public ResourceLocation entityType = new ResourceLocation("minecraft", "villager");
    /** Rohe Variantendaten des Lebewesens. */
    public CompoundTag variant = new CompoundTag();

    /** Für PLAYER: Spielername oder UUID. */
    public String skin = "";
    public boolean slim;

    /** Für VILLAGER: Dorfbewohner-Typ, Beruf und Level-Abzeichen (0 bis 5). */
    public ResourceLocation villagerType = new ResourceLocation("minecraft", "plains");
    public ResourceLocation profession = new ResourceLocation("minecraft", "none");
    public int badge;

    /** Darstellungsgröße, zwischen {@link #MIN_SCALE} und {@link #MAX_SCALE}. */
    public float scale = 1f;
    /** Titel — leer = keiner. */
    public String title = "";
    /** Namensschild anzeigen — standardmäßig an. */
    public boolean showName = true;

    public static Appearance villager(ResourceLocation type, ResourceLocation profession, int badge) {
        Appearance a = new Appearance();
        a.kind = Kind.VILLAGER;
        a.villagerType = type;
        a.profession = profession;
        a.badge = badge;
        return a;
    }

    public static Appearance entity(ResourceLocation type, CompoundTag variant) {
        Appearance a = new Appearance();
        a.kind = Kind.ENTITY;
        a.entityType = type;
        // A null variant becomes an empty tag, so toTag and modelKey never see null.
        a.variant = variant == null ? new CompoundTag() : variant.m_6426_();
        return a;
    }

    public static Appearance player(String nameOrUuid, boolean slim) {
        Appearance a = new Appearance();
        a.kind = Kind.PLAYER;
        a.skin = nameOrUuid == null ? "" : nameOrUuid;
        a.slim = slim;
        return a;
    }

    public Appearance scale(float s) {
        // The value is kept within 0.5 to 2; for example, 3 gives 2 and 0.1 gives 0.5.
        this.scale = Mth.m_14036_(s, MIN_SCALE, MAX_SCALE);
        return this;
    }

    public Appearance title(String t) {
        this.title = t == null ? "" : t;
        return this;
    }

    public CompoundTag toTag() {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("Kind", kind.name());
        tag.m_128359_("Entity", entityType.toString());
        // Variant is written only when it is not empty, while every other field is always written.
        if (!variant.m_128456_()) tag.m_128365_("Variant", variant.m_6426_());
        tag.m_128359_("Skin", skin);
        tag.m_128379_("Slim", slim);
        tag.m_128359_("VillagerType", villagerType.toString());
        tag.m_128359_("Profession", profession.toString());
        tag.m_128405_("Badge", badge);
        tag.m_128350_("Scale", scale);
        tag.m_128359_("Title", title);
        tag.m_128379_("ShowName", showName);
        return tag;
    }

    public static Appearance fromTag(CompoundTag tag) {
        Appearance a = new Appearance();
        // Names are parsed through Enums with VILLAGER, or the field's current default, as the
        // fallback argument, so a tag with odd values still yields a complete Appearance.
        a.kind = Enums.parse(Kind.class, tag.m_128461_("Kind"), Kind.VILLAGER);
        a.entityType = Enums.rl(tag.m_128461_("Entity"), a.entityType);
        a.variant = tag.m_128469_("Variant").m_6426_();
        a.skin = tag.m_128461_("Skin");
        a.slim = tag.m_128471_("Slim");
        a.villagerType = Enums.rl(tag.m_128461_("VillagerType"), a.villagerType);
        a.profession = Enums.rl(tag.m_128461_("Profession"), a.profession);
        // Badge is held to 0 to 5; for example, a stored 9 reads as 5.
        a.badge = Mth.m_14045_(tag.m_128451_("Badge"), 0, 5);
        // A missing Scale gives 1 rather than 0, and a stored value is clamped like scale().
        a.scale = tag.m_128441_("Scale") ? Mth.m_14036_(tag.m_128457_("Scale"), MIN_SCALE, MAX_SCALE) : 1f;
        a.title = tag.m_128461_("Title");
        // showName is true when the key is absent; only an explicit false turns it off.
        a.showName = !tag.m_128441_("ShowName") || tag.m_128471_("ShowName");
        return a;
    }

    public Appearance copy() {
        // Because the copy goes through the tag round trip, it gets the same clamping and
        // fallbacks as loaded data.
        return fromTag(toTag());
    }

    /**
     * Schlüssel für das Modell — nur die Felder, die das Modell verändern.
     * Skalierung, Titel und Namensschild gehören nicht dazu.
     */
    public String modelKey() {
        // Equal keys mean the same model whatever the scale, title or name tag. The skin is
        // lower-cased, so names differing only in case share a key. For example, the defaults give
        // "v:minecraft:plainsminecraft:none0".
        return switch (kind) {
            case ENTITY -> "e:" + entityType + variant;
            case PLAYER -> "p:" + skin.toLowerCase(Locale.ROOT) + slim;
            case VILLAGER -> "v:" + villagerType + profession + badge;
        };
    }

    @Override
    public boolean equals(Object obj) {
        // Equality compares the full tag forms, so fields of an inactive kind count too: two
        // PLAYER looks with different villagerType values are unequal.
        return obj instanceof Appearance other && toTag().equals(other.toTag());
    }

    @Override
    public int hashCode() {
        // The hash is built from the same tag that equals compares, so equal objects hash alike.
        return Objects.hash(toTag());
    }
}

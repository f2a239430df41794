/*
 * Gathers a trader's name, appearance, trade list, trade settings, behaviour and optional owner.
 * The chainable setters build one up in place. toTag hands each part to that part's own toTag, and
 * fromTag rebuilds each part through the matching fromTag. copy goes through this round trip, so
 * it yields a new instance for every trade and for the settings.
 */
package de.peldedor.traders.model;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;

/**
 * A trader's complete configuration: name, appearance, trades, trade settings,
 * behaviour and optional owner, with NBT round-tripping.
 */
public final class TraderData {
    public String name = "";
    public Appearance appearance = new Appearance();
    public List<TradeDef> trades = new ArrayList<>();
    public TradeSettings settings = new TradeSettings();
    public Behaviour behaviour = new Behaviour();
    @Nullable public UUID owner;

    public static TraderData create() {
        return new TraderData();
    }

    public TraderData name(String displayName) {
        // A null name is stored as "", so toTag always has a string to write under Name.
        this.name = displayName == null ? "" : displayName;
        return this;
    }

    public TraderData appearance(Appearance look) {
        this.appearance = look;
        return this;
    }

    /**
     * Appends the given def itself, so later changes the caller makes to that def show up in this
     * trader.
     */
    public TraderData trade(TradeDef def) {
        this.trades.add(def);
        return this;
    }

    public TraderData behaviour(Behaviour b) {
        this.behaviour = b;
        return this;
    }

    public TraderData settings(TradeSettings s) {
        this.settings = s;
        return this;
    }

    public CompoundTag toTag() {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("Name", name);
        tag.m_128365_("Appearance", appearance.toTag());
        ListTag list = new ListTag();
        for (TradeDef def : trades) list.add(def.toTag());
        tag.m_128365_("Trades", list);
        tag.m_128365_("Settings", settings.toTag());
        tag.m_128365_("Behaviour", behaviour.toTag());
        // Owner is written only when set; fromTag checks for the key and leaves owner null when it
        // is absent.
        if (owner != null) tag.m_128362_("Owner", owner);
        return tag;
    }

    public static TraderData fromTag(CompoundTag tag) {
        TraderData data = new TraderData();
        data.name = tag.m_128461_("Name");
        data.appearance = Appearance.fromTag(tag.m_128469_("Appearance"));
        // 10 = compound tag type
        for (Tag t : tag.m_128437_("Trades", 10)) {
            // The list was requested with type 10, so every entry is a compound and the cast
            // matches.
            data.trades.add(TradeDef.fromTag((CompoundTag) t));
        }
        data.settings = TradeSettings.fromTag(tag.m_128469_("Settings"));
        data.behaviour = Behaviour.fromTag(tag.m_128469_("Behaviour"));
        data.owner = tag.m_128403_("Owner") ? tag.m_128342_("Owner") : null;
        return data;
    }

    public TraderData copy() {
        // Copies by a full tag round trip through toTag and fromTag.
        return fromTag(toTag());
    }
}

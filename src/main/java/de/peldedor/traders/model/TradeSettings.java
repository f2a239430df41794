/*
 * Holds the trader-wide restock mode, its timing and the levels switch, with a tag round trip that
 * copy uses; fromTag brings stored values back into range.
 */
package de.peldedor.traders.model;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.Mth;

/**
 * Trader-wide (not per-trade) offer policy: how and when uses are restocked,
 * and whether trade levels are used.
 */
public final class TradeSettings {
    public enum Restock { NEVER, DAILY, INTERVAL, VANILLA }

    public Restock restock = Restock.VANILLA;
    public int restockTime = 360; //DAILY: minute of day
    public int restockMinutes = 20; //INTERVAL: minutes
    public boolean levels;

    public CompoundTag toTag() {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("Restock", restock.name());
        tag.m_128405_("RestockTime", restockTime);
        tag.m_128405_("RestockMinutes", restockMinutes);
        tag.m_128379_("Levels", levels);
        return tag;
    }

    public static TradeSettings fromTag(CompoundTag tag) {
        TradeSettings settings = new TradeSettings();
        // Enums.parse is given VANILLA as the fallback for the stored name.
        settings.restock = Enums.parse(Restock.class, tag.m_128461_("Restock"), Restock.VANILLA);
        // Minute of a 24-hour day, held to 0..1439, so 1500 becomes 1439; an absent key gives 360.
        settings.restockTime = tag.m_128441_("RestockTime")
                ? Mth.m_14045_(tag.m_128451_("RestockTime"), 0, 1439) : 360;
        // Interval held to 1..1440 minutes, so 0 becomes 1; an absent key gives 20.
        settings.restockMinutes = tag.m_128441_("RestockMinutes")
                ? Mth.m_14045_(tag.m_128451_("RestockMinutes"), 1, 1440) : 20;
        settings.levels = tag.m_128471_("Levels");
        return settings;
    }

    public TradeSettings copy() {
        return fromTag(toTag());
    }
}

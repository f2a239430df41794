/*
 * Holds one trade's items and tuning as public mutable fields, built through the of factories and
 * chainable setters. toOffer turns it into a MerchantOffer, and toTag with fromTag stores and
 * restores it, which copy relies on. On read, absent CostB, MaxUses, Enabled and RewardXp keys
 * fall back to set defaults, and Level is held to 1..MAX_LEVEL.
 */
package de.peldedor.traders.model;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.MerchantOffer;

/**
 * One trade: two cost slots, one result and all per-trade tuning (max uses, villager
 * xp, price multiplier, demand, reward xp, per-trade level and enable state).
 */
public final class TradeDef {
    /**
     * Value of maxUses meaning no limit; toOffer turns it into Integer.MAX_VALUE uses.
     */
    public static final int UNLIMITED = -1;
    public static final int MAX_LEVEL = 5;

    public ItemStack costA = ItemStack.f_41583_;
    public ItemStack costB = ItemStack.f_41583_;
    public ItemStack result = ItemStack.f_41583_;
    public int maxUses = 12;
    public int xp = 2;
    public float priceMultiplier = 0.05f;
    public boolean demand = true; //villagers' price scaling with supply & demand
    public int specialPrice; //current skew from past trades, persisted
    public int level = 1; //vanilla 1..5, rung this trade unlocks at
    public boolean enabled = true;
    public boolean rewardXp = true;

    /** Builder-style factory for defaults the caller then tunes. */
    public static TradeDef of(ItemStack costA, ItemStack result) {
        TradeDef def = new TradeDef();
        def.costA = costA.m_41777_();
        def.result = result.m_41777_();
        return def;
    }

    public static TradeDef of(ItemStack costA, ItemStack costB, ItemStack result) {
        TradeDef def = of(costA, result);
        def.costB = costB.m_41777_();
        return def;
    }

    public TradeDef maxUses(int uses) { this.maxUses = uses; return this; }
    public TradeDef xp(int xpReward) { this.xp = xpReward; return this; }
    /**
     * Holds lv within 1..MAX_LEVEL, so level(7) stores 5 and level(0) stores 1.
     */
    public TradeDef level(int lv) { this.level = Mth.m_14045_(lv, 1, MAX_LEVEL); return this; }
    public TradeDef priceMultiplier(float multiplier) { this.priceMultiplier = multiplier; return this; }
    public TradeDef demand(boolean demand) { this.demand = demand; return this; }
    public TradeDef specialPrice(int discount) { this.specialPrice = discount; return this; }
    public TradeDef enabled(boolean enabled) { this.enabled = enabled; return this; }

    public boolean unlimited() {
        return maxUses == UNLIMITED;
    }

    /** Whether this trade has enough content to build a real MerchantOffer. */
    public boolean isValid() {
        // costB is not checked, so a trade with a single cost item is still valid.
        return !costA.m_41619_() && !result.m_41619_();
    }

    /** The runtime offer for this trade. */
    public MerchantOffer toOffer() {
        // Any maxUses other than UNLIMITED is raised to at least 1, so 0 or -5 gives 1 use, while
        // -1 gives Integer.MAX_VALUE.
        int uses = unlimited() ? Integer.MAX_VALUE : Math.max(1, maxUses);
        // With demand off the offer gets a multiplier of 0 while priceMultiplier stays stored;
        // both the uses-so-far and demand arguments start at 0.
        MerchantOffer offer = new MerchantOffer(costA.m_41777_(), costB.m_41777_(), result.m_41777_(),
                0, uses, xp, demand ? priceMultiplier : 0f, 0);
        // Carries the persisted specialPrice skew over to the new offer.
        offer.m_45359_(specialPrice);
        return offer;
    }

    public CompoundTag toTag() {
        CompoundTag tag = new CompoundTag();
        tag.m_128365_("CostA", costA.m_41739_(new CompoundTag()));
        // CostB is written only when it holds an item; fromTag puts back the empty stack when the
        // key is absent.
        if (!costB.m_41619_()) tag.m_128365_("CostB", costB.m_41739_(new CompoundTag()));
        tag.m_128365_("Result", result.m_41739_(new CompoundTag()));
        tag.m_128405_("MaxUses", maxUses);
        tag.m_128405_("Xp", xp);
        tag.m_128350_("PriceMultiplier", priceMultiplier);
        tag.m_128379_("Demand", demand);
        tag.m_128405_("SpecialPrice", specialPrice);
        tag.m_128405_("Level", level);
        tag.m_128379_("Enabled", enabled);
        tag.m_128379_("RewardXp", rewardXp);
        return tag;
    }

    public static TradeDef fromTag(CompoundTag tag) {
        TradeDef def = new TradeDef();
        def.costA = ItemStack.m_41712_(tag.m_128469_("CostA"));
        def.costB = tag.m_128441_("CostB") ? ItemStack.m_41712_(tag.m_128469_("CostB")) : ItemStack.f_41583_;
        def.result = ItemStack.m_41712_(tag.m_128469_("Result"));
        // An absent MaxUses gets 12, the same as the field default.
        def.maxUses = tag.m_128441_("MaxUses") ? tag.m_128451_("MaxUses") : 12;
        def.xp = tag.m_128451_("Xp");
        def.priceMultiplier = tag.m_128457_("PriceMultiplier");
        def.demand = tag.m_128471_("Demand");
        def.specialPrice = tag.m_128451_("SpecialPrice");
        // Keeps the level within 1..MAX_LEVEL even when the stored value is missing or out of
        // range.
        def.level = Mth.m_14045_(tag.m_128451_("Level"), 1, MAX_LEVEL);
        // An absent key reads as true, so a tag written without Enabled keeps the trade enabled;
        // RewardXp below works the same way.
        def.enabled = !tag.m_128441_("Enabled") || tag.m_128471_("Enabled");
        def.rewardXp = !tag.m_128441_("RewardXp") || tag.m_128471_("RewardXp");
        return def;
    }

    public TradeDef copy() {
        // Copies by a full tag round trip, so every field that toTag writes is carried over.
        return fromTag(toTag());
    }
}

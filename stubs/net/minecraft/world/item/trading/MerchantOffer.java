// Stand-in for Minecraft's merchant offer: costs and result, uses and max uses, price from demand, multiplier and special price, xp; saved to NBT.
package net.minecraft.world.item.trading;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

public class MerchantOffer {
    private final ItemStack baseCostA;
    private final ItemStack costB;
    private final ItemStack result;
    private int uses;
    private final int maxUses;
    private final int xp;
    private final float priceMultiplier;
    private int demand;
    private int specialPriceDiff;

    public MerchantOffer(ItemStack costA, ItemStack costB, ItemStack result, int uses, int maxUses, int xp,
                         float priceMultiplier, int demand) {
        this.baseCostA = costA;
        this.costB = costB;
        this.result = result;
        this.uses = uses;
        this.maxUses = maxUses;
        this.xp = xp;
        this.priceMultiplier = priceMultiplier;
        this.demand = demand;
    }

    /** Reads an offer written by {@link #m_45384_()}. */
    public MerchantOffer(CompoundTag tag) {
        // A missing maxUses or xp reads as 0 here, where Minecraft uses 4 and 1; rewardExp is
        // neither read nor written.
        this(ItemStack.m_41712_(tag.m_128469_("buy")), ItemStack.m_41712_(tag.m_128469_("buyB")),
                ItemStack.m_41712_(tag.m_128469_("sell")), tag.m_128451_("uses"), tag.m_128451_("maxUses"),
                tag.m_128451_("xp"), tag.m_128457_("priceMultiplier"), tag.m_128451_("demand"));
        this.specialPriceDiff = tag.m_128451_("specialPrice");
    }

    /**
     * getCostA: the first cost with its price adjusted. Demand adds
     * {@code max(0, floor(count * demand * multiplier))}, the special price adds its difference;
     * the count stays between 1 and the stack size.
     */
    public ItemStack m_45358_() {
        int count = baseCostA.m_41613_();
        int fromDemand = Math.max(0, (int) Math.floor(count * demand * priceMultiplier));
        ItemStack cost = baseCostA.m_41777_();
        if (!cost.m_41619_()) {
            cost.m_41764_(Math.max(1, Math.min(count + fromDemand + specialPriceDiff, cost.m_41741_())));
        }
        return cost;
    }

    /** getCostB */
    public ItemStack m_45364_() {
        return costB;
    }

    /** getResult */
    public ItemStack m_45368_() {
        return result;
    }

    /** getUses */
    public int m_45371_() {
        return uses;
    }

    /** increaseUses */
    public void m_45374_() {
        uses++;
    }

    /** resetUses */
    public void m_45372_() {
        uses = 0;
    }

    /** isOutOfStock */
    public boolean m_45380_() {
        return uses >= maxUses;
    }

    /** updateDemand: grows with the uses since the last restock, shrinks with the uses left. */
    public void m_45369_() {
        demand = demand + uses - (maxUses - uses);
    }

    /** setSpecialPriceDiff */
    public void m_45359_(int diff) {
        this.specialPriceDiff = diff;
    }

    /** getXp */
    public int m_45379_() {
        return xp;
    }

    /** createTag */
    public CompoundTag m_45384_() {
        CompoundTag tag = new CompoundTag();
        tag.m_128365_("buy", baseCostA.m_41739_(new CompoundTag()));
        tag.m_128365_("buyB", costB.m_41739_(new CompoundTag()));
        tag.m_128365_("sell", result.m_41739_(new CompoundTag()));
        tag.m_128405_("uses", uses);
        tag.m_128405_("maxUses", maxUses);
        tag.m_128405_("xp", xp);
        tag.m_128350_("priceMultiplier", priceMultiplier);
        tag.m_128405_("specialPrice", specialPriceDiff);
        tag.m_128405_("demand", demand);
        return tag;
    }
}

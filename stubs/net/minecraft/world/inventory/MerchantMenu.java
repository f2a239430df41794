// Stand-in for Minecraft's trading menu: a player's open trade with a merchant; taking a trade pays the adjusted costs from the inventory.
package net.minecraft.world.inventory;

import java.util.function.Predicate;

import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.Merchant;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;

public class MerchantMenu extends AbstractContainerMenu {
    private final Inventory inventory;
    private final Merchant merchant;
    public final Component title;
    /** The trader level shown (0: no level bar). */
    public final int traderLevel;

    public MerchantMenu(Inventory inventory, Merchant merchant, Component title, int traderLevel) {
        this.inventory = inventory;
        this.merchant = merchant;
        this.title = title;
        this.traderLevel = traderLevel;
    }

    /** The offers the menu shows (the merchant's current visible offers). */
    public MerchantOffers offers() {
        return merchant.m_6616_();
    }

    /**
     * Takes one trade of offer {@code index}: refused when out of stock or the inventory cannot pay;
     * otherwise the price-adjusted costs are paid, the result is added and the merchant notified.
     */
    public boolean takeTrade(int index) {
        MerchantOffers offers = offers();
        if (index < 0 || index >= offers.size()) {
            return false;
        }
        MerchantOffer offer = offers.get(index);
        ItemStack a = offer.m_45358_();
        ItemStack b = offer.m_45364_();
        boolean same = !b.m_41619_() && ItemStack.m_150942_(a, b);
        if (offer.m_45380_()
                || inventory.count(paying(a)) < a.m_41613_() + (same ? b.m_41613_() : 0)
                || !b.m_41619_() && !same && inventory.count(paying(b)) < b.m_41613_()) {
            return false;
        }
        inventory.remove(paying(a), a.m_41613_());
        if (!b.m_41619_()) {
            inventory.remove(paying(b), b.m_41613_());
        }
        inventory.add(offer.m_45368_().m_41777_());
        merchant.m_6996_(offer);
        return true;
    }

    /** Stacks that pay {@code cost}: the same item, with at least the cost's NBT. */
    private static Predicate<ItemStack> paying(ItemStack cost) {
        return s -> s.m_150930_(cost.m_41720_())
                && (!cost.m_41782_() || NbtUtils.m_129235_(cost.m_41783_(), s.m_41783_(), true));
    }

    /** The trading session ends when the menu closes. */
    @Override
    public void removed(Player player) {
        // Clears the trading player only when it is this player, unlike Minecraft, which always
        // clears it and hands back the payment slots.
        if (merchant.m_7962_() == player) {
            merchant.m_7189_(null);
        }
    }
}

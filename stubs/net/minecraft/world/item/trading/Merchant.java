// Stand-in for Minecraft's merchant interface: what a trader offers; opening its trading screen gives the player a MerchantMenu.
package net.minecraft.world.item.trading;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.MerchantScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.item.ItemStack;

public interface Merchant {
    /** setTradingPlayer */
    void m_7189_(@Nullable Player player);

    /** getTradingPlayer */
    @Nullable
    Player m_7962_();

    /** getOffers */
    MerchantOffers m_6616_();

    /** overrideOffers */
    void m_6255_(MerchantOffers offers);

    /** notifyTrade: a trade of {@code offer} was taken. */
    void m_6996_(MerchantOffer offer);

    /** notifyTradeUpdated */
    void m_7713_(ItemStack stack);

    /** getVillagerXp */
    int m_7809_();

    /** overrideXp */
    void m_6621_(int xp);

    /** showProgressBar */
    boolean m_7826_();

    /** getNotifyTradeSound */
    SoundEvent m_7596_();

    /** canRestock */
    boolean m_7862_();

    /** isClientSide */
    boolean m_183595_();

    /**
     * openTradingScreen: the (server) player's open menu is closed, they become the trading
     * player and get a MerchantMenu over the offers; the local player's client opens a
     * MerchantScreen.
     */
    default void m_45301_(Player player, Component title, int level) {
        if (!(player instanceof ServerPlayer sp)) {
            return;
        }
        sp.m_6915_();
        // Minecraft's default leaves setting the trading player to callers.
        m_7189_(sp);
        MerchantMenu menu = new MerchantMenu(sp.m_150109_(), this, title, level);
        // Minecraft also sends non-empty offers to the client.
        sp.openMenu(menu, () -> new MerchantScreen(menu, Minecraft.m_91087_().f_91074_.m_150109_(), title));
    }
}

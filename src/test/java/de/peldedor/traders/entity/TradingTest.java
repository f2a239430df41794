/*
 * Tests a trader's trading session from right-click to close: which offers the menu lists,
 * greetings in chat and on the screen, refusals and their action-bar messages, sessions ended by
 * distance, death or closing hours, and trade XP with levelling. Traders are spawned next to the
 * local player. Results are read from the player's chat and action-bar lists, the open menu and
 * the client screen. chatSince() cuts the chat from a saved size, so each check sees only the
 * lines added after that point.
 */
package de.peldedor.traders.entity;

import static de.peldedor.traders.TestGame.*;
import static org.junit.jupiter.api.Assertions.*;

import de.peldedor.traders.api.TraderApi;
import de.peldedor.traders.model.Behaviour;
import de.peldedor.traders.model.Clock;
import de.peldedor.traders.model.TradeDef;
import de.peldedor.traders.model.TraderData;
import de.peldedor.traders.server.TraderEditing;

import java.util.List;

import net.minecraft.client.gui.screens.inventory.MerchantScreen;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.MerchantOffer;

import org.junit.jupiter.api.Test;

class TradingTest extends TraderWorld {

    static List<String> chatSince(int from) {
        return strings(H.player.chat.subList(from, H.player.chat.size()));
    }

    @Test
    void rightClickOpensTheMenuWithTheVisibleOffersAndGreets() {
        TradeDef broken = sells(ItemStack.f_41583_);
        // Only the bread trade is visible: the apple trade is disabled, the broken one sells an
        // empty stack, and the cake trade needs level 2 with levels on.
        TraderData d = data(trade(1, "bread"), trade(1, "apple").enabled(false), broken, trade(1, "cake").level(2));
        d.settings.levels = true;
        d.behaviour.greeting = List.of("Hello!", " ", "Fresh bread today");
        d.behaviour.greetingMode = Behaviour.Greeting.BOTH;
        TraderEntity t = spawn(d, 2, 0);
        int chat = H.player.chat.size();

        assertEquals(InteractionResult.CONSUME, click(H.player, t));
        MerchantMenu menu = assertInstanceOf(MerchantMenu.class, H.player.f_36096_);
        assertEquals(List.of(t.allOffers().get(0)), menu.offers());
        assertEquals(1, menu.traderLevel);
        assertSame(H.player, t.m_7962_());
        // The blank middle greeting line is not sent, so chat gets two lines, each prefixed with
        // the trader's name.
        assertEquals(List.of("<Tessa> Hello!", "<Tessa> Fresh bread today"), chatSince(chat));
        assertInstanceOf(MerchantScreen.class, H.client.f_91080_);
        assertTrue(texts().containsAll(List.of("Hello!", "Fresh bread today")));

        // the player leaves the trading screen: the session ends and the card goes
        H.client.m_91152_(null);
        assertNull(H.player.f_36096_);
        assertFalse(t.isTrading());

        d.behaviour.greetingMode = Behaviour.Greeting.CHAT;
        TraderApi.apply(t, d);
        click(H.player, t);
        // CHAT mode adds the two lines again, so the count is 4, but the screen no longer shows
        // them.
        assertEquals(4, chatSince(chat).size());
        assertFalse(texts().contains("Hello!"));
        H.closeMenu(H.player);

        d.behaviour.greetingMode = Behaviour.Greeting.HEADER;
        TraderApi.apply(t, d);
        click(H.player, t);
        // HEADER mode adds no chat lines, so the count stays at 4, while the screen shows the
        // greeting.
        assertEquals(4, chatSince(chat).size());
        assertTrue(texts().contains("Fresh bread today"));
    }

    @Test
    void refusesWhenBusySleepingClosedOrWithoutOffers() {
        TraderData d = data(trade(1, "bread"));
        TraderEntity t = spawn(d, 2, 0);
        ServerPlayer c = other();
        click(H.player, t);
        assertEquals(InteractionResult.CONSUME, click(c, t));
        assertEquals(msg("message.busy", "Tessa"), last(c.actionBar));
        // While the trader is busy, opening through the API is refused too, and the first customer
        // keeps the session.
        TraderApi.openTrading(c, t);
        assertNull(c.f_36096_);
        assertSame(H.player, t.m_7962_());
        H.closeMenu(H.player);
        TraderApi.openTrading(c, t);
        assertInstanceOf(MerchantMenu.class, c.f_36096_);
        H.closeMenu(c);

        TraderApi.apply(t, closedNow(d, Behaviour.Closed.SIGN));
        click(c, t);
        // The closed message names the opening time formatted by Clock.format.
        assertEquals(msg("message.closed", "Tessa", Clock.format(d.behaviour.openFrom)), last(c.actionBar));
        d.behaviour.closed = Behaviour.Closed.SLEEP;
        TraderApi.apply(t, d);
        click(c, t);
        assertEquals(msg("message.sleeping", "Tessa"), last(c.actionBar));
        assertNull(c.f_36096_);

        TraderApi.apply(t, data(trade(1, "bread").enabled(false)));
        click(c, t);
        assertEquals(msg("message.no_offers", "Tessa"), last(c.actionBar));
        // With every trade disabled, both a click and the API are refused, and no session starts.
        TraderApi.openTrading(c, t);
        assertNull(c.f_36096_);
        assertFalse(t.isTrading());
    }

    @Test
    void sessionEndsWhenTheCustomerWalksAwayOrDies() {
        TraderEntity t = spawn(data(trade(1, "bread")), 2, 0);
        ServerPlayer c = other();
        click(c, t);
        // A customer at z 12 keeps the session; one more block, to z 13, ends it on the next tick
        // and closes the menu.
        c.m_6021_(2.5, 64, 12.0);
        H.tick();
        assertSame(c, t.m_7962_());
        c.m_6021_(2.5, 64, 13.0);
        H.tick();
        assertFalse(t.isTrading());
        assertNull(c.f_36096_);

        c.m_6021_(2.5, 64, 2.0);
        click(c, t);
        c.m_6074_();
        H.tick();
        assertFalse(t.isTrading());
        assertNull(c.f_36096_);
    }

    @Test
    void hoursAcrossMidnightCloseARunningSessionAndEqualTimesMeanAlwaysOpen() {
        TraderData d = data(trade(1, "bread"));
        d.behaviour.hoursEnabled = true;
        // Hours in minutes: open from 22:00 to 02:00, across midnight. With day time 0 at 06:00,
        // 17000 is 23:00 and 20000 is 02:00.
        d.behaviour.openFrom = 22 * 60;
        d.behaviour.openTo = 2 * 60;
        H.level.setDayTime(17000);
        TraderEntity t = spawn(d, 2, 0);
        click(H.player, t);
        assertTrue(t.isTrading());
        H.level.setDayTime(20000);
        H.tick(20);
        // The open session is closed by a check within 20 ticks of closing time.
        assertFalse(t.isTrading());
        assertNull(H.player.f_36096_);
        click(H.player, t);
        assertEquals(msg("message.closed", "Tessa", "22:00"), last(H.player.actionBar));

        // Equal open and close times count as always open.
        d.behaviour.openTo = 22 * 60;
        TraderApi.apply(t, d);
        click(H.player, t);
        assertTrue(t.isTrading());
    }

    @Test
    void tradesCountUsesRewardXpAndLevelUpOnceTheMenuCloses() {
        // A special price of -1 makes bread cost 2 instead of 3, so two trades leave 10 - 4 = 6
        // emeralds.
        TradeDef bread = trade(3, "bread").maxUses(2).xp(40).specialPrice(-1);
        TradeDef cake = trade(1, "cake").level(2);
        cake.rewardXp = false;
        TraderData d = data(bread, cake, trade(1, "apple").level(4));
        d.settings.levels = true;
        TraderEntity t = spawn(d, 2, 0);
        give(H.player, 10);
        long orbs = orbs();

        click(H.player, t);
        assertTrue(H.takeTrade(H.player, 0));
        assertTrue(H.takeTrade(H.player, 0));
        // The third take fails because maxUses is 2, and the offer then reads as used up.
        assertFalse(H.takeTrade(H.player, 0));
        MerchantOffer offer = t.allOffers().get(0);
        assertEquals(2, offer.m_45371_());
        assertTrue(offer.m_45380_());
        assertEquals(2, count(H.player, "bread"));
        assertEquals(6, count(H.player, "emerald"));
        // One orb per trade, each worth 3 to 6 XP.
        assertEquals(orbs + 2, orbs());
        assertTrue(H.level.allEntities().stream().filter(ExperienceOrb.class::isInstance)
                .mapToInt(e -> ((ExperienceOrb) e).m_20801_()).allMatch(v -> v >= 3 && v <= 6));

        // 80 xp crosses two thresholds, but the level waits for the menu to close
        assertEquals(80, t.getTraderXp());
        H.tick();
        // The level stays at 1 while the menu is open and rises to 3 one tick after it closes.
        assertEquals(1, t.getTradeLevel());
        H.closeMenu(H.player);
        H.tick();
        assertEquals(3, t.getTradeLevel());
        click(H.player, t);
        MerchantMenu menu = (MerchantMenu) H.player.f_36096_;
        assertEquals(3, menu.traderLevel);
        // At level 3 the menu lists bread and cake but not the level-4 apple trade.
        assertEquals(List.of(offer, t.allOffers().get(1)), menu.offers());
        assertTrue(H.takeTrade(H.player, 1));
        assertEquals(1, count(H.player, "cake"));
        // The cake trade has rewardXp off, so no new orb appears.
        assertEquals(orbs + 2, orbs());

        action(t, TraderEditing.Action.RESET_LEVEL);
        assertEquals(1, t.getTradeLevel());
        assertEquals(0, t.getTraderXp());
        // Reset brings back level 1 with 0 XP, and the visible offers shrink to bread alone.
        assertEquals(List.of(offer), t.m_6616_());
    }

    static long orbs() {
        return H.level.allEntities().stream().filter(ExperienceOrb.class::isInstance).count();
    }
}

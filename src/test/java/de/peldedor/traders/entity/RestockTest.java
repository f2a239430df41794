/*
 * Tests when a trader's used offers are refilled under each restock mode, against both the day
 * clock and the game clock. trader() sets restockTime 720 and restockMinutes 1, then ticks 19
 * after spawning so the next check falls on a 20-tick boundary. refilledAt() uses the first offer
 * if needed, sets both clocks 20 ticks back and runs exactly one check, so each call asks whether
 * a restock is due at the given time. Use counts come from the offers, and demand comes from each
 * offer's saved tag.
 */
package de.peldedor.traders.entity;

import static de.peldedor.traders.TestGame.*;
import static org.junit.jupiter.api.Assertions.*;

import de.peldedor.traders.api.TraderApi;
import de.peldedor.traders.model.TradeDef;
import de.peldedor.traders.model.TradeSettings.Restock;
import de.peldedor.traders.model.TraderData;
import de.peldedor.traders.server.TraderEditing;

import java.util.List;

import net.minecraft.world.item.trading.MerchantOffer;

import org.junit.jupiter.api.Test;

class RestockTest extends TraderWorld {

    /** A trader with the restock mode, spawned at the given clock; its restock checks fall on the last of every 20 ticks. */
    static TraderEntity trader(Restock mode, long day, long game, TradeDef... trades) {
        // With no trades given, a single bread trade is used.
        TraderData d = data(trades.length == 0 ? new TradeDef[] {trade(1, "bread")} : trades);
        d.settings.restock = mode;
        // The tests below show what these settings do: restockTime 720 fires between day times
        // 5990 and 6010, and restockMinutes 1 gives a gap of 1200 game ticks.
        d.settings.restockTime = 720;
        d.settings.restockMinutes = 1;
        H.level.setDayTime(day);
        H.level.setGameTime(game);
        TraderEntity t = spawn(d, 2, 0);
        H.tick(19);
        return t;
    }

    /** Takes each visible offer {@code times} times. */
    static void use(TraderEntity t, int times) {
        // 64 emeralds pay for every trade, and each take must succeed, so a refused trade fails
        // the test at once.
        give(H.player, 64);
        click(H.player, t);
        for (int i = 0; i < t.m_6616_().size(); i++) {
            for (int n = 0; n < times; n++) assertTrue(H.takeTrade(H.player, i));
        }
        H.closeMenu(H.player);
    }

    /** Uses the first offer if it is full, sets the clock to 20 ticks before a restock check and runs it; true when refilled. */
    static boolean refilledAt(TraderEntity t, long day, long game) {
        if (t.allOffers().get(0).m_45371_() == 0) use(t, 1);
        H.level.setDayTime(day - 20);
        H.level.setGameTime(game - 20);
        H.tick(20);
        // Zero uses after the check means the offer was refilled.
        return t.allOffers().get(0).m_45371_() == 0;
    }

    static List<Integer> demand(TraderEntity t) {
        return t.allOffers().stream().map(o -> o.m_45384_().m_128451_("demand")).toList();
    }

    @Test
    void dailyRestockAtItsMinuteRefillsUsedOffersAndUpdatesDemand() {
        // Three offers: one with demand, one with demand turned off, and one with no use limit.
        TradeDef limited = trade(10, "bread").maxUses(2).priceMultiplier(0.2f);
        TradeDef flat = trade(10, "apple").maxUses(2).demand(false);
        TradeDef unlimited = trade(10, "cake").maxUses(TradeDef.UNLIMITED).priceMultiplier(0.2f);
        TraderEntity t = trader(Restock.DAILY, 5000, 0, limited, flat, unlimited);
        use(t, 2);
        H.tick(20);
        assertEquals(List.of(2, 2, 2), t.allOffers().stream().map(MerchantOffer::m_45371_).toList());

        // The check at 5990 is before the restock time and the check at 6010 after it.
        assertFalse(refilledAt(t, 5990, 0));
        assertTrue(refilledAt(t, 6010, 0));
        assertEquals(List.of(0, 0, 0), t.allOffers().stream().map(MerchantOffer::m_45371_).toList());
        // Only the offer with demand tracking records the two uses; the flat and unlimited offers
        // stay at 0.
        assertEquals(List.of(2, 0, 0), demand(t));
        // Vanilla demand pricing adds base × demand × multiplier: 10 × 2 × 0.2 = 4, so 14
        // emeralds. The flat offer stays at 10.
        assertEquals(14, t.allOffers().get(0).m_45358_().m_41613_());
        assertEquals(10, t.allOffers().get(1).m_45358_().m_41613_());

        // the next day nothing was used: no restock, demand stays
        H.level.setDayTime(30000);
        // The check after the next day's restock time finds nothing used, so demand is not
        // recomputed and stays at 2.
        H.tick(20);
        assertEquals(List.of(2, 0, 0), demand(t));
    }

    @Test
    void intervalRestocksEveryNMinutesVanillaTwiceADayNeverNot() {
        TraderEntity interval = trader(Restock.INTERVAL, 0, 100);
        // Spawned at game time 100, the interval check fails at 1190 and passes at 1210, and again
        // at 2390 and 2410, about 1200 ticks apart whatever the day time.
        assertFalse(refilledAt(interval, 1000, 1190));
        assertTrue(refilledAt(interval, 1000, 1210));
        assertFalse(refilledAt(interval, 1000, 2390));
        assertTrue(refilledAt(interval, 1000, 2410));

        TraderEntity vanilla = trader(Restock.VANILLA, 1000, 0);
        // Vanilla mode refills after day times 2000 and 9000 but not at the start of the next day
        // (24000), then again by 26010, which is 2010 of that day.
        assertFalse(refilledAt(vanilla, 1990, 0));
        assertTrue(refilledAt(vanilla, 2010, 0));
        assertFalse(refilledAt(vanilla, 8990, 0));
        assertTrue(refilledAt(vanilla, 9010, 0));
        assertFalse(refilledAt(vanilla, 24000, 0));
        assertTrue(refilledAt(vanilla, 26010, 0));

        TraderEntity never = trader(Restock.NEVER, 1000, 0);
        // NEVER does not refill, even far ahead on both clocks.
        assertFalse(refilledAt(never, 100000, 1000000));
    }

    @Test
    void restockActionRefillsAndAnEditDoesNotRestock() {
        TraderEntity t = trader(Restock.DAILY, 1000, 0);
        use(t, 1);
        // The restock action refills at once and reports it on the action bar.
        action(t, TraderEditing.Action.RESTOCK);
        assertEquals(0, t.allOffers().get(0).m_45371_());
        assertEquals(msg("message.restocked"), last(H.player.actionBar));

        // switching the mode keeps the used stock until the new mode's next restock
        use(t, 1);
        TraderData d = t.getData();
        d.settings.restock = Restock.VANILLA;
        TraderApi.apply(t, d);
        H.tick(20);
        // After the mode change the one use is still there, because applying new data does not
        // restock.
        assertEquals(1, t.allOffers().get(0).m_45371_());
    }
}

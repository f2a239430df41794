/*
 * Checks that a trader's state survives being saved and loaded, and that the owner registry keeps
 * counts across a restart. The first test builds up trade uses, trader xp and level, a restock
 * mark and a route position. It snapshots the data tag, reloads the entity through H and compares.
 * The second test follows sam's owned count through restart, unload and discard.
 */
package de.peldedor.traders.server;

import static de.peldedor.traders.TestGame.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

import de.peldedor.traders.entity.TraderEntity;
import de.peldedor.traders.model.Behaviour;
import de.peldedor.traders.model.TradeDef;
import de.peldedor.traders.model.TradeSettings;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

class PersistenceTest extends ServerTestBase {

    /** One INTERVAL restock period of 1440 minutes, in game ticks. */
    static final long DAY_OF_MINUTES = 1440 * 1200L;

    @Test
    void aReloadedTraderKeepsItsDataOffersProgressRestockMarkAndRoute() {
        TraderEntity t = spawn(new BlockPos(-12, 64, -12), dev.m_20148_(), d -> {
            d.name = "Keeper";
            d.settings.levels = true;
            d.settings.restock = TradeSettings.Restock.INTERVAL;
            d.settings.restockMinutes = 1440;
            d.behaviour.routeStyle = Behaviour.RouteStyle.PING_PONG;
            d.behaviour.waypoints.addAll(List.of(new BlockPos(1, 0, 0), new BlockPos(2, 0, 0), new BlockPos(3, 0, 0)));
            TradeDef trade = sells(new ItemStack(Items.f_42517_));
            trade.xp = 10;
            trade.rewardXp = false;
            d.trades.add(trade);
        });
        // Sets the restock mark at time 0, so a full period after it the offers restock.
        t.tickRestock(0, 0);
        // Two uses of a 10 xp trade give 20 trader xp, which reaches level 2.
        t.m_6996_(t.allOffers().get(0));
        t.m_6996_(t.allOffers().get(0));
        H.tick();
        // Ping-pong over three waypoints: from index 0, three steps give 1, 2, then back to 1.
        for (int i = 0; i < 3; i++) {
            t.advanceRoute();
        }
        // The data tag is taken before the reload so the loaded trader's tag can be compared in
        // full.
        CompoundTag data = t.data().toTag();
        assertEquals(List.of(2, 20, 2, 1), List.of(t.allOffers().get(0).m_45371_(), t.getTraderXp(), t.getTradeLevel(), t.routeIndex()));

        TraderEntity loaded = (TraderEntity) H.reloadEntity(t);
        assertEquals(data, loaded.data().toTag());
        assertEquals(List.of(2, 20, 2, 1), List.of(loaded.allOffers().get(0).m_45371_(), loaded.getTraderXp(),
                loaded.getTradeLevel(), loaded.routeIndex()));
        loaded.advanceRoute();
        // The walking direction survives the reload, so the next step from 1 goes back to 0
        // instead of forward to 2.
        assertEquals(0, loaded.routeIndex(), "still walking back");
        // DAY_OF_MINUTES ticks after the mark at 0 completes one 1440-minute period, so the
        // offer's uses reset to 0.
        loaded.tickRestock(DAY_OF_MINUTES, 0);
        assertEquals(0, loaded.allOffers().get(0).m_45371_(), "the kept mark makes the next period restock");
    }

    @Test
    void ownerCountsSurviveARestartAndDropATraderOnlyWhenItIsDiscarded() {
        int owned = owned(sam);
        TraderEntity a = spawn(new BlockPos(-14, 64, 3), sam.m_20148_(), d -> d.name = "A");
        TraderEntity b = spawn(new BlockPos(-16, 64, 3), sam.m_20148_(), d -> d.name = "B");
        assertEquals(owned + 2, owned(sam));

        H.restartServer();
        assertEquals(owned + 2, owned(sam));
        TraderEntity a2 = (TraderEntity) H.level.m_8791_(a.m_20148_());
        TraderEntity b2 = (TraderEntity) H.level.m_8791_(b.m_20148_());
        assertEquals(List.of("A", "B"), List.of(a2.data().name, b2.data().name));
        // Unloading leaves the count unchanged; only discarding b lowers it.
        H.level.unload(a2);
        assertEquals(owned + 2, owned(sam));
        b2.m_146870_();
        assertEquals(owned + 1, owned(sam));
        // a was only unloaded, so its registry entry is removed by hand to put sam's count back
        // where it started.
        OwnerRegistry.get(H.server).remove(sam.m_20148_(), a.m_20148_());
    }
}

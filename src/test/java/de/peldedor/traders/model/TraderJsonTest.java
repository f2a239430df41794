/*
 * Tests importing and exporting traders as JSON. The import test feeds TraderJson.parse one
 * document that mixes short and long item forms, clock strings, a relative route and unreadable
 * entries. It then checks the resulting TraderData and the ordered warnings. The export test
 * writes a trader with TraderApi.toJson, checks the forms used for route, time and use count, and
 * reads it back to the same trades with no warnings.
 */
package de.peldedor.traders.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;

import de.peldedor.traders.TestGame;
import de.peldedor.traders.api.TraderApi;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class TraderJsonTest {

    @BeforeAll
    static void boot() {
        TestGame.host();
    }

    @Test
    void importReadsItemsTimesAndRoutesAndWarnsAboutWhatItCannotRead() {
        // Offers 3 to 5 each hold one unreadable part: an unknown buy item, broken sell NBT, or an
        // unknown enchantment. The route entry [1, 2] has only two numbers.
        TraderJson.Result r = TraderJson.parse("""
                {"name": "Smith", "appearance": {"kind": "ENTITY", "entity": "minecraft:sheep", "variant": "{Color:3b}"},
                 "trades": {"restock": "daily", "restockTime": "7:30", "offers": [
                   {"buy": "minecraft:emerald", "sell": {"item": "minecraft:iron_sword", "enchant": {"minecraft:sharpness": 3}, "name": "Blade"}},
                   {"buy": {"item": "minecraft:emerald", "count": 5}, "buyB": "minecraft:paper",
                    "sell": {"item": "minecraft:book", "count": 2, "enchant": {"minecraft:mending": 1}}, "maxUses": "unlimited"},
                   {"buy": "minecraft:nope", "sell": "minecraft:bread"},
                   {"buy": "minecraft:emerald", "sell": {"item": "minecraft:bread", "nbt": "{bad"}},
                   {"buy": "minecraft:emerald", "sell": {"item": "minecraft:bread", "enchant": {"minecraft:nope": 1}}}]},
                 "behaviour": {"mode": "route", "route": [[5, 0, 2], [1, 2]], "hours": {"from": "08:30", "to": "17", "closed": "go_home"}}}
                """);
        TraderData d = r.data();
        assertEquals("Smith", d.name);
        assertEquals(Appearance.Kind.ENTITY, d.appearance.kind);
        assertEquals(3, d.appearance.variant.m_128445_("Color"));
        assertEquals(TradeSettings.Restock.DAILY, d.settings.restock);
        assertEquals(7 * 60 + 30, d.settings.restockTime);
        // Five offers were given and four kept: the offer with an unknown buy item is skipped,
        // while the bad NBT and unknown enchantment offers stay with a warning.
        assertEquals(4, d.trades.size());

        TradeDef sword = d.trades.get(0);
        assertEquals("Blade", sword.result.m_41786_().getString());
        assertEquals(3, sword.result.enchantments().get(new ResourceLocation("minecraft:sharpness")));
        // The sword offer names no maxUses, so 12 is the value import uses when none is given.
        assertEquals(12, sword.maxUses);
        TradeDef book = d.trades.get(1);
        // Adding an enchantment to a plain book on import turns the result into an enchanted book,
        // keeping count 2.
        assertTrue(book.result.m_150930_(Items.f_42690_), "a plain book becomes an enchanted book");
        assertEquals(2, book.result.m_41613_());
        assertEquals(1, book.result.enchantments().get(new ResourceLocation("minecraft:mending")));
        assertEquals(5, book.costA.m_41613_());
        assertTrue(book.unlimited());

        // Waypoints stay the offsets written in the JSON; the two-number entry gives no waypoint
        // and, as the warning count of four shows, no warning.
        assertEquals(List.of(new BlockPos(5, 0, 2)), d.behaviour.waypoints);
        assertTrue(d.behaviour.hoursEnabled);
        assertEquals(8 * 60 + 30, d.behaviour.openFrom);
        // An hour with no minutes, "17", reads as 17:00 = 1020 minutes.
        assertEquals(17 * 60, d.behaviour.openTo);
        assertEquals(Behaviour.Closed.GO_HOME, d.behaviour.closed);

        List<String> w = r.warnings();
        // Warnings number offers from 1, so offer 3 logs both the unknown item and that the offer
        // was skipped.
        assertEquals(4, w.size(), w.toString());
        assertTrue(w.get(0).contains("trade 3 buy: unknown item minecraft:nope"), w.toString());
        assertTrue(w.get(1).contains("trade 3 skipped"), w.toString());
        assertTrue(w.get(2).startsWith("trade 4 sell: bad nbt"), w.toString());
        assertTrue(w.get(3).contains("unknown enchantment minecraft:nope"), w.toString());

        // Text that is not JSON, or JSON that is not an object, throws instead of producing
        // warnings.
        assertThrows(RuntimeException.class, () -> TraderJson.parse("not json at all"));
        assertThrows(RuntimeException.class, () -> TraderApi.fromJson("[1, 2]"));
    }

    @Test
    void exportWritesRouteOffsetsFromHomeAndReadsBackTheSameTrader() {
        TraderData d = new TraderData();
        d.name = "Route";
        d.behaviour.home = new BlockPos(100, 64, -20);
        d.behaviour.waypoints.add(new BlockPos(105, 64, -18));
        d.trades.add(TradeDef.of(new ItemStack(Items.f_42616_, 3), new ItemStack(Items.f_42656_)).maxUses(-1));
        d.behaviour.hoursEnabled = true;
        d.behaviour.openFrom = 6 * 60 + 5;

        JsonObject json = TraderApi.toJson(d);
        // The waypoint (105, 64, -18) is written as its offset from home (100, 64, -20): 105 -
        // 100, 64 - 64, -18 - (-20) gives [5, 0, 2].
        assertEquals("[[5,0,2]]", json.getAsJsonObject("behaviour").get("route").toString());
        // openFrom 6 * 60 + 5 = 365 minutes is written zero-padded as 06:05.
        assertEquals("06:05", json.getAsJsonObject("behaviour").getAsJsonObject("hours").get("from").getAsString());
        // maxUses(-1) is written as the word unlimited rather than a number.
        assertEquals("unlimited", json.getAsJsonObject("trades").getAsJsonArray("offers").get(0)
                .getAsJsonObject().get("maxUses").getAsString());

        TraderData back = TraderApi.fromJson(json);
        // Import keeps the offset as it stands, so the waypoint reads back as (5, 0, 2) and not
        // the absolute position.
        assertEquals(List.of(new BlockPos(5, 0, 2)), back.behaviour.waypoints);
        assertEquals(d.trades.get(0).toTag(), back.trades.get(0).toTag());
        assertEquals(6 * 60 + 5, back.behaviour.openFrom);
        // Re-parsing the exported text gives no warnings, so everything export writes can be read
        // by import.
        assertFalse(TraderJson.parse(TraderJson.toString(json)).warnings().iterator().hasNext());
    }
}

/*
 * Exercises the Trades tab: the restock and level settings, the list buttons for add, duplicate,
 * move, drag and delete, the detail panel for one trade, and the server's limit on the number of
 * trades. The helpers read the list back from a drawn frame, taking the leftmost item of each row
 * as that row's first cost. The counts typed into those costs then tell the rows apart. Item slots
 * are filled through the item picker. After Apply, the saved TradeDef and TradeSettings are
 * checked on the server copy.
 */
package de.peldedor.traders.client.editor;

import static de.peldedor.traders.TestGame.*;
import static org.junit.jupiter.api.Assertions.*;

import de.peldedor.traders.Config;
import de.peldedor.traders.entity.TraderEntity;
import de.peldedor.traders.model.TradeDef;
import de.peldedor.traders.model.TradeSettings;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

/** Job 2: the Trades tab. */
class EditorTradesTest extends Ui {

    /**
     * Opens the picker from the given slot, switches to All Items, searches the id without its
     * 10-character namespace (so "minecraft:bread" searches "bread"), and picks the item.
     */
    private static void pick(int slot, String id) {
        clickWidget(widgets(Widgets.Slot.class).get(slot), 0);
        click("All Items");
        retype(id.substring(10));
        clickItem(item(id));
    }

    /** The trade rows' costs as the list draws them (leftmost items), top to bottom. */
    private static List<GuiGraphics.Item> rowItems() {
        List<GuiGraphics.Item> items = frame(0, 0).items;
        // The smallest x among the drawn items is the cost column; with no items drawn, the filter
        // keeps nothing and the list is empty.
        int x = items.stream().mapToInt(GuiGraphics.Item::x).min().orElse(0);
        return items.stream().filter(i -> i.x() == x).toList();
    }

    /**
     * Gives each row's first-cost count, top to bottom, so rows can be told apart by the counts
     * the test types.
     */
    private static List<Integer> rows() {
        return rowItems().stream().map(i -> i.stack().m_41613_()).toList();
    }

    @Test
    void restockRowAndTheTradeListButtonsAndDrag() {
        TraderEntity t = spawn();
        click("Trades");
        // Two Restock clicks reach the mode with a time field, shown as 06:00; a third click
        // reaches the one with a minutes field, shown as 20.
        click("Restock");
        click("Restock");
        type("06:00", "25:00");
        assertTrue(invalid(), "bad time marks the field");
        retype("07:30");
        assertFalse(invalid());
        click("Restock");
        type("20", "0");
        assertTrue(invalid(), "minutes run 1 to 1440");
        retype("90");
        click("Levels");
        assertTrue(shows("Level 1 (0 xp)"));

        addTrade();
        typeCount(0, "2");
        click("⧉");
        typeCount(0, "3");
        click("▲");
        // Duplicate selects the copy, so the count 3 goes to the second row, and ▲ lifts it: [3,
        // 2]. ▼ then moves it back, and a new trade with count 1 is added at the end.
        assertEquals(List.of(3, 2), rows());
        click("▼");
        addTrade();
        assertEquals(List.of(2, 3, 1), rows());
        GuiGraphics.Item last = rowItems().get(2);
        H.client.click(last.x(), last.y(), 0);
        H.client.drag(last.x(), last.y() - 44, 0);
        H.client.release(last.x(), last.y() - 44, 0);
        // Dragging the third row 44 px up drops it at the top; it stays selected, so ✖ then
        // removes the count-1 trade.
        assertEquals(List.of(1, 2, 3), rows(), "drag moves the third trade to the top");
        click("✖");
        assertEquals(List.of(2, 3), rows());

        click("Apply");
        TradeSettings s = t.data().settings;
        assertEquals(TradeSettings.Restock.INTERVAL, s.restock);
        // 07:30 is stored as 7×60+30 = 450 minutes, and the 90 minutes are kept as well.
        assertEquals(450, s.restockTime);
        assertEquals(90, s.restockMinutes);
        assertTrue(s.levels);
        click("⟳");
        assertTrue(shows("Trades restocked."));
        assertEquals(msg("message.restocked"), last(H.player.actionBar));
    }

    @Test
    void tradeDetailSlotsFieldsTogglesAndTheTestCard() {
        TraderEntity t = spawn();
        click("Trades");
        addTrade();
        assertTrue(shows("The trade is missing an item."));
        pick(2, "minecraft:bread");
        typeCount(0, "99");
        // A new trade's first cost is an emerald, and 99 is above its stack size of 64.
        assertTrue(invalid(), "an emerald stacks to 64");
        retype("5");
        pick(0, "minecraft:diamond_sword");
        // A sword stacks to 1, so picking it cuts the count to 1 and makes a count of 5 invalid.
        assertEquals(1, widgets(Widgets.Slot.class).get(0).stack().m_41613_(), "capped at the new item's stack size");
        typeCount(0, "5");
        assertTrue(invalid());
        pick(0, "minecraft:diamond");
        typeCount(0, "5");
        pick(1, "minecraft:diamond");
        typeCount(1, "2");
        H.player.m_150109_().setItem(9, new ItemStack(item("minecraft:diamond"), 12));
        H.tick();
        assertTrue(shows("Pays 5× Diamond + 2× Diamond"));
        // 12 diamonds pay 5 + 2 = 7 once; after button 1 empties the second cost, 12 diamonds pay
        // a cost of 5 twice.
        assertTrue(shows("Your inventory pays this 1 times."), "both costs draw on one pool of diamonds");
        clickWidget(widgets(Widgets.Slot.class).get(1), 1);
        assertTrue(shows("Your inventory pays this 2 times."));

        type("{}", "{Tag:1b}");
        typeBeside("Max uses", "7");
        typeBeside("Trader XP", "9");
        click("‹ Novice");
        typeBeside("Price multiplier", "9");
        assertTrue(invalid(), "multipliers run 0 to 5");
        // A comma is accepted as the decimal sign, so "0,5" is read as 0.5.
        retype("0,5");
        click("Demand");
        typeBeside("Special price", "-65");
        assertTrue(invalid());
        retype("-3");
        click("Enabled");
        click("Reward XP");
        click("Apply");
        TradeDef d = t.data().trades.get(0);
        assertEquals(List.of("minecraft:diamond", "minecraft:air", "minecraft:bread"),
                List.of(id(d.costA), id(d.costB), id(d.result)));
        assertEquals(5, d.costA.m_41613_());
        assertEquals("{Tag:1b}", d.result.m_41783_().toString());
        assertEquals(List.of(7, 9, 2, -3), List.of(d.maxUses, d.xp, d.level, d.specialPrice));
        assertEquals(0.5f, d.priceMultiplier, 1e-6);
        // One click each on Demand, Enabled and Reward XP leaves all three false.
        assertFalse(d.demand || d.enabled || d.rewardXp);

        click("Unlimited");
        click("Apply");
        // Unlimited stores -1 as maxUses.
        assertEquals(-1, t.data().trades.get(0).maxUses);
    }

    @Test
    void addAndDuplicateStopAtTheServersTradeLimit() {
        // With the limit set to 1, the second add and the duplicate leave the list at one row.
        Config.MAX_TRADES.set(1);
        spawn();
        click("Trades");
        addTrade();
        addTrade();
        click("⧉");
        assertEquals(List.of(1), rows());
        assertTrue(shows("Trades: 1/1"));
    }
}

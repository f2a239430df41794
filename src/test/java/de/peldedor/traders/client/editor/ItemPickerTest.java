/*
 * Exercises the item picker: its Inventory and All Items tabs, search by name or id prefix, Clear
 * and Cancel, scrolling, and how shift changes the count it hands back. It is opened from a
 * trade's slots in the editor, or on its own with a callback. Drawn frames show what the grid
 * lists. Widgets.Slot shows what reached the trade.
 */
package de.peldedor.traders.client.editor;

import static de.peldedor.traders.TestGame.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

/** Job 6: the item picker, opened from a trade's slots. */
class ItemPickerTest extends Ui {

    /**
     * Left-clicks a trade slot and checks that the picker opened; the tests use slots 0 and 1 for
     * costs and slot 2 for the result.
     */
    private static void openFrom(int slot) {
        clickWidget(widgets(Widgets.Slot.class).get(slot), 0);
        assertInstanceOf(ItemPickerScreen.class, H.client.f_91080_);
    }

    private static List<String> drawnIds() {
        return frame(0, 0).items.stream().map(i -> id(i.stack())).toList();
    }

    @Test
    void inventoryCopiesAllItemsSearchClearCancelAndScroll() {
        Inventory inv = H.player.m_150109_();
        inv.setItem(9, new ItemStack(item("minecraft:diamond"), 10));
        inv.setItem(10, new ItemStack(item("minecraft:bread"), 3));
        spawn();
        click("Trades");
        addTrade();
        openFrom(1);
        click("Inventory");
        // An empty search lists the whole tab, so both stacks placed in inventory slots 9 and 10
        // are drawn.
        retype("");
        assertTrue(drawnIds().containsAll(List.of("minecraft:diamond", "minecraft:bread")));
        clickItem(item("minecraft:diamond"));
        assertEquals("minecraft:diamond", id(widgets(Widgets.Slot.class).get(1).stack()));
        typeCount(1, "7");
        // Changing the count in the trade leaves the inventory stack at 10, because the slot holds
        // a copy.
        assertEquals(10, H.client.f_91074_.m_150109_().m_8020_(9).m_41613_(), "the picker hands out copies");

        openFrom(1);
        click("Clear");
        assertTrue(widgets(Widgets.Slot.class).get(1).stack().m_41619_());
        openFrom(0);
        click("Cancel");
        // Cancel keeps the emerald that a new trade's first cost starts with.
        assertEquals("minecraft:emerald", id(widgets(Widgets.Slot.class).get(0).stack()));

        openFrom(2);
        click("All Items");
        // The All Items tab lists the registry size minus one, for air.
        int all = BuiltInRegistries.f_257033_.getValues().size() - 1;
        assertTrue(texts().contains(String.valueOf(all)), "every item but air");
        retype("Diamond Sword");
        assertEquals(List.of("minecraft:diamond_sword"), drawnIds());
        retype("minecraft:stone_");
        // An id prefix matches as well as a display name, and every match must start with that
        // prefix.
        assertTrue(drawnIds().size() > 1 && drawnIds().stream().allMatch(i -> i.startsWith("minecraft:stone_")));
        retype("zzz");
        assertTrue(shows("No items found"));
        retype("");
        List<GuiGraphics.Item> top = frame(0, 0).items;
        H.client.scroll(top.get(0).x(), top.get(0).y(), -1);
        // One scroll step moves the grid by one row; the item at index 17 comes first, so a row
        // holds 17 items.
        assertEquals(top.get(17).stack().m_41720_(), frame(0, 0).items.get(0).stack().m_41720_(), "one row down");
        retype("bread");
        H.client.shiftDown = true;
        clickItem(item("minecraft:bread"));
        // In a trade slot, shift does not raise the count; it stays at 1.
        assertEquals(1, widgets(Widgets.Slot.class).get(2).stack().m_41613_(), "a trade slot keeps its count");
    }

    @Test
    void shiftClickTakesAFullStackOnlyOnTheAllItemsTab() {
        H.player.m_150109_().setItem(9, new ItemStack(item("minecraft:bread"), 3));
        spawn();
        ItemStack[] got = new ItemStack[1];
        // The picker is opened on its own, with a callback that stores the stack it hands back in
        // got[0].
        H.client.m_91152_(new ItemPickerScreen(editor(), s -> got[0] = s));
        H.client.shiftDown = true;
        click("All Items");
        retype("bread");
        clickItem(item("minecraft:bread"));
        // Shift on All Items gives a full stack, which is 64 for bread, and the picker returns to
        // its parent editor.
        assertEquals(64, got[0].m_41613_());
        assertInstanceOf(TraderEditorScreen.class, H.client.f_91080_, "back to the parent");
        H.client.m_91152_(new ItemPickerScreen(editor(), s -> got[0] = s));
        click("Inventory");
        retype("");
        clickItem(item("minecraft:bread"));
        // On the Inventory tab the pick copies the count held in the inventory, 3, even with shift
        // down.
        assertEquals(3, got[0].m_41613_());
    }
}

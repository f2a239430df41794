/*
 * Walks the trader editor, its item picker and the standalone designer through every tab, view and
 * control, rendering after each step and pooling every drawn string in one sorted set. look() adds
 * the texts of the current frame. hoverAll() also renders again with the pointer over each widget,
 * so tooltip texts join the pool. cycleAll() steps each cycle widget round to its starting look.
 * At the end the pool must hold more than 300 distinct strings, so a screen that draws nothing
 * cannot pass, and none of them may still contain the raw key prefix.
 */
package de.peldedor.traders.client.editor;

import static de.peldedor.traders.TestGame.*;
import static org.junit.jupiter.api.Assertions.*;

import de.peldedor.traders.api.TraderClientApi;
import de.peldedor.traders.preset.PresetStore;
import de.peldedor.traders.preset.Templates;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Job 8: every tab, view, cycle value, status and tooltip of the editor, picker and designer shows English text. */
class NoRawKeyTest extends Ui {
    /**
     * A TreeSet drops repeats, so the final count is of distinct strings, and on failure the
     * offending texts are listed in alphabetical order.
     */
    private final Set<String> seen = new TreeSet<>();

    @AfterEach
    void restore() {
        // The test saves a preset under this name; deleting it after each run keeps it out of
        // later tests.
        PresetStore.delete("Shop 2");
    }

    private void look() {
        seen.addAll(texts());
    }

    /** Renders with the mouse over each widget, so tooltips show. */
    private void hoverAll() {
        look();
        for (AbstractWidget w : widgets(AbstractWidget.class)) {
            // The pointer sits one pixel inside each widget's reported corner, so that widget's
            // hover tooltip is drawn in this extra frame.
            frame(w.m_252754_() + 1, w.m_252907_() + 1).texts.forEach(t -> seen.add(t.text()));
        }
    }

    /** Clicks each cycle of the view through all its values, until the view looks as before. */
    private void cycleAll() {
        // The cycle list is fetched again for every click instead of being held, so each click
        // goes to a widget that is on the current screen.
        for (int i = 0; i < widgets(Widgets.Cycle.class).size(); i++) {
            clickWidget(widgets(Widgets.Cycle.class).get(i), 0);
            // The first click leaves the initial value, and the texts after it become the stop
            // point; for a cycle A, B, C starting on A, start is taken at B and the loop clicks on
            // to C, A, B.
            List<String> start = texts();
            List<String> now;
            do {
                clickWidget(widgets(Widgets.Cycle.class).get(i), 0);
                seen.addAll(now = texts());
            } while (!now.equals(start));
        }
    }

    @Test
    void noScreenShowsARawKey() {
        // Five emeralds in the inventory give the picker's Inventory view a stack to list.
        H.player.m_150109_().setItem(9, new ItemStack(item("minecraft:emerald"), 5));
        spawn();
        click("Appearance");
        click("Villager");
        hoverAll();
        cycleAll();
        click("Player");
        type("Player name or UUID", "Nobody");
        // The failed load is looked at right after the click and again after a tick, so the status
        // shown before and after the server answers are both collected.
        click("Load");
        look();
        H.tick();
        hoverAll();
        click("Mob");
        // search always holds the text the field shows: the hint at first, then the id typed for
        // the previous mob, since type() finds a field by its shown text.
        String search = "Search mobs...";
        for (EntityCatalog.Entry e : EntityCatalog.all()) {
            type(search, search = e.id().toString());
            clickFirst(e.name());
            cycleAll();
        }

        click("Trades");
        hoverAll();
        addTrade();
        hoverAll();
        // Index 2 is the result slot in typeCount's numbering; clicking it opens the item picker
        // used below.
        clickWidget(widgets(Widgets.Slot.class).get(2), 0);
        click("Inventory");
        // An empty search, a search with no match and one for bread show the picker's list states
        // before bread is chosen.
        retype("");
        look();
        click("All Items");
        retype("zzz");
        look();
        retype("bread");
        clickItem(item("minecraft:bread"));
        click("Levels");
        hoverAll();
        cycleAll();
        typeCount(0, "64");
        look();

        click("Behaviour");
        hoverAll();
        click("Area");
        look();
        click("Route");
        click("Use opening hours");
        hoverAll();
        cycleAll();

        click("Presets");
        hoverAll();
        for (String id : Templates.IDS) {
            click(msg("template." + id));
            hoverAll();
        }
        click("Save");
        look();
        click("Copy JSON");
        look();
        // The copied JSON is kept, text that is not JSON is pasted so that the error status shows,
        // and then the JSON is restored so that the second paste loads the preset.
        String json = H.client.f_91068_.m_90876_();
        H.client.f_91068_.m_90911_("x");
        click("Paste JSON");
        look();
        H.client.f_91068_.m_90911_(json);
        click("Paste JSON");
        hoverAll();
        type("Preset name", "Shop 2");
        click("Save");
        hoverAll();
        click("Apply");
        look();
        click("Remove");
        look();

        // Opens the designer with no trader and a callback that does nothing, then visits each of
        // its four tabs.
        TraderClientApi.openDesigner(null, null, d -> { });
        for (String tab : new String[] {"Appearance", "Trades", "Behaviour", "Presets"}) {
            click(tab);
            hoverAll();
        }
        assertTrue(seen.size() > 300, "rendered " + seen.size() + " texts");
        assertEquals(List.of(), seen.stream().filter(s -> s.contains("kobasetraders")).toList());
    }
}

/*
 * Exercises the Presets tab: the built-in templates and their three load modes, saving and
 * deleting named presets on disk, JSON copy and paste through the clipboard, and opening the
 * preset folder. Loads change the editor's data, and Apply writes it to the trader, whose server
 * copy the test then checks. PresetStore is queried directly to confirm what is on disk.
 */
package de.peldedor.traders.client.editor;

import static de.peldedor.traders.TestGame.*;
import static org.junit.jupiter.api.Assertions.*;

import de.peldedor.traders.entity.TraderEntity;
import de.peldedor.traders.model.TraderData;
import de.peldedor.traders.model.TraderJson;
import de.peldedor.traders.preset.PresetStore;
import de.peldedor.traders.preset.Templates;

import java.io.File;
import java.util.Collections;
import java.util.List;

import net.minecraft.Util;
import net.minecraft.core.BlockPos;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Job 4: the Presets tab. */
class EditorPresetsTest extends Ui {

    /**
     * Deletes the saved preset after each test, so a run that fails before its own Delete leaves
     * no "Shop 1" on disk for the next run.
     */
    @AfterEach
    void restore() {
        PresetStore.delete("Shop 1");
    }

    @Test
    void templatesListedWithDetailsAndLoadedWhole_TradesOnlyOrLookOnly() {
        TraderEntity t = spawn();
        BlockPos home = t.home();
        click("Presets");
        for (String id : Templates.IDS) {
            // Every template id needs a translated name that the list shows.
            assertTrue(shows(msg("template." + id)), id);
        }
        click("Baker");
        assertTrue(shows("5 trades, Villager") && shows("Buys wheat"));
        click("Trades only");
        assertTrue(shows("Preset loaded."));
        click("Apply");
        assertEquals(5, t.data().trades.size());
        // Trades only brings the Baker's five trades and leaves the name empty; Look only then
        // brings the name and the profession.
        assertEquals("", t.data().name);
        click("Look only");
        click("Apply");
        assertEquals("Baker", t.data().name);
        assertEquals("minecraft:farmer", t.data().appearance.profession.toString());

        click("Bank");
        click("Load all");
        click("Apply");
        assertEquals("Bank", t.data().name);
        assertEquals(List.of("Welcome to the bank.", "We change emeralds, gold and diamonds at fixed rates."),
                t.data().behaviour.greeting, "the greeting comes from the language file");
        assertTrue(t.data().behaviour.hoursEnabled);
        // Load all replaces the data but keeps the trader's current home.
        assertEquals(home, t.home(), "a full load keeps the home");
    }

    @Test
    void savedPresetsNamesJsonClipboardAndFolder() {
        spawn();
        click("Presets");
        type("Preset name", "!!!");
        click("Save");
        // "!!!" does not count as a name, so Save asks for one.
        assertTrue(shows("Enter a name first."));
        type("!!!", "Shop 1");
        click("Save");
        assertTrue(shows("Preset Shop 1 saved."));
        assertTrue(PresetStore.list().contains("Shop 1"));
        // "Shop 1" appears three times (in the list, in the selection and in the name field);
        // after Delete only the name field keeps it.
        assertEquals(3, Collections.frequency(texts(), "Shop 1"), "listed, selected and in the name field");
        click("Delete");
        assertFalse(PresetStore.list().contains("Shop 1"));
        assertEquals(1, Collections.frequency(texts(), "Shop 1"));

        click("Copy JSON");
        assertTrue(shows("JSON copied."));
        assertNotNull(TraderJson.parse(H.client.f_91068_.m_90876_()));
        H.client.f_91068_.m_90911_("no json");
        click("Paste JSON");
        assertTrue(shows("The clipboard holds no trader JSON."));
        TraderData pasted = new TraderData();
        pasted.name = "Pasted";
        H.client.f_91068_.m_90911_(TraderJson.toString(TraderJson.toJson(pasted, "")));
        click("Paste JSON");
        // Valid trader JSON replaces the editor's data, so its name shows in the header.
        assertTrue(shows("· Pasted") && shows("Clipboard") && shows("Preset loaded."));

        click("Open folder");
        List<File> opened = Util.OS.opened;
        // Open folder records the folder it opened in Util.OS.opened; removing that entry leaves
        // the list as it was for later tests.
        assertEquals(PresetStore.dir().toFile(), opened.remove(opened.size() - 1));
    }
}

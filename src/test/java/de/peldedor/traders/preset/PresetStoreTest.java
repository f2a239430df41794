/*
 * Exercises preset files kept in the game folder's trader_presets directory. It saves under names
 * that need cleaning, lists and loads presets with their description, refuses names that clean to
 * nothing, and returns empty for missing or broken files. It then deletes presets. At the end it
 * removes every preset and the stray text file, so the folder holds none of its files.
 */
package de.peldedor.traders.preset;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.peldedor.traders.TestGame;
import de.peldedor.traders.api.TraderApi;
import de.peldedor.traders.model.TraderData;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

class PresetStoreTest {

    @Test
    void savesListsLoadsAndDeletesPresetsUnderTheGameFolder() throws Exception {
        Path dir = TestGame.host().gameDir.resolve("trader_presets");
        TraderData d = new TraderData();
        d.name = "Fisher";
        d.behaviour.greeting.add("Fresh fish!");

        // The name is trimmed and the slash and question mark are removed, so "  my/ shop?  " is
        // stored as my shop.json.
        assertEquals(dir.resolve("my shop.json"), PresetStore.save("  my/ shop?  ", d, "by the sea"));
        PresetStore.save("Bank", d, "");
        PresetStore.save("baker", d, "");
        Files.writeString(dir.resolve("notes.txt"), "not a preset");
        // Names come back without .json, sorted ignoring case so baker precedes Bank, and
        // notes.txt is not listed.
        assertEquals(List.of("baker", "Bank", "my shop"), TraderApi.presetNames());

        TraderData back = TraderApi.preset("my shop").orElseThrow();
        assertEquals("Fisher", back.name);
        assertEquals(List.of("Fresh fish!"), back.behaviour.greeting);
        assertEquals("by the sea", PresetStore.load("my shop").description());

        // A name that cleans down to nothing is not saved and gives null; file reduces "../x" to x
        // inside the folder.
        assertNull(PresetStore.save("../", d, ""));
        assertEquals(dir.resolve("x.json"), PresetStore.file("../x"));
        assertTrue(TraderApi.preset("missing").isEmpty());
        Files.writeString(dir.resolve("broken.json"), "{oops");
        // Missing and unparsable presets both give an empty Optional rather than an exception.
        assertTrue(TraderApi.preset("broken").isEmpty());

        assertTrue(PresetStore.delete("Bank"));
        // Deleting the same preset a second time reports false.
        assertFalse(PresetStore.delete("Bank"));
        assertEquals(List.of("baker", "broken", "my shop"), TraderApi.presetNames());
        for (String name : TraderApi.presetNames()) PresetStore.delete(name);
        Files.delete(dir.resolve("notes.txt"));
    }
}

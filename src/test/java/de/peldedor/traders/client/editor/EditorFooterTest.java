/*
 * Checks the editor's footer: Apply saves and keeps the editor open, Done saves only when
 * something changed, Cancel and the key press undo the live preview, and Remove needs a second
 * click. Saves are counted by their action-bar messages. The baseline that Cancel returns to moves
 * forward with each Apply. The editor also closes on its own once its trader is gone from the
 * world.
 */
package de.peldedor.traders.client.editor;

import static de.peldedor.traders.TestGame.*;
import static org.junit.jupiter.api.Assertions.*;

import de.peldedor.traders.entity.TraderEntity;
import de.peldedor.traders.model.Appearance;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.MutableComponent;

import org.junit.jupiter.api.Test;

/** Job 5: the footer buttons, the status line and closing. */
class EditorFooterTest extends Ui {

    /**
     * Counts the action-bar messages with the save key, so a test can tell whether a click sent a
     * save.
     */
    private static long saves() {
        return H.player.actionBar.stream()
                .filter(m -> ((MutableComponent) m).key().equals("message.kobasetraders.saved")).count();
    }

    @Test
    void applySavesAndStaysDoneSavesOnlyWhenChanged() {
        TraderEntity t = spawn();
        click("Appearance");
        assertTrue(shows("Owner: Dev") && !shows("Unsaved changes"));
        type("Name", "Ann");
        assertTrue(shows("Unsaved changes"));
        long before = saves();
        click("Apply");
        assertEquals("Ann", t.data().name);
        assertTrue(shows("Changes applied.") && H.client.f_91080_ instanceof TraderEditorScreen);
        click("Done");
        assertNull(H.client.f_91080_);
        // Apply sent one save; Done adds none because nothing changed since then.
        assertEquals(before + 1, saves(), "nothing changed since Apply: Done sends no save");
        reopen(t);
        type("Ann", "Bea");
        click("Done");
        assertNull(H.client.f_91080_);
        assertEquals("Bea", t.data().name);
    }

    @Test
    void cancelAndEscapeUndoTheLivePreview() {
        TraderEntity t = spawn();
        click("Appearance");
        click("Mob");
        type("Name", "Temp");
        assertEquals("Temp", client(t).m_7755_().getString());
        assertEquals(Appearance.Kind.ENTITY, client(t).appearance().kind);
        click("Cancel");
        assertNull(H.client.f_91080_);
        // Cancel restores the look from when the editor opened: the custom name is gone and the
        // kind is back to villager.
        assertFalse(client(t).m_8077_());
        assertEquals(Appearance.Kind.VILLAGER, client(t).appearance().kind);
        reopen(t);
        click("Player");
        // This key press closes the editor and undoes the preview the same way Cancel does.
        H.client.key(256);
        assertNull(H.client.f_91080_);
        assertEquals(Appearance.Kind.VILLAGER, client(t).appearance().kind);
        reopen(t);
        click("Player");
        type("Name", "Olaf II");
        click("Apply");
        click("Mob");
        click("Cancel");
        assertEquals("Olaf II", client(t).m_7755_().getString());
        // Apply sets a new baseline, so Cancel reverts only the Mob click and keeps the name and
        // the Player kind.
        assertEquals(Appearance.Kind.PLAYER, client(t).appearance().kind, "Cancel undoes only what came after Apply");
    }

    @Test
    void removeArmsFirstAndTheEditorClosesWithItsTrader() {
        TraderEntity t = spawn();
        click("Remove");
        // The first Remove click only arms the button; its new label shows as "Really re" because
        // the 70 px button clips it.
        assertTrue(shows("Really re"), "armed (the 70 px button clips its label)");
        assertFalse(t.m_213877_());
        click("Really re");
        assertNull(H.client.f_91080_);
        assertTrue(t.m_213877_());

        TraderEntity other = spawn();
        // The trader is removed from outside the editor; after one tick the screen must close.
        other.m_146870_();
        H.tick();
        assertNull(H.client.f_91080_, "the editor closes when its trader is gone");
    }

    @Test
    void anEditDisarmsRemoveAndTheButtonSaysSo() {
        TraderEntity t = spawn();
        click("Appearance");
        GuiGraphics.Text remove = find("Remove");
        click("Remove");
        type("Name", "X");
        // The label is read before the second click; the click goes to the position where Remove
        // was found, and after the edit it must only arm again.
        boolean relabelled = !shows("Really re");
        clickAt(remove.x() + 2, remove.y() + 4, 0);
        assertFalse(t.m_213877_(), "after an edit the next click only arms again");
        assertTrue(relabelled, "mod slip: changed() disarms without rebuilding, the button still reads 'Really remove?'");
    }
}

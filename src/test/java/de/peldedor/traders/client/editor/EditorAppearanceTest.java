/*
 * Exercises the Appearance tab's three looks (villager, mob and player), the shared name, title
 * and scale fields, and the preview column. Each edit goes to the client copy of the trader at
 * once, so the world entity shows the change live, while the server copy waits for a save. The mob
 * panel also reaches into the item picker for the hand item and into a raw SNBT field that feeds
 * the same variant tag as the buttons. The tests read the result back through client(t) and
 * through the entity the frame draws.
 */
package de.peldedor.traders.client.editor;

import static de.peldedor.traders.TestGame.*;
import static org.junit.jupiter.api.Assertions.*;

import de.peldedor.traders.Config;
import de.peldedor.traders.entity.TraderEntity;
import de.peldedor.traders.model.Appearance;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.nbt.CompoundTag;

import org.junit.jupiter.api.Test;

/** Job 1: the Appearance tab, clicked and typed into as a player does. */
class EditorAppearanceTest extends Ui {

    @Test
    void villagerCyclesStepBothWaysAndPreviewOnTheWorldTrader() {
        TraderEntity t = spawn();
        click("Appearance");
        click("Villager");
        click("Type");
        // A left click moves Type one step forward; the click with button 1 below steps back, so
        // savanna returns to plains.
        assertEquals("minecraft:savanna", client(t).appearance().villagerType.toString());
        click("Type", 1);
        assertEquals("minecraft:plains", client(t).appearance().villagerType.toString());
        click("Profession");
        assertEquals("minecraft:shepherd", client(t).appearance().profession.toString());
        click("Badge");
        assertTrue(shows("Stone ›"));
        assertEquals(1, client(t).appearance().badge);
        // Only the client copy changed, so the world trader keeps badge 0 until Apply or Done.
        assertEquals(0, t.appearance().badge, "the server keeps its look until saved");
    }

    @Test
    void mobListSearchFiltersVariantsHandItemAndRawNbt() {
        TraderEntity t = spawn();
        click("Appearance");
        click("Mob");
        type("Search mobs...", "shee");
        assertTrue(shows("Sheep") && !shows("Cow"));
        click("Mods");
        assertTrue(shows("No mobs found"));
        click("Vanilla");
        click("Sheep");
        click("Wool");
        click("Baby");
        Appearance a = client(t).appearance();
        assertEquals("minecraft:sheep", a.entityType.toString());
        assertEquals(1, a.variant.m_128451_("Color"));
        // Wool and Baby write Color 1 and Age -24000 into the variant tag; a baby sheep is half a
        // grown one, 0.45 × 0.65 against 0.9 × 1.3.
        assertEquals(-24000, a.variant.m_128451_("Age"));
        assertTrue(shows("0.45 × 0.65"), "the preview entity is a baby sheep");
        type("shee", "zomb");
        click("Zombie");
        click("Baby");
        assertTrue(client(t).appearance().variant.m_128471_("IsBaby"));
        // A grown zombie is 1.95 tall, so 0.975 shows that the IsBaby flag reaches the hitbox of
        // the entity in the world.
        assertEquals(0.975f, client(t).m_20206_(), 1e-4, "a baby zombie's hitbox, under its labels, is halved");

        type("zomb", "horse");
        click("Horse");
        assertFalse(client(t).appearance().variant.m_128441_("Color"), "a new mob clears the variant");
        click("Color");
        click("Markings");
        // After one Color step and one Markings step, the Variant int reads 0x101, which is 257.
        assertEquals(0x101, client(t).appearance().variant.m_128451_("Variant"));

        GuiGraphics.Text hand = find("Item in hand");
        // The hand-item slot is drawn 14 px left of its label; button 0 opens the item picker
        // there, and button 1 empties the slot.
        clickAt(hand.x() - 14, hand.y() + 4, 0);
        assertInstanceOf(ItemPickerScreen.class, H.client.f_91080_);
        click("All Items");
        retype("diamond");
        clickItem(item("minecraft:diamond"));
        CompoundTag held = client(t).appearance().variant.m_128437_("HandItems", 10).m_128728_(0);
        assertEquals("minecraft:diamond", held.m_128461_("id"));
        clickAt(hand.x() - 14, hand.y() + 4, 1);
        assertFalse(client(t).appearance().variant.m_128441_("HandItems"));

        click("{");
        // Focusing the SNBT field by its text, then pressing two keys, leaves text that does not
        // parse.
        H.client.key(269);
        H.client.key(259);
        assertTrue(invalid(), "bad SNBT marks the field");
        // A failed parse leaves the variant as the buttons set it; only valid SNBT replaces it.
        assertEquals(0x101, client(t).appearance().variant.m_128451_("Variant"), "and keeps the last variant");
        retype("{Variant:3}");
        assertFalse(invalid());
        // {Variant:3} shows as Brown on the Color button, so the buttons read their state back
        // from the raw tag.
        assertTrue(shows("Brown ›"));
    }

    @Test
    void playerSkinAndThePreviewColumn() {
        TraderEntity t = spawn();
        click("Appearance");
        click("Player");
        type("Player name or UUID", "Notch");
        click("Load");
        assertTrue(shows("Loading skin of Notch"));
        H.tick();
        // The test game has no session service, so the skin lookup started by Load fails after one
        // tick.
        assertTrue(shows("No skin found for Notch"), "no session service here: the lookup fails");
        click("Alex");
        assertTrue(client(t).appearance().slim);
        click("Steve");
        assertEquals("Notch", client(t).appearance().skin);
        assertFalse(client(t).appearance().slim);

        type("Name", "Bob");
        type("Title (optional)", "Smith");
        click("Show name");
        // Slider 0 at its maximum gives scale 2.00.
        slider(0, true);
        assertTrue(shows("· Bob") && shows("Scale: 2.00"));
        assertEquals("Bob", client(t).m_7755_().getString());
        Appearance a = client(t).appearance();
        assertEquals("Smith", a.title);
        assertEquals(2.0f, a.scale);
        assertFalse(a.showName);

        // The first entity drawn in a frame is the preview, so its yaw can be read before and
        // after the ticks.
        GuiGraphics.EntityDrawn drawn = frame(0, 0).entities.get(0);
        TraderEntity preview = (TraderEntity) drawn.entity();
        assertEquals(2.0f, preview.appearance().scale);
        float yaw = preview.m_146908_();
        H.tick(5);
        frame(0, 0);
        // With auto-rotate on, five ticks turn the preview by 4 degrees.
        assertEquals(yaw + 4f, preview.m_146908_(), 0.01f, "turns by itself while editor.autoRotate is on");
        Config.PREVIEW_AUTO_ROTATE.set(false);
        H.tick(5);
        H.client.click(drawn.x(), drawn.y() - 10, 0);
        H.client.drag(drawn.x() + 10, drawn.y() - 10, 0);
        H.client.release(drawn.x() + 10, drawn.y() - 10, 0);
        frame(0, 0);
        // With auto-rotate off, five ticks leave the yaw at yaw + 4, and only the 10 px drag turns
        // it, by -25 degrees.
        assertEquals(yaw + 4f - 25f, preview.m_146908_(), 0.01f, "turns by dragging only");
    }
}

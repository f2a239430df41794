/*
 * Drives the trader designer through its client and server entry points and checks what Done and
 * Cancel hand back. The first test opens the designer over a parent screen with a callback. The
 * second lets the server spawn the design at a block position. The third builds a preview entity
 * straight from data, with no screen. The tests use the TestGame helpers to click, type and read
 * the drawn text.
 */
package de.peldedor.traders.client.editor;

import static de.peldedor.traders.TestGame.*;
import static org.junit.jupiter.api.Assertions.*;

import de.peldedor.traders.api.TraderApi;
import de.peldedor.traders.api.TraderClientApi;
import de.peldedor.traders.entity.TraderEntity;
import de.peldedor.traders.model.Appearance;
import de.peldedor.traders.model.TraderData;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

import org.junit.jupiter.api.Test;

/** Job 7: the designer. */
class DesignerTest extends Ui {
    private final Screen parent = new Screen(Component.m_237113_("Parent")) { };

    @Test
    void openDesignerHasNoApplyOrRemoveAndDoneHandsTheDataBack() {
        H.client.m_91152_(parent);
        TraderData initial = new TraderData();
        initial.name = "Proto";
        // A one-slot array lets the callback lambda store the data it receives, because a lambda
        // can only read effectively final locals and cannot reassign them.
        TraderData[] got = new TraderData[1];
        TraderClientApi.openDesigner(parent, initial, d -> got[0] = d);
        assertTrue(shows("Designing a new trader. Done places it."));
        assertFalse(shows("Apply") || shows("Remove"));
        click("Behaviour");
        assertTrue(shows("The home is where the trader is placed.") && !shows("By wand"));
        // Type replaces the text shown in the field, here the name copied from initial, so the
        // callback's data must carry the new name while initial keeps the old one.
        type("Proto", "Proto 2");
        click("Done");
        assertSame(parent, H.client.f_91080_);
        assertEquals("Proto 2", got[0].name);
        assertEquals("Proto", initial.name, "the caller's data is not edited");

        // Cancel must leave got[0] as the first run set it; a changed name would show that the
        // callback ran on Cancel.
        TraderClientApi.openDesigner(parent, null, d -> got[0] = d);
        assertTrue(shows("· Trader"), "no data: a fresh trader");
        click("Cancel");
        assertSame(parent, H.client.f_91080_);
        assertEquals("Proto 2", got[0].name, "cancel calls nothing");
    }

    @Test
    void openTraderDesignerSpawnsThroughTheServerOnDone() {
        TraderApi.openTraderDesigner(null, new BlockPos(9, 64, 9));
        assertFalse(shows("Apply"));
        type("Name", "Designed");
        click("Done");
        assertNull(H.client.f_91080_);
        // The Done click only sends the request and leaves no screen open; one tick lets the
        // server spawn the trader before newest() looks for it.
        H.tick();
        TraderEntity t = newest();
        assertEquals("Designed", t.data().name);
        assertEquals(new BlockPos(9, 64, 9), t.m_20183_());
        assertEquals(msg("message.spawned", "Designed"), last(H.player.actionBar));
    }

    @Test
    void previewEntityShowsTheDesign() {
        TraderData d = new TraderData();
        d.name = "Woolly";
        d.appearance.kind = Appearance.Kind.ENTITY;
        d.appearance.entityType = new ResourceLocation("minecraft:sheep");
        LivingEntity e = TraderClientApi.previewEntity(d);
        assertTrue(e instanceof TraderEntity t && t.preview && t.m_9236_().f_46443_);
        assertEquals("Woolly", e.m_7755_().getString());
        // A grown sheep is 1.3 tall, so this height shows the preview takes its hitbox from the
        // chosen mob type.
        assertEquals(1.3f, e.m_20206_(), 1e-4);
    }
}

package de.peldedor.traders.client;

import static de.peldedor.traders.client.TraderRendererTest.H;
import static org.junit.jupiter.api.Assertions.*;

import de.peldedor.traders.api.TraderApi;
import de.peldedor.traders.client.SkinCache.State;
import de.peldedor.traders.client.editor.TraderEditorScreen;
import de.peldedor.traders.model.Appearance;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.entity.Entity;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class SkinLookupTest {

    @AfterEach
    void discard() {
        H.client.m_91152_(null);
        TraderRendererTest.discardAll();
    }

    @Test
    void aNameOrUuidStartsOneLookupThatFailsHereUntilRetried() {
        UUID id = UUID.nameUUIDFromBytes("SkinProbe7".getBytes(StandardCharsets.UTF_8));
        SkinCache.Entry name = SkinCache.get("SkinProbe7");
        assertSame(name, SkinCache.get(" skinprobe7 "));
        List<SkinCache.Entry> all = List.of(name, SkinCache.get(id.toString()),
                SkinCache.get(id.toString().replace("-", "")));
        assertNull(SkinCache.get("  "));
        assertEquals(State.LOADING, name.state);
        SkinCache.retry("SkinProbe7");
        assertSame(name, SkinCache.get("SkinProbe7")); // a lookup still running is kept
        H.tick();
        all.forEach(e -> assertEquals(State.FAILED, e.state, () -> String.valueOf(all.indexOf(e))));
        assertSame(name, SkinCache.get("SkinProbe7")); // a failed lookup is not repeated by itself
        SkinCache.retry("SKINPROBE7");
        SkinCache.Entry again = SkinCache.get("SkinProbe7");
        assertNotSame(name, again);
        H.tick();
        assertEquals(State.FAILED, again.state);
    }

    @Test
    void loadInTheEditorRetriesTheLookup() {
        Entity t = TraderRendererTest.spawn(TraderRendererTest.data(Appearance.player("SkinLoad7", false)), 2, 0);
        TraderApi.openEditor(H.player, t);
        assertInstanceOf(TraderEditorScreen.class, H.client.f_91080_);
        H.client.renderFrame(0, 0);
        H.tick();
        GuiGraphics g = H.client.renderFrame(0, 0);
        assertTrue(texts(g).contains("No skin found for SkinLoad7"), texts(g)::toString);
        SkinCache.Entry failed = SkinCache.get("SkinLoad7");
        GuiGraphics.Text load = g.texts.stream().filter(x -> x.text().equals("Load")).findFirst().orElseThrow();
        H.client.click(load.x() + 2, load.y() + 2, 0);
        H.client.release(load.x() + 2, load.y() + 2, 0);
        assertTrue(texts(H.client.renderFrame(0, 0)).contains("Loading skin of SkinLoad7..."));
        assertNotSame(failed, SkinCache.get("SkinLoad7"));
        H.tick();
        assertTrue(texts(H.client.renderFrame(0, 0)).contains("No skin found for SkinLoad7"));
    }

    static List<String> texts(GuiGraphics g) {
        return g.texts.stream().map(GuiGraphics.Text::text).toList();
    }
}

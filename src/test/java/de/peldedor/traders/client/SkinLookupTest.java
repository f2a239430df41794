/*
 * Exercises SkinCache lookups by name and by UUID in this host, where every lookup ends as FAILED
 * after a tick. A name is matched ignoring case and surrounding spaces, a blank name gives null,
 * and a running or failed lookup is kept until retry replaces a finished one. The second test
 * checks that the editor's Load button does the same retry.
 */
package de.peldedor.traders.client;

import static de.peldedor.traders.TestGame.*;
import static org.junit.jupiter.api.Assertions.*;

import de.peldedor.traders.TestGame;
import de.peldedor.traders.api.TraderApi;
import de.peldedor.traders.client.SkinCache.State;
import de.peldedor.traders.client.editor.TraderEditorScreen;
import de.peldedor.traders.model.Appearance;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;

import net.minecraft.world.entity.Entity;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

@ExtendWith(TestGame.KeepWorld.class)
class SkinLookupTest {

    @Test
    void aNameOrUuidStartsOneLookupThatFailsHereUntilRetried() {
        // Only needs a well-formed UUID, to look it up in both its dashed and its undashed form.
        UUID id = UUID.nameUUIDFromBytes("SkinProbe7".getBytes(StandardCharsets.UTF_8));
        SkinCache.Entry name = SkinCache.get("SkinProbe7");
        // Different case and padding must give the same entry object.
        assertSame(name, SkinCache.get(" skinprobe7 "));
        List<SkinCache.Entry> all = List.of(name, SkinCache.get(id.toString()),
                SkinCache.get(id.toString().replace("-", "")));
        // A blank name starts no lookup at all.
        assertNull(SkinCache.get("  "));
        assertEquals(State.LOADING, name.state);
        SkinCache.retry("SkinProbe7");
        assertSame(name, SkinCache.get("SkinProbe7")); // a lookup still running is kept
        H.tick();
        // One tick finishes every pending lookup; the message gives the index of the entry that is
        // not FAILED.
        all.forEach(e -> assertEquals(State.FAILED, e.state, () -> String.valueOf(all.indexOf(e))));
        assertSame(name, SkinCache.get("SkinProbe7")); // a failed lookup is not repeated by itself
        // The retry name in upper case still matches the stored entry.
        SkinCache.retry("SKINPROBE7");
        SkinCache.Entry again = SkinCache.get("SkinProbe7");
        assertNotSame(name, again);
        H.tick();
        assertEquals(State.FAILED, again.state);
    }

    @Test
    void loadInTheEditorRetriesTheLookup() {
        // A trader with a player look named SkinLoad7, spawned 2 blocks from the player.
        Entity t = TraderRendererTest.spawn(TraderRendererTest.data(Appearance.player("SkinLoad7", false)), 2, 0);
        TraderApi.openEditor(H.player, t);
        assertInstanceOf(TraderEditorScreen.class, H.client.f_91080_);
        click("Appearance"); // the editor opens on the tab used last
        // One frame is drawn before the tick; after the tick the tab shows the failure text.
        H.client.renderFrame(0, 0);
        H.tick();
        List<String> texts = texts();
        assertTrue(texts.contains("No skin found for SkinLoad7"), texts::toString);
        SkinCache.Entry failed = SkinCache.get("SkinLoad7");
        // Load replaces the failed entry with a new lookup, shown as loading until the next tick
        // fails it again.
        click("Load");
        assertTrue(texts().contains("Loading skin of SkinLoad7..."));
        assertNotSame(failed, SkinCache.get("SkinLoad7"));
        H.tick();
        assertTrue(texts().contains("No skin found for SkinLoad7"));
    }
}

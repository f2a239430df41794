/*
 * Walks through the public TraderApi on a running server. It spawns traders with and without an
 * owner, reads and applies data, and checks the refusals for non-traders and client-side copies.
 * It also tests the edit and spawn permission checks and opening the editor screen. sam is an
 * owner without op rights; dev is the op with a client.
 */
package de.peldedor.traders.server;

import static de.peldedor.traders.TestGame.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.peldedor.traders.ModRegistry;
import de.peldedor.traders.api.TraderApi;
import de.peldedor.traders.client.editor.TraderEditorScreen;
import de.peldedor.traders.model.TraderData;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;

import org.junit.jupiter.api.Test;

class ServerApiTest extends ServerTestBase {

    @Test
    void apiSpawnsReadsAppliesChecksAndOpensTheEditorOnTheServer() {
        assertTrue(TraderApi.isLoaded());
        assertSame(ModRegistry.TRADER.get(), TraderApi.type());
        int owned = owned(sam);
        TraderData d = new TraderData();
        d.name = "Api";
        // The trader spawned with a null owner counts for nobody, so sam's count rises by one.
        Entity free = TraderApi.spawn(H.level, new BlockPos(7, 64, 7), 90f, d, null);
        Entity samsTrader = TraderApi.spawn(H.level, new BlockPos(9, 64, 7), 90f, d, sam.m_20148_());
        assertEquals(owned + 1, owned(sam));
        assertTrue(TraderApi.isTrader(free));
        assertFalse(TraderApi.isTrader(sam));
        TraderData read = TraderApi.read(free).orElseThrow();
        // The spawn position and yaw come back as home and homeYaw.
        assertEquals(List.of("Api", 90f, new BlockPos(7, 64, 7)), List.of(read.name, read.behaviour.homeYaw, read.behaviour.home));
        assertNull(read.owner);
        assertEquals(Optional.empty(), TraderApi.read(sam));

        d.name = "Applied";
        d.owner = dev.m_20148_();
        // apply keeps sam as owner and the spawn home, even though the data names dev as owner.
        assertTrue(TraderApi.apply(samsTrader, d));
        assertFalse(TraderApi.apply(sam, d));
        read = TraderApi.read(samsTrader).orElseThrow();
        assertEquals(List.of("Applied", sam.m_20148_(), new BlockPos(9, 64, 7)), List.of(read.name, read.owner, read.behaviour.home));
        // After a tick the client holds its own copy of the trader, and read and apply both refuse
        // that copy.
        H.tick();
        Entity clientCopy = client(samsTrader);
        assertEquals(Optional.empty(), TraderApi.read(clientCopy));
        assertFalse(TraderApi.apply(clientCopy, d));

        // sam may edit the trader he owns but not the unowned one; dev may spawn traders, sam may
        // not.
        assertTrue(TraderApi.canEdit(sam, samsTrader));
        assertFalse(TraderApi.canEdit(sam, free));
        assertFalse(TraderApi.canEdit(dev, sam));
        assertTrue(TraderApi.canSpawn(dev));
        assertFalse(TraderApi.canSpawn(sam));
        // Called on the server, openEditor shows the editor screen on dev's client with the
        // applied data.
        TraderApi.openEditor(dev, samsTrader);
        assertEquals("Applied", assertInstanceOf(TraderEditorScreen.class, H.client.f_91080_).uiTestData().name);
    }
}

/*
 * Tests how the server handles trader edits that arrive over ModNetwork: saving edited data,
 * per-trader actions and the designer spawn. Each test sends messages as dev, the local op player,
 * then checks the trader entity and the chat or action-bar lines dev received. sam owns most
 * traders here and is the player without editing rights.
 */
package de.peldedor.traders.server;

import static de.peldedor.traders.TestGame.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.peldedor.traders.Config;
import de.peldedor.traders.entity.TraderEntity;
import de.peldedor.traders.item.TraderWandItem;
import de.peldedor.traders.model.TraderData;
import de.peldedor.traders.network.ModNetwork;
import de.peldedor.traders.network.SaveTraderMessage;
import de.peldedor.traders.network.SpawnTraderMessage;
import de.peldedor.traders.server.TraderEditing.Action;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;

import org.junit.jupiter.api.Test;

class EditingTest extends ServerTestBase {

    /**
     * Sends the edit from dev's client, keyed by the trader's entity id and carrying the whole
     * data tag.
     */
    void save(TraderEntity t, TraderData d) {
        ModNetwork.sendToServer(new SaveTraderMessage(t.m_19879_(), d.toTag()));
    }

    @Test
    void saveRevalidatesAndAppliesButKeepsTheOwnerAndTheHome() {
        TraderEntity t = spawn(new BlockPos(6, 64, -6), sam.m_20148_(), d -> { });
        TraderData d = t.getData();
        d.name = "Smith";
        // Owner and home are changed on purpose; the save must keep sam as owner and the spawn
        // position as home.
        d.owner = dev.m_20148_();
        d.behaviour.home = null;
        save(t, d);
        assertEquals("Smith", t.data().name);
        assertEquals(sam.m_20148_(), t.data().owner);
        assertEquals(new BlockPos(6, 64, -6), t.home());
        // A save without warnings reports on the action bar; a save with warnings goes to chat, as
        // shown below.
        assertEquals(msg("message.saved", "Smith"), last(dev.actionBar));

        // An empty result makes the trade incomplete, so it is dropped and reported as warning for
        // trade 1 under the saved message.
        d.trades.add(sells(ItemStack.f_41583_));
        save(t, d);
        assertEquals(List.of(), t.data().trades);
        assertEquals(List.of(msg("message.saved_with_warnings", "Smith"), " - " + msg("validate.trade_incomplete", 1)),
                strings(dev.chat));
    }

    @Test
    void saveIgnoresFarTradersAndOtherEntitiesAndRefusesBadDataAndNonEditors() {
        TraderEntity near = spawn(new BlockPos(2, 64, 2), sam.m_20148_(), d -> { });
        TraderEntity far = spawn(new BlockPos(200, 64, 0), dev.m_20148_(), d -> { });
        TraderData d = new TraderData();
        d.name = "Changed";
        // The far trader and sam, who is no trader, both ignore the save silently: no change and
        // no message.
        save(far, d);
        ModNetwork.sendToServer(new SaveTraderMessage(sam.m_19879_(), d.toTag()));
        assertEquals("", far.data().name);
        assertEquals(List.of(), dev.actionBar);
        assertEquals(List.of(), dev.chat);

        // This tag throws on any string read, so decoding fails and the save answers with the bad
        // data message instead of crashing.
        TraderEditing.save(dev, near.m_19879_(), new CompoundTag() {
            @Override
            public String m_128461_(String key) {
                throw new IllegalStateException("unreadable");
            }
        });
        assertEquals(msg("message.bad_data"), last(dev.chat));

        // With op level 0 and survival mode, dev may no longer edit sam's trader, so the save is
        // refused and the name stays empty.
        dev.setOpLevel(0);
        dev.setGameMode(GameType.SURVIVAL);
        save(near, d);
        assertEquals(msg("message.no_edit_permission"), last(dev.actionBar));
        assertEquals("", near.data().name);
    }

    @Test
    void actionsChangeTheTraderOverTheChannel() {
        TraderEntity t = spawn(new BlockPos(-8, 64, 4), dev.m_20148_(),
                d -> d.behaviour.waypoints.add(new BlockPos(1, 0, 0)));
        action(t, Action.CLEAR_ROUTE);
        assertEquals(List.of(), t.data().behaviour.waypoints);
        // At x -5.5, z 4.5 the trader stands in block (-6, 64, 4), which HOME_HERE takes as home
        // along with the 45 degree yaw.
        t.m_7678_(-5.5, 64, 4.5, 45f, 0f);
        action(t, Action.HOME_HERE);
        assertEquals(List.of(new BlockPos(-6, 64, 4), 45f), List.of(t.home(), t.data().behaviour.homeYaw));
        t.m_6021_(0.5, 64, 0.5);
        // TELEPORT_HOME puts the trader at the centre of the home block: (-6 + 0.5, 64, 4 + 0.5).
        action(t, Action.TELEPORT_HOME);
        assertEquals(List.of(-5.5, 64.0, 4.5), List.of(t.m_20185_(), t.m_20186_(), t.m_20189_()));

        // RECORD_HOME needs a wand in dev's hand; once one is held, the action puts that wand into
        // recording.
        action(t, Action.RECORD_HOME);
        assertEquals(msg("message.need_wand"), last(dev.chat));
        ItemStack wand = hold(dev, wand());
        action(t, Action.RECORD_HOME);
        assertEquals(msg("message.record_home", "Trader"), last(dev.chat));
        assertTrue(TraderWandItem.isRecording(wand));

        action(t, Action.REMOVE);
        assertTrue(t.m_213877_());
        assertEquals(msg("message.removed", "Trader"), last(dev.actionBar));
    }

    @Test
    void designerSpawnPlacesTheSanitisedTraderWithItsRouteMadeAbsolute() {
        // With ops not bypassing the deny list, the command block trade is removed even for dev.
        Config.OPS_BYPASS_DENY.set(false);
        int owned = owned(dev);
        TraderData d = new TraderData();
        d.name = "Designed";
        d.behaviour.home = new BlockPos(99, 99, 99);
        d.behaviour.waypoints.add(new BlockPos(2, 0, 0));
        ItemStack commandBlock = stack("command_block", 1);
        d.trades.add(sells(commandBlock));
        // The sent home (99, 99, 99) is replaced by the spawn position, and the offset waypoint
        // becomes absolute: (-4 + 2, 64, -9 + 0) = (-2, 64, -9).
        ModNetwork.sendToServer(new SpawnTraderMessage(new BlockPos(-4, 64, -9), d.toTag()));

        TraderEntity t = newest();
        assertEquals("Designed", t.data().name);
        assertEquals(new BlockPos(-4, 64, -9), t.home());
        assertEquals(List.of(new BlockPos(-2, 64, -9)), t.data().behaviour.waypoints);
        assertEquals(List.of(), t.data().trades);
        assertEquals(dev.m_20148_(), t.data().owner);
        assertEquals(owned + 1, owned(dev));
        assertEquals(msg("message.spawned", "Designed"), last(dev.actionBar));
        assertEquals(" - " + msg("validate.item_denied", 1, commandBlock.m_41786_()), last(dev.chat));

        // Neither later spawn places a trader: the one at x 129 and the one at y 330, with dev
        // moved to y 300, both get spawn_too_far.
        ModNetwork.sendToServer(new SpawnTraderMessage(new BlockPos(129, 64, 0), d.toTag()));
        dev.m_7678_(0.5, 300, 0.5, 0f, 0f);
        ModNetwork.sendToServer(new SpawnTraderMessage(new BlockPos(0, 330, 0), d.toTag()));
        assertEquals(t, newest());
        assertEquals(List.of(msg("message.spawned", "Designed"), msg("message.spawn_too_far"), msg("message.spawn_too_far")),
                strings(dev.actionBar));
    }
}

/*
 * Tests the trader wand end to end on the test server: spawning a trader, refusing spawns by
 * permission and per-player limit, opening the editor on sneak-use, and recording a route or home
 * by clicking blocks. Each test sets Config options first, acts through the harness H as the
 * players dev and sam, then checks the newest trader's data, the client's current screen,
 * action-bar and chat messages, the wand's foil and tooltip, and the particle counts each player
 * received.
 */
package de.peldedor.traders.server;

import static de.peldedor.traders.TestGame.*;
import static net.minecraft.world.InteractionHand.MAIN_HAND;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.peldedor.traders.Config;
import de.peldedor.traders.client.editor.TraderEditorScreen;
import de.peldedor.traders.entity.TraderEntity;
import de.peldedor.traders.item.TraderWandItem;
import de.peldedor.traders.model.TraderData;
import de.peldedor.traders.server.TraderEditing.Action;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.GameType;

import org.junit.jupiter.api.Test;

class WandTest extends ServerTestBase {

    /**
     * Renders the stack's tooltip lines with dev as the viewer and returns them as plain strings
     * for contains checks.
     */
    List<String> tooltip(ItemStack stack) {
        return strings(stack.getTooltipLines(dev, TooltipFlag.NORMAL));
    }

    @Test
    void wandSpawnsAnOwnedTraderFacingThePlayerWithTheDefaultsAndOpensTheEditor() {
        Config.SPAWN_TEMPLATE.set(Config.DefaultTemplate.BAKER);
        Config.DEFAULT_INVULNERABLE.set(false);
        Config.DEFAULT_PUSHABLE.set(true);
        // These two values show up in the trader's settings below: 7 minutes stays 7, and hour 8
        // becomes 480, which is 8 × 60.
        Config.RESTOCK_MINUTES.set(7);
        Config.RESTOCK_HOUR.set(8);
        dev.m_7678_(0.5, 64, 0.5, 30f, 0f);
        // The owned count is taken before the spawn so the check below can expect exactly one more
        // trader.
        int owned = owned(dev);
        hold(dev, wand());
        assertEquals(InteractionResult.CONSUME, useOnGround(4, 6));

        TraderEntity t = newest();
        TraderData d = t.data();
        // The trader stands centred on the clicked column (4.5, 6.5), and its yaw of 210 is 180
        // more than the 30 given to the player.
        assertEquals(List.of(4.5, 64.0, 6.5, 210f), List.of(t.m_20185_(), t.m_20186_(), t.m_20189_(), t.m_146908_()));
        assertEquals(dev.m_20148_(), d.owner);
        assertEquals(owned + 1, owned(dev));
        assertEquals("Baker", d.name);
        assertEquals(5, d.trades.size());
        assertEquals(List.of(false, true, true), List.of(d.behaviour.invulnerable, d.behaviour.persistent, d.behaviour.pushable));
        assertEquals(List.of(7, 480), List.of(d.settings.restockMinutes, d.settings.restockTime));

        TraderEditorScreen editor = assertInstanceOf(TraderEditorScreen.class, H.client.f_91080_);
        // Comparing tags checks that the editor opened on the same data the server stored.
        assertEquals(d.toTag(), editor.uiTestData().toTag());
        assertTrue(shows("Owner: Dev"), () -> texts().toString());
    }

    @Test
    void wandRefusesWhoMayNotSpawnAndNonOpsPastTheirLimit() {
        hold(sam, wand());
        H.useItemOn(sam, MAIN_HAND, new BlockPos(5, 64, 8), Direction.NORTH);
        // Under the starting config sam may not spawn at all, so only the message is checked.
        assertEquals(msg("message.no_spawn_permission"), last(sam.actionBar));

        Config.SPAWN_PERMISSION.set(Config.SpawnPermission.ALL);
        // The limit is one above sam's count: the first click spawns, and the second is refused
        // with the count in the message.
        Config.SPAWN_MAX_PER_PLAYER.set(owned(sam) + 1);
        H.useItemOn(sam, MAIN_HAND, new BlockPos(5, 64, 8), Direction.NORTH);
        assertEquals(new BlockPos(5, 64, 8), newest().m_20183_(), "air is replaced, not built on");
        TraderEntity first = newest();
        // Clicking the top face of (6, 63, 8) would put the trader at (6, 64, 8), but the limit is
        // already reached, so the newest trader stays the first one.
        H.useItemOn(sam, MAIN_HAND, new BlockPos(6, 63, 8), Direction.UP);
        assertEquals(first, newest());
        assertEquals(msg("message.spawn_limit", owned(sam)), last(sam.actionBar));

        // The limit equals dev's own count, which would refuse a counted player, so the spawn
        // below passes only because dev is an op.
        Config.SPAWN_MAX_PER_PLAYER.set(owned(dev));
        hold(dev, wand());
        useOnGround(7, 8);
        assertEquals(new BlockPos(7, 64, 8), newest().m_20183_(), "ops are not counted");
    }

    @Test
    void sneakUseWithTheWandOpensTheEditorForOpsCreativePlayersAndTheOwner() {
        TraderEntity mine = spawn(new BlockPos(3, 64, -4), dev.m_20148_(), d -> d.settings.levels = true);
        TraderEntity samsTrader = spawn(new BlockPos(5, 64, -4), sam.m_20148_(), d -> { });
        hold(dev, wand());
        dev.m_20260_(true);
        assertTrue(opensEditor(mine));
        assertTrue(shows("Level 1 (0 xp)  Owner: Dev"), () -> texts().toString());

        // Once dev has op level 0, creative mode alone lets dev edit sam's trader, even with owner
        // editing off.
        dev.setOpLevel(0);
        Config.ALLOW_OWNER_EDIT.set(false);
        assertTrue(opensEditor(samsTrader), "creative");
        Config.EDIT_PERMISSION.set(Config.EditPermission.OPS);
        // With edit permission set to ops, being creative is not enough and dev's own trader is
        // refused.
        assertFalse(opensEditor(mine));
        assertEquals(msg("message.no_edit_permission"), last(dev.actionBar));
        Config.ALLOW_OWNER_EDIT.set(true);
        dev.setGameMode(GameType.SURVIVAL);
        // In survival dev gets in only as the owner, so sam's trader stays closed.
        assertTrue(opensEditor(mine), "owner");
        assertFalse(opensEditor(samsTrader));

        hold(dev, new ItemStack(Items.f_42656_));
        dev.m_20260_(false);
        dev.actionBar.clear();
        assertEquals(InteractionResult.FAIL, H.interactEntity(dev, mine, MAIN_HAND));
        assertEquals(List.of(), dev.actionBar, "a name tag neither trades nor edits");
    }

    boolean opensEditor(TraderEntity t) {
        // The screen is cleared first so an editor left open by an earlier call does not count as
        // opened.
        H.client.m_91152_(null);
        H.interactEntity(dev, t, MAIN_HAND);
        return H.client.f_91080_ instanceof TraderEditorScreen;
    }

    @Test
    void recordingAddsAWaypointPerClickShowsTheRouteAndSneakClickStops() {
        TraderEntity t = spawn(new BlockPos(10, 64, 10), dev.m_20148_(), d -> { });
        ItemStack wand = hold(dev, wand());
        // Starting a route recording turns on the wand's foil and swaps its tooltip hint.
        action(t, Action.RECORD_ROUTE);
        assertEquals(msg("message.record_route", "Trader"), last(dev.chat));
        assertTrue(wand.hasFoil());
        assertTrue(tooltip(wand).contains(msg("item.trader_wand.recording")));

        useOnGround(12, 10);
        assertEquals(List.of(new BlockPos(12, 64, 10)), t.data().behaviour.waypoints);
        assertEquals(msg("message.waypoint_added", 1, "12, 64, 10"), last(dev.actionBar));
        // Sam stands two blocks from the waypoint, so the missing particles below come from who is
        // recording, not from distance.
        sam.m_7678_(12, 64, 12, 0f, 0f);
        int devSaw = dev.particlesReceived;
        int samSaw = sam.particlesReceived;
        H.tick(10);
        assertTrue(dev.particlesReceived > devSaw, "the recording player sees the route");
        assertEquals(samSaw, sam.particlesReceived, "others do not");

        dev.m_20260_(true);
        // A sneak-click ends the recording without adding the clicked block, so the route keeps
        // one waypoint.
        useOnGround(14, 10);
        assertEquals(1, t.data().behaviour.waypoints.size());
        assertEquals(msg("message.record_stopped"), last(dev.actionBar));
        assertFalse(wand.hasFoil());
        assertTrue(tooltip(wand).contains(msg("item.trader_wand.hint_spawn")));
    }

    @Test
    void recordingKeepsToTheLimitsSetsTheHomeOnceAndEndsWhenStoppedOrTheTraderIsGone() {
        // With at most 1 waypoint and 8 blocks from (10, 10): (19, 10) is 9 away and refused, (10,
        // 18) is 8 away and kept, and (11, 11) is refused as a second waypoint.
        Config.MAX_WAYPOINTS.set(1);
        Config.MAX_ROUTE_DISTANCE.set(8);
        TraderEntity t = spawn(new BlockPos(10, 64, 10), dev.m_20148_(), d -> { });
        ItemStack wand = hold(dev, wand());
        action(t, Action.RECORD_ROUTE);
        useOnGround(19, 10);
        assertEquals(msg("validate.waypoint_far", 8), last(dev.actionBar));
        useOnGround(10, 18);
        useOnGround(11, 11);
        assertEquals(msg("validate.too_many_waypoints", 1), last(dev.actionBar));
        assertEquals(List.of(new BlockPos(10, 64, 18)), t.data().behaviour.waypoints);
        // At x 80 dev is 70 blocks from the trader, beyond the 64-block range, so the particle
        // count stays the same.
        dev.m_7678_(80, 64, 10, 0f, 0f);
        int seen = dev.particlesReceived;
        H.tick(10);
        assertEquals(seen, dev.particlesReceived, "no route particles past 64 blocks");
        dev.m_20260_(true);
        H.useItem(dev, MAIN_HAND);
        assertFalse(TraderWandItem.isRecording(wand), "sneak-use in the air stops");

        dev.m_20260_(false);
        // The trader is moved to x 16.5, so (25, 10) is 8.5 blocks away and refused, while (23,
        // 10) is 6.5 away and set as home, though it is 13 from the spawn point.
        t.m_6021_(16.5, 64, 10.5);
        action(t, Action.RECORD_HOME);
        useOnGround(25, 10);
        assertEquals(msg("validate.home_far"), last(dev.actionBar));
        useOnGround(23, 10);
        assertEquals(new BlockPos(23, 64, 10), t.home(), "measured from the trader, not its home");
        assertFalse(TraderWandItem.isRecording(wand));

        action(t, Action.RECORD_ROUTE);
        // The trader is removed before the next click, so that click ends the recording with the
        // lost message.
        t.m_146870_();
        useOnGround(11, 10);
        assertEquals(msg("message.record_lost"), last(dev.actionBar));
        assertFalse(TraderWandItem.isRecording(wand));
    }
}

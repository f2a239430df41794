/*
 * Drives spawned traders through their movement modes and checks where they stand, which way they
 * face and when they pause. Each test builds data through moving(), which fixes a one-second wait
 * and speed 1. Each trader spawns at its own x, z, so traders do not get in each other's way. The
 * test then ticks the world and reads position, yaw and the route counters. reached() is the
 * common probe for routes: it records the route index each time the reached counter rises and
 * checks that the trader does not move while it waits.
 */
package de.peldedor.traders.entity;

import static de.peldedor.traders.TestGame.*;
import static org.junit.jupiter.api.Assertions.*;

import de.peldedor.traders.api.TraderApi;
import de.peldedor.traders.model.Behaviour;
import de.peldedor.traders.model.TraderData;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class MovementTest extends TraderWorld {

    /**
     * Waypoints are offsets from home: the route test shows (0, 0, 4) stored as (100, 64, 44) for
     * a trader spawned at 100, 40.
     */
    static TraderData moving(Behaviour.Mode mode, BlockPos... route) {
        TraderData d = data(trade(1, "bread"));
        d.behaviour.mode = mode;
        d.behaviour.waypoints.addAll(List.of(route));
        d.behaviour.waitSeconds = 1;
        d.behaviour.speed = 1.0f;
        return d;
    }

    /**
     * With home as the fourth corner, these offsets trace a 4-block square: home, +z, +x+z, +x.
     */
    static final BlockPos[] SQUARE = {new BlockPos(0, 0, 4), new BlockPos(4, 0, 4), new BlockPos(4, 0, 0)};

    /** Degrees 0 to 359. */
    static int deg(float yaw) {
        // floorMod keeps negative yaws in range: -90.4 rounds to -90 and maps to 270.
        return Math.floorMod(Math.round(yaw), 360);
    }

    /** Ticks until the trader has reached {@code n} waypoints; the index of each, checking it waits there 20 ticks. */
    static List<Integer> reached(TraderEntity t, int n) {
        List<Integer> order = new ArrayList<>();
        // The 2000-tick cap ends the search if the trader stalls; the shorter list then fails the
        // caller's equality check, so the test does not hang. The 19 ticks of each wait are not
        // counted against the cap.
        for (int i = 0; i < 2000 && order.size() < n; i++) {
            int before = t.waypointsReached;
            H.tick();
            if (t.waypointsReached > before) {
                // The index is read on the tick the counter rises, so it names the waypoint just
                // reached.
                order.add(t.routeIndex());
                Vec3 at = t.m_20182_();
                H.tick(19);
                assertEquals(at, t.m_20182_());
            }
        }
        return order;
    }

    @Test
    void stationaryWalksBackHomeAndTurnsToItsHomeYaw() {
        TraderData d = moving(Behaviour.Mode.STATIONARY);
        d.behaviour.homeYaw = 180f;
        TraderEntity t = spawn(d, 100, 0);
        // Moved five blocks east of home; within 60 ticks it must be back within 1.25 blocks, with
        // both yaw values checked below turned to 180.
        t.m_6021_(105.5, 64, 0.5);
        H.tick(60);
        assertTrue(t.isNear(t.home(), 1.25));
        assertEquals(180, deg(t.m_146908_()));
        assertEquals(180, deg(t.f_20885_));
    }

    @Test
    void areaWandersToWalkableSpotsWithinTheRadiusAndWaits() {
        TraderData d = moving(Behaviour.Mode.AREA);
        d.behaviour.radius = 3;
        TraderEntity t = spawn(d, 100, 20);
        int stops = 0;
        int still = 0;
        for (int i = 0; i < 400; i++) {
            Vec3 was = t.m_20182_();
            H.tick();
            boolean moved = !was.equals(t.m_20182_());
            // still counts ticks in a row without movement, and a stop is counted only on the
            // first of them, so each pause adds one however long it lasts.
            if (!moved && still++ == 0) stops++;
            if (moved) still = 0;
            // The bound is 3.5 for a radius of 3, and the height must never leave 64, so the
            // trader only wanders over flat ground.
            assertTrue(t.isNear(t.home(), 3.5));
            assertEquals(64.0, t.m_20186_());
        }
        assertTrue(stops >= 3, "stops " + stops);
    }

    @Test
    void routeVisitsItsWaypointsInLoopOrPingPongOrderAndWaits() {
        TraderEntity loop = spawn(moving(Behaviour.Mode.ROUTE, SQUARE), 100, 40);
        assertEquals(new BlockPos(100, 64, 44), loop.data().behaviour.waypoints.get(0));
        // Loop order wraps from the last waypoint straight back to the first.
        assertEquals(List.of(0, 1, 2, 0, 1), reached(loop, 5));

        TraderData d = moving(Behaviour.Mode.ROUTE, SQUARE);
        d.behaviour.routeStyle = Behaviour.RouteStyle.PING_PONG;
        TraderEntity pingPong = spawn(d, 120, 40);
        // Ping-pong turns at both ends without visiting the end point twice: 0, 1, 2, 1, 0, 1.
        assertEquals(List.of(0, 1, 2, 1, 0, 1), reached(pingPong, 6));
    }

    @Test
    void routeGivesUpAnUnreachableWaypoint() {
        // The first waypoint is six blocks up. After 550 ticks the index is still 0, yet the next
        // counted arrival is waypoint 1, so the first is dropped without ever counting as reached.
        TraderEntity t = spawn(moving(Behaviour.Mode.ROUTE, new BlockPos(0, 6, 4), new BlockPos(4, 0, 0)), 100, 60);
        H.tick(550);
        assertEquals(0, t.routeIndex());
        assertEquals(List.of(1), reached(t, 1));
    }

    @Test
    void openingHoursSignKeepsMovingGoHomeWalksHomeSleepSleepsThere() {
        // At day time 18000 the trader counts as closed, as checked below, yet before a closed
        // mode is set it still walks its route.
        H.level.setDayTime(18000);
        TraderData d = moving(Behaviour.Mode.ROUTE, SQUARE);
        d.behaviour.hoursEnabled = true;
        TraderEntity sign = spawn(d, 100, 80);
        assertEquals(List.of(0), reached(sign, 1));
        assertFalse(sign.isOpenNow());

        // The same data object gets GO_HOME; placed 4 blocks off on both axes, the trader must
        // walk home without reaching any waypoint and stay awake.
        d.behaviour.closed = Behaviour.Closed.GO_HOME;
        TraderEntity goHome = spawn(d, 120, 80);
        goHome.m_6021_(124.5, 64, 84.5);
        H.tick(40);
        assertTrue(goHome.isNear(goHome.home(), 1.0));
        assertEquals(0, goHome.waypointsReached);
        assertFalse(goHome.isSleepingNow());

        d = goHome.getData();
        d.behaviour.closed = Behaviour.Closed.SLEEP;
        TraderApi.apply(goHome, d);
        goHome.m_6021_(124.5, 64, 84.5);
        H.tick(60);
        assertTrue(goHome.isNear(goHome.home(), 1.0));
        assertTrue(goHome.isSleepingNow());
        // The sleeping state is also seen through client(), not only on the server entity.
        assertTrue(client(goHome).isSleepingNow());
        Vec3 asleep = goHome.m_20182_();
        H.tick(40);
        assertEquals(asleep, goHome.m_20182_());

        // At day time 6000 the hours are open again, so the trader wakes and resumes its route at
        // index 0.
        H.level.setDayTime(6000);
        H.tick(20);
        assertFalse(goHome.isSleepingNow());
        assertEquals(List.of(0), reached(goHome, 1));
    }

    @Test
    void looksAtTheNearestPlayerUnlessOffAndFacesItsCustomerStandingStill() {
        TraderData d = moving(Behaviour.Mode.STATIONARY);
        d.behaviour.homeYaw = 270f;
        TraderEntity t = spawn(d, 4, 0);
        H.tick(30);
        // The home yaw is 270 but the head ends at 90, so the trader turned towards the nearby
        // player.
        assertEquals(90, deg(t.f_20885_));

        d.behaviour.lookAtPlayers = false;
        TraderApi.apply(t, d);
        H.tick(40);
        // With lookAtPlayers off, the head returns to the home yaw.
        assertEquals(270, deg(t.f_20885_));

        TraderEntity walker = spawn(moving(Behaviour.Mode.ROUTE, new BlockPos(0, 0, 8)), 0, 3);
        H.tick(2);
        // Two ticks in, the walker is clicked mid-route; it must then hold still for 40 ticks and
        // keep its head at 180 while the trade is open.
        click(H.player, walker);
        Vec3 at = walker.m_20182_();
        H.tick(40);
        assertEquals(at, walker.m_20182_());
        assertEquals(180, deg(walker.f_20885_));
    }
}

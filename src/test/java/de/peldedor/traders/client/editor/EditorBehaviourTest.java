/*
 * Exercises the Behaviour tab: the movement modes, route recording with the wand, the wait and
 * speed sliders, the home buttons, the property toggles, opening hours and the greeting. Route
 * recording and By wand close the editor and hand control to item use in the world. After the
 * recording, the editor is open again and shows the waypoint count. The Apply result is read back
 * from the server copy, t.data().behaviour.
 */
package de.peldedor.traders.client.editor;

import static de.peldedor.traders.TestGame.*;
import static org.junit.jupiter.api.Assertions.*;

import de.peldedor.traders.Config;
import de.peldedor.traders.entity.TraderEntity;
import de.peldedor.traders.model.Behaviour;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;

import org.junit.jupiter.api.Test;

/** Job 3: the Behaviour tab. */
class EditorBehaviourTest extends Ui {
    /**
     * Every wand use and trader interaction during recording uses this one hand.
     */
    private static final InteractionHand HAND = InteractionHand.MAIN_HAND;

    @Test
    void movementRouteRecordingSlidersAndHome() {
        TraderEntity t = spawn();
        hold(H.player, wand());
        click("Behaviour");
        click("Area");
        slider(1, true);
        // Slider 1 pushed to its maximum must reach the radius limit the server configures.
        assertTrue(shows("Radius: " + Config.MAX_RADIUS.get()), "the radius runs up to the server's limit");
        click("Route");
        click("Record");
        assertNull(H.client.f_91080_, "recording closes the editor");
        // Record applies unsaved edits before it closes the editor, so the Route mode and the
        // maximum radius are already on the server copy.
        assertEquals(Behaviour.Mode.ROUTE, t.data().behaviour.mode, "unsaved edits go first");
        assertEquals((int) Config.MAX_RADIUS.get(), t.data().behaviour.radius);
        useOnGround(5, 3);
        useOnGround(6, 3);
        // A sneaking item use and an interaction with the trader end the recording; after a tick
        // the editor is back and counts two waypoints.
        H.player.m_20260_(true);
        H.useItem(H.player, HAND);
        H.interactEntity(H.player, t, HAND);
        H.player.m_20260_(false);
        H.tick();
        assertTrue(shows("Waypoints: 2"));
        click("Clear");
        assertTrue(shows("Waypoints: 0"));
        click("Route");
        slider(1, true);
        slider(2, false);
        // The Route click after Clear moves the route style on. Slider 1 at its maximum and slider
        // 2 at its minimum give a 30 s wait and 20% speed.
        assertTrue(shows("Back and forth ›") && shows("Wait: 30 s") && shows("Speed: 20%"));
        click("Apply");
        Behaviour b = t.data().behaviour;
        // Waypoints cleared in the editor stay cleared after Apply.
        assertEquals(List.of(), b.waypoints);
        assertEquals(Behaviour.RouteStyle.PING_PONG, b.routeStyle);
        assertEquals(30, b.waitSeconds);
        assertEquals(0.2f, b.speed, 1e-4);

        t.m_6021_(8.5, 64, 3.5);
        H.tick();
        click("Go home");
        assertEquals(3.5, t.m_20185_());
        t.m_6021_(8.5, 64, 3.5);
        H.tick();
        click("Here");
        // Here takes the block the trader stands in, so 8.5, 64, 3.5 becomes 8, 64, 3.
        assertEquals(new BlockPos(8, 64, 3), t.home());
        assertTrue(shows("8, 64, 3"));
        click("By wand");
        assertNull(H.client.f_91080_);
        // By wand closes the editor; the next ground use moves the home to that block.
        useOnGround(2, 2);
        assertEquals(new BlockPos(2, 64, 2), t.home());
    }

    @Test
    void propertiesOpeningHoursAndGreeting() {
        TraderEntity t = spawn();
        Behaviour before = t.data().behaviour;
        click("Behaviour");
        for (String toggle : new String[] {"Invulnerable", "Persistent", "Pushable", "Looks at players"}) {
            click(toggle);
        }
        click("Use opening hours");
        typeBeside("From", "25:00");
        assertTrue(invalid());
        // Times are stored as minutes of the day: 09:15 is 9×60+15 = 555, and 17:45 is 17×60+45 =
        // 1065.
        retype("09:15");
        typeBeside("To", "17:45");
        click("When closed");
        click("‹ Header");
        type("Greeting line 1", "Hello");
        type("Greeting line 3", "x");
        type("x", "");
        type("Greeting line 2", "there");
        click("Apply");
        Behaviour b = t.data().behaviour;
        // Each toggle flips one flag once, so the expected values are the negations read before
        // any click.
        assertEquals(List.of(!before.invulnerable, !before.persistent, !before.pushable, !before.lookAtPlayers),
                List.of(b.invulnerable, b.persistent, b.pushable, b.lookAtPlayers));
        assertTrue(b.hoursEnabled);
        assertEquals(List.of(555, 1065), List.of(b.openFrom, b.openTo));
        assertEquals(Behaviour.Closed.GO_HOME, b.closed);
        assertEquals(Behaviour.Greeting.CHAT, b.greetingMode);
        assertEquals(List.of("Hello", "there"), b.greeting, "trailing blank lines are dropped");
    }
}

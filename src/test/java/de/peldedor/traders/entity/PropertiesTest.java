/*
 * Checks four behaviour flags on live traders: invulnerability, persistence, pushability and
 * refusing a lead. Each test spawns traders at their own coordinates. It then changes the same
 * data object and applies it with TraderApi.apply, comparing the entity before and after.
 */
package de.peldedor.traders.entity;

import static de.peldedor.traders.TestGame.*;
import static org.junit.jupiter.api.Assertions.*;

import de.peldedor.traders.api.TraderApi;
import de.peldedor.traders.model.TraderData;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

class PropertiesTest extends TraderWorld {

    @Test
    void invulnerableTraderTakesNoDamageButAKillRemovesIt() {
        TraderData d = data(trade(1, "bread"));
        TraderEntity t = spawn(d, 100, 100);
        // By default the trader refuses damage, and its health stays at 20.
        assertFalse(t.m_6469_(new DamageSource("player"), 5f));
        assertEquals(20f, t.m_21223_());

        d.behaviour.invulnerable = false;
        TraderApi.apply(t, d);
        // Once invulnerable is off, a hit of 5 takes health from 20 to 15.
        assertTrue(t.m_6469_(new DamageSource("player"), 5f));
        assertEquals(15f, t.m_21223_());

        d.behaviour.invulnerable = true;
        TraderApi.apply(t, d);
        // A kill still removes the trader even while it is invulnerable; after 20 ticks the level
        // no longer finds its id.
        t.m_6074_();
        assertFalse(t.m_6084_());
        H.tick(20);
        assertTrue(t.m_213877_());
        assertNull(H.level.m_6815_(t.m_19879_()));
    }

    @Test
    void onlyANonPersistentTraderDespawnsAndOnlyWithNoPlayerNear() {
        TraderData d = data(trade(1, "bread"));
        // kept is spawned before persistent is turned off, so only near and far are
        // non-persistent; of these, only far disappears within 5 ticks.
        TraderEntity kept = spawn(d, 300, 0);
        d.behaviour.persistent = false;
        TraderEntity near = spawn(d, 100, 0);
        TraderEntity far = spawn(d, 300, 4);
        H.tick(5);
        assertTrue(far.m_213877_());
        assertFalse(kept.m_213877_());
        assertFalse(near.m_213877_());
    }

    @Test
    void pushesMoveOnlyPushableTraders() {
        TraderData d = data(trade(1, "bread"));
        TraderEntity a = spawn(d, 100, 120);
        TraderEntity b = spawn(d, 100, 120);
        // b is placed 0.2 blocks from a on x; without pushing, the gap stays exactly 0.2 after
        // three ticks.
        b.m_6021_(100.7, 64, 120.5);
        H.tick(3);
        assertEquals(0.2, b.m_20185_() - a.m_20185_(), 1e-9);

        d.behaviour.pushable = true;
        TraderApi.apply(a, d);
        TraderApi.apply(b, d);
        H.tick(3);
        // Once both are pushable, the overlap pushes them more than 0.3 apart.
        assertTrue(b.m_20185_() - a.m_20185_() > 0.3);
    }

    @Test
    void aLeadDoesNotLeashATrader() {
        TraderEntity t = spawn(data(trade(1, "bread")), 2, 0);
        hold(H.player, new ItemStack(item("lead")));
        click(H.player, t);
        assertFalse(t.m_21523_());
        // The lead stays in the player's hand, one in total, and the trader is not leashed.
        assertEquals(1, count(H.player, "lead"));
    }
}

/*
 * Checks that values written into the server config file are read back by Config after it reloads,
 * that an out-of-range number is clamped and that an unreadable value falls back to its default.
 * After each test, the restore step writes the starting values back and reloads.
 */
package de.peldedor.traders;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ConfigTest {

    /**
     * Writes back 0 and CREATIVE, the values both tests start from, so later tests see the
     * original config.
     */
    @AfterEach
    void restore() {
        TestGame.serverConfig("spawn.maxPerPlayer", "0");
        TestGame.serverConfig("permissions.spawn", "CREATIVE");
    }

    @Test
    void aChangedValueIsReadOnTheNextStart() {
        TestGame.serverConfig("spawn.maxPerPlayer", "7");
        // Lower-case "all" must still be read as SpawnPermission.ALL.
        TestGame.serverConfig("permissions.spawn", "all");
        assertEquals(7, Config.SPAWN_MAX_PER_PLAYER.get());
        assertEquals(Config.SpawnPermission.ALL, Config.SPAWN_PERMISSION.get());
    }

    @Test
    void outOfRangeIsClampedAndABadValueFallsBackToItsDefault() {
        TestGame.serverConfig("spawn.maxPerPlayer", "5000");
        // 5000 lies above the allowed range and is clamped to its top, 1000.
        assertEquals(1000, Config.SPAWN_MAX_PER_PLAYER.get());
        TestGame.serverConfig("spawn.maxPerPlayer", "lots");
        // "lots" is not a number, so the default 0 is used instead of the previous 1000.
        assertEquals(0, Config.SPAWN_MAX_PER_PLAYER.get());
        TestGame.serverConfig("permissions.spawn", "NOBODY");
        assertEquals(Config.SpawnPermission.CREATIVE, Config.SPAWN_PERMISSION.get());
    }
}

/*
 * Checks the built-in trader templates and how the server config picks one to seed new traders.
 * Every template id must parse without warnings, have a name and trades, and pass validation. The
 * second test sets the default template and restock minutes through TestGame.serverConfig and
 * compares TraderApi.newData with the baker template. restore puts both config values back after
 * each test.
 */
package de.peldedor.traders.preset;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.peldedor.traders.TestGame;
import de.peldedor.traders.api.TraderApi;
import de.peldedor.traders.model.TradeSettings;
import de.peldedor.traders.model.TraderData;
import de.peldedor.traders.model.TraderJson;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class TemplatesTest {

    @AfterEach
    void restore() {
        TestGame.serverConfig("spawn.defaultTemplate", "NONE");
        TestGame.serverConfig("restock.defaultMinutes", "20");
    }

    @Test
    void everyTemplateLoadsWithTradesAndNoWarnings() {
        TestGame.host();
        // Exactly ten templates are expected, so this count changes with the set of templates.
        assertEquals(10, TraderApi.templateIds().size());
        for (String id : TraderApi.templateIds()) {
            TraderJson.Result r = Templates.load(id);
            assertTrue(r != null && r.warnings().isEmpty(), id + ": " + (r == null ? "missing" : r.warnings()));
            TraderData d = TraderApi.template(id).orElseThrow();
            assertFalse(d.trades.isEmpty(), id);
            assertFalse(d.name.isBlank(), id);
            assertTrue(TraderApi.validate(d, null).warnings().isEmpty(), id);
        }
        // A path that climbs out of the template folder gives null instead of some other resource.
        assertNull(Templates.raw("../lang/en_us"));
    }

    @Test
    void theConfiguredDefaultTemplateSeedsNewTraders() {
        TestGame.serverConfig("spawn.defaultTemplate", "BAKER");
        TestGame.serverConfig("restock.defaultMinutes", "45");
        TraderData d = TraderApi.newData();
        TraderData baker = TraderApi.template("baker").orElseThrow();
        assertEquals(baker.name, d.name);
        assertEquals(baker.trades.size(), d.trades.size());
        assertEquals(baker.trades.get(0).toTag(), d.trades.get(0).toTag());
        // The seeded data carries no home or waypoints, so a new trader does not inherit a route.
        assertNull(d.behaviour.home);
        assertTrue(d.behaviour.waypoints.isEmpty());
        // restockMinutes follows the config value 45, while restockTime is 6 * 60 = 360 and the
        // restock mode matches the baker's.
        assertEquals(45, d.settings.restockMinutes);
        assertEquals(6 * 60, d.settings.restockTime);
        assertEquals(baker.settings.restock, d.settings.restock);

        TestGame.serverConfig("spawn.defaultTemplate", "NONE");
        // With NONE a new trader starts with no trades and VANILLA restock.
        assertTrue(TraderApi.newData().trades.isEmpty());
        assertEquals(TradeSettings.Restock.VANILLA, TraderApi.newData().settings.restock);
    }
}

/*
 * Tests TraderValidator through TraderApi.validate and sanitize. It covers clamping each value to
 * its range, denied items and models, spawn eggs, oversized NBT, trade and waypoint limits, route
 * distance and times that wrap around the day. Checks compare survivor, a player without op
 * rights, with op, the local player, and null for no player. Results are read as the cleaned data
 * plus the ordered warnings.
 */
package de.peldedor.traders.server;

import static de.peldedor.traders.TestGame.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.peldedor.traders.Config;
import de.peldedor.traders.TestGame;
import de.peldedor.traders.api.TraderApi;
import de.peldedor.traders.model.Appearance;
import de.peldedor.traders.model.TradeDef;
import de.peldedor.traders.model.TraderData;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

@ExtendWith(TestGame.KeepWorld.class)
class TraderValidatorTest {

    /**
     * op is the local player; survivor is added once in boot and shared by every test.
     */
    static ServerPlayer op;
    static ServerPlayer survivor;

    @BeforeAll
    static void boot() {
        op = H.player;
        survivor = H.addPlayer("Validated");
    }

    @Test
    void clampsAndClipsEveryValueWithoutWarnings() {
        TraderData d = new TraderData();
        // The section sign becomes & and the name is cut to 64 characters: "&cRed" is 5, plus 59
        // x.
        d.name = "\u00a7cRed" + "x".repeat(80);
        // Spaces and the exclamation mark are dropped from the skin name, giving Notaname.
        d.appearance = Appearance.player("Not a name!", false);
        d.appearance.scale = 9f;
        d.appearance.badge = 7;
        // 100 bread clamp to 64 and five swords to 1, each item's stack limit.
        TradeDef t = TradeDef.of(stack("minecraft:bread", 100), stack("minecraft:iron_sword", 5));
        t.maxUses = 0;
        t.xp = 20_000;
        t.priceMultiplier = Float.NaN;
        t.specialPrice = -100;
        t.level = 9;
        d.trades.add(t);
        d.behaviour.radius = 500;
        d.behaviour.waitSeconds = 9000;
        d.behaviour.speed = 3f;
        d.behaviour.greeting.addAll(List.of("1", "2", "3", "4", "5"));

        // Clamping alone raises no warnings; only parts that are removed or replaced warn, as the
        // later tests show.
        TraderApi.Validated v = TraderApi.validate(d, survivor);
        TraderData s = v.data();
        assertEquals(List.of(), v.warnings());
        assertEquals("&cRed" + "x".repeat(59), s.name);
        assertEquals("Notaname", s.appearance.skin);
        assertEquals(2f, s.appearance.scale);
        assertEquals(5, s.appearance.badge);
        TradeDef c = s.trades.get(0);
        assertEquals(64, c.costA.m_41613_());
        assertEquals(1, c.result.m_41613_());
        assertEquals(1, c.maxUses);
        assertEquals(10_000, c.xp);
        // A NaN price multiplier becomes 0.
        assertEquals(0f, c.priceMultiplier);
        // Special price -100 clamps to -64, level 9 to 5, xp 20 000 to 10 000 and maxUses 0 to 1.
        assertEquals(-64, c.specialPrice);
        assertEquals(5, c.level);
        // Radius caps at the configured MAX_RADIUS, waiting at 600 seconds, speed at 1 and the
        // greeting at four lines.
        assertEquals(Config.MAX_RADIUS.get(), s.behaviour.radius);
        assertEquals(600, s.behaviour.waitSeconds);
        assertEquals(1f, s.behaviour.speed);
        assertEquals(List.of("1", "2", "3", "4"), s.behaviour.greeting);
        // validate works on a copy, so the input's cost stack still holds 100.
        assertEquals(100, d.trades.get(0).costA.m_41613_(), "the input is not modified");
    }

    @Test
    void deniedItemsByIdAndTagAreRemovedUnlessAnOpBypasses() {
        // Entries are item ids or #tags; the malformed "#not a tag" adds no warning and removes
        // nothing.
        Config.ITEM_DENY.set(List.of("minecraft:bedrock", "#minecraft:logs", "#not a tag"));
        TraderData d = new TraderData();
        d.trades.add(sells(stack("minecraft:bedrock", 1)));
        d.trades.add(sells(stack("minecraft:oak_log", 4)));
        d.trades.add(sells(stack("minecraft:bread", 1)));

        TraderApi.Validated v = TraderApi.validate(d, survivor);
        assertEquals(1, v.data().trades.size());
        // Warnings carry the trade number from 1 and the item's name; the oak log is caught
        // through the logs tag.
        assertEquals(List.of(msg("validate.item_denied", 1, stack("minecraft:bedrock", 1).m_41786_()),
                msg("validate.item_denied", 2, stack("minecraft:oak_log", 1).m_41786_())), strings(v.warnings()));

        // An op keeps all three trades while OPS_BYPASS_DENY is set, and a null player keeps them
        // too; once it is false, the op loses them as well.
        assertEquals(3, TraderApi.validate(d, op).data().trades.size());
        assertEquals(3, TraderApi.validate(d, null).data().trades.size());
        Config.OPS_BYPASS_DENY.set(false);
        assertEquals(1, TraderApi.validate(d, op).data().trades.size());
    }

    @Test
    void badModelsFallBackToTheVillager() {
        // Unknown ids, the player, the trader itself and the ender dragon are all refused and fall
        // back to the villager; only the dragon is reported as model_denied.
        for (String id : List.of("minecraft:nope", "minecraft:player", "kobasetraders:trader", "minecraft:ender_dragon")) {
            TraderData d = new TraderData();
            d.appearance = Appearance.entity(new ResourceLocation(id), new CompoundTag());
            TraderApi.Validated v = TraderApi.validate(d, survivor);
            String key = id.equals("minecraft:ender_dragon") ? "model_denied" : "model_invalid";
            assertEquals(List.of(msg("validate." + key, id)), strings(v.warnings()), id);
            assertEquals(Appearance.Kind.VILLAGER, v.data().appearance.kind);
            assertEquals(new ResourceLocation("minecraft:villager"), v.data().appearance.entityType);
        }
        TraderData dragon = new TraderData();
        dragon.appearance = Appearance.entity(new ResourceLocation("minecraft:ender_dragon"), new CompoundTag());
        // An op may keep the denied dragon model.
        assertEquals(Appearance.Kind.ENTITY, TraderApi.validate(dragon, op).data().appearance.kind);

        TraderData unknownJob = new TraderData();
        unknownJob.appearance = Appearance.villager(new ResourceLocation("minecraft:moon"), new ResourceLocation("minecraft:pilot"), 1);
        Appearance a = TraderApi.validate(unknownJob, survivor).data().appearance;
        // An unknown villager type and profession fall back to plains and none.
        assertEquals(new ResourceLocation("minecraft:plains"), a.villagerType);
        assertEquals(new ResourceLocation("minecraft:none"), a.profession);
    }

    @Test
    void spawnEggsAndOversizedNbtAndTooManyTrades() {
        TraderData d = new TraderData();
        d.trades.add(sells(stack("minecraft:cow_spawn_egg", 1)));
        ItemStack big = stack("minecraft:paper", 1);
        // A string of MAX_NBT_BYTES characters plus its key pushes the tag past the limit.
        big.m_41784_().m_128359_("Text", "x".repeat(Config.MAX_NBT_BYTES.get()));
        d.trades.add(sells(big));
        // An empty first cost makes the third trade incomplete.
        d.trades.add(TradeDef.of(ItemStack.f_41583_, stack("minecraft:bread", 1)));
        // Forty more bread trades bring the total to 43, beyond the limit of 32.
        for (int i = 0; i < 40; i++) d.trades.add(sells(stack("minecraft:bread", 1)));
        d.appearance = Appearance.entity(new ResourceLocation("minecraft:sheep"), new CompoundTag());
        d.appearance.variant.m_128359_("Text", "x".repeat(Config.MAX_NBT_BYTES.get()));

        TraderApi.Validated v = TraderApi.validate(d, survivor);
        // The variant is checked first, then the trade count cuts 43 to 32. Per-trade checks
        // follow: trade 1 stays but is disabled for its egg, and trades 2 and 3 are removed,
        // leaving 30.
        assertEquals(List.of(msg("validate.nbt_too_big", "variant"), msg("validate.too_many_trades", 32),
                msg("validate.spawn_egg", 1), msg("validate.nbt_too_big", "#2"), msg("validate.trade_incomplete", 3)),
                strings(v.warnings()));
        assertEquals(30, v.data().trades.size());
        assertFalse(v.data().trades.get(0).enabled);
        // The oversized variant is emptied rather than kept.
        assertTrue(v.data().appearance.variant.m_128456_());

        Config.ALLOW_SPAWN_EGGS.set(true);
        // Once spawn eggs are allowed, the egg trade stays enabled.
        assertTrue(TraderApi.validate(d, survivor).data().trades.get(0).enabled);
    }

    @Test
    void homeAndWaypointsStayWithinTheRouteDistanceAndTimesWrapIntoTheDay() {
        TraderData d = new TraderData();
        d.behaviour.home = new BlockPos(500, 64, 0);
        for (int i = 0; i < 40; i++) d.behaviour.waypoints.add(new BlockPos(i, 64, 0));
        d.behaviour.waypoints.set(1, new BlockPos(0, 64, 300));
        d.settings.restockTime = -30;
        d.behaviour.openFrom = 1500;

        // sanitize changes d in place; home at x 500 is too far from the given position and is
        // replaced by it.
        List<Component> warnings = TraderValidator.sanitize(d, survivor, BlockPos.f_121853_);
        // Forty waypoints are cut to 32, then the far one at z 300 is dropped, leaving 31.
        assertEquals(List.of(msg("validate.too_many_waypoints", 32), msg("validate.home_far"),
                msg("validate.waypoint_far", 128)), strings(warnings));
        assertEquals(BlockPos.f_121853_, d.behaviour.home);
        assertEquals(31, d.behaviour.waypoints.size());
        // Times wrap by a day of 1440 minutes: -30 becomes 1410 and 1500 becomes 60.
        assertEquals(1410, d.settings.restockTime);
        assertEquals(60, d.behaviour.openFrom);
    }
}

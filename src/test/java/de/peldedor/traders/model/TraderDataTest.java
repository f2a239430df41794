/*
 * Checks that a trader description survives conversion to NBT and back, and that copies keep every
 * part. sample builds one TraderData that touches each section: name, an entity appearance with
 * variant and scale, two trades with mixed flags, restock, route, opening hours, greeting and
 * owner. The test writes it with TraderApi.toTag, reparses the tag's text form, and compares the
 * whole tag and single fields. It then copies traders with player and villager looks, and checks
 * that a copy gets its own item stacks.
 */
package de.peldedor.traders.model;

import static de.peldedor.traders.TestGame.stack;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.peldedor.traders.TestGame;
import de.peldedor.traders.api.TraderApi;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class TraderDataTest {

    @BeforeAll
    static void boot() {
        // Boots the shared TestGame host before sample makes stacks and looks up registries.
        TestGame.host();
    }

    static TraderData sample() throws Exception {
        ItemStack sword = stack("minecraft:iron_sword", 1);
        // The sword gets sharpness at level 3 and the name Edge, which the round trip later reads
        // back from the second trade's result.
        sword.m_41663_(ForgeRegistries.ENCHANTMENTS.getValue(new ResourceLocation("minecraft:sharpness")), 3);
        sword.m_41714_(Component.m_237113_("Edge"));
        // The first trade sets every tunable option, including UNLIMITED uses and a negative
        // special price, so any of them lost in the tag makes the compared tags differ.
        TradeDef plain = TradeDef.of(new ItemStack(Items.f_42616_, 5), stack("minecraft:bread", 3))
                .maxUses(TradeDef.UNLIMITED).xp(7).level(3).priceMultiplier(0.2f).demand(false).specialPrice(-4);
        // The second trade has two costs and the sword as result, is disabled, and has rewardXp
        // cleared, so false flags must survive too.
        TradeDef two = TradeDef.of(new ItemStack(Items.f_42616_, 12), new ItemStack(Items.f_42517_, 2), sword).enabled(false);
        two.rewardXp = false;
        TraderData d = TraderData.create().name("Grimm")
                .appearance(Appearance.entity(new ResourceLocation("minecraft:sheep"), TagParser.m_129359_("{Color:3b}"))
                        .scale(1.5f).title("Wool"))
                .trade(plain).trade(two);
        d.settings.restock = TradeSettings.Restock.DAILY;
        // Times are minutes of the day: 7 * 60 + 30 = 450 is half past seven, and openFrom and
        // openTo below are 480 and 1020.
        d.settings.restockTime = 7 * 60 + 30;
        d.settings.levels = true;
        d.behaviour.mode = Behaviour.Mode.ROUTE;
        d.behaviour.home = new BlockPos(10, 64, -3);
        // Two distinct waypoints let the index check after the round trip tell their order apart.
        d.behaviour.waypoints.addAll(List.of(new BlockPos(12, 64, -3), new BlockPos(12, 65, 4)));
        d.behaviour.routeStyle = Behaviour.RouteStyle.PING_PONG;
        d.behaviour.hoursEnabled = true;
        d.behaviour.openFrom = 8 * 60;
        d.behaviour.openTo = 17 * 60;
        d.behaviour.closed = Behaviour.Closed.SLEEP;
        d.behaviour.greeting.addAll(List.of("Hello", "Buy wool"));
        d.behaviour.greetingMode = Behaviour.Greeting.BOTH;
        d.owner = UUID.fromString("0f4c6bde-1d6a-4c64-9ff2-6f3a1c1c5a10");
        return d;
    }

    @Test
    void everyPartRoundTripsThroughNbt() throws Exception {
        TraderData d = sample();
        CompoundTag tag = TraderApi.toTag(d);
        // Parses the tag's string form instead of reusing the tag object, so the text
        // serialisation is covered as well.
        TraderData back = TraderApi.fromTag(TagParser.m_129359_(tag.toString()));
        // Comparing the rewritten tag catches a field lost in either direction; the field checks
        // below confirm that values are actually read back, not just written.
        assertEquals(tag, back.toTag());
        assertEquals("Grimm", back.name);
        assertEquals(Appearance.Kind.ENTITY, back.appearance.kind);
        assertEquals(TagParser.m_129359_("{Color:3b}"), back.appearance.variant);
        TradeDef two = back.trades.get(1);
        assertEquals(12, two.costA.m_41613_());
        assertEquals(2, two.costB.m_41613_());
        assertEquals("Edge", two.result.m_41786_().getString());
        assertEquals(3, two.result.enchantments().get(new ResourceLocation("minecraft:sharpness")));
        // Trade 0 was built with UNLIMITED uses, so unlimited() must still hold after reading.
        assertTrue(!two.enabled && !two.rewardXp && back.trades.get(0).unlimited());
        assertEquals(new BlockPos(12, 65, 4), back.behaviour.waypoints.get(1));
        assertEquals(List.of("Hello", "Buy wool"), back.behaviour.greeting);
        assertEquals(d.owner, back.owner);

        // Player and villager looks are not in sample, so each is checked on its own through copy
        // and Appearance equality.
        for (Appearance look : List.of(Appearance.player("Notch", true),
                Appearance.villager(new ResourceLocation("minecraft:desert"), new ResourceLocation("minecraft:librarian"), 4))) {
            TraderData other = TraderData.create().appearance(look);
            assertEquals(look, other.copy().appearance);
        }
        TraderData copy = d.copy();
        // The copy must hold its own result stack, not the original's.
        assertNotSame(d.trades.get(0).result, copy.trades.get(0).result);
        // A fresh trader has no owner, and its copy keeps that null.
        assertNull(TraderData.create().copy().owner);
    }
}

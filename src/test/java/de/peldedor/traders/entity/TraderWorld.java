package de.peldedor.traders.entity;

import static de.peldedor.traders.TestGame.H;
import static de.peldedor.traders.TestGame.item;

import de.peldedor.traders.TestGame;
import de.peldedor.traders.api.TraderApi;
import de.peldedor.traders.model.TradeDef;
import de.peldedor.traders.model.TraderData;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.extension.ExtendWith;

/** Shared set-up of the trader tests: spawning and trading helpers; the world is put back after each test. */
@ExtendWith(TestGame.KeepWorld.class)
abstract class TraderWorld {

    /** A second (survival) player standing next to the local one; it leaves after the test. */
    static ServerPlayer other() {
        return H.addPlayer("Customer");
    }

    static TraderData data(TradeDef... trades) {
        // "Tessa" is the name the message and chat checks expect.
        TraderData d = new TraderData().name("Tessa");
        d.trades.addAll(List.of(trades));
        return d;
    }

    /** A trade of {@code emeralds} emeralds for one {@code item}. */
    static TradeDef trade(int emeralds, String item) {
        // The cost is the emeralds; the result is a single item.
        return TradeDef.of(new ItemStack(Items.f_42616_, emeralds), new ItemStack(item(item)));
    }

    /** An ownerless trader standing on the ground at x, z (its home). */
    static TraderEntity spawn(TraderData d, int x, int z) {
        TraderEntity t = (TraderEntity) TraderApi.spawn(H.level, new BlockPos(x, 64, z), 0f, d, null);
        // One tick so the spawned trader is in the world before a test uses it.
        H.tick();
        return t;
    }

    static InteractionResult click(ServerPlayer p, Entity t) {
        return H.interactEntity(p, t, InteractionHand.MAIN_HAND);
    }

    static void give(ServerPlayer p, int emeralds) {
        p.m_150109_().add(new ItemStack(Items.f_42616_, emeralds));
    }

    static int count(ServerPlayer p, String item) {
        return p.m_150109_().count(s -> s.m_150930_(item(item)));
    }
}

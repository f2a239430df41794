package de.peldedor.traders.entity;

import de.peldedor.traders.TestGame;
import de.peldedor.traders.api.TraderApi;
import de.peldedor.traders.model.TradeDef;
import de.peldedor.traders.model.TraderData;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.fml.GameHost;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

/** Shared set-up of the trader tests: spawning, trading helpers, and putting the world back afterwards. */
abstract class TraderWorld {
    static final GameHost H = TestGame.host();
    private Set<Entity> before;
    private ItemStack[] inventory;
    private long day, game;
    ServerPlayer other;

    @BeforeEach
    void remember() {
        before = new HashSet<>(H.level.allEntities());
        Inventory inv = H.player.m_150109_();
        inventory = new ItemStack[inv.m_6643_()];
        for (int i = 0; i < inventory.length; i++) inventory[i] = inv.m_8020_(i).m_41777_();
        day = H.level.m_46468_();
        game = H.level.m_46467_();
    }

    @AfterEach
    void restore() {
        H.closeMenu(H.player);
        if (other != null) H.removePlayer(other);
        H.level.allEntities().stream().filter(e -> !before.contains(e)).forEach(Entity::m_146870_);
        H.tick();
        for (int i = 0; i < inventory.length; i++) H.player.m_150109_().setItem(i, inventory[i]);
        H.level.setDayTime(day);
        H.level.setGameTime(game);
    }

    /** A second (survival) player standing next to the local one; it leaves after the test. */
    ServerPlayer other() {
        other = H.addPlayer("Customer");
        return other;
    }

    static TraderData data(TradeDef... trades) {
        TraderData d = new TraderData().name("Tessa");
        d.trades.addAll(List.of(trades));
        return d;
    }

    /** A trade of {@code emeralds} emeralds for one {@code item}. */
    static TradeDef trade(int emeralds, String item) {
        return TradeDef.of(new ItemStack(Items.f_42616_, emeralds), new ItemStack(item(item)));
    }

    static net.minecraft.world.item.Item item(String id) {
        return BuiltInRegistries.f_257033_.getValue(new ResourceLocation("minecraft", id));
    }

    /** An ownerless trader standing on the ground at x, z (its home). */
    static TraderEntity spawn(TraderData d, int x, int z) {
        TraderEntity t = (TraderEntity) TraderApi.spawn(H.level, new BlockPos(x, 64, z), 0f, d, null);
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

    /** The English text of a {@code message.kobasetraders.*} message. */
    static String msg(String key, Object... args) {
        return Component.m_237110_("message.kobasetraders." + key, args).getString();
    }

    static String last(List<Component> messages) {
        return messages.isEmpty() ? "" : messages.get(messages.size() - 1).getString();
    }
}

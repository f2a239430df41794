package de.peldedor.traders.server;

import de.peldedor.core.config.ConfigOption;
import de.peldedor.traders.Config;
import de.peldedor.traders.ModRegistry;
import de.peldedor.traders.TestGame;
import de.peldedor.traders.api.TraderApi;
import de.peldedor.traders.entity.TraderEntity;
import de.peldedor.traders.model.TraderData;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.stream.IntStream;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraftforge.fml.GameHost;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

/** The world, players and config as the server-side tests use them; each test leaves them as it found them. */
abstract class ServerTestBase {
    static List<ConfigOption<?>> touched() {
        return List.of(Config.SPAWN_TEMPLATE, Config.DEFAULT_INVULNERABLE,
            Config.DEFAULT_PUSHABLE, Config.RESTOCK_MINUTES, Config.RESTOCK_HOUR, Config.SPAWN_PERMISSION,
            Config.SPAWN_MAX_PER_PLAYER, Config.EDIT_PERMISSION, Config.ALLOW_OWNER_EDIT, Config.MAX_WAYPOINTS,
            Config.MAX_ROUTE_DISTANCE, Config.OPS_BYPASS_DENY);
    }

    GameHost host;
    /** The local player (op, creative), whose client runs here. */
    ServerPlayer dev;
    /** A survival player without op rights and without a client. */
    ServerPlayer sam;
    private final Set<UUID> before = new HashSet<>();
    private long gameTime;
    private long dayTime;
    private List<List<ItemStack>> inventories;
    private List<double[]> places;

    @BeforeEach
    void remember() {
        host = TestGame.host();
        dev = host.player;
        sam = host.server.players().stream().filter(p -> p.m_36316_().getName().equals("Sam")).findFirst()
                .orElseGet(() -> host.addPlayer("Sam"));
        host.level.allEntities().forEach(e -> before.add(e.m_20148_()));
        gameTime = host.level.m_46467_();
        dayTime = host.level.m_46468_();
        inventories = List.of(items(dev), items(sam));
        places = List.of(dev, sam).stream().map(p -> new double[] {p.m_20185_(), p.m_20186_(), p.m_20189_(), p.m_146908_()}).toList();
        List.of(dev.chat, dev.actionBar, sam.chat, sam.actionBar).forEach(List::clear);
    }

    @AfterEach
    void restore() {
        host.closeMenu(dev);
        host.client.m_91152_(null);
        host.level.allEntities().stream().filter(e -> e instanceof TraderEntity && !before.contains(e.m_20148_()))
                .forEach(Entity::m_146870_);
        List<ServerPlayer> players = List.of(dev, sam);
        for (int i = 0; i < 2; i++) {
            ServerPlayer p = players.get(i);
            Inventory inv = p.m_150109_();
            List<ItemStack> items = inventories.get(i);
            IntStream.range(0, items.size()).forEach(s -> inv.setItem(s, items.get(s)));
            p.m_20260_(false);
            p.setOpLevel(p == dev ? 4 : 0);
            p.setGameMode(p == dev ? GameType.CREATIVE : GameType.SURVIVAL);
            double[] at = places.get(i);
            p.m_7678_(at[0], at[1], at[2], (float) at[3], 0f);
        }
        host.level.setGameTime(gameTime);
        host.level.setDayTime(dayTime);
        touched().forEach(ServerTestBase::reset);
    }

    private static <T> void reset(ConfigOption<T> option) {
        option.set(option.defaultValue());
    }

    private static List<ItemStack> items(ServerPlayer p) {
        return IntStream.range(0, p.m_150109_().m_6643_()).mapToObj(s -> p.m_150109_().m_8020_(s).m_41777_()).toList();
    }

    /** Spawns a trader at {@code pos} through the server's own spawn, changed by {@code setup}. */
    TraderEntity spawn(BlockPos pos, UUID owner, Consumer<TraderData> setup) {
        TraderData d = new TraderData();
        setup.accept(d);
        return (TraderEntity) TraderApi.spawn(host.level, pos, 0f, d, owner);
    }

    /** The trader added last. */
    TraderEntity newest() {
        List<Entity> all = host.level.allEntities();
        return (TraderEntity) all.stream().filter(e -> e instanceof TraderEntity && !e.m_213877_()).reduce((a, b) -> b).orElseThrow();
    }

    ItemStack hold(ServerPlayer p, ItemStack stack) {
        p.m_21008_(InteractionHand.MAIN_HAND, stack);
        return stack;
    }

    static ItemStack wand() {
        return new ItemStack(ModRegistry.TRADER_WAND.get());
    }

    int owned(ServerPlayer p) {
        return OwnerRegistry.get(host.server).count(p.m_20148_());
    }

    /** The text of a mod message, e.g. {@code msg("message.saved", name)}. */
    static String msg(String key, Object... args) {
        String[] parts = key.split("\\.", 2);
        return Component.m_237110_(parts[0] + ".kobasetraders." + parts[1], args).getString();
    }

    static String last(List<Component> messages) {
        return messages.isEmpty() ? "" : messages.get(messages.size() - 1).getString();
    }

    /** Every text the client draws in one frame, joined. */
    String drawn() {
        StringBuilder sb = new StringBuilder();
        host.client.renderFrame(0, 0).texts.forEach(t -> sb.append(t.text()).append('|'));
        return sb.toString();
    }
}

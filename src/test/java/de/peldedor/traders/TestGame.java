package de.peldedor.traders;

import static org.junit.jupiter.api.Assertions.assertTrue;

import de.peldedor.traders.entity.TraderEntity;
import de.peldedor.traders.model.Behaviour;
import de.peldedor.traders.model.Clock;
import de.peldedor.traders.model.TradeDef;
import de.peldedor.traders.model.TraderData;
import de.peldedor.traders.network.ModNetwork;
import de.peldedor.traders.network.TraderActionMessage;
import de.peldedor.traders.server.TraderEditing;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.IntStream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.GuiGraphics.Text;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraftforge.fml.GameHost;

import org.junit.jupiter.api.extension.AfterEachCallback;
import org.junit.jupiter.api.extension.BeforeEachCallback;
import org.junit.jupiter.api.extension.ExtensionContext;

/**
 * Boots the stand-in host with the mod once per test run, in a fresh game folder, and holds the helpers the
 * tests share: messages, items, the wand, the client's frame texts and putting the shared world back.
 */
public final class TestGame {

    /** The host every test plays in. */
    public static final GameHost H = host();

    private TestGame() {}

    /**
     * synchronized so parallel callers boot only once. Each test run gets a new temporary game
     * folder.
     */
    public static synchronized GameHost host() {
        if (GameHost.current() == null) {
            try {
                GameHost.boot(Files.createTempDirectory("kobasetraders-game"));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return GameHost.current();
    }

    /** Writes {@code key=value} into the server config file and reads the config again, as the next start does. */
    public static void serverConfig(String key, String value) {
        Path file = H.gameDir.resolve("config").resolve(PeldedorTraders.MOD_ID + "-server.properties");
        try {
            // Only lines starting with "key=" are replaced. A key not already in the file is not
            // added, so its value is never written.
            List<String> lines = Files.readAllLines(file).stream()
                    .map(l -> l.startsWith(key + "=") ? key + "=" + value : l).toList();
            Files.write(file, lines);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // Rereading the config applies the change at once, as the next start would.
        Config.register();
    }

    /** Reads both config files again, which sets every option back to its value there. */
    public static void resetConfig() {
        Config.register();
    }

    /** The English text of a mod key, named without the mod id: {@code msg("message.saved", name)}. */
    public static String msg(String key, Object... args) {
        // Splits at the first dot only: "message.saved" becomes "message.kobasetraders.saved". The
        // key must contain a dot.
        String[] parts = key.split("\\.", 2);
        return Component.m_237110_(parts[0] + ".kobasetraders." + parts[1], args).getString();
    }

    /** The texts of the messages, in order. */
    public static List<String> strings(List<Component> messages) {
        return messages.stream().map(Component::getString).toList();
    }

    /** The text of the last message, or "" when there is none. */
    public static String last(List<Component> messages) {
        return messages.isEmpty() ? "" : messages.get(messages.size() - 1).getString();
    }

    /** The registered item, by id ({@code "bread"} is {@code "minecraft:bread"}). */
    public static Item item(String id) {
        return BuiltInRegistries.f_257033_.getValue(new ResourceLocation(id));
    }

    public static ItemStack stack(String id, int count) {
        return new ItemStack(item(id), count);
    }

    /** A trade of one emerald for {@code result}. */
    public static TradeDef sells(ItemStack result) {
        return TradeDef.of(new ItemStack(Items.f_42616_), result);
    }

    /** Opening hours that exclude the current time, with the given closed action. */
    public static TraderData closedNow(TraderData d, Behaviour.Closed action) {
        // Worked example: now = 1400 gives openFrom 20 and openTo 80. The window wraps past 1440
        // and still excludes now.
        int now = Clock.minutesOfDay(H.level.m_46468_());
        d.behaviour.hoursEnabled = true;
        d.behaviour.openFrom = (now + 60) % 1440;
        d.behaviour.openTo = (now + 120) % 1440;
        d.behaviour.closed = action;
        return d;
    }

    /** The server trader added last (and not removed). */
    public static TraderEntity newest() {
        // reduce keeps the last trader in allEntities order. orElseThrow fails when no trader is
        // left.
        return (TraderEntity) H.level.allEntities().stream().filter(e -> e instanceof TraderEntity && !e.m_213877_())
                .reduce((a, b) -> b).orElseThrow();
    }

    /** The client level's copy of a server entity. */
    @SuppressWarnings("unchecked")
    public static <E extends Entity> E client(E server) {
        // Same id on the client level. The host must tick after a spawn before the copy exists, as
        // TraderRendererTest.spawn does.
        return (E) H.client.f_91073_.m_6815_(server.m_19879_());
    }

    /** Puts the stack in the player's main hand. */
    public static ItemStack hold(ServerPlayer p, ItemStack stack) {
        p.m_21008_(InteractionHand.MAIN_HAND, stack);
        return stack;
    }

    public static ItemStack wand() {
        return new ItemStack(ModRegistry.TRADER_WAND.get());
    }

    /** The local player uses the held item on the ground block at (x, 63, z), clicking its top. */
    public static InteractionResult useOnGround(int x, int z) {
        return H.useItemOn(H.player, InteractionHand.MAIN_HAND, new BlockPos(x, 63, z), Direction.UP);
    }

    /** The client sends an editor action for the trader to the server. */
    public static void action(Entity trader, TraderEditing.Action action) {
        ModNetwork.sendToServer(new TraderActionMessage(trader.m_19879_(), action));
    }

    /** The client renders a frame with the mouse at (mouseX, mouseY); what it drew. */
    public static GuiGraphics frame(int mouseX, int mouseY) {
        return H.client.renderFrame(mouseX, mouseY);
    }

    /** The texts the client draws in one frame, in drawing order. */
    public static List<String> texts() {
        return frame(0, 0).texts.stream().map(Text::text).toList();
    }

    /** Whether some text drawn this frame contains {@code part}. */
    public static boolean shows(String part) {
        return texts().stream().anyMatch(t -> t.contains(part));
    }

    /** The last (or first) text drawn starting with the label (widgets draw after captions and lists). */
    public static Text find(String label, boolean last) {
        // A prefix match, so "Load" also hits "Load all". Taking the last hit picks the widget,
        // which draws after captions and lists.
        List<Text> hits = frame(0, 0).texts.stream().filter(t -> t.text().startsWith(label)).toList();
        assertTrue(!hits.isEmpty(), () -> "nothing drawn as '" + label + "' in " + texts());
        return hits.get(last ? hits.size() - 1 : 0);
    }

    public static Text find(String label) {
        return find(label, true);
    }

    public static void click(String label) {
        click(label, 0);
    }

    /** Presses and releases the mouse button on the widget drawn with this label. */
    public static void click(String label, int button) {
        Text t = find(label);
        // Clicks 2 pixels right and 4 pixels down from the text's origin, inside the widget.
        clickAt(t.x() + 2, t.y() + 4, button);
    }

    public static void clickAt(int x, int y, int button) {
        // Press and release happen at the same point, so a widget that acts on release sees both.
        H.client.click(x, y, button);
        H.client.release(x, y, button);
    }

    /** Notes the {@link World} before each test and puts it back after the test's own clean-up. */
    public static final class KeepWorld implements BeforeEachCallback, AfterEachCallback {
        @Override
        public void beforeEach(ExtensionContext context) {
            // The snapshot is kept in the global store under World.class. afterEach runs after the
            // test class's own @AfterEach methods, and also when the test fails.
            context.getStore(ExtensionContext.Namespace.GLOBAL).put(World.class, new World());
        }

        @Override
        public void afterEach(ExtensionContext context) {
            context.getStore(ExtensionContext.Namespace.GLOBAL).remove(World.class, World.class).restore();
        }
    }

    /**
     * The shared world as a test finds it: time, the players (inventory, place, op level, game mode; their messages
     * are cleared), the entities, the client (window size, hidden GUI, clipboard). {@link #restore()} puts it back,
     * closes menus and the screen, lets players who joined since leave, discards the entities added since, releases
     * sneak, shift and control, and rereads the config.
     */
    public static final class World {
        private final long gameTime = H.level.m_46467_();
        private final long dayTime = H.level.m_46468_();
        private final Set<UUID> entities = new HashSet<>();
        /**
         * A copy, so players joining later do not change the snapshot.
         */
        private final List<ServerPlayer> players = List.copyOf(H.server.players());
        private final List<PlayerState> states = players.stream().map(PlayerState::new).toList();
        private final int width = H.client.windowWidth;
        private final int height = H.client.windowHeight;
        private final boolean hideGui = H.client.f_91066_.hideGui;
        private final String clipboard = H.client.f_91068_.m_90876_();

        private World() {
            H.level.allEntities().forEach(e -> entities.add(e.m_20148_()));
            // Messages are cleared at the start so each test sees only its own.
            players.forEach(p -> List.of(p.chat, p.actionBar).forEach(List::clear));
        }

        public void restore() {
            // Menus and the screen are closed before players are removed and entities discarded.
            players.forEach(H::closeMenu);
            H.client.m_91152_(null);
            // Iterates over a copy because removePlayer changes the server's player list.
            List.copyOf(H.server.players()).stream().filter(p -> !players.contains(p)).forEach(H::removePlayer);
            // Players are never discarded here. Players who joined were already removed above.
            H.level.allEntities().stream().filter(e -> !(e instanceof Player) && !entities.contains(e.m_20148_()))
                    .forEach(Entity::m_146870_);
            states.forEach(PlayerState::restore);
            Minecraft client = H.client;
            client.shiftDown = false;
            client.controlDown = false;
            client.f_91066_.hideGui = hideGui;
            client.f_91068_.m_90911_(clipboard);
            if (client.windowWidth != width || client.windowHeight != height) client.resize(width, height);
            // One tick runs before the time is set, so the time that stays is the recorded one.
            H.tick();
            H.level.setGameTime(gameTime);
            H.level.setDayTime(dayTime);
            // The config is reread last, after everything else is back.
            resetConfig();
        }
    }

    private record PlayerState(ServerPlayer p, List<ItemStack> items, double[] place, int opLevel, boolean creative) {
        PlayerState(ServerPlayer p) {
            this(p, IntStream.range(0, p.m_150109_().m_6643_()).mapToObj(s -> p.m_150109_().m_8020_(s).m_41777_())
                            .toList(),
                    new double[] {p.m_20185_(), p.m_20186_(), p.m_20189_(), p.m_146908_()},
                    H.server.opLevel(p.m_20148_()), p.m_7500_());
        }

        void restore() {
            // Only the slots recorded at capture are written back.
            IntStream.range(0, items.size()).forEach(s -> p.m_150109_().setItem(s, items.get(s)));
            p.m_20260_(false);
            p.setOpLevel(opLevel);
            // Only creative or survival comes back. Any other recorded mode returns as survival.
            p.setGameMode(creative ? GameType.CREATIVE : GameType.SURVIVAL);
            p.m_7678_(place[0], place[1], place[2], (float) place[3], 0f);
        }
    }
}

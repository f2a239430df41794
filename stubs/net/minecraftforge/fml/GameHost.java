// The stand-in's boot and host: sets up the game folder, mod bus and mod, posts the loading events, starts server, level, players and client, and offers the host-side actions a player takes.
package net.minecraftforge.fml;

import com.mojang.authlib.GameProfile;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.GameType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.registries.RegisterEvent;

public final class GameHost {
    private static final String MOD_CLASS = "de.peldedor.traders.PeldedorTraders";
    private static GameHost current;

    public final Path gameDir;
    public final MinecraftServer server;
    /** The overworld; a new one after {@link #restartServer()}. */
    public ServerLevel level;
    /** The local player ("Dev", op level 4, creative), whose client runs here. */
    public final ServerPlayer player;
    public final Minecraft client;
    /** Each creative tab's entries as the mod's listeners filled them. */
    public final Map<ResourceKey<CreativeModeTab>, List<ItemStack>> creativeTabs = new LinkedHashMap<>();
    private final ClientLevel clientLevel;

    static {
        // Async work (skin lookups) then runs on the common pool, which the client's tick can wait for,
        // also on machines with one or two cores.
        System.setProperty("java.util.concurrent.ForkJoinPool.common.parallelism", "2");
    }

    private GameHost(Path gameDir) throws ReflectiveOperationException {
        this.gameDir = gameDir;
        FMLPaths.setGameDir(gameDir);
        FMLEnvironment.dist = Dist.CLIENT;
        Class.forName(MOD_CLASS).getConstructor().newInstance();

        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        modBus.post(new RegisterEvent());
        EntityAttributeCreationEvent attributes = new EntityAttributeCreationEvent();
        modBus.post(attributes);
        attributes.getAttributes().forEach((type, supplier) -> DefaultAttributes.put(type, supplier));
        for (ResourceKey<CreativeModeTab> key : CreativeModeTabs.keys()) {
            BuildCreativeModeTabContentsEvent tab = new BuildCreativeModeTabContentsEvent(key);
            modBus.post(tab);
            creativeTabs.put(key, tab.getEntries());
        }

        this.server = new MinecraftServer(gameDir);
        this.level = server.m_129783_();
        this.player = server.addPlayer("Dev");
        player.setOpLevel(4);
        player.setGameMode(GameType.CREATIVE);

        this.clientLevel = new ClientLevel();
        GameProfile profile = player.m_36316_();
        LocalPlayer local = new LocalPlayer(clientLevel, profile);
        clientLevel.bind(local, player);
        clientLevel.syncFrom(level);
        Minecraft.start(clientLevel, local);
        this.client = Minecraft.m_91087_();

        EntityRenderersEvent.RegisterRenderers renderers = new EntityRenderersEvent.RegisterRenderers();
        modBus.post(renderers);
        client.m_91290_().registerAll(renderers.getRenderers());
    }

    /** Boots once per JVM with the game folder {@code gameDir}; later calls return the same host. */
    public static synchronized GameHost boot(Path gameDir) {
        if (current == null) {
            try {
                Path dir = gameDir.toAbsolutePath();
                Files.createDirectories(dir);
                current = new GameHost(dir);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot construct " + MOD_CLASS, e);
            }
        }
        return current;
    }

    @Nullable
    public static GameHost current() {
        return current;
    }

    /** One server tick (time, every entity), then the client level refreshes its copies and the client ticks. */
    public void tick() {
        server.tick();
        clientLevel.syncFrom(level);
        client.tick();
    }

    public void tick(int n) {
        for (int i = 0; i < n; i++) {
            tick();
        }
    }

    /** Another player: server only, survival, not an op. */
    public ServerPlayer addPlayer(String name) {
        return server.addPlayer(name);
    }

    /** A player added with {@link #addPlayer} leaves the server. */
    public void removePlayer(ServerPlayer player) {
        server.removePlayer(player);
    }

    /** A player right-clicks an entity: Forge's EntityInteract first (cancelled: its result), else the entity's interact. */
    public InteractionResult interactEntity(ServerPlayer player, Entity target, InteractionHand hand) {
        PlayerInteractEvent.EntityInteract event = new PlayerInteractEvent.EntityInteract(player, hand, target);
        if (MinecraftForge.EVENT_BUS.post(event)) {
            return event.getCancellationResult();
        }
        return target.m_6096_(player, hand);
    }

    /** A player uses the item in {@code hand} on the block at {@code pos}, clicking its {@code face}. */
    public InteractionResult useItemOn(ServerPlayer player, InteractionHand hand, BlockPos pos, Direction face) {
        ItemStack stack = player.m_21120_(hand);
        return stack.m_41720_().m_6225_(new UseOnContext(player.m_9236_(), player, hand, stack, pos, face));
    }

    /** A player uses the item in {@code hand} in the air. */
    public InteractionResultHolder<ItemStack> useItem(ServerPlayer player, InteractionHand hand) {
        return player.m_21120_(hand).m_41720_().m_7203_(player.m_9236_(), player, hand);
    }

    /** Takes one trade of offer {@code offerIndex} from the player's open trading menu; false if refused or none is open. */
    public boolean takeTrade(ServerPlayer player, int offerIndex) {
        return player.f_36096_ instanceof MerchantMenu menu && menu.takeTrade(offerIndex);
    }

    /** The player closes their open menu. */
    public void closeMenu(ServerPlayer player) {
        player.m_6915_();
    }

    /** Saves everything, then the server reads a fresh level from disk (entities through their own save/load). */
    public void restartServer() {
        server.restart();
        this.level = server.m_129783_();
        clientLevel.syncFrom(level);
    }

    /** Saves one entity through its own save, unloads it and loads it back; returns the loaded entity. */
    @Nullable
    public Entity reloadEntity(Entity entity) {
        CompoundTag tag = level.saveEntity(entity);
        level.unload(entity);
        return level.loadEntity(tag);
    }
}

/*
 * Sets up one SimpleChannel and registers five message types on it, each with its encoder,
 * decoder, handler and the one direction it may travel. The two client-bound messages hand their
 * handler the raw network context, while the three server-bound ones go through onServer, which
 * moves the work onto the main thread and passes the sending player. Message ids come from the
 * order of the register calls, so client and server must register in the same order before any
 * message is sent through sendTo or sendToServer.
 */
package de.peldedor.traders.network;

import de.peldedor.traders.PeldedorTraders;

import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

/** The mod's one network channel and its five messages. */
public final class ModNetwork {

    /**
     * Client and server both accept the channel only when the other side reports exactly this
     * string, so changing it makes builds with different values refuse each other.
     */
    private static final String VERSION = "1";

    /**
     * The channel is named modid:main; the two VERSION::equals predicates are the client and
     * server acceptance checks.
     */
    private static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation(PeldedorTraders.MOD_ID, "main"), () -> VERSION, VERSION::equals, VERSION::equals);

    private ModNetwork() {}

    public static void register() {
        // Ids run 0 to 4 in call order: OpenEditor 0, Greeting 1, SaveTrader 2, SpawnTrader 3,
        // TraderAction 4; inserting a message in between shifts every later id.
        int id = 0;
        CHANNEL.registerMessage(id++, OpenEditorMessage.class, OpenEditorMessage::encode,
                OpenEditorMessage::decode, OpenEditorMessage::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(id++, GreetingMessage.class, GreetingMessage::encode,
                GreetingMessage::decode, GreetingMessage::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        // The server-bound handlers take the message and the player, and onServer adapts them to
        // the context-based handler the channel expects.
        CHANNEL.registerMessage(id++, SaveTraderMessage.class, SaveTraderMessage::encode,
                SaveTraderMessage::decode, onServer(SaveTraderMessage::handle), Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(id++, SpawnTraderMessage.class, SpawnTraderMessage::encode,
                SpawnTraderMessage::decode, onServer(SpawnTraderMessage::handle), Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(id++, TraderActionMessage.class, TraderActionMessage::encode,
                TraderActionMessage::decode, onServer(TraderActionMessage::handle), Optional.of(NetworkDirection.PLAY_TO_SERVER));
    }

    /** Runs a client-to-server message's handler on the main thread with the sending player. */
    private static <M> BiConsumer<M, Supplier<NetworkEvent.Context>> onServer(BiConsumer<M, ServerPlayer> handler) {
        return (m, ctx) -> {
            // enqueueWork runs the handler later on the main game thread rather than the network
            // thread; the sender is read inside that work.
            ctx.get().enqueueWork(() -> handler.accept(m, ctx.get().getSender()));
            // The packet is marked handled at once, even though the queued work has not run yet.
            ctx.get().setPacketHandled(true);
        };
    }

    public static void sendTo(ServerPlayer player, Object message) {
        // The PLAYER distributor sends to that one player only.
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), message);
    }

    public static void sendToServer(Object message) {
        // Client side only: goes to the server the client is connected to.
        CHANNEL.sendToServer(message);
    }
}

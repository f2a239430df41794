// Stand-in for Forge's simple channel: a loopback in one JVM; each message goes encode -> bytes -> decode -> handler.
package net.minecraftforge.network.simple;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.fml.GameHost;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * Where Forge writes each message to a network connection and the receiving side handles it on its
 * network thread, here the handler has run on the caller's thread before send or sendToServer
 * returns.
 */
public class SimpleChannel {
    private final Map<Class<?>, Codec<?>> byType = new HashMap<>();
    private final Map<Integer, Codec<?>> byIndex = new HashMap<>();

    public <M> void registerMessage(int index, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder,
            Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> handler,
            Optional<NetworkDirection> direction) {
        Codec<M> codec = new Codec<>(index, encoder, decoder, handler, direction);
        if (byIndex.putIfAbsent(index, codec) != null || byType.putIfAbsent(type, codec) != null) {
            throw new IllegalArgumentException("message " + type.getName() + " or index " + index + " registered twice");
        }
    }

    /** Only the host's local player has a client; messages to any other player are dropped. */
    public void send(PacketDistributor.PacketTarget target, Object message) {
        if (target.player() == localPlayer()) {
            deliver(message, new NetworkEvent.Context(NetworkDirection.PLAY_TO_CLIENT, null));
        }
    }

    /** The server handles the message with the host's local player as sender. */
    public void sendToServer(Object message) {
        deliver(message, new NetworkEvent.Context(NetworkDirection.PLAY_TO_SERVER, localPlayer()));
    }

    private static ServerPlayer localPlayer() {
        GameHost host = GameHost.current();
        if (host == null) {
            throw new IllegalStateException("no message can travel before GameHost.boot");
        }
        return host.player;
    }

    private void deliver(Object message, NetworkEvent.Context context) {
        Codec<?> sent = byType.get(message.getClass());
        if (sent == null) {
            throw new IllegalArgumentException("unregistered message " + message.getClass().getName());
        }
        FriendlyByteBuf buf = new FriendlyByteBuf();
        buf.m_130130_(sent.index);
        sent.encodeUnchecked(message, buf);
        Codec<?> received = byIndex.get(buf.m_130242_());
        received.decodeAndHandle(buf, context);
    }

    private record Codec<M>(int index, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
            BiConsumer<M, Supplier<NetworkEvent.Context>> handler, Optional<NetworkDirection> direction) {

        @SuppressWarnings("unchecked")
        void encodeUnchecked(Object message, FriendlyByteBuf buf) {
            encoder.accept((M) message, buf);
        }

        void decodeAndHandle(FriendlyByteBuf buf, NetworkEvent.Context context) {
            if (direction.isPresent() && direction.get() != context.getDirection()) {
                throw new IllegalStateException("message " + index + " may not travel " + context.getDirection());
            }
            M message = decoder.apply(buf);
            handler.accept(message, () -> context);
        }
    }
}

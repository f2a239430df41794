/*
 * Carries a trader's name and greeting lines from server to client. Encode and decode must handle
 * the fields in the same order with the same 256 and 1024 limits. Handle queues the overlay call
 * instead of running it directly.
 */
package de.peldedor.traders.network;

import de.peldedor.traders.client.GreetingOverlay;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server → Client: a trader's name and greeting lines for the greeting overlay.
 */
public record GreetingMessage(String name, List<String> lines) {

    public static void encode(GreetingMessage m, FriendlyByteBuf buf) {
        buf.m_130072_(m.name, 256);
        buf.m_236828_(m.lines, (b, s) -> b.m_130072_(s, 1024));
    }

    public static GreetingMessage decode(FriendlyByteBuf buf) {
        return new GreetingMessage(buf.m_130136_(256), buf.m_236845_(b -> b.m_130136_(1024)));
    }

    /**
     * The overlay call is queued on the network context's work queue, and DistExecutor runs it
     * only on the client side.
     */
    public static void handle(GreetingMessage m, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> GreetingOverlay.show(m.name, m.lines)));
        ctx.get().setPacketHandled(true);
    }
}

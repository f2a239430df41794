package de.peldedor.traders.network;

import de.peldedor.traders.PeldedorTraders;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

/** The mod's one network channel and its five messages. */
public final class ModNetwork {

    private static final String VERSION = "1";

    private static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation(PeldedorTraders.MOD_ID, "main"), () -> VERSION, VERSION::equals, VERSION::equals);

    private ModNetwork() {}

    public static void register() {
        int id = 0;
        CHANNEL.registerMessage(id++, OpenEditorMessage.class, OpenEditorMessage::encode,
                OpenEditorMessage::decode, OpenEditorMessage::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(id++, GreetingMessage.class, GreetingMessage::encode,
                GreetingMessage::decode, GreetingMessage::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(id++, SaveTraderMessage.class, SaveTraderMessage::encode, SaveTraderMessage::decode,
                (m, ctx) -> {
                    ctx.get().enqueueWork(() -> SaveTraderMessage.handle(m, ctx.get().getSender()));
                    ctx.get().setPacketHandled(true);
                }, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(id++, SpawnTraderMessage.class, SpawnTraderMessage::encode, SpawnTraderMessage::decode,
                (m, ctx) -> {
                    ctx.get().enqueueWork(() -> SpawnTraderMessage.handle(m, ctx.get().getSender()));
                    ctx.get().setPacketHandled(true);
                }, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(id++, TraderActionMessage.class, TraderActionMessage::encode,
                TraderActionMessage::decode, (m, ctx) -> {
                    ctx.get().enqueueWork(() -> TraderActionMessage.handle(m, ctx.get().getSender()));
                    ctx.get().setPacketHandled(true);
                }, Optional.of(NetworkDirection.PLAY_TO_SERVER));
    }

    public static void sendTo(ServerPlayer player, Object message) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), message);
    }

    public static void sendToServer(Object message) {
        CHANNEL.sendToServer(message);
    }
}

// Stand-in for Forge's packet distributor: only PLAYER (one server player) is used.
package net.minecraftforge.network;

import java.util.function.Supplier;

import net.minecraft.server.level.ServerPlayer;

public class PacketDistributor {
    public static final PacketDistributor PLAYER = new PacketDistributor();

    private PacketDistributor() {}

    public PacketTarget with(Supplier<ServerPlayer> player) {
        return new PacketTarget(player.get());
    }

    /** The player a message is sent to. */
    public record PacketTarget(ServerPlayer player) {
    }
}

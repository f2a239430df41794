/*
 * Sends an entity id and a TraderEditing.Action to the server, which runs that action on the
 * trader for the sending player.
 */
package de.peldedor.traders.network;

import de.peldedor.traders.server.TraderEditing;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;

/** Client → Server: perform an action on a trader. */
public record TraderActionMessage(int entityId, TraderEditing.Action action) {

    public static void encode(TraderActionMessage m, FriendlyByteBuf buf) {
        buf.m_130130_(m.entityId);
        buf.m_130068_(m.action);
    }

    public static TraderActionMessage decode(FriendlyByteBuf buf) {
        // The Action enum class is passed to the read, so the value comes back as the same enum
        // type that encode wrote.
        return new TraderActionMessage(buf.m_130242_(), buf.m_130066_(TraderEditing.Action.class));
    }

    public static void handle(TraderActionMessage m, ServerPlayer player) {
        TraderEditing.action(player, m.entityId, m.action);
    }
}

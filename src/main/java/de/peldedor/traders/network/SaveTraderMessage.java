/*
 * Carries edited trader data for one entity id to the server, where handle passes it with the
 * sending player to TraderEditing.save.
 */
package de.peldedor.traders.network;

import de.peldedor.traders.server.TraderEditing;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;

/** Client → Server: save edited trader data (missing data arrives as an empty tag). */
public record SaveTraderMessage(int entityId, CompoundTag data) {

    public static void encode(SaveTraderMessage m, FriendlyByteBuf buf) {
        buf.m_130130_(m.entityId);
        buf.m_130079_(m.data);
    }

    public static SaveTraderMessage decode(FriendlyByteBuf buf) {
        int id = buf.m_130242_();
        CompoundTag tag = buf.m_130260_();
        // Putting an empty tag in place of a null read means TraderEditing.save never receives
        // null data.
        return new SaveTraderMessage(id, tag == null ? new CompoundTag() : tag);
    }

    public static void handle(SaveTraderMessage m, ServerPlayer player) {
        TraderEditing.save(player, m.entityId, m.data);
    }
}

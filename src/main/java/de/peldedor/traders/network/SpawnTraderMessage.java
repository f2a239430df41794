/*
 * Carries a block position and a trader config to the server. Handle turns the tag into TraderData
 * and asks TraderEditing to spawn that trader for the sending player.
 */
package de.peldedor.traders.network;

import de.peldedor.traders.model.TraderData;
import de.peldedor.traders.server.TraderEditing;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;

/** Client → Server: spawn a new trader with the given config at {@code pos}. */
public record SpawnTraderMessage(BlockPos pos, CompoundTag data) {

    public static void encode(SpawnTraderMessage m, FriendlyByteBuf buf) {
        buf.m_130064_(m.pos);
        buf.m_130079_(m.data);
    }

    public static SpawnTraderMessage decode(FriendlyByteBuf buf) {
        BlockPos pos = buf.m_130135_();
        CompoundTag tag = buf.m_130260_();
        return new SpawnTraderMessage(pos, tag == null ? new CompoundTag() : tag);
    }

    public static void handle(SpawnTraderMessage m, ServerPlayer player) {
        TraderData d;
        try {
            // If fromTag throws, the handler returns before spawnFor, so no trader is spawned from
            // a tag that could not be parsed.
            d = TraderData.fromTag(m.data);
        } catch (RuntimeException e) {
            return; // malformed payload — ignore
        }
        TraderEditing.spawnFor(player, m.pos, d);
    }
}

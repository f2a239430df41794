/*
 * Sends a trader's entity id, two tag payloads, the owner name and editor limits to the client,
 * which opens the editor through ClientPackets on its work queue. Encode and decode mirror each
 * other field for field, so any new component must be added at the same position in both.
 */
package de.peldedor.traders.network;

import de.peldedor.traders.client.ClientPackets;

import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** Server → Client: open the trader editor with the given config. */
public record OpenEditorMessage(int entityId, CompoundTag data, CompoundTag runtime,
                                String owner, int flags, int maxTrades, int maxRadius) {

    /** Bit flags for {@link #flags}. */
    public static final int PRIVILEGED = 1;
    /**
     * The flags field is a bitmask of these values; for example, 3 sets both PRIVILEGED and
     * SPAWN_EGGS.
     */
    public static final int SPAWN_EGGS = 2;

    public static void encode(OpenEditorMessage m, FriendlyByteBuf buf) {
        buf.m_130130_(m.entityId);
        buf.m_130079_(m.data);
        buf.m_130079_(m.runtime);
        buf.m_130072_(m.owner, 64);
        buf.m_130130_(m.flags);
        buf.m_130130_(m.maxTrades);
        buf.m_130130_(m.maxRadius);
    }

    /**
     * Java evaluates constructor arguments left to right, so the two tag reads fill data and then
     * runtime, matching the order encode wrote them.
     */
    public static OpenEditorMessage decode(FriendlyByteBuf buf) {
        return new OpenEditorMessage(buf.m_130242_(), buf.m_130260_(), buf.m_130260_(),
                buf.m_130136_(64), buf.m_130242_(), buf.m_130242_(), buf.m_130242_());
    }

    public static void handle(OpenEditorMessage m, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientPackets.openEditor(m)));
        ctx.get().setPacketHandled(true);
    }
}

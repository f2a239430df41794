/*
 * Maps each owner UUID to the set of trader UUIDs they own and persists that map as saved data.
 * Add and remove never leave an empty set behind, and count returns 0 for unknown owners. The save
 * method writes the same Owners list layout that load reads back.
 */
package de.peldedor.traders.server;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/** Reverse index owner → trader UUIDs, stored with the overworld's saved data. */
public final class OwnerRegistry extends SavedData {

    private static final String NAME = "kobasetraders_owners";

    private final Map<UUID, Set<UUID>> owned = new HashMap<>();

    /**
     * NAME is the key the data is stored under, and load and the constructor are the two ways an
     * instance is built.
     */
    public static OwnerRegistry get(MinecraftServer server) {
        return server.m_129783_().m_8895_()
                .m_164861_(OwnerRegistry::load, OwnerRegistry::new, NAME);
    }

    public int count(UUID owner) {
        // An owner with no entry yields an empty set, so an unknown owner counts as 0.
        return owned.getOrDefault(owner, Set.of()).size();
    }

    public void add(UUID owner, UUID trader) {
        // The m_77762_ call runs only when the trader was newly added, so adding the same pair
        // twice changes nothing.
        if (owned.computeIfAbsent(owner, k -> new HashSet<>()).add(trader)) m_77762_();
    }

    public void remove(UUID owner, UUID trader) {
        Set<UUID> set = owned.get(owner);
        if (set != null && set.remove(trader)) {
            // Removing the owner once their set is empty keeps count at 0 and keeps empty entries
            // out of the saved list.
            if (set.isEmpty()) owned.remove(owner);
            m_77762_();
        }
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();
        owned.forEach((owner, traders) -> {
            CompoundTag entry = new CompoundTag();
            entry.m_128362_("Owner", owner);
            ListTag ids = new ListTag();
            traders.forEach(t -> ids.add(NbtUtils.m_129226_(t)));
            entry.m_128365_("Traders", ids);
            list.add(entry);
        });
        tag.m_128365_("Owners", list);
        return tag;
    }

    private static OwnerRegistry load(CompoundTag tag) {
        OwnerRegistry r = new OwnerRegistry();
        // 10 = compound tags, 11 = int-array tags (UUIDs)
        for (Tag t : tag.m_128437_("Owners", 10)) {
            CompoundTag entry = (CompoundTag) t;
            Set<UUID> set = new HashSet<>();
            for (Tag id : entry.m_128437_("Traders", 11)) {
                set.add(NbtUtils.m_129233_(id));
            }
            r.owned.put(entry.m_128342_("Owner"), set);
        }
        return r;
    }
}

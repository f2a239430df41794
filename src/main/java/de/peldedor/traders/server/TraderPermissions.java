/*
 * Decides who may spawn traders, who may edit a given trader and who bypasses the deny list.
 * Players at permission level 2 pass canEdit and canSpawn outright, while bypassesDenyList also
 * requires OPS_BYPASS_DENY.
 */
package de.peldedor.traders.server;

import de.peldedor.traders.Config;
import de.peldedor.traders.entity.TraderEntity;

import net.minecraft.server.level.ServerPlayer;

/** One place for trader permission rules, checked server-side. */
public final class TraderPermissions {

    private TraderPermissions() {}

    /** Operators (permission level 2) are always trusted. */
    public static boolean isPrivileged(ServerPlayer player) {
        return player.m_20310_(2);
    }

    public static boolean canEdit(ServerPlayer player, TraderEntity trader) {
        if (isPrivileged(player)) {
            return true;
        }
        // In CREATIVE edit mode, any player for whom this check is true can edit any trader, not
        // only their own.
        if (Config.EDIT_PERMISSION.get() == Config.EditPermission.CREATIVE && player.m_7500_()) {
            return true;
        }
        // Otherwise only the owner may edit, and only when owner editing is enabled. A trader with
        // a null owner is editable only under the earlier rules.
        return Config.ALLOW_OWNER_EDIT.get() && player.m_20148_().equals(trader.data().owner);
    }

    public static boolean canSpawn(ServerPlayer player) {
        if (isPrivileged(player)) {
            return true;
        }
        return switch (Config.SPAWN_PERMISSION.get()) {
            case ALL -> true;
            case CREATIVE -> player.m_7500_();
            // Under OPS, only privileged players may spawn, and they were already accepted above.
            case OPS -> false;
        };
    }

    public static boolean bypassesDenyList(ServerPlayer player) {
        return isPrivileged(player) && Config.OPS_BYPASS_DENY.get();
    }
}

// Stand-in for Minecraft's client level: client copies (same type, same id) of the server's entities, refreshed from the server each tick.
package net.minecraft.client.multiplayer;

import javax.annotation.Nullable;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {

    public ClientLevel() {
        super(true);
    }

    /** Makes {@code copy} (the local player) the client copy of {@code serverEntity}. */
    public void bind(Entity copy, Entity serverEntity) {
        forget(copy);
        copy.m_20234_(serverEntity.m_19879_());
        m_7967_(copy);
    }

    /**
     * Refreshes from the server: times, a copy for each live server entity (made by its type, a
     * RemotePlayer for other players), position, rotation, name and changed synched data through
     * {@code Entity.syncFrom}, the local player's inventory; copies of gone entities are dropped.
     */
    public void syncFrom(ServerLevel server) {
        // Minecraft fills its client level from network packets; this stub copies the server level
        // directly on each call.
        setGameTime(server.m_46467_());
        setDayTime(server.m_46468_());
        for (Entity copy : allEntities()) {
            if (server.m_6815_(copy.m_19879_()) == null) {
                copy.m_142687_(Entity.RemovalReason.DISCARDED);
                forget(copy);
            }
        }
        for (Entity entity : server.allEntities()) {
            if (entity.m_213877_()) {
                continue;
            }
            Entity copy = m_6815_(entity.m_19879_());
            if (copy == null) {
                copy = newCopy(entity);
                if (copy == null) {
                    continue;
                }
                copy.m_20234_(entity.m_19879_());
                m_7967_(copy);
            }
            copy.syncFrom(entity);
            if (copy instanceof LocalPlayer local && entity instanceof Player player) {
                Inventory from = player.m_150109_();
                Inventory to = local.m_150109_();
                for (int i = 0; i < from.m_6643_(); i++) {
                    to.setItem(i, from.m_8020_(i).m_41777_());
                }
            }
        }
    }

    @Nullable
    private Entity newCopy(Entity entity) {
        if (entity instanceof Player player) {
            return new RemotePlayer(this, player.m_36316_());
        }
        return entity.m_6095_().m_20615_(this);
    }
}

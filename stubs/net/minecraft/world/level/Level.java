// Stand-in for Minecraft's Level: one flat world (solid below y = 64, air above, loaded within build height and border) with entities by id and UUID and game/day time.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;

public class Level {
    /** Flat world: blocks below this height are solid ground, from here up air. */
    public static final int GROUND_Y = 64;

    /** isClientSide */
    public final boolean f_46443_;
    private final Map<Integer, Entity> byId = new LinkedHashMap<>();
    private final Map<UUID, Entity> byUuid = new HashMap<>();
    private long gameTime;
    private long dayTime;

    protected Level(boolean clientSide) {
        this.f_46443_ = clientSide;
    }

    /** addFreshEntity: refused while another live entity has the same UUID. */
    public boolean m_7967_(Entity entity) {
        Entity old = byUuid.get(entity.m_20148_());
        if (old != null && old != entity && !old.m_213877_()) {
            return false;
        }
        byId.put(entity.m_19879_(), entity);
        byUuid.put(entity.m_20148_(), entity);
        return true;
    }

    /** getEntity(id); removed entities are not found. */
    @Nullable
    public Entity m_6815_(int id) {
        Entity e = byId.get(id);
        return e == null || e.m_213877_() ? null : e;
    }

    @Nullable
    protected Entity byUuid(UUID id) {
        Entity e = byUuid.get(id);
        return e == null || e.m_213877_() ? null : e;
    }

    /** Every entity the level holds (removed ones until the next tick drops them). */
    public List<Entity> allEntities() {
        return new ArrayList<>(byId.values());
    }

    /** Drops removed entities, then ticks every other one. */
    public void tickEntities() {
        for (Entity e : allEntities()) {
            if (e.m_213877_()) {
                forget(e);
            }
        }
        for (Entity e : allEntities()) {
            if (!e.m_213877_()) {
                e.m_8119_();
            }
        }
    }

    /** Takes an entity out of the level's maps at once. */
    protected void forget(Entity entity) {
        byId.remove(entity.m_19879_(), entity);
        byUuid.remove(entity.m_20148_(), entity);
    }

    /** players() */
    public List<? extends Player> m_6907_() {
        List<Player> players = new ArrayList<>();
        for (Entity e : byId.values()) {
            if (e instanceof Player p && !p.m_213877_()) {
                players.add(p);
            }
        }
        return players;
    }

    /** getNearestPlayer: the closest live, non-spectator player within {@code distance} (negative: any). */
    @Nullable
    public Player m_45930_(Entity from, double distance) {
        Player best = null;
        double bestSq = distance < 0 ? Double.MAX_VALUE : distance * distance;
        for (Player p : m_6907_()) {
            // Minecraft skips only spectators, so a player asking finds itself; here it is
            // skipped.
            if (p == from || !p.m_6084_() || p.m_5833_()) {
                continue;
            }
            double d = p.m_20280_(from);
            if (d <= bestSq) {
                bestSq = d;
                best = p;
            }
        }
        return best;
    }

    /** getGameTime */
    public long m_46467_() {
        return gameTime;
    }

    /** getDayTime */
    public long m_46468_() {
        return dayTime;
    }

    public void setGameTime(long time) {
        this.gameTime = time;
    }

    /** Sets the time of day, as {@code /time set} does. */
    public void setDayTime(long time) {
        this.dayTime = time;
    }

    /** Advances game and day time by one tick. */
    protected void advanceTime() {
        gameTime++;
        // Minecraft advances day time only while the daylight cycle rule is on.
        dayTime++;
    }

    /** getBlockState: flat ground. */
    public BlockState m_8055_(BlockPos pos) {
        return pos.m_123342_() < GROUND_Y ? BlockState.GROUND : BlockState.AIR;
    }

    /** isLoaded: every position inside the build height (-64 to 319) and the world border (30 million) is. */
    public boolean m_46749_(BlockPos pos) {
        // Minecraft asks whether the chunk is loaded; here every in-bounds position counts.
        return pos.m_123342_() >= -64 && pos.m_123342_() < 320
                && Math.abs(pos.m_123341_()) < 30_000_000 && Math.abs(pos.m_123343_()) < 30_000_000;
    }
}

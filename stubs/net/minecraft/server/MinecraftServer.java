// Stand-in for Minecraft's integrated server: the game folder, one level, the players with their op levels, the profile cache; ticks, saves and restarts.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.GameProfileCache;
import net.minecraft.world.entity.Entity;

public class MinecraftServer {
    private final Path gameDir;
    private final GameProfileCache profileCache = new GameProfileCache();
    private final Map<UUID, Integer> opLevels = new HashMap<>();
    private final List<ServerPlayer> players = new ArrayList<>();
    private ServerLevel level;

    /** Starts the server on {@code gameDir}, loading the level saved under {@code gameDir/world}. */
    public MinecraftServer(Path gameDir) {
        this.gameDir = gameDir;
        startLevel();
    }

    private void startLevel() {
        this.level = new ServerLevel(this);
        level.load();
    }

    public Path worldDir() {
        return gameDir.resolve("world");
    }

    /** overworld */
    public ServerLevel m_129783_() {
        // There is only one level here. The real server keeps one per dimension and returns the
        // overworld among them.
        return level;
    }

    /** getProfileCache */
    public GameProfileCache m_129927_() {
        return profileCache;
    }

    public List<ServerPlayer> players() {
        return Collections.unmodifiableList(players);
    }

    /** Joins a player (offline UUID from the name, survival, op level 0) standing at 0.5 64 0.5. */
    public ServerPlayer addPlayer(String name) {
        GameProfile profile = new GameProfile(
                UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
        profileCache.add(profile);
        ServerPlayer player = new ServerPlayer(this, level, profile);
        player.m_7678_(0.5, 64, 0.5, 0f, 0f);
        players.add(player);
        level.m_7967_(player);
        return player;
    }

    /** A player leaves: their menu closes and they are taken out of the level and the player list. */
    public void removePlayer(ServerPlayer player) {
        player.m_6915_();
        players.remove(player);
        player.m_142687_(Entity.RemovalReason.UNLOADED_WITH_PLAYER);
    }

    public int opLevel(UUID player) {
        return opLevels.getOrDefault(player, 0);
    }

    public void setOpLevel(UUID player, int level) {
        opLevels.put(player, level);
    }

    public void tick() {
        level.tick();
    }

    /** Saves the level (time, entities) and the dirty saved data. */
    public void save() {
        level.save();
    }

    /**
     * Stops and starts again in the same JVM: menus close, everything is saved, the entities are
     * unloaded and a fresh level is read from disk; the players join it.
     */
    public void restart() {
        players.forEach(ServerPlayer::m_6915_);
        save();
        for (Entity e : level.allEntities()) {
            if (!(e instanceof ServerPlayer)) {
                level.unload(e);
            }
        }
        startLevel();
        for (ServerPlayer p : players) {
            p.setLevel(level);
            level.m_7967_(p);
        }
    }
}

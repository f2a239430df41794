// Stand-in for Minecraft's server level (the overworld): ticks time and entities, sends (counts) particles, keeps saved data and saves/loads its entities.
package net.minecraft.server.level;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraftforge.registries.ForgeRegistries;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;
    private final Path levelFile;

    /** A level over the server's world folder; {@link #load()} reads what was saved there. */
    public ServerLevel(MinecraftServer server) {
        super(false);
        this.server = server;
        this.dataStorage = new DimensionDataStorage(server.worldDir().resolve("data"));
        this.levelFile = server.worldDir().resolve("level.dat");
    }

    /** getServer */
    public MinecraftServer m_7654_() {
        return server;
    }

    /** getDataStorage */
    public DimensionDataStorage m_8895_() {
        return dataStorage;
    }

    /** getEntity(UUID) */
    @Nullable
    public Entity m_8791_(UUID id) {
        return byUuid(id);
    }

    @Override
    public List<ServerPlayer> m_6907_() {
        List<ServerPlayer> players = new ArrayList<>();
        for (Player p : super.m_6907_()) {
            if (p instanceof ServerPlayer sp) {
                players.add(sp);
            }
        }
        return players;
    }

    /** getCurrentDifficultyAt */
    public DifficultyInstance m_6436_(BlockPos pos) {
        // This ignores pos and gives a default instance. The real method works it out from the
        // difficulty, the day time, the chunk's inhabited time and the moon phase.
        return new DifficultyInstance();
    }

    /** One server tick: time advances, then every entity ticks. */
    public void tick() {
        advanceTime();
        tickEntities();
    }

    /** sendParticles to every player in range; returns how many got them. */
    public <T extends ParticleOptions> int m_8767_(T type, double x, double y, double z, int count,
                                                   double dx, double dy, double dz, double speed) {
        int sent = 0;
        for (ServerPlayer p : m_6907_()) {
            if (m_8624_(p, type, false, x, y, z, count, dx, dy, dz, speed)) {
                sent++;
            }
        }
        return sent;
    }

    /** sendParticles to one player: counted on the player when within 32 blocks (512 when forced). */
    public <T extends ParticleOptions> boolean m_8624_(ServerPlayer player, T type, boolean force,
                                                       double x, double y, double z, int count,
                                                       double dx, double dy, double dz, double speed) {
        double range = force ? 512 : 32;
        double ddx = player.m_20185_() - x;
        double ddy = player.m_20186_() - y;
        double ddz = player.m_20189_() - z;
        if (player.m_9236_() != this || ddx * ddx + ddy * ddy + ddz * ddz > range * range) {
            return false;
        }
        player.particlesReceived += Math.max(1, count);
        return true;
    }

    // ---- persistence ----

    /** The entity's own save (with its type id), as a level file keeps it. */
    public CompoundTag saveEntity(Entity entity) {
        CompoundTag tag = new CompoundTag();
        entity.m_20223_(tag);
        return tag;
    }

    /** Creates an entity from {@link #saveEntity} output through its own load and adds it; null if the type is unknown. */
    @Nullable
    public Entity loadEntity(CompoundTag tag) {
        ResourceLocation id = ResourceLocation.m_135820_(tag.m_128461_("id"));
        EntityType<?> type = id == null || !ForgeRegistries.ENTITY_TYPES.containsKey(id)
                ? null : ForgeRegistries.ENTITY_TYPES.getValue(id);
        Entity entity = type == null ? null : type.m_20615_(this);
        if (entity == null) {
            return null;
        }
        entity.m_20258_(tag);
        return m_7967_(entity) ? entity : null;
    }

    /** Unloads an entity (not a discard) and takes it out of the level at once. */
    public void unload(Entity entity) {
        entity.m_142687_(Entity.RemovalReason.UNLOADED_TO_CHUNK);
        forget(entity);
    }

    /** Writes time and every non-player entity to level.dat, and the dirty saved data. */
    public void save() {
        CompoundTag root = new CompoundTag();
        root.m_128356_("GameTime", m_46467_());
        root.m_128356_("DayTime", m_46468_());
        ListTag entities = new ListTag();
        for (Entity e : allEntities()) {
            if (!(e instanceof Player) && !e.m_213877_()) {
                entities.add(saveEntity(e));
            }
        }
        root.m_128365_("Entities", entities);
        DimensionDataStorage.writeFile(levelFile, root);
        dataStorage.save();
    }

    /** Reads back what {@link #save()} wrote, if anything. */
    public void load() {
        if (!Files.exists(levelFile)) {
            return;
        }
        CompoundTag root = DimensionDataStorage.readFile(levelFile);
        setGameTime(root.m_128454_("GameTime"));
        setDayTime(root.m_128454_("DayTime"));
        for (Tag t : root.m_128437_("Entities", 10)) {
            loadEntity((CompoundTag) t);
        }
    }
}

// Stand-in for Minecraft's saved-data storage: SavedData kept as <name>.dat NBT files under <world>/data and read back on demand.
package net.minecraft.world.level.storage;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final Path dir;
    private final Map<String, SavedData> cache = new HashMap<>();

    public DimensionDataStorage(Path dir) {
        this.dir = dir;
    }

    /** computeIfAbsent: the cached data, else the file read with {@code load}, else {@code create}. */
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T m_164861_(Function<CompoundTag, T> load, Supplier<T> create, String name) {
        T data = (T) cache.get(name);
        if (data == null) {
            Path file = file(name);
            // Minecraft runs a stored tag through data fixing by its saved data version before
            // loading, but this stub hands the data tag to load as read.
            data = Files.exists(file) ? load.apply(readFile(file).m_128469_("data")) : create.get();
            cache.put(name, data);
        }
        return data;
    }

    /** Writes every dirty data to its file. */
    public void save() {
        cache.forEach((name, data) -> data.save(file(name)));
    }

    private Path file(String name) {
        return dir.resolve(name + ".dat");
    }

    public static CompoundTag readFile(Path file) {
        try (DataInputStream in = new DataInputStream(Files.newInputStream(file))) {
            return NbtIo.m_128928_(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void writeFile(Path file, CompoundTag tag) {
        try {
            Files.createDirectories(file.getParent());
            try (DataOutputStream out = new DataOutputStream(Files.newOutputStream(file))) {
                NbtIo.m_128941_(tag, out);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}

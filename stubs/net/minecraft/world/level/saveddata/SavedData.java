// Stand-in for Minecraft's saved data: world data a mod keeps; written as an NBT file when marked dirty.
package net.minecraft.world.level.saveddata;

import java.nio.file.Path;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.storage.DimensionDataStorage;

public abstract class SavedData {
    private boolean dirty;

    /** save: writes the data into the tag and returns it. */
    public abstract CompoundTag m_7176_(CompoundTag tag);

    /** setDirty */
    public void m_77762_() {
        this.dirty = true;
    }

    /** Writes the file ({@code {data: ...}}) when dirty. */
    public void save(Path file) {
        if (!dirty) {
            return;
        }
        CompoundTag root = new CompoundTag();
        // Minecraft also adds a DataVersion entry here.
        root.m_128365_("data", m_7176_(new CompoundTag()));
        DimensionDataStorage.writeFile(file, root);
        this.dirty = false;
    }
}

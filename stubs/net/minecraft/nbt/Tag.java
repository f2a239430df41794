// Stand-in for Minecraft's NBT tag interface: type id, deep copy, text form and binary payload writing.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public interface Tag {
    /**
     * Minecraft also defines 99 for any number type.
     */
    byte END = 0, BYTE = 1, SHORT = 2, INT = 3, LONG = 4, FLOAT = 5, DOUBLE = 6, BYTE_ARRAY = 7,
            STRING = 8, LIST = 9, COMPOUND = 10, INT_ARRAY = 11, LONG_ARRAY = 12;

    /** getId: the NBT type id. */
    byte m_7060_();

    /** copy: a deep copy. */
    Tag m_6426_();

    /** getAsString: the raw text of a string tag, the SNBT form of any other tag. */
    default String m_7916_() {
        return toString();
    }

    /** Plain: writes this tag's payload (no type id, no name) in the binary NBT format. */
    void write(DataOutput out) throws IOException;
}

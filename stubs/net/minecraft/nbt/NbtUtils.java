// Stand-in for Minecraft's NBT helpers: block positions and UUIDs as tags, and partial tag matching.
package net.minecraft.nbt;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;

/**
 * Minecraft's NbtUtils also reads and writes block states and game profiles; those helpers are
 * absent here.
 */
public final class NbtUtils {
    private NbtUtils() {}

    /** writeBlockPos: {X, Y, Z} ints. */
    public static CompoundTag m_129224_(BlockPos pos) {
        CompoundTag tag = new CompoundTag();
        tag.m_128405_("X", pos.m_123341_());
        tag.m_128405_("Y", pos.m_123342_());
        tag.m_128405_("Z", pos.m_123343_());
        return tag;
    }

    /** readBlockPos. */
    public static BlockPos m_129239_(CompoundTag tag) {
        return new BlockPos(tag.m_128451_("X"), tag.m_128451_("Y"), tag.m_128451_("Z"));
    }

    /** createUUID: an int array of four (most significant first). */
    public static Tag m_129226_(UUID id) {
        long hi = id.getMostSignificantBits(), lo = id.getLeastSignificantBits();
        return ArrayTag.ofInts((int) (hi >> 32), (int) hi, (int) (lo >> 32), (int) lo);
    }

    /** loadUUID: reads what {@link #m_129226_} wrote; anything else throws IllegalArgumentException. */
    public static UUID m_129233_(@Nullable Tag tag) {
        if (!(tag instanceof ArrayTag a) || a.m_7060_() != Tag.INT_ARRAY || a.ints().length != 4)
            throw new IllegalArgumentException("expected an int array of 4 for a UUID, got " + tag);
        int[] v = a.ints();
        return new UUID((long) v[0] << 32 | v[1] & 0xFFFFFFFFL, (long) v[2] << 32 | v[3] & 0xFFFFFFFFL);
    }

    /**
     * compareNbt: whether {@code actual} holds everything in {@code expected} (a null expected matches
     * anything). Compounds match key by key; with {@code partialLists} every element of an expected list
     * must match some element of the actual list; other tags must be equal.
     */
    public static boolean m_129235_(@Nullable Tag expected, @Nullable Tag actual, boolean partialLists) {
        if (expected == actual || expected == null) return true;
        if (actual == null || expected.m_7060_() != actual.m_7060_()) return false;
        if (expected instanceof CompoundTag e) {
            CompoundTag a = (CompoundTag) actual;
            return e.m_128431_().stream().allMatch(k -> m_129235_(e.m_128423_(k), a.m_128423_(k), partialLists));
        }
        if (expected instanceof ListTag e && partialLists) {
            ListTag a = (ListTag) actual;
            if (e.isEmpty()) return a.isEmpty();
            return e.stream().allMatch(x -> a.stream().anyMatch(y -> m_129235_(x, y, true)));
        }
        return expected.equals(actual);
    }
}

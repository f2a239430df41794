// Stand-in for Minecraft's byte, int and long array tags: one class keyed by the NBT type id, values kept as longs.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

/**
 * One class stands in for Minecraft's ByteArrayTag, IntArrayTag and LongArrayTag. Values are kept
 * as longs and cut down to the kind's width only when ints() or write reads them.
 */
public final class ArrayTag implements Tag {
    private final byte id;
    private final long[] values;

    ArrayTag(byte id, long[] values) {
        this.id = id;
        this.values = values;
    }

    static ArrayTag ofInts(int... ints) {
        return new ArrayTag(INT_ARRAY, Arrays.stream(ints).asLongStream().toArray());
    }

    /** Plain: the values as ints. */
    public int[] ints() {
        return Arrays.stream(values).mapToInt(v -> (int) v).toArray();
    }

    @Override
    public byte m_7060_() {
        return id;
    }

    @Override
    public ArrayTag m_6426_() {
        return new ArrayTag(id, values.clone());
    }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeInt(values.length);
        for (long v : values) {
            switch (id) {
                case BYTE_ARRAY -> out.writeByte((int) v);
                case INT_ARRAY -> out.writeInt((int) v);
                default -> out.writeLong(v);
            }
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(id == BYTE_ARRAY ? "[B;" : id == INT_ARRAY ? "[I;" : "[L;");
        for (int i = 0; i < values.length; i++) {
            sb.append(i == 0 ? "" : ",").append(values[i]).append(id == BYTE_ARRAY ? "b" : id == LONG_ARRAY ? "L" : "");
        }
        return sb.append(']').toString();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ArrayTag t && t.id == id && Arrays.equals(t.values, values);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(values) * 31 + id;
    }
}

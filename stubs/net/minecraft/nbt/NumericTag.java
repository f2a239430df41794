// Stand-in for Minecraft's number tags (byte, short, int, long, float, double): one class keyed by the NBT type id.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public final class NumericTag implements Tag {
    private final byte id;
    private final Number value;

    NumericTag(byte id, Number value) {
        this.id = id;
        this.value = switch (id) {
            case BYTE -> value.byteValue();
            case SHORT -> value.shortValue();
            case INT -> value.intValue();
            case LONG -> value.longValue();
            case FLOAT -> value.floatValue();
            case DOUBLE -> value.doubleValue();
            default -> throw new IllegalArgumentException("not a number tag type: " + id);
        };
    }

    /** Plain: the value; read it with intValue(), floatValue() and so on. */
    public Number value() {
        return value;
    }

    @Override
    public byte m_7060_() {
        return id;
    }

    @Override
    public NumericTag m_6426_() {
        return this;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        switch (id) {
            case BYTE -> out.writeByte(value.byteValue());
            case SHORT -> out.writeShort(value.shortValue());
            case INT -> out.writeInt(value.intValue());
            case LONG -> out.writeLong(value.longValue());
            case FLOAT -> out.writeFloat(value.floatValue());
            default -> out.writeDouble(value.doubleValue());
        }
    }

    @Override
    public String toString() {
        return value + switch (id) {
            case BYTE -> "b";
            case SHORT -> "s";
            case LONG -> "L";
            case FLOAT -> "f";
            case DOUBLE -> "d";
            default -> "";
        };
    }

    @Override
    public boolean equals(Object o) {
        // Number.equals compares float and double values by their bits, so NaN equals NaN and 0.0
        // differs from -0.0. Minecraft's FloatTag and DoubleTag compare with ==, which gives the
        // reverse for both.
        return o instanceof NumericTag t && t.id == id && t.value.equals(value);
    }

    @Override
    public int hashCode() {
        return value.hashCode() * 31 + id;
    }
}

// Stand-in for Minecraft's NBT binary I/O: the standard NBT format, uncompressed.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public final class NbtIo {
    private static final int MAX_DEPTH = 512;

    private NbtIo() {}

    /** write: the root compound as type id, empty name, payload. */
    public static void m_128941_(CompoundTag tag, DataOutput out) throws IOException {
        out.writeByte(Tag.COMPOUND);
        out.writeUTF("");
        tag.write(out);
    }

    /** read: a root compound written by {@link #m_128941_}. */
    public static CompoundTag m_128928_(DataInput in) throws IOException {
        byte type = in.readByte();
        if (type != Tag.COMPOUND) throw new IOException("root tag must be a compound, got type " + type);
        in.readUTF();
        return (CompoundTag) payload(type, in, 0);
    }

    private static Tag payload(byte type, DataInput in, int depth) throws IOException {
        // Too deep a nesting throws a checked IOException here. Minecraft's reader enforces the
        // same limit of 512 with an unchecked exception, so callers that catch only IOException
        // behave differently.
        if (depth > MAX_DEPTH) throw new IOException("NBT nested deeper than " + MAX_DEPTH);
        switch (type) {
            case Tag.BYTE: return new NumericTag(type, in.readByte());
            case Tag.SHORT: return new NumericTag(type, in.readShort());
            case Tag.INT: return new NumericTag(type, in.readInt());
            case Tag.LONG: return new NumericTag(type, in.readLong());
            case Tag.FLOAT: return new NumericTag(type, in.readFloat());
            case Tag.DOUBLE: return new NumericTag(type, in.readDouble());
            case Tag.STRING: return StringTag.m_129297_(in.readUTF());
            case Tag.BYTE_ARRAY: case Tag.INT_ARRAY: case Tag.LONG_ARRAY: {
                long[] v = new long[length(in)];
                for (int i = 0; i < v.length; i++)
                    v[i] = type == Tag.BYTE_ARRAY ? in.readByte() : type == Tag.INT_ARRAY ? in.readInt() : in.readLong();
                return new ArrayTag(type, v);
            }
            case Tag.LIST: {
                byte elementType = in.readByte();
                int n = length(in);
                ListTag list = new ListTag();
                for (int i = 0; i < n; i++) list.add(payload(elementType, in, depth + 1));
                return list;
            }
            case Tag.COMPOUND: {
                CompoundTag tag = new CompoundTag();
                for (byte t; (t = in.readByte()) != Tag.END; ) {
                    String key = in.readUTF();
                    tag.m_128365_(key, payload(t, in, depth + 1));
                }
                return tag;
            }
            default: throw new IOException("unknown NBT tag type " + type);
        }
    }

    private static int length(DataInput in) throws IOException {
        int n = in.readInt();
        if (n < 0 || n > 1 << 24) throw new IOException("bad NBT length " + n);
        return n;
    }
}

// Stand-in for Minecraft's FriendlyByteBuf: real bytes in a growable array with a read index (var ints, strings, NBT, ...).
package net.minecraft.network;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Function;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;

public class FriendlyByteBuf {
    private byte[] bytes = new byte[64];
    private int writeIndex;
    private int readIndex;

    /** Plain: an empty buffer; reads take back what the writes put in, in order. */
    public FriendlyByteBuf() {}

    /** Plain (netty's name): bytes written but not yet read. */
    public int readableBytes() {
        return writeIndex - readIndex;
    }

    private void put(byte[] b) {
        if (writeIndex + b.length > bytes.length) bytes = Arrays.copyOf(bytes, Math.max(bytes.length * 2, writeIndex + b.length));
        System.arraycopy(b, 0, bytes, writeIndex, b.length);
        writeIndex += b.length;
    }

    private byte get() {
        if (readIndex >= writeIndex) throw new IndexOutOfBoundsException("read past the end of the buffer");
        return bytes[readIndex++];
    }

    private byte[] take(int n) {
        if (n < 0 || n > readableBytes()) throw new IndexOutOfBoundsException("cannot read " + n + " bytes");
        readIndex += n;
        return Arrays.copyOfRange(bytes, readIndex - n, readIndex);
    }

    /** writeVarInt: 7 bits a byte, low bits first. */
    public FriendlyByteBuf m_130130_(int v) {
        while ((v & ~0x7F) != 0) {
            put(new byte[] {(byte) (v & 0x7F | 0x80)});
            v >>>= 7;
        }
        put(new byte[] {(byte) v});
        return this;
    }

    /** readVarInt. */
    public int m_130242_() {
        int v = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 35) throw new IllegalStateException("VarInt too big");
            byte b = get();
            v |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return v;
        }
    }

    /** writeUtf: UTF-8 with its byte length; longer than {@code maxLength} characters throws. */
    public FriendlyByteBuf m_130072_(String s, int maxLength) {
        // Only the character count is checked here. The real writeUtf also rejects more than
        // maxLength * 3 UTF-8 bytes, and it throws an EncoderException.
        if (s.length() > maxLength) throw new IllegalArgumentException("String too big (" + s.length() + " > " + maxLength + ")");
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        m_130130_(b.length);
        put(b);
        return this;
    }

    /** readUtf: a string of at most {@code maxLength} characters. */
    public String m_130136_(int maxLength) {
        int n = m_130242_();
        if (n > maxLength * 3) throw new IllegalStateException("String too big (" + n + " bytes > " + maxLength * 3 + ")");
        String s = new String(take(n), StandardCharsets.UTF_8);
        if (s.length() > maxLength) throw new IllegalStateException("String too big (" + s.length() + " > " + maxLength + ")");
        return s;
    }

    /** writeNbt: the tag in binary NBT, or a single 0 byte for null. */
    public FriendlyByteBuf m_130079_(@Nullable CompoundTag tag) {
        if (tag == null) {
            put(new byte[] {0});
            return this;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            NbtIo.m_128941_(tag, new DataOutputStream(out));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        put(out.toByteArray());
        return this;
    }

    /** readNbt: the tag, or null when a 0 byte was written. */
    @Nullable
    public CompoundTag m_130260_() {
        // No size limit applies here. The real readNbt caps a tag at 2 MiB through an NBT
        // accounter.
        if (readableBytes() > 0 && bytes[readIndex] == 0) {
            readIndex++;
            return null;
        }
        ByteArrayInputStream in = new ByteArrayInputStream(bytes, readIndex, readableBytes());
        try {
            CompoundTag tag = NbtIo.m_128928_(new DataInputStream(in));
            readIndex = writeIndex - in.available();
            return tag;
        } catch (IOException e) {
            throw new IllegalStateException("bad NBT in buffer", e);
        }
    }

    /** writeBlockPos. */
    public FriendlyByteBuf m_130064_(BlockPos pos) {
        // Here the position is three var ints. The real writeBlockPos packs it into one long, so
        // the byte layout differs.
        return m_130130_(pos.m_123341_()).m_130130_(pos.m_123342_()).m_130130_(pos.m_123343_());
    }

    /** readBlockPos. */
    public BlockPos m_130135_() {
        return new BlockPos(m_130242_(), m_130242_(), m_130242_());
    }

    /** writeEnum: its ordinal. */
    public FriendlyByteBuf m_130068_(Enum<?> value) {
        return m_130130_(value.ordinal());
    }

    /** readEnum. */
    public <T extends Enum<T>> T m_130066_(Class<T> type) {
        return type.getEnumConstants()[m_130242_()];
    }

    /** writeCollection: the size, then each element with {@code writer}. */
    public <T> void m_236828_(Collection<T> values, BiConsumer<FriendlyByteBuf, T> writer) {
        m_130130_(values.size());
        for (T v : values) writer.accept(this, v);
    }

    /** readList: what {@link #m_236828_} wrote. */
    public <T> List<T> m_236845_(Function<FriendlyByteBuf, T> reader) {
        int n = m_130242_();
        List<T> list = new ArrayList<>();
        for (int i = 0; i < n; i++) list.add(reader.apply(this));
        return list;
    }
}

// Stand-in for Minecraft's NBT compound tag: a real string-keyed map of tags with typed getters and setters.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.regex.Pattern;

import javax.annotation.Nullable;

/**
 * There are no short, byte-array or long-array getters or setters here, unlike Minecraft's
 * CompoundTag.
 */
public class CompoundTag implements Tag {
    private static final Pattern PLAIN_KEY = Pattern.compile("[A-Za-z0-9._+-]+");
    /**
     * Keys keep insertion order here. Minecraft keeps a HashMap, so its getAllKeys and binary
     * write order follow no fixed order.
     */
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    // ---- put ----

    /** put: stores {@code tag} under {@code key}; returns the tag it replaced. */
    @Nullable
    public Tag m_128365_(String key, Tag tag) {
        if (tag == null) throw new NullPointerException("null tag for key " + key);
        return tags.put(key, tag);
    }

    /** putByte. */
    public void m_128344_(String key, byte v) {
        tags.put(key, new NumericTag(BYTE, v));
    }

    /** putInt. */
    public void m_128405_(String key, int v) {
        tags.put(key, new NumericTag(INT, v));
    }

    /** putLong. */
    public void m_128356_(String key, long v) {
        tags.put(key, new NumericTag(LONG, v));
    }

    /** putFloat. */
    public void m_128350_(String key, float v) {
        tags.put(key, new NumericTag(FLOAT, v));
    }

    /** putDouble. */
    public void m_128347_(String key, double v) {
        tags.put(key, new NumericTag(DOUBLE, v));
    }

    /** putString. */
    public void m_128359_(String key, String v) {
        tags.put(key, StringTag.m_129297_(v));
    }

    /** putBoolean: a byte 1 or 0. */
    public void m_128379_(String key, boolean v) {
        m_128344_(key, (byte) (v ? 1 : 0));
    }

    /** putIntArray. */
    public void m_128385_(String key, int[] v) {
        tags.put(key, ArrayTag.ofInts(v));
    }

    /** putUUID: an int array of four. */
    public void m_128362_(String key, UUID id) {
        tags.put(key, NbtUtils.m_129226_(id));
    }

    // ---- query ----

    /** get: the tag under {@code key}, or null. */
    @Nullable
    public Tag m_128423_(String key) {
        return tags.get(key);
    }

    /** getAllKeys, in insertion order. */
    public Set<String> m_128431_() {
        return tags.keySet();
    }

    /** contains. */
    public boolean m_128441_(String key) {
        return tags.containsKey(key);
    }

    /** hasUUID: an int array of four under {@code key}. */
    public boolean m_128403_(String key) {
        return tags.get(key) instanceof ArrayTag a && a.m_7060_() == INT_ARRAY && a.ints().length == 4;
    }

    /** remove. */
    public void m_128473_(String key) {
        tags.remove(key);
    }

    /** isEmpty. */
    public boolean m_128456_() {
        return tags.isEmpty();
    }

    // ---- get (missing or mistyped keys give 0, "", empty) ----

    private Number number(String key) {
        return tags.get(key) instanceof NumericTag n ? n.value() : 0;
    }

    /** getByte. */
    public byte m_128445_(String key) {
        return number(key).byteValue();
    }

    /** getInt. */
    public int m_128451_(String key) {
        return number(key).intValue();
    }

    /** getLong. */
    public long m_128454_(String key) {
        return number(key).longValue();
    }

    /** getFloat. */
    public float m_128457_(String key) {
        return number(key).floatValue();
    }

    /** getDouble. */
    public double m_128459_(String key) {
        return number(key).doubleValue();
    }

    /** getBoolean. */
    public boolean m_128471_(String key) {
        return m_128445_(key) != 0;
    }

    /** getString. */
    public String m_128461_(String key) {
        return tags.get(key) instanceof StringTag s ? s.m_7916_() : "";
    }

    /** getIntArray. */
    public int[] m_128465_(String key) {
        return tags.get(key) instanceof ArrayTag a && a.m_7060_() == INT_ARRAY ? a.ints() : new int[0];
    }

    /** getUUID (check with {@link #m_128403_} first). */
    public UUID m_128342_(String key) {
        return NbtUtils.m_129233_(tags.get(key));
    }

    /** getCompound: the stored compound (changes write through), or a new empty one. */
    public CompoundTag m_128469_(String key) {
        return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag();
    }

    /** getList: the stored list when its elements have {@code type} (or it is empty), else a new empty list. */
    public ListTag m_128437_(String key, int type) {
        if (tags.get(key) instanceof ListTag l && (l.isEmpty() || l.elementType() == type)) return l;
        return new ListTag();
    }

    // ---- whole tag ----

    /** merge: copies {@code other}'s entries in, merging nested compounds; returns this. */
    public CompoundTag m_128391_(CompoundTag other) {
        other.tags.forEach((key, tag) -> {
            if (tag instanceof CompoundTag c && tags.get(key) instanceof CompoundTag mine) mine.m_128391_(c);
            else tags.put(key, tag.m_6426_());
        });
        return this;
    }

    @Override
    public byte m_7060_() {
        return COMPOUND;
    }

    @Override
    public CompoundTag m_6426_() {
        CompoundTag copy = new CompoundTag();
        tags.forEach((key, tag) -> copy.tags.put(key, tag.m_6426_()));
        return copy;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        for (Map.Entry<String, Tag> e : tags.entrySet()) {
            out.writeByte(e.getValue().m_7060_());
            out.writeUTF(e.getKey());
            e.getValue().write(out);
        }
        out.writeByte(END);
    }

    /** SNBT text with the keys sorted, so equal tags read the same; {@link TagParser} reads it back. */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("{");
        for (String key : new TreeSet<>(tags.keySet())) {
            if (sb.length() > 1) sb.append(',');
            sb.append(PLAIN_KEY.matcher(key).matches() ? key : StringTag.quote(key)).append(':').append(tags.get(key));
        }
        return sb.append('}').toString();
    }

    @Override
    public boolean equals(Object o) {
        return o == this || o instanceof CompoundTag c && c.tags.equals(tags);
    }

    @Override
    public int hashCode() {
        return tags.hashCode();
    }
}

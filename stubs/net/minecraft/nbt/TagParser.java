// Stand-in for Minecraft's SNBT parser: reads the text form of NBT (as CompoundTag.toString writes it) into tags.
package net.minecraft.nbt;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public final class TagParser {
    private static final Pattern INTEGER = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)");
    private static final Pattern DECIMAL = Pattern.compile("[-+]?(?:[0-9]+[.]?|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?",
            Pattern.CASE_INSENSITIVE);
    private static final Pattern DOTTED = Pattern.compile("[-+]?(?:[0-9]+[.]|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?",
            Pattern.CASE_INSENSITIVE);

    private final String s;
    private int pos;

    private TagParser(String s) {
        this.s = s;
    }

    /** parseTag: one compound in SNBT, nothing but whitespace after it. */
    public static CompoundTag m_129359_(String text) throws CommandSyntaxException {
        TagParser p = new TagParser(text);
        CompoundTag tag = p.compound();
        p.skip();
        if (p.pos < text.length()) throw p.error("Unexpected trailing data");
        return tag;
    }

    private CommandSyntaxException error(String message) {
        return new CommandSyntaxException(message, s, pos);
    }

    private void skip() {
        while (pos < s.length() && Character.isWhitespace(s.charAt(pos))) pos++;
    }

    private boolean peek(char c) {
        skip();
        return pos < s.length() && s.charAt(pos) == c;
    }

    private void expect(char c) throws CommandSyntaxException {
        if (!peek(c)) throw error("Expected '" + c + "'");
        pos++;
    }

    private Tag value() throws CommandSyntaxException {
        skip();
        if (pos >= s.length()) throw error("Expected value");
        char c = s.charAt(pos);
        if (c == '{') return compound();
        if (c == '[') return list();
        if (c == '"' || c == '\'') return StringTag.m_129297_(quoted());
        String word = unquoted();
        if (word.isEmpty()) throw error("Expected value");
        return typed(word);
    }

    private CompoundTag compound() throws CommandSyntaxException {
        expect('{');
        CompoundTag tag = new CompoundTag();
        if (peek('}')) {
            pos++;
            return tag;
        }
        // A comma must be followed by another entry, so {a:1,} fails here with "Expected key", and
        // lists and arrays fail the same way. Minecraft's parser accepts a trailing comma in all
        // three.
        do {
            skip();
            int start = pos;
            String key = pos < s.length() && (s.charAt(pos) == '"' || s.charAt(pos) == '\'') ? quoted() : unquoted();
            if (key.isEmpty()) {
                pos = start;
                throw error("Expected key");
            }
            expect(':');
            tag.m_128365_(key, value());
        } while (comma());
        expect('}');
        return tag;
    }

    private Tag list() throws CommandSyntaxException {
        expect('[');
        if (pos + 1 < s.length() && s.charAt(pos + 1) == ';' && "BIL".indexOf(s.charAt(pos)) >= 0) return array();
        ListTag list = new ListTag();
        if (peek(']')) {
            pos++;
            return list;
        }
        do {
            int start = pos;
            Tag t = value();
            if (!list.isEmpty() && t.m_7060_() != list.elementType()) {
                pos = start;
                throw error("Can't insert tag of type " + t.m_7060_() + " into a list of type " + list.elementType());
            }
            list.add(t);
        } while (comma());
        expect(']');
        return list;
    }

    private Tag array() throws CommandSyntaxException {
        char kind = s.charAt(pos);
        byte type = kind == 'B' ? Tag.BYTE_ARRAY : kind == 'I' ? Tag.INT_ARRAY : Tag.LONG_ARRAY;
        pos += 2;
        List<Long> values = new ArrayList<>();
        if (!peek(']')) {
            do {
                int start = pos;
                Tag t = value();
                // Any byte, short, int or long is taken in any array kind, so [I;1b] and [B;300]
                // parse here. Minecraft requires each element to have the array's own element
                // type, such as 1b in a B array.
                if (!(t instanceof NumericTag n) || n.m_7060_() > Tag.LONG) {
                    pos = start;
                    throw error("Expected whole numbers in a " + kind + " array");
                }
                values.add(n.value().longValue());
            } while (comma());
        }
        expect(']');
        return new ArrayTag(type, values.stream().mapToLong(Long::longValue).toArray());
    }

    private boolean comma() {
        if (!peek(',')) return false;
        pos++;
        return true;
    }

    private String quoted() throws CommandSyntaxException {
        char q = s.charAt(pos++);
        StringBuilder sb = new StringBuilder();
        while (pos < s.length()) {
            char c = s.charAt(pos++);
            if (c == q) return sb.toString();
            if (c == '\\') {
                if (pos >= s.length() || (s.charAt(pos) != '\\' && s.charAt(pos) != q)) throw error("Invalid escape");
                c = s.charAt(pos++);
            }
            sb.append(c);
        }
        throw error("Unclosed quoted string");
    }

    private String unquoted() {
        int start = pos;
        while (pos < s.length() && isPlain(s.charAt(pos))) pos++;
        return s.substring(start, pos);
    }

    private static boolean isPlain(char c) {
        return c >= '0' && c <= '9' || c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z' || "_-.+".indexOf(c) >= 0;
    }

    /** An unquoted word: a number with its suffix, true/false as a byte, anything else a string. */
    private static Tag typed(String w) {
        try {
            char last = Character.toLowerCase(w.charAt(w.length() - 1));
            String body = w.substring(0, w.length() - 1);
            switch (last) {
                case 'b': if (INTEGER.matcher(body).matches()) return new NumericTag(Tag.BYTE, Byte.parseByte(body)); break;
                case 's': if (INTEGER.matcher(body).matches()) return new NumericTag(Tag.SHORT, Short.parseShort(body)); break;
                case 'l': if (INTEGER.matcher(body).matches()) return new NumericTag(Tag.LONG, Long.parseLong(body)); break;
                case 'f': if (DECIMAL.matcher(body).matches()) return new NumericTag(Tag.FLOAT, Float.parseFloat(body)); break;
                case 'd': if (DECIMAL.matcher(body).matches()) return new NumericTag(Tag.DOUBLE, Double.parseDouble(body)); break;
                default: break;
            }
            if (INTEGER.matcher(w).matches()) return new NumericTag(Tag.INT, Integer.parseInt(w));
            if (DOTTED.matcher(w).matches()) return new NumericTag(Tag.DOUBLE, Double.parseDouble(w));
        } catch (NumberFormatException ignored) {
            // out of range: kept as a string
        }
        if (w.equalsIgnoreCase("true")) return new NumericTag(Tag.BYTE, 1);
        if (w.equalsIgnoreCase("false")) return new NumericTag(Tag.BYTE, 0);
        return StringTag.m_129297_(w);
    }
}

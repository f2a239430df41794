// Stand-in for Minecraft's MutableComponent: a component whose style and siblings can be changed.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

public class MutableComponent implements Component {
    private static final Pattern ARG = Pattern.compile("%(?:(\\d+)\\$)?([sd%])");

    @Nullable private final String literal;
    @Nullable private final String key;
    @Nullable private final String fallback;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    MutableComponent(@Nullable String literal, @Nullable String key, @Nullable String fallback, Object... args) {
        this.literal = literal;
        this.key = key;
        this.fallback = fallback;
        this.args = args;
    }

    /** Plain: the translation key, or null for literal text. */
    @Nullable
    public String key() {
        return key;
    }

    private String contents() {
        if (key == null) return literal;
        String template = Language.get(key);
        return template == null ? (fallback != null ? fallback : key) : format(template, args);
    }

    /** Fills %s, %d, %1$s and %% from {@code args}; a missing argument leaves the placeholder as it is. */
    private static String format(String template, Object[] args) {
        StringBuilder sb = new StringBuilder();
        Matcher m = ARG.matcher(template);
        int next = 0;
        while (m.find()) {
            String out;
            if (m.group(2).equals("%")) out = "%";
            else {
                int i = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
                out = i >= 0 && i < args.length ? text(args[i]) : m.group();
            }
            m.appendReplacement(sb, Matcher.quoteReplacement(out));
        }
        return m.appendTail(sb).toString();
    }

    private static String text(Object arg) {
        return arg instanceof Component c ? c.getString() : String.valueOf(arg);
    }

    @Override
    public String getString() {
        StringBuilder sb = new StringBuilder(contents());
        for (Component c : siblings) sb.append(c.getString());
        return sb.toString();
    }

    @Override
    public MutableComponent m_6881_() {
        MutableComponent copy = new MutableComponent(literal, key, fallback, args);
        copy.style = style;
        copy.siblings.addAll(siblings);
        return copy;
    }

    @Override
    public MutableComponent m_7220_(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    @Override
    public MutableComponent m_130940_(ChatFormatting format) {
        style = style.m_178520_(format.rgb());
        return this;
    }

    @Override
    public MutableComponent m_130938_(UnaryOperator<Style> edit) {
        style = edit.apply(style);
        return this;
    }

    /** The text, as {@link #getString}. */
    @Override
    public String toString() {
        // Gives the plain text here, unlike Minecraft's MutableComponent, whose toString describes
        // the contents, siblings and style rather than returning the text.
        return getString();
    }
}

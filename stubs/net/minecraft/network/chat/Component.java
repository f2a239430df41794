// Stand-in for Minecraft's text Component: literal or translated text (with %s / %1$s arguments), a colour and siblings.
package net.minecraft.network.chat;

import java.util.function.UnaryOperator;

import net.minecraft.ChatFormatting;

public interface Component {
    /** The whole text: own contents (translated now) followed by every sibling's. */
    String getString();

    /** copy: a mutable copy. */
    MutableComponent m_6881_();

    /** withStyle (a colour); changes this component. */
    MutableComponent m_130940_(ChatFormatting format);

    /** withStyle (an edit of the style); changes this component. */
    MutableComponent m_130938_(UnaryOperator<Style> edit);

    /** append; changes this component. */
    MutableComponent m_7220_(Component sibling);

    /** append literal text; changes this component. */
    default MutableComponent m_130946_(String text) {
        return m_7220_(m_237113_(text));
    }

    /** literal. */
    static MutableComponent m_237113_(String text) {
        return new MutableComponent(text, null, null);
    }

    /** empty. */
    static MutableComponent m_237119_() {
        return m_237113_("");
    }

    /**
     * translatable: an unknown key shows the key. Declared as Component (the style and append calls live on
     * Component here) because the mod collects these into {@code List<Component>} with {@code Stream.toList()}.
     */
    static Component m_237115_(String key) {
        return new MutableComponent(null, key, null);
    }

    /** translatable with arguments for %s and %1$s (components show their text). */
    static MutableComponent m_237110_(String key, Object... args) {
        return new MutableComponent(null, key, null, args);
    }

    /** translatableWithFallback: an unknown key shows {@code fallback}; declared as Component like m_237115_. */
    static Component m_264568_(String key, String fallback) {
        return new MutableComponent(null, key, fallback);
    }
}

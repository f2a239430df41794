// Stand-in for Minecraft's text Style: here just an optional colour.
package net.minecraft.network.chat;

import javax.annotation.Nullable;

/**
 * Only a colour. The real Style also holds formatting flags, click and hover events and a font.
 */
public final class Style {
    /** Plain: no colour. */
    public static final Style EMPTY = new Style(null);

    @Nullable
    private final Integer color;

    private Style(@Nullable Integer color) {
        this.color = color;
    }

    /** withColor (0xRRGGBB). */
    public Style m_178520_(int rgb) {
        return new Style(rgb & 0xFFFFFF);
    }
}

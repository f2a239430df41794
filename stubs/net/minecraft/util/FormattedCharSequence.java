// Stand-in for Minecraft's FormattedCharSequence: one line of text as the font splits and draws it.
package net.minecraft.util;

public interface FormattedCharSequence {
    /** Plain: the line's text. */
    String text();
}

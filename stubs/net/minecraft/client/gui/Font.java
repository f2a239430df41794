// Stand-in for the client font: 6 px a character, 9 px lines; measures, clips and wraps text, paints it into the window image and records world labels.
package net.minecraft.client.gui;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

import org.joml.Matrix4f;

public class Font {
    public enum DisplayMode { NORMAL, SEE_THROUGH }

    static final int CHAR_WIDTH = 6;
    static final int LINE_HEIGHT = 9;
    private static final java.awt.Font AWT = new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 10);
    /** Cleared when the JVM has no usable fonts; text is then painted as one block a character. */
    private static boolean awtText = true;

    /** width */
    public int m_92895_(String text) {
        // Every character counts 6 px here; the game measures each glyph's own width.
        return text == null ? 0 : text.length() * CHAR_WIDTH;
    }

    /** width */
    public int m_92852_(Component text) {
        return m_92895_(text.getString());
    }

    /** plainSubstrByWidth: the longest start of the text that fits the width. */
    public String m_92834_(String text, int width) {
        return text.substring(0, Math.min(text.length(), Math.max(0, width) / CHAR_WIDTH));
    }

    /** split: word-wraps the text to the width (a word longer than a line is cut). */
    public List<FormattedCharSequence> m_92923_(Component text, int width) {
        List<FormattedCharSequence> out = new ArrayList<>();
        for (String line : wrap(text.getString(), width)) {
            out.add(() -> line);
        }
        return out;
    }

    List<String> wrap(String text, int width) {
        int max = Math.max(1, width / CHAR_WIDTH);
        List<String> lines = new ArrayList<>();
        for (String para : text.split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : para.split(" ", -1)) {
                while (word.length() > max) {
                    if (line.length() > 0) {
                        lines.add(line.toString());
                        line.setLength(0);
                    }
                    lines.add(word.substring(0, max));
                    word = word.substring(max);
                }
                if (line.length() > 0 && line.length() + 1 + word.length() > max) {
                    lines.add(line.toString());
                    line.setLength(0);
                } else if (line.length() > 0) {
                    line.append(' ');
                }
                line.append(word);
            }
            lines.add(line.toString());
        }
        return lines;
    }

    /** drawInBatch (world text): nothing is painted; the label is recorded in the buffer source. */
    public int m_272077_(Component text, float x, float y, int color, boolean shadow, Matrix4f matrix,
                         MultiBufferSource buffers, DisplayMode mode, int background, int light) {
        String s = text.getString();
        // Unlike the game, no glyphs go into the buffers; shadow, background and light are
        // ignored.
        buffers.labels.add(new MultiBufferSource.Label(buffers.rendering, s, x, y, color, mode, new Matrix4f(matrix)));
        return (int) x + m_92895_(s);
    }

    /** Paints the text with its top-left corner at (x, y), one 6 px cell a character. */
    void paint(Graphics2D g, String text, int x, int y, int argb) {
        g.setColor(new Color(argb, true));
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            int cx = x + i * CHAR_WIDTH;
            if (Character.isWhitespace(c)) {
                continue;
            }
            if (awtText) {
                try {
                    g.setFont(AWT);
                    g.drawString(String.valueOf(c), cx, y + 8);
                    continue;
                } catch (Throwable noFonts) {
                    awtText = false;
                }
            }
            g.fillRect(cx, y + 1, CHAR_WIDTH - 1, LINE_HEIGHT - 2);
        }
    }
}

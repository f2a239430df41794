package de.peldedor.traders.client.editor;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public final class Theme {
    public static final int BACKDROP = 0xC8060B10;
    public static final int PANEL = 0xF2101820;
    public static final int CARD = 0xFF16222A;
    public static final int CARD_HI = 0xFF1C2C35;
    public static final int FIELD = 0xFF0B1217;
    public static final int BORDER = 0xFF24414A;
    public static final int ACCENT = 0xFF2EC4B6;
    public static final int ACCENT_DIM = 0xFF1B6F68;
    public static final int ACCENT_BG = 0xFF173E40;
    public static final int TEXT = 0xFFE6F1F1;
    public static final int MUTED = 0xFF8AA5A8;
    public static final int FAINT = 0xFF56707A;
    public static final int DANGER = 0xFFE5534B;
    public static final int DANGER_BG = 0xFF4A2024;
    public static final int GOLD = 0xFFF2C14E;
    public static final int OK = 0xFF7BD8DF;

    private Theme() {}

    /** A filled rectangle with all four corner pixels left out — a soft panel edge. */
    public static void round(GuiGraphics g, int x, int y, int w, int h, int color) {
        // The centre strip spans the full height, and the two side strips below skip the top and
        // bottom pixel, which leaves the four corners unpainted.
        g.m_280509_(x + 1, y, x + w - 1, y + h, color);
        g.m_280509_(x, y + 1, x + 1, y + h - 1, color);
        g.m_280509_(x + w - 1, y + 1, x + w, y + h - 1, color);
    }

    /** A bordered card: border-colored outer shape with the card fill inside. */
    public static void card(GuiGraphics g, int x, int y, int w, int h) {
        round(g, x, y, w, h, BORDER);
        // The inner shape is inset by one pixel, so the border shows as a one-pixel ring with
        // rounded corners.
        round(g, x + 1, y + 1, w - 2, h - 2, CARD);
    }

    /** A one-pixel outline rectangle with the corner pixels left out. */
    public static void outline(GuiGraphics g, int x, int y, int w, int h, int color) {
        g.m_280509_(x + 1, y, x + w - 1, y + 1, color);
        g.m_280509_(x + 1, y + h - 1, x + w - 1, y + h, color);
        g.m_280509_(x, y + 1, x + 1, y + h - 1, color);
        g.m_280509_(x + w - 1, y + 1, x + w, y + h - 1, color);
    }

    /** Accent bar + muted label. */
    public static void caption(GuiGraphics g, Font font, Component text, int x, int y) {
        g.m_280509_(x, y + 1, x + 2, y + 8, ACCENT);
        g.m_280614_(font, text, x + 5, y, MUTED, false);
    }

    // Distinct strings that were clipped, collected by {@link #clip} (at most
    // 200) and drained by takeClipped().
    private static final Set<String> CLIPPED = new LinkedHashSet<>();

    public static List<String> takeClipped() {
        List<String> list = new ArrayList<>(CLIPPED);
        CLIPPED.clear();
        return list;
    }

    /** Clip text to a pixel width, appending an ellipsis; records the clip. */
    public static String clip(Font font, String text, int width) {
        if (font.m_92895_(text) <= width) return text;
        // The cap of 200 keeps memory use bounded between drains; the set ignores repeated text.
        if (CLIPPED.size() < 200) CLIPPED.add(text);
        String ell = "\u2026";
        // The ellipsis width is reserved first and clamped at zero, so a very narrow width leaves
        // only the ellipsis.
        return font.m_92834_(text, Math.max(0, width - font.m_92895_(ell))) + ell;
    }

    /** Centered string. */
    public static void centered(GuiGraphics g, Font font, String text, int cx, int y, int color) {
        g.m_280056_(font, text, cx - font.m_92895_(text) / 2, y, color, false);
    }

    /** Word-wrapped multi-line render; returns the next free y. */
    public static int wrapped(GuiGraphics g, Font font, Component text, int x, int y, int width, int color) {
        for (FormattedCharSequence line : font.m_92923_(text, width)) {
            g.m_280649_(font, line, x, y, color, false);
            // The line height is fixed at 10 pixels, so the caller gets y advanced by ten for each
            // wrapped line.
            y += 10;
        }
        return y;
    }
}

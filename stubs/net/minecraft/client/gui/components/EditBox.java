// Stand-in for the text field: value with cursor and selection, typing, backspace/delete, arrows, select-all, filter, max length, responder, hint and focus.
package net.minecraft.client.gui.components;

import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private int cursor;
    /** The other end of the selection; equal to the cursor when nothing is selected. */
    private int highlight;
    private boolean bordered = true;
    private Predicate<String> filter = Objects::nonNull;
    private Consumer<String> responder;
    private Component hint;
    private int textColor = 0xE0E0E0;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    /** setResponder: called with the new value after every change. */
    public void m_94151_(Consumer<String> responder) {
        this.responder = responder;
    }

    /** setFilter: a change the filter rejects does not happen. */
    public void m_94153_(Predicate<String> filter) {
        this.filter = filter;
    }

    /** setMaxLength */
    public void m_94199_(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) {
            value = value.substring(0, maxLength);
            changed();
        }
    }

    /** setValue: ignored when the filter rejects it; cut to the max length; cursor to the end. */
    public void m_94144_(String text) {
        if (filter.test(text)) {
            value = text.length() > maxLength ? text.substring(0, maxLength) : text;
            cursor = highlight = value.length();
            changed();
        }
    }

    /** getValue */
    public String m_94155_() {
        return value;
    }

    /** moveCursorToStart */
    public void m_94198_() {
        cursor = highlight = 0;
    }

    /** setHint: shown while the field is empty and not focused. */
    public void m_257771_(Component hint) {
        this.hint = hint;
    }

    /** setTextColor */
    public void m_94202_(int color) {
        this.textColor = color;
    }

    /** setBordered */
    public void m_94182_(boolean bordered) {
        this.bordered = bordered;
    }

    /** getInnerWidth */
    public int m_94210_() {
        return bordered ? f_93618_ - 8 : f_93618_;
    }

    private void changed() {
        if (responder != null) {
            responder.accept(value);
        }
    }

    /** Replaces the selection with the text, as far as the max length allows. */
    private void insert(String text) {
        int from = Math.min(cursor, highlight);
        int to = Math.max(cursor, highlight);
        int room = maxLength - value.length() + (to - from);
        String add = text.length() > room ? text.substring(0, Math.max(0, room)) : text;
        String next = value.substring(0, from) + add + value.substring(to);
        if (filter.test(next)) {
            value = next;
            cursor = highlight = from + add.length();
            changed();
        }
    }

    /** Deletes the selection, or count characters from the cursor (negative: before it). */
    private void delete(int count) {
        int from = Math.min(cursor, highlight);
        int to = Math.max(cursor, highlight);
        if (from == to) {
            from = Math.max(0, Math.min(cursor, cursor + count));
            to = Math.min(value.length(), Math.max(cursor, cursor + count));
        }
        String next = value.substring(0, from) + value.substring(to);
        if (from != to && filter.test(next)) {
            value = next;
            cursor = highlight = from;
            changed();
        }
    }

    private boolean takesInput() {
        return f_93624_ && m_93696_();
    }

    @Override
    public boolean m_5534_(char c, int modifiers) {
        // Characters U+0080 to U+009F are refused here; the game accepts them.
        if (!takesInput() || Character.isISOControl(c) || c == '\u00a7') {
            return false;
        }
        insert(String.valueOf(c));
        return true;
    }

    @Override
    public boolean m_7933_(int key, int scanCode, int modifiers) {
        if (!takesInput()) {
            return false;
        }
        switch (key) {
            case 65 -> {
                if ((modifiers & 2) == 0) {
                    return false;
                }
                highlight = 0;
                cursor = value.length();
            }
            // Control and Shift change none of these keys here; in the game they act on whole
            // words and extend the selection.
            case 259 -> delete(-1);
            case 261 -> delete(1);
            case 262 -> cursor = highlight = Math.min(value.length(), cursor + 1);
            case 263 -> cursor = highlight = Math.max(0, cursor - 1);
            case 268 -> cursor = highlight = 0;
            case 269 -> cursor = highlight = value.length();
            // Control with C, X or V does nothing here; the game copies, cuts and pastes.
            default -> {
                return false;
            }
        }
        return true;
    }

    /** First character shown: the text scrolls so the cursor stays in view. */
    private int firstShown() {
        int chars = Math.max(1, m_94210_() / 6);
        return Math.max(0, Math.min(value.length() - chars, cursor - chars));
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (!m_5953_(mouseX, mouseY)) {
            return false;
        }
        int rel = (int) mouseX - m_252754_() - (bordered ? 4 : 0);
        // This rounds to the nearest edge, so a click 4 px into a cell lands after it; the game
        // stays before it.
        cursor = highlight = Math.min(value.length(), firstShown() + Math.max(0, rel + 3) / 6);
        return true;
    }

    @Override
    public void m_87963_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        if (!f_93624_) {
            return;
        }
        int x = m_252754_();
        int y = m_252907_();
        if (bordered) {
            g.m_280509_(x - 1, y - 1, x + f_93618_ + 1, y + f_93619_ + 1, m_93696_() ? 0xFFFFFFFF : 0xFFA0A0A0);
            g.m_280509_(x, y, x + f_93618_, y + f_93619_, 0xFF000000);
            x += 4;
            y += (f_93619_ - 8) / 2;
        }
        if (value.isEmpty() && hint != null && !m_93696_()) {
            g.m_280614_(font, hint, x, y, 0xFF808080, false);
            return;
        }
        int first = firstShown();
        g.m_280056_(font, font.m_92834_(value.substring(first), m_94210_()), x, y, textColor, false);
        if (m_93696_()) {
            int cx = x + (cursor - first) * 6;
            g.m_280509_(cx, y - 1, cx + 1, y + 9, 0xFFD0D0D0);
        }
    }

    @Override
    protected void m_168797_(NarrationElementOutput out) {
    }
}

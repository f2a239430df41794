/*
 * Flat editor widgets built on Minecraft's client widget classes, drawing their own fills,
 * outlines and labels through Theme rather than default sprites. FlatButton is the base: it picks
 * its background and text colour from Style, the selected flag and hover, and Toggle, Cycle and
 * Slot extend it by replacing its press action, its label drawing or its whole render. Toggle,
 * Cycle and Slot read the shown value from a Supplier on every render and write changes through a
 * callback, so they keep no copy of the edited value. FlatSlider maps its position onto a stepped
 * min..max range, and Field shifts EditBox drawing into a padded box and adjusts pointer
 * coordinates to match.
 */
package de.peldedor.traders.client.editor;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.DoubleFunction;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;

/**
 * Flat widgets that render their own hover and selection state instead of
 * relying on the default sprite set.
 */
public final class Widgets {
    /**
     * Static holder for the nested widget classes; never instantiated.
     */
    private Widgets() {}

    /**
     * NORMAL and GHOST get an outline when unselected; ACCENT and DANGER draw only their fill.
     */
    public enum Style { NORMAL, ACCENT, DANGER, GHOST }

    /** The universal flat button. */
    public static class FlatButton extends AbstractButton {
        /**
         * Non-final so Toggle and Cycle can pass null to the constructor and then install their
         * own action.
         */
        protected Runnable onPress;
        public Style style = Style.NORMAL;
        public boolean selected;

        public FlatButton(int x, int y, int w, int h, Component label, Runnable onPress) {
            super(x, y, w, h, label);
            this.onPress = onPress;
        }

        /**
         * The setters return this so a button can be configured in the same expression that
         * creates it.
         */
        public FlatButton style(Style s) { this.style = s; return this; }
        public FlatButton selected(boolean s) { this.selected = s; return this; }
        /**
         * Wraps the component with Tooltip.m_257550_ and hands it to m_257544_, keeping the
         * chaining style of the setters.
         */
        public FlatButton tip(Component c) { m_257544_(Tooltip.m_257550_(c)); return this; }

        /**
         * Runs whatever Runnable is current in onPress, including the ones subclasses install
         * after construction.
         */
        @Override public void m_5691_() { onPress.run(); }

        /** Background fill for the current hover/enabled/selected state. */
        protected int background() {
            // Hover colours apply only when both m_198029_() and f_93623_ are true.
            boolean hover = m_198029_() && f_93623_;
            // The selected flag wins over every Style.
            if (selected) return hover ? 0xFF1F5552 : Theme.ACCENT_BG;
            return switch (style) {
                case ACCENT -> hover ? 0xFF35D6C7 : Theme.ACCENT;
                case DANGER -> hover ? 0xFF6A2A2F : Theme.DANGER_BG;
                // An unhovered GHOST button gets a fully transparent fill, which the render step
                // then skips entirely.
                case GHOST -> hover ? Theme.CARD_HI : 0x00000000;
                case NORMAL -> hover ? 0xFF243844 : Theme.CARD_HI;
            };
        }

        protected int textColor() {
            // A false f_93623_ is checked first, so it overrides both the selected flag and the
            // style.
            if (!f_93623_) return Theme.FAINT;
            if (selected) return Theme.ACCENT;
            return switch (style) {
                case ACCENT -> Theme.FIELD;
                case DANGER -> 0xFFFFB4AE;
                default -> Theme.TEXT;
            };
        }

        @Override
        protected void m_87963_(GuiGraphics g, int mouseX, int mouseY, float partial) {
            int bg = background();
            // The top byte of the ARGB colour is alpha; a value of zero, as for the unhovered
            // GHOST fill, means nothing is drawn.
            if ((bg >>> 24) != 0) Theme.round(g, m_252754_(), m_252907_(), f_93618_, f_93619_, bg);
            if (selected) {
                // Accent underline marks the selected button.
                g.m_280509_(m_252754_() + 2, m_252907_() + f_93619_ - 2, m_252754_() + f_93618_ - 2,
                        m_252907_() + f_93619_ - 1, Theme.ACCENT);
            } else if (style == Style.NORMAL || style == Style.GHOST) {
                // The outline brightens under the same hover condition that background() uses.
                Theme.outline(g, m_252754_(), m_252907_(), f_93618_, f_93619_,
                        m_198029_() && f_93623_ ? Theme.ACCENT_DIM : Theme.BORDER);
            }
            renderLabel(g);
        }

        protected void renderLabel(GuiGraphics g) {
            Font font = Minecraft.m_91087_().f_91062_;
            // Leaves 3 pixels of margin on each side; for a height of 20 the text top sits at 20 -
            // 8 = 12, halved to 6 pixels below the top edge.
            String s = Theme.clip(font, m_6035_().getString(), f_93618_ - 6);
            Theme.centered(g, font, s, m_252754_() + f_93618_ / 2, m_252907_() + (f_93619_ - 8) / 2, textColor());
        }

        @Override
        protected void m_168797_(NarrationElementOutput out) { m_168802_(out); }
    }

    /** Flat on/off toggle showing a sliding switch. */
    public static class Toggle extends FlatButton {
        private final Supplier<Boolean> get;

        public Toggle(int x, int y, int w, int h, Component label, Supplier<Boolean> get, Consumer<Boolean> set) {
            // Passes null for the action and immediately replaces it with a flip of the current
            // value.
            super(x, y, w, h, label, null);
            this.get = get;
            // Reads the supplier at press time, so the toggle always inverts the live state rather
            // than a cached one.
            this.onPress = () -> set.accept(!get.get());
        }

        @Override
        protected void m_87963_(GuiGraphics g, int mouseX, int mouseY, float partial) {
            // Queried on every render, so a change made elsewhere shows on the next frame.
            boolean on = get.get();
            boolean hover = m_198029_() && f_93623_;
            Theme.round(g, m_252754_(), m_252907_(), f_93618_, f_93619_, hover ? 0xFF243844 : Theme.CARD_HI);
            Theme.outline(g, m_252754_(), m_252907_(), f_93618_, f_93619_, hover ? Theme.ACCENT_DIM : Theme.BORDER);
            // Switch track and knob.
            int sw = 18, sx = m_252754_() + f_93618_ - sw - 4, sy = m_252907_() + (f_93619_ - 8) / 2;
            Theme.round(g, sx, sy, sw, 8, on ? Theme.ACCENT_DIM : 0xFF2A3A42);
            // The 8-pixel knob sits at the track's left end when off and at sx + 10 when on,
            // filling the 18-pixel track edge to edge.
            int kx = on ? sx + sw - 8 : sx;
            Theme.round(g, kx, sy, 8, 8, on ? Theme.ACCENT : Theme.MUTED);
            Font font = Minecraft.m_91087_().f_91062_;
            // The label is clipped to leave room for the switch: a 100-pixel toggle allows 100 -
            // 18 - 12 = 70 pixels of text.
            String t = Theme.clip(font, m_6035_().getString(), f_93618_ - sw - 12);
            g.m_280056_(font, t, m_252754_() + 5, m_252907_() + (f_93619_ - 8) / 2,
                    f_93623_ ? Theme.TEXT : Theme.FAINT, false);
        }
    }

    /** Flat cycle button: click advances, right-click steps back, shows the value. */
    public static class Cycle<T> extends FlatButton {
        private final List<T> values;
        private final Function<T, Component> names;
        private final Supplier<T> get;
        private final Consumer<T> set;
        private final Component label;

        public Cycle(int x, int y, int w, int h, Component label, List<T> values,
                     Function<T, Component> names, Supplier<T> get, Consumer<T> set) {
            super(x, y, w, h, label, null);
            this.label = label;
            this.values = values;
            this.names = names;
            this.get = get;
            this.set = set;
            // Left click goes through onPress and steps forward; right click is intercepted in
            // m_6375_ and steps back.
            this.onPress = () -> step(1);
        }

        /**
         * With values [A, B, C] and get returning C (index 2), dir 1 gives floorMod(3, 3) = 0,
         * wrapping to A. A value not in the list has index -1, so forward lands on A and backward
         * on floorMod(-2, 3) = 1, which is B.
         */
        private void step(int dir) {
            // An empty list would make floorMod divide by zero, so pressing then does nothing.
            if (values.isEmpty()) return;
            int i = values.indexOf(get.get());
            set.accept(values.get(Math.floorMod(i + dir, values.size())));
        }

        @Override
        public boolean m_6375_(double mx, double my, int button) {
            // Button 1 is handled here only when f_93623_, f_93624_ and m_5953_ all pass; every
            // other click falls through to the superclass.
            if (button == 1 && f_93623_ && f_93624_ && m_5953_(mx, my)) {
                m_7435_(Minecraft.m_91087_().m_91106_());
                step(-1);
                return true;
            }
            return super.m_6375_(mx, my, button);
        }

        @Override
        protected void renderLabel(GuiGraphics g) {
            Font font = Minecraft.m_91087_().f_91062_;
            int y = m_252907_() + (f_93619_ - 8) / 2;
            T v = get.get();
            // A null value reads as a hyphen.
            String value = v == null ? "-" : names.apply(v).getString();
            // An empty label switches to the compact layout, which shows the value between both
            // arrow marks.
            if (label.getString().isEmpty()) {
                // No field name: just the centred value.
                Theme.centered(g, font, Theme.clip(font, "\u2039 " + value + " \u203a", f_93618_ - 6),
                        m_252754_() + f_93618_ / 2, y, textColor());
            } else {
                // Named field: readable label, value shrunk to a capped share of
                // the row so a long value can't crush the label down to one
                // letter.
                String l = label.getString();
                // Example with a 120-pixel row: a 30-pixel label and a 40-pixel value plus arrow
                // give min(40, 120 - 10 - 30) = 40. A 200-pixel value is cut to 80, and a
                // 100-pixel label counts as only 60, so the value always gets at least w - 10 -
                // w/2.
                int vAvail = Math.min(font.m_92895_(value + " \u203a"),
                        f_93618_ - 10 - Math.min(font.m_92895_(l), f_93618_ / 2));
                // The label gets whatever the value leaves, minus 14 pixels of padding and gap; in
                // the first example that is 120 - 40 - 14 = 66.
                g.m_280056_(font, Theme.clip(font, l, f_93618_ - vAvail - 14), m_252754_() + 5, y, Theme.MUTED, false);
                String vc = Theme.clip(font, value, vAvail - font.m_92895_(" \u203a"));
                // Right-aligned with 5 pixels of padding, measured from the clipped string so the
                // arrow stays at the edge.
                g.m_280056_(font, vc + " \u203a", m_252754_() + f_93618_ - 5 - font.m_92895_(vc + " \u203a"), y,
                        f_93623_ ? Theme.TEXT : Theme.FAINT, false);
            }
        }
    }

    /** Flat horizontal slider; reports stepped values to the label factory and consumer. */
    public static class FlatSlider extends AbstractSliderButton {
        private final double min, max, step;
        private final DoubleFunction<Component> label;
        private final Consumer<Double> set;

        public FlatSlider(int x, int y, int w, int h, double min, double max, double step, double value,
                          DoubleFunction<Component> label, Consumer<Double> set) {
            // The initial position is the clamped value as a fraction of the range: min 0, max 10,
            // value 15 clamps to 10 and gives 1.0.
            super(x, y, w, h, Component.m_237119_(), (Mth.m_14008_(value, min, max) - min) / (max - min));
            this.min = min;
            this.max = max;
            this.step = step;
            this.label = label;
            this.set = set;
            // Called after label is assigned so the slider shows its starting text.
            m_5695_();
        }

        /**
         * Treats f_93577_ as the position between min and max and snaps it to step. Example: min
         * 0, max 10, step 0.5, position 0.37 gives 3.7, then round(7.4) = 7 and 7 * 0.5 = 3.5. A
         * step of zero or less returns the unrounded value.
         */
        public double actual() {
            double v = min + f_93577_ * (max - min);
            return step > 0 ? Math.round(v / step) * step : v;
        }

        @Override
        protected void m_5695_() {
            m_93666_(label.apply(actual()));
        }

        @Override
        protected void m_5697_() {
            // The consumer receives the same stepped value the label shows.
            set.accept(actual());
        }

        @Override
        public void m_87963_(GuiGraphics g, int mouseX, int mouseY, float partial) {
            boolean hover = m_198029_();
            Theme.round(g, m_252754_(), m_252907_(), f_93618_, f_93619_, Theme.FIELD);
            Theme.outline(g, m_252754_(), m_252907_(), f_93618_, f_93619_, hover ? Theme.ACCENT_DIM : Theme.BORDER);
            // Fill.
            int fill = (int) ((f_93618_ - 4) * f_93577_);
            // Drawn at least 2 pixels wide, so the fill stays visible at position zero.
            Theme.round(g, m_252754_() + 2, m_252907_() + 2, Math.max(2, fill), f_93619_ - 4, Theme.ACCENT_BG);
            // Knob.
            int kx = m_252754_() + 2 + fill - 2;
            g.m_280509_(kx, m_252907_() + 2, kx + 3, m_252907_() + f_93619_ - 2, Theme.ACCENT);
            Font font = Minecraft.m_91087_().f_91062_;
            Theme.centered(g, font, Theme.clip(font, m_6035_().getString(), f_93618_ - 6),
                    m_252754_() + f_93618_ / 2, m_252907_() + (f_93619_ - 8) / 2, Theme.TEXT);
        }
    }

    /** Flat text field with vertically centred text and a focus outline. */
    public static class Field extends EditBox {
        /** When set, paints a red border (bad input) that overrides the focus colour. */
        public boolean invalid;

        public Field(Font font, int x, int y, int w, int h, Component hint) {
            super(font, x, y, w, h, hint);
            m_94182_(false);
            // A styled copy of the hint, with its colour changed through m_130938_, is passed to
            // m_257771_.
            m_257771_(hint.m_6881_().m_130938_(s -> s.m_178520_(0x56707A)));
            m_94202_(0xE6F1F1);
        }

        @Override
        public int m_94210_() { return f_93618_ - 8; }

        @Override
        public void m_87963_(GuiGraphics g, int mouseX, int mouseY, float partial) {
            // Returns before drawing anything while f_93624_ is false.
            if (!f_93624_) return;
            Theme.round(g, m_252754_(), m_252907_(), f_93618_, f_93619_, Theme.FIELD);
            // Red invalid state overrides focus.
            int border = invalid ? Theme.DANGER : m_93696_() ? Theme.ACCENT
                    : m_274382_() ? Theme.ACCENT_DIM : Theme.BORDER;
            Theme.outline(g, m_252754_(), m_252907_(), f_93618_, f_93619_, border);
            // Vertically centre the text; EditBox renders it at the top edge.
            g.m_280168_().m_85836_();
            // With a height of 20 the text moves down (20 - 8) / 2 = 6 pixels and right 4.
            g.m_280168_().m_252880_(4, (f_93619_ - 8) / 2f, 0);
            // The mouse coordinates are shifted by the same offsets so the superclass's hover and
            // caret checks line up with the translated text.
            super.m_87963_(g, mouseX - 4, mouseY - (f_93619_ - 8) / 2, partial);
            // Pops the pose pushed above so the translation does not leak into widgets drawn
            // later.
            g.m_280168_().m_85849_();
        }

        @Override
        public boolean m_6375_(double mx, double my, int button) {
            // Clicks outside the box go to the superclass unchanged and return its result.
            if (!m_5953_(mx, my)) return super.m_6375_(mx, my, button);
            // Shift the click by the text padding and clamp it into the box so
            // EditBox still places the caret; a click inside is always consumed.
            super.m_6375_(Math.max(m_252754_(), mx - 4),
                    Mth.m_14008_(my, m_252907_(), m_252907_() + f_93619_ - 1), button);
            return true;
        }
    }

    /** A square item slot. Left-click delegates to {@code onLeft}; right-click to {@code onRight}. */
    public static class Slot extends FlatButton {
        private final Supplier<ItemStack> stack;
        private final Runnable onRight;
        public boolean highlight;

        public Slot(int x, int y, int size, Supplier<ItemStack> stack, Runnable onLeft, Runnable onRight) {
            // Square with an empty message; the left action is stored as the FlatButton press
            // action.
            super(x, y, size, size, Component.m_237119_(), onLeft);
            this.stack = stack;
            this.onRight = onRight;
        }

        @Override
        public boolean m_6375_(double mx, double my, int button) {
            // Same right-click interception as Cycle, but it runs onRight instead of stepping a
            // value.
            if (button == 1 && f_93623_ && f_93624_ && m_5953_(mx, my)) {
                m_7435_(Minecraft.m_91087_().m_91106_());
                onRight.run();
                return true;
            }
            return super.m_6375_(mx, my, button);
        }

        @Override
        protected void m_87963_(GuiGraphics g, int mouseX, int mouseY, float partial) {
            // Unlike FlatButton, the hover outline here depends only on m_198029_(), not on
            // f_93623_.
            boolean hover = m_198029_();
            Theme.round(g, m_252754_(), m_252907_(), f_93618_, f_93619_, Theme.FIELD);
            Theme.outline(g, m_252754_(), m_252907_(), f_93618_, f_93619_,
                    highlight || hover ? Theme.ACCENT : Theme.BORDER);
            // The supplier must not return null, because the result is tested with m_41619_
            // straight away.
            ItemStack s = stack.get();
            // Centres the 16-pixel item icon; an 18-pixel slot gives a 1-pixel offset on each
            // side.
            int ix = m_252754_() + (f_93618_ - 16) / 2, iy = m_252907_() + (f_93619_ - 16) / 2;
            if (!s.m_41619_()) {
                g.m_280480_(s, ix, iy);
                g.m_280370_(Minecraft.m_91087_().f_91062_, s, ix, iy);
            } else {
                // When the m_41619_ check is true, a faint plus is drawn in place of the item
                // icon.
                Theme.centered(g, Minecraft.m_91087_().f_91062_, "+", m_252754_() + f_93618_ / 2,
                        m_252907_() + (f_93619_ - 8) / 2, Theme.FAINT);
            }
        }

        /**
         * Reads the supplier afresh, so it returns the same stack that the next render would draw.
         */
        public ItemStack stack() { return stack.get(); }
    }
}

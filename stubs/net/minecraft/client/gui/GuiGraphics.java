// Stand-in for GuiGraphics: draws fills, text, items (as small boxes) and tooltips into a headless window image, through a pose stack and scissor, and records the text, items and entities it drew.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import org.joml.Vector3f;

public class GuiGraphics {
    /** One string drawn, at its window position. */
    public record Text(String text, int x, int y, int color) {}

    /** One item stack drawn, at its window position. */
    public record Item(ItemStack stack, int x, int y) {}

    /** One entity drawn by the inventory-style entity render: feet at (x, y), at the given scale. */
    public record EntityDrawn(LivingEntity entity, int x, int y, int scale) {}

    public final List<Text> texts = new ArrayList<>();
    public final List<Item> items = new ArrayList<>();
    public final List<EntityDrawn> entities = new ArrayList<>();

    private final BufferedImage image;
    private final Graphics2D g;
    private final PoseStack pose = new PoseStack();
    private final Deque<Rectangle> scissors = new ArrayDeque<>();
    private List<String> tooltip;
    private int tooltipX;
    private int tooltipY;

    public GuiGraphics(BufferedImage image) {
        this.image = image;
        this.g = image.createGraphics();
        g.setComposite(AlphaComposite.SrcOver);
    }

    /** pose */
    public PoseStack m_280168_() {
        return pose;
    }

    private Vector3f at(float x, float y) {
        return pose.m_85850_().m_252922_().transformPosition(new Vector3f(x, y, 0));
    }

    /** fill */
    public void m_280509_(int x1, int y1, int x2, int y2, int color) {
        Vector3f a = at(x1, y1);
        Vector3f b = at(x2, y2);
        int left = Math.round(Math.min(a.x, b.x));
        int top = Math.round(Math.min(a.y, b.y));
        int right = Math.round(Math.max(a.x, b.x));
        int bottom = Math.round(Math.max(a.y, b.y));
        if ((color >>> 24) == 0 || right <= left || bottom <= top) {
            return;
        }
        g.setColor(new Color(color, true));
        g.fillRect(left, top, right - left, bottom - top);
    }

    /** drawString */
    public int m_280056_(Font font, String text, int x, int y, int color, boolean shadow) {
        // Only the position goes through the pose; unlike the game, scale and rotation do not
        // resize or turn the text.
        Vector3f p = at(x, y);
        int tx = Math.round(p.x);
        int ty = Math.round(p.y);
        // As in the game, a colour without alpha draws opaque.
        int argb = (color & 0xFC000000) == 0 ? color | 0xFF000000 : color;
        texts.add(new Text(text, tx, ty, argb));
        // The shadow flag is ignored here; the game draws a darker copy offset by 1 px.
        font.paint(g, text, tx, ty, argb);
        return x + font.m_92895_(text);
    }

    /** drawString */
    public int m_280614_(Font font, Component text, int x, int y, int color, boolean shadow) {
        return m_280056_(font, text.getString(), x, y, color, shadow);
    }

    /** drawString */
    public int m_280649_(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        return m_280056_(font, text.text(), x, y, color, shadow);
    }

    /** renderItem: a 16 px box coloured after the item's id. */
    public void m_280480_(ItemStack stack, int x, int y) {
        if (stack.m_41619_()) {
            return;
        }
        Vector3f p = at(x, y);
        items.add(new Item(stack, Math.round(p.x), Math.round(p.y)));
        int hue = BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_()).hashCode();
        m_280509_(x, y, x + 16, y + 16, 0xFF202020);
        m_280509_(x + 1, y + 1, x + 15, y + 15, 0xFF404040 | (hue & 0xBFBFBF));
    }

    /** renderItemDecorations: the count when it is not 1. */
    public void m_280370_(Font font, ItemStack stack, int x, int y) {
        if (!stack.m_41619_() && stack.m_41613_() != 1) {
            String count = String.valueOf(stack.m_41613_());
            m_280056_(font, count, x + 17 - font.m_92895_(count), y + 9, 0xFFFFFFFF, true);
        }
    }

    /** renderTooltip for an item: its name. */
    public void m_280153_(Font font, ItemStack stack, int x, int y) {
        // The game's tooltip also lists lore, enchantments and other lines; here it shows only the
        // name.
        box(font, List.of(stack.m_41786_().getString()), x, y);
    }

    /** Plain: remembers a widget's tooltip, drawn after the screen by {@link #drawDeferredTooltip}. */
    public void deferTooltip(List<String> lines, int x, int y) {
        tooltip = lines;
        tooltipX = x;
        tooltipY = y;
    }

    /** Plain: draws the tooltip a hovered widget deferred during this frame, on top of everything. */
    public void drawDeferredTooltip(Font font) {
        if (tooltip != null) {
            box(font, tooltip, tooltipX, tooltipY);
            tooltip = null;
        }
    }

    private void box(Font font, List<String> lines, int mouseX, int mouseY) {
        int w = 0;
        for (String l : lines) {
            w = Math.max(w, font.m_92895_(l));
        }
        int h = lines.size() * 10 - 2;
        int x = Math.max(4, Math.min(mouseX + 12, image.getWidth() - w - 4));
        int y = Math.max(4, Math.min(mouseY - 12, image.getHeight() - h - 4));
        pose.m_85836_();
        pose.m_85850_().m_252922_().identity();
        Rectangle clip = g.getClipBounds();
        g.setClip(null);
        m_280509_(x - 3, y - 3, x + w + 3, y + h + 3, 0xF0100010);
        m_280509_(x - 3, y - 3, x + w + 3, y - 2, 0xFF5000FF);
        for (String l : lines) {
            m_280056_(font, l, x, y, 0xFFFFFFFF, true);
            y += 10;
        }
        g.setClip(clip);
        pose.m_85849_();
    }

    /** enableScissor: later drawing stays inside the rectangle (and any enclosing one). */
    public void m_280588_(int x1, int y1, int x2, int y2) {
        Rectangle r = new Rectangle(x1, y1, Math.max(0, x2 - x1), Math.max(0, y2 - y1));
        if (!scissors.isEmpty()) {
            r = r.intersection(scissors.peek());
        }
        scissors.push(r);
        g.setClip(r);
    }

    /** disableScissor */
    public void m_280618_() {
        scissors.pop();
        g.setClip(scissors.isEmpty() ? null : scissors.peek());
    }
}

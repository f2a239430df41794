/*
 * Shows a scrollable grid of item stacks, taken either from the local player's inventory or from
 * every registered item, and narrowed by a search field. Layout is computed in init, and refresh()
 * rebuilds the list that render and click handling both index into. Choosing a cell or Clear
 * switches back to the parent screen and then passes the stack to the callback. Cancel or close
 * only switches back. The tab and search text live in static fields, so a new picker reopens where
 * the last one left off.
 */
package de.peldedor.traders.client.editor;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Picks an item stack: shows the player's own inventory by default, with an
 * "All items" tab that lists every registered item except air. The chosen
 * stack is handed to the callback after returning to the parent screen.
 */
public class ItemPickerScreen extends Screen {
    private static final int CELL = 20;
    /**
     * Static, so the chosen tab and search text outlive this screen and seed the next instance.
     */
    private static boolean lastTabAll;
    private static String lastSearch = "";

    private final Screen parent;
    private final Consumer<ItemStack> onPick;
    private boolean tabAll = lastTabAll;
    private Widgets.Field search;
    private List<ItemStack> shown = new ArrayList<>();
    private int scroll;

    /**
     * Panel position and size, grid origin, and grid size in cells, all set in init.
     */
    private int px, py, pw, ph, gx, gy, cols, rows;

    public ItemPickerScreen(Screen parent, Consumer<ItemStack> onPick) {
        super(Component.m_237115_("screen.kobasetraders.item_picker"));
        this.parent = parent;
        this.onPick = onPick;
    }

    @Override
    protected void m_7856_() {
        // The panel is capped at 360 by 260 and kept 10 pixels inside each screen edge when the
        // screen is smaller.
        pw = Math.min(f_96543_ - 20, 360);
        ph = Math.min(f_96544_ - 20, 260);
        px = (f_96543_ - pw) / 2;
        py = (f_96544_ - ph) / 2;

        int tabW = 90;
        m_142416_(new Widgets.FlatButton(px + 8, py + 24, tabW, 16,
                Component.m_237115_("picker.kobasetraders.inventory"),
                () -> { tabAll = false; refresh(); m_232761_(); })
                .selected(!tabAll));
        m_142416_(new Widgets.FlatButton(px + 12 + tabW, py + 24, tabW, 16,
                Component.m_237115_("picker.kobasetraders.all_items"),
                () -> { tabAll = true; refresh(); m_232761_(); })
                .selected(tabAll));

        search = new Widgets.Field(f_96547_, px + 16 + tabW * 2, py + 24,
                pw - 24 - tabW * 2, 16, Component.m_237115_("picker.kobasetraders.search"));
        search.m_94144_(lastSearch);
        // The initial text is set before the responder is attached. Each later edit stores the
        // text, resets scroll to the top and rebuilds the list.
        search.m_94151_(s -> { lastSearch = s; scroll = 0; refresh(); });
        m_142416_(search);

        m_142416_(new Widgets.FlatButton(px + pw - 78, py + ph - 22, 70, 16,
                Component.m_237115_("gui.cancel"), this::m_7379_));
        m_142416_(new Widgets.FlatButton(px + 8, py + ph - 22, 90, 16,
                Component.m_237115_("picker.kobasetraders.clear"), () -> pick(ItemStack.f_41583_))
                .style(Widgets.Style.GHOST));

        gx = px + 8;
        gy = py + 46;
        // With the full 360 by 260 panel: cols = 344 / 20 = 17 and rows = 186 / 20 = 9, leaving
        // room for the header and the bottom buttons.
        cols = (pw - 16) / CELL;
        rows = (ph - 46 - 28) / CELL;
        refresh();
        m_264313_(search);
    }

    private void refresh() {
        lastTabAll = tabAll;
        // Falls back to an empty query, which matches everything, if the search field does not
        // exist yet.
        String q = search == null ? "" : search.m_94155_().trim().toLowerCase(Locale.ROOT);
        List<ItemStack> list = new ArrayList<>();
        if (!tabAll) {
            Inventory inv = Minecraft.m_91087_().f_91074_.m_150109_();
            for (int i = 0; i < inv.m_6643_(); i++) {
                ItemStack s = inv.m_8020_(i);
                if (s.m_41619_()) continue;
                if (matches(s, q)) list.add(s.m_41777_());
            }
        } else {
            for (Item item : ForgeRegistries.ITEMS.getValues()) {
                if (item == Items.f_41852_) continue;
                ItemStack s = new ItemStack(item);
                if (matches(s, q)) list.add(s);
            }
        }
        shown = list;
        // Clamps scroll, because a shorter list can leave the old offset past the last row.
        scroll = Math.min(scroll, maxScroll());
    }

    private static boolean matches(ItemStack s, String q) {
        if (q.isEmpty()) return true;
        // An item matches on its lower-cased display name or on its registry key string.
        if (s.m_41786_().getString().toLowerCase(Locale.ROOT).contains(q)) return true;
        ResourceLocation key = BuiltInRegistries.f_257033_.m_7981_(s.m_41720_());
        return key.toString().contains(q);
    }

    private int maxScroll() {
        // Ceiling division of items by columns. With 200 items and 17 columns there are 12 rows; 9
        // are visible, so max scroll is 3. Math.max only guards the divisor.
        int totalRows = (shown.size() + cols - 1) / Math.max(1, cols);
        return Math.max(0, totalRows - rows);
    }

    private void pick(ItemStack stack) {
        // The parent is shown before the callback runs, so the callback acts with the parent
        // already active.
        f_96541_.m_91152_(parent);
        onPick.accept(stack);
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        m_280273_(g);
        g.m_280509_(0, 0, f_96543_, f_96544_, Theme.BACKDROP);
        Theme.round(g, px - 1, py - 1, pw + 2, ph + 2, Theme.BORDER);
        Theme.round(g, px, py, pw, ph, Theme.PANEL);
        g.m_280509_(px, py, px + pw, py + 1, Theme.ACCENT);

        g.m_280614_(f_96547_, f_96539_, px + 8, py + 8, Theme.TEXT, false);
        String count = shown.size() + "";
        g.m_280056_(f_96547_, count, px + pw - 8 - f_96547_.m_92895_(count), py + 8, Theme.MUTED, false);

        ItemStack hovered = ItemStack.f_41583_;
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c++) {
                // Scroll counts whole rows: cell (r, c) shows item (r + scroll) * cols + c.
                int i = (r + scroll) * cols + c;
                int x = gx + c * CELL, y = gy + r * CELL;
                boolean over = mouseX >= x && mouseX < x + CELL && mouseY >= y && mouseY < y + CELL;
                g.m_280509_(x + 1, y + 1, x + CELL - 1, y + CELL - 1, over ? Theme.ACCENT_BG : Theme.FIELD);
                if (i < shown.size()) {
                    ItemStack s = shown.get(i);
                    g.m_280480_(s, x + 2, y + 2);
                    g.m_280370_(f_96547_, s, x + 2, y + 2);
                    if (over) {
                        hovered = s;
                    }
                }
            }
        }
        if (shown.isEmpty()) {
            Theme.centered(g, f_96547_, Component.m_237115_(tabAll
                    ? "picker.kobasetraders.nothing" : "picker.kobasetraders.empty_inventory").getString(),
                    px + pw / 2, gy + rows * CELL / 2, Theme.MUTED);
        }

        // scroll bar
        int max = maxScroll();
        if (max > 0) {
            int trackH = rows * CELL;
            // The bar height is proportional to the visible share. For example, trackH 180, rows 9
            // and max 3 give 180 * 9 / 12 = 135 px (never below 12), and the bar moves through the
            // remaining 45 px as scroll goes from 0 to 3.
            int barH = Math.max(12, trackH * rows / (rows + max));
            int by = gy + (trackH - barH) * scroll / max;
            g.m_280509_(px + pw - 5, gy, px + pw - 3, gy + trackH, Theme.FIELD);
            g.m_280509_(px + pw - 5, by, px + pw - 3, by + barH, Theme.ACCENT_DIM);
        }

        super.m_88315_(g, mouseX, mouseY, partialTick);
        // The tooltip is drawn after the widgets so it appears on top of them.
        if (!hovered.m_41619_()) {
            g.m_280153_(f_96547_, hovered, mouseX, mouseY);
        }
    }

    @Override
    public boolean m_6375_(double mx, double my, int button) {
        // Only clicks inside the grid rectangle are mapped to a cell; other clicks, and clicks on
        // empty cells, go to the widgets.
        if (mx >= gx && mx < gx + cols * CELL && my >= gy && my < gy + rows * CELL) {
            int c = (int) ((mx - gx) / CELL), r = (int) ((my - gy) / CELL);
            int i = (r + scroll) * cols + c;
            if (i >= 0 && i < shown.size()) {
                ItemStack s = shown.get(i).m_41777_();
                // Shift-click on the "All items" tab picks a full stack.
                if (tabAll && m_96638_()) s.m_41764_(s.m_41741_());
                pick(s);
                return true;
            }
        }
        return super.m_6375_(mx, my, button);
    }

    @Override
    public boolean m_6050_(double mx, double my, double delta) {
        // Each wheel event moves exactly one row whatever its magnitude; a positive delta scrolls
        // up, clamped to 0..maxScroll().
        scroll = Math.max(0, Math.min(maxScroll(), scroll - (int) Math.signum(delta)));
        return true;
    }

    /**
     * Closing returns to the parent without calling the callback, unlike pick().
     */
    @Override
    public void m_7379_() {
        f_96541_.m_91152_(parent);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}

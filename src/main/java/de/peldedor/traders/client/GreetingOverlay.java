package de.peldedor.traders.client;

import de.peldedor.traders.Config;
import de.peldedor.traders.client.editor.Theme;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.MerchantScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraftforge.client.event.ScreenEvent;

/**
 * Shows the trader's greeting as a card above the trading menu. The card stays
 * while the menu is open and disappears once trading is left. Client-only.
 */
public final class GreetingOverlay {
    private static String name;
    private static List<String> lines;
    /** The screen open when the greeting arrived; its closing keeps the card, which is for the next menu. */
    private static Screen shownOver;

    private GreetingOverlay() {}

    /**
     * The greeting list is held as given and shown on the next merchant screen render.
     */
    public static void show(String traderName, List<String> greeting) {
        name = traderName;
        lines = greeting;
        shownOver = Minecraft.m_91087_().f_91080_;
    }

    /**
     * Switching from one merchant screen to another keeps the card; any other screen clears it.
     */
    static void onScreenOpening(ScreenEvent.Opening evt) {
        // only clears when leaving trading entirely
        if (!(evt.getNewScreen() instanceof MerchantScreen)) {
            lines = null;
        }
    }

    static void onScreenClosing(ScreenEvent.Closing evt) {
        if (evt.getScreen() instanceof MerchantScreen && evt.getScreen() != shownOver) {
            lines = null;
        }
    }

    static void onRender(ScreenEvent.Render.Post evt) {
        if (lines == null || lines.isEmpty() || !(evt.getScreen() instanceof MerchantScreen screen)
                || !Config.GREETING_CARD.get()) {
            return;
        }
        Font font = Minecraft.m_91087_().f_91062_;
        GuiGraphics g = evt.getGuiGraphics();

        int width = screen.getXSize();
        int inner = width - 16;

        List<FormattedCharSequence> wrapped = new ArrayList<>();
        for (String line : lines) {
            wrapped.addAll(font.m_92923_(Component.m_237113_(line), inner));
        }
        // Example: three wrapped lines give 18 + 3 * 10 = 48 pixels, made of a 16 pixel name
        // header plus 2 pixels of padding.
        int height = 18 + wrapped.size() * 10;
        int x = screen.getGuiLeft();
        int y = screen.getGuiTop() - height - 6;
        if (y < 2) {
            // too tall to fit above the menu; keep only the last lines that fit
            int fit = Math.max(1, (screen.getGuiTop() - 26) / 10);
            if (wrapped.size() > fit) {
                wrapped = wrapped.subList(wrapped.size() - fit, wrapped.size());
            }
            height = 18 + wrapped.size() * 10;
            y = Math.max(2, screen.getGuiTop() - height - 6);
        }

        // draw above the screen contents
        g.m_280168_().m_85836_();
        // Raising z by 400 keeps the card in front of the menu's items and tooltips.
        g.m_280168_().m_252880_(0.0F, 0.0F, 400.0F);
        g.m_280509_(x, y, x + width, y + height, 0xF0101A20);
        g.m_280509_(x, y, x + width, y + 1, Theme.ACCENT);
        g.m_280509_(x, y + height - 1, x + width, y + height, 0xFF1E3A40);
        // small pointer toward the window below
        g.m_280509_(x + 24, y + height, x + 32, y + height + 2, 0xF0101A20);
        g.m_280509_(x + 26, y + height + 2, x + 30, y + height + 4, 0xF0101A20);

        g.m_280056_(font, name, x + 8, y + 5, Theme.GOLD, false);
        int ty = y + 16;
        for (FormattedCharSequence seq : wrapped) {
            g.m_280649_(font, seq, x + 8, ty, Theme.TEXT, false);
            ty += 10;
        }
        g.m_280168_().m_85849_();
    }
}

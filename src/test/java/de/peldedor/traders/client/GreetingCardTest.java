/*
 * Checks the greeting card drawn above the trading screen: lines appear in order, a line too long
 * for the card wraps, and a short window drops lines from the top. The card also disappears when
 * the greeting-card option is off and when the trader's greeting list is empty. The drawn helper
 * reports each expected line's height in one rendered frame.
 */
package de.peldedor.traders.client;

import static de.peldedor.traders.TestGame.*;
import static org.junit.jupiter.api.Assertions.*;

import de.peldedor.traders.Config;
import de.peldedor.traders.TestGame;
import de.peldedor.traders.api.TraderApi;
import de.peldedor.traders.model.TraderData;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.MerchantScreen;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

@ExtendWith(TestGame.KeepWorld.class)
class GreetingCardTest {
    /**
     * X is 30 characters and Y is 30 more plus " end", so the joined second greeting line is too
     * wide and must wrap into exactly X and Y.
     */
    static final String X = "x".repeat(30);
    static final String Y = "y".repeat(30) + " end";

    /** The window y of each greeting text drawn this frame, -1 where it is missing. */
    static List<Integer> drawn(List<String> texts) {
        // For each text, the smallest y among exact matches in one frame, or -1 when none was
        // drawn.
        GuiGraphics g = frame(0, 0);
        return texts.stream().map(t -> g.texts.stream().filter(x -> x.text().equals(t))
                .mapToInt(GuiGraphics.Text::y).min().orElse(-1)).toList();
    }

    @Test
    void greetingLinesDrawAsAWrappedCardAboveTheTradingScreen() {
        TraderData d = TraderApi.template("baker").orElseThrow();
        d.name = "Greta";
        d.behaviour.greeting = List.of("Welcome!", X + " " + Y);
        Entity greta = TraderRendererTest.spawn(d, 2, 0);
        H.interactEntity(H.player, greta, InteractionHand.MAIN_HAND);
        MerchantScreen screen = assertInstanceOf(MerchantScreen.class, H.client.f_91080_);
        List<String> card = List.of("Welcome!", X, Y);
        List<Integer> ys = drawn(card);
        // The lines must run top to bottom, and the last one must end more than 10 pixels above
        // the top of the trading screen.
        assertTrue(ys.get(0) > 0 && ys.get(0) < ys.get(1) && ys.get(1) < ys.get(2)
                && ys.get(2) + 10 < screen.getGuiTop(), ys::toString);

        int w = H.client.windowWidth;
        int h = H.client.windowHeight;
        // At height 200 only the last wrapped line, Y, still fits; it is drawn at y 2 or lower on
        // screen, while the first two give -1.
        H.client.resize(w, 200);
        ys = drawn(card);
        assertEquals(List.of(-1, -1), ys.subList(0, 2));
        assertTrue(ys.get(2) >= 2);
        // At 266 two lines fit, so only "Welcome!" is dropped.
        H.client.resize(w, 266);
        ys = drawn(card);
        assertEquals(-1, ys.get(0));
        assertTrue(ys.get(1) >= 2);
        // With the option off nothing is drawn; it is switched back on, and the window size
        // restored, before the empty-greeting check.
        Config.GREETING_CARD.set(false);
        assertEquals(List.of(-1, -1, -1), drawn(card));
        Config.GREETING_CARD.set(true);
        H.client.resize(w, h);

        d.behaviour.greeting = List.of();
        // The empty greeting is applied to the live trader and the menu reopened, so the card must
        // be gone from the new screen.
        TraderApi.apply(greta, d);
        H.interactEntity(H.player, greta, InteractionHand.MAIN_HAND);
        assertInstanceOf(MerchantScreen.class, H.client.f_91080_);
        assertEquals(List.of(-1, -1, -1), drawn(card));
    }
}

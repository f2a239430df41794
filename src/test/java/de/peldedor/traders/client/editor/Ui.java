package de.peldedor.traders.client.editor;

import static de.peldedor.traders.TestGame.*;

import de.peldedor.traders.TestGame;
import de.peldedor.traders.entity.TraderEntity;

import java.util.Comparator;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.GuiGraphics.Text;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.extension.ExtendWith;

/** The editor as a player uses it: opened with the wand, clicked and typed into where its widgets are drawn. */
@ExtendWith(TestGame.KeepWorld.class)
abstract class Ui {

    /** Runs the action with Dev holding the Trader Wand. */
    static void withWand(Runnable action) {
        // The held stack is kept so it can be put back after the action.
        ItemStack held = H.player.m_21120_(InteractionHand.MAIN_HAND);
        hold(H.player, wand());
        action.run();
        hold(H.player, held);
        // One tick after the stack is back, so callers see the action's results.
        H.tick();
    }

    /** Dev uses the wand on the ground at (3, 3): the server spawns a trader and its editor opens. */
    static TraderEntity spawn() {
        withWand(() -> useOnGround(3, 3));
        return newest();
    }

    /** Dev sneaks and right-clicks the trader with the wand, which opens its editor again. */
    static void reopen(TraderEntity t) {
        // Sneaking is switched off again after the click.
        H.player.m_20260_(true);
        withWand(() -> H.interactEntity(H.player, t, InteractionHand.MAIN_HAND));
        H.player.m_20260_(false);
    }

    static TraderEditorScreen editor() {
        // Throws ClassCastException when the open screen is not the editor.
        return (TraderEditorScreen) H.client.f_91080_;
    }

    /** Clicks the first text drawn with this label (a list row, not a widget). */
    static void clickFirst(String label) {
        Text t = find(label, false);
        // The click lands 2 and 4 pixels in from where the text is drawn, so it hits the text and
        // not its edge.
        clickAt(t.x() + 2, t.y() + 4, 0);
    }

    /** Clicks the field showing this text (value or hint) and types the value over it. */
    static void type(String shown, String value) {
        click(shown);
        retype(value);
    }

    /** Clicks the Trades tab's add button (the first "+" drawn; empty item slots show one too). */
    static void addTrade() {
        // Relies on the add button being drawn before any empty slot's "+".
        clickFirst("+");
    }

    /** Types into the count field right of trade slot 0 (cost), 1 (second cost) or 2 (result). */
    static void typeCount(int slot, String value) {
        Widgets.Slot s = widgets(Widgets.Slot.class).get(slot);
        clickAt(s.m_252754_() + 30, s.m_252907_() + 10, 0);
        retype(value);
    }

    /** Types into the field drawn in the same row right of the label. */
    static void typeBeside(String label, String value) {
        Text t = find(label);
        // Takes the fields within 6 pixels of the label's row that lie right of it, and picks the
        // leftmost of them. Throws when none matches.
        AbstractWidget f = widgets(EditBox.class).stream()
                .filter(w -> Math.abs(w.m_252907_() - t.y()) <= 6 && w.m_252754_() > t.x())
                .min(Comparator.comparingInt(AbstractWidget::m_252754_)).orElseThrow();
        clickAt(f.m_252754_() + 4, f.m_252907_() + 8, 0);
        retype(value);
    }

    /** Whether the focused field is marked as bad input. */
    static boolean invalid() {
        // Throws ClassCastException when the focused element is not a Field, and
        // NullPointerException when nothing has focus.
        return ((Widgets.Field) H.client.f_91080_.getFocused()).invalid;
    }

    /** The screen's widgets of a kind, in the order added. */
    static <W extends AbstractWidget> List<W> widgets(Class<W> kind) {
        // Read from the open screen on every call, so a list taken before a click can be stale.
        return H.client.f_91080_.m_6702_().stream().filter(kind::isInstance).map(kind::cast).toList();
    }

    /** Clicks a slider near its left or right end. */
    static void slider(int index, boolean right) {
        Widgets.FlatSlider s = widgets(Widgets.FlatSlider.class).get(index);
        // The click lands two pixels inside the chosen end.
        clickAt(s.m_252754_() + (right ? s.m_5711_() - 2 : 2), s.m_252907_() + 8, 0);
    }

    static void clickWidget(AbstractWidget w, int button) {
        clickAt(w.m_252754_() + w.m_5711_() / 2, w.m_252907_() + w.m_93694_() / 2, button);
    }

    /** Replaces the focused field's text by typing. */
    static void retype(String value) {
        // Control is held for the first key only, so the second key is pressed on its own before
        // the value is typed.
        H.client.controlDown = true;
        H.client.key(65);
        H.client.controlDown = false;
        H.client.key(259);
        H.client.type(value);
    }

    static String id(ItemStack stack) {
        return BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_()).toString();
    }

    /** Clicks the first drawn stack of this item. */
    static void clickItem(Item item) {
        // Reads the items drawn in one frame rendered at (0, 0). Throws when the item is not
        // drawn.
        GuiGraphics.Item it = frame(0, 0).items.stream().filter(i -> i.stack().m_150930_(item)).findFirst()
                .orElseThrow();
        clickAt(it.x() + 8, it.y() + 8, 0);
    }
}

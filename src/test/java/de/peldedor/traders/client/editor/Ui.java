package de.peldedor.traders.client.editor;

import static org.junit.jupiter.api.Assertions.assertTrue;

import de.peldedor.traders.ModRegistry;
import de.peldedor.traders.TestGame;
import de.peldedor.traders.entity.TraderEntity;

import java.util.Comparator;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.GuiGraphics.Text;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fml.GameHost;

import org.junit.jupiter.api.AfterEach;

/** The editor as a player uses it: opened with the wand, clicked and typed into where its widgets are drawn. */
abstract class Ui {
    static final GameHost H = TestGame.host();

    /** The time as the test found it (game -1: not noted yet). */
    private static long game = -1;
    private static long day;

    private static void noteTime() {
        if (game < 0) {
            game = H.level.m_46467_();
            day = H.level.m_46468_();
        }
    }

    /** Runs the action with Dev holding the Trader Wand. */
    static void withWand(Runnable action) {
        noteTime();
        ItemStack held = H.player.m_21120_(InteractionHand.MAIN_HAND);
        H.player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModRegistry.TRADER_WAND.get()));
        action.run();
        H.player.m_21008_(InteractionHand.MAIN_HAND, held);
        H.tick();
    }

    /** Dev uses the wand on the ground at (3, 3): the server spawns a trader and its editor opens. */
    static TraderEntity spawn() {
        withWand(() -> H.useItemOn(H.player, InteractionHand.MAIN_HAND, new BlockPos(3, 63, 3), Direction.UP));
        return traders().get(traders().size() - 1);
    }

    /** Dev sneaks and right-clicks the trader with the wand, which opens its editor again. */
    static void reopen(TraderEntity t) {
        H.player.m_20260_(true);
        withWand(() -> H.interactEntity(H.player, t, InteractionHand.MAIN_HAND));
        H.player.m_20260_(false);
    }

    static List<TraderEntity> traders() {
        return H.level.allEntities().stream().filter(e -> e instanceof TraderEntity && !e.m_213877_())
                .map(e -> (TraderEntity) e).toList();
    }

    static TraderEntity client(TraderEntity server) {
        return (TraderEntity) H.client.f_91073_.m_6815_(server.m_19879_());
    }

    static TraderEditorScreen editor() {
        return (TraderEditorScreen) H.client.f_91080_;
    }

    @AfterEach
    void cleanUpAfter() {
        cleanUp();
    }

    /** Closes the screen, discards every trader, resets input, time and inventory slots 9-10 (the ones tests fill). */
    static void cleanUp() {
        noteTime();
        H.client.m_91152_(null);
        traders().forEach(TraderEntity::m_146870_);
        H.client.shiftDown = false;
        H.client.controlDown = false;
        H.player.m_150109_().setItem(9, ItemStack.f_41583_);
        H.player.m_150109_().setItem(10, ItemStack.f_41583_);
        H.tick();
        H.level.setGameTime(game);
        H.level.setDayTime(day);
        game = -1;
    }

    static GuiGraphics frame(int mouseX, int mouseY) {
        noteTime();
        return H.client.renderFrame(mouseX, mouseY);
    }

    static List<String> texts() {
        return frame(0, 0).texts.stream().map(Text::text).toList();
    }

    static boolean shows(String part) {
        return texts().stream().anyMatch(t -> t.contains(part));
    }

    /** The last drawn text starting with the label (widgets draw after captions and lists). */
    static Text find(String label) {
        return find(label, true);
    }

    static Text find(String label, boolean last) {
        List<Text> hits = frame(0, 0).texts.stream().filter(t -> t.text().startsWith(label)).toList();
        assertTrue(!hits.isEmpty(), () -> "nothing drawn as '" + label + "' in " + texts());
        return hits.get(last ? hits.size() - 1 : 0);
    }

    /** Clicks the first text drawn with this label (a list row, not a widget). */
    static void clickFirst(String label) {
        Text t = find(label, false);
        clickAt(t.x() + 2, t.y() + 4, 0);
    }

    static void click(String label) {
        click(label, 0);
    }

    /** Presses and releases the mouse button on the widget drawn with this label. */
    static void click(String label, int button) {
        Text t = find(label);
        clickAt(t.x() + 2, t.y() + 4, button);
    }

    static void clickAt(int x, int y, int button) {
        H.client.click(x, y, button);
        H.client.release(x, y, button);
    }

    /** Clicks the field showing this text (value or hint) and types the value over it. */
    static void type(String shown, String value) {
        click(shown);
        retype(value);
    }

    /** Clicks the Trades tab's add button (the first "+" drawn; empty item slots show one too). */
    static void addTrade() {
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
        AbstractWidget f = widgets(EditBox.class).stream()
                .filter(w -> Math.abs(w.m_252907_() - t.y()) <= 6 && w.m_252754_() > t.x())
                .min(Comparator.comparingInt(AbstractWidget::m_252754_)).orElseThrow();
        clickAt(f.m_252754_() + 4, f.m_252907_() + 8, 0);
        retype(value);
    }

    /** Whether the focused field is marked as bad input. */
    static boolean invalid() {
        return ((Widgets.Field) H.client.f_91080_.getFocused()).invalid;
    }

    /** The screen's widgets of a kind, in the order added. */
    static <W extends AbstractWidget> List<W> widgets(Class<W> kind) {
        return H.client.f_91080_.m_6702_().stream().filter(kind::isInstance).map(kind::cast).toList();
    }

    /** Clicks a slider near its left or right end. */
    static void slider(int index, boolean right) {
        Widgets.FlatSlider s = widgets(Widgets.FlatSlider.class).get(index);
        clickAt(s.m_252754_() + (right ? s.m_5711_() - 2 : 2), s.m_252907_() + 8, 0);
    }

    static void clickWidget(AbstractWidget w, int button) {
        clickAt(w.m_252754_() + w.m_5711_() / 2, w.m_252907_() + w.m_93694_() / 2, button);
    }

    /** Replaces the focused field's text by typing. */
    static void retype(String value) {
        H.client.controlDown = true;
        H.client.key(65);
        H.client.controlDown = false;
        H.client.key(259);
        H.client.type(value);
    }

    static Item item(String id) {
        return BuiltInRegistries.f_257033_.getValue(new ResourceLocation(id));
    }

    static String id(ItemStack stack) {
        return BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_()).toString();
    }

    static String key(Component message) {
        return ((MutableComponent) message).key();
    }

    /** Clicks the first drawn stack of this item. */
    static void clickItem(Item item) {
        GuiGraphics.Item it = frame(0, 0).items.stream().filter(i -> i.stack().m_150930_(item)).findFirst()
                .orElseThrow();
        clickAt(it.x() + 8, it.y() + 8, 0);
    }
}

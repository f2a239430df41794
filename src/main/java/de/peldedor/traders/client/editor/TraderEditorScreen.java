/*
 * A Minecraft client screen for editing a trader's data, opened either for a trader entity in the
 * world (from an OpenEditorMessage) or as a detached designer that returns the result to a
 * callback. Every widget edits one working TraderData, and each edit goes through changed(), which
 * marks the screen dirty and copies the name and appearance onto a local preview entity and onto
 * the world entity. Each tab's widgets are rebuilt from that data whenever the tab, a mode or a
 * list changes. Apply, Done and the server buttons send the data to the server, and Cancel or
 * Escape restores the world entity's name and appearance from the saved snapshot. The list panel's
 * geometry, the scroll offsets and the drag state are shared between the init, render and mouse
 * handlers.
 */
package de.peldedor.traders.client.editor;

import de.peldedor.traders.Config;
import de.peldedor.traders.client.PreviewEntities;
import de.peldedor.traders.client.SkinCache;
import de.peldedor.traders.entity.TraderEntity;
import de.peldedor.traders.model.Appearance;
import de.peldedor.traders.model.Behaviour;
import de.peldedor.traders.model.Clock;
import de.peldedor.traders.model.TradeDef;
import de.peldedor.traders.model.TradeSettings;
import de.peldedor.traders.model.TraderData;
import de.peldedor.traders.model.TraderJson;
import de.peldedor.traders.network.ModNetwork;
import de.peldedor.traders.network.OpenEditorMessage;
import de.peldedor.traders.network.SaveTraderMessage;
import de.peldedor.traders.network.TraderActionMessage;
import de.peldedor.traders.preset.PresetStore;
import de.peldedor.traders.preset.Templates;
import de.peldedor.traders.server.TraderEditing;
import de.peldedor.traders.server.TraderValidator;

import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraftforge.common.ForgeSpawnEggItem;
import net.minecraftforge.registries.ForgeRegistries;

import org.joml.Quaternionf;

/**
 * Geometry fields are recomputed on every rebuild, so render and the input handlers always read
 * the layout of the current tab and window size.
 */
public class TraderEditorScreen extends Screen {

    /**
     * The header buttons follow the declaration order, and each lower-cased name is appended to a
     * translation key.
     */
    public enum Tab { APPEARANCE, TRADES, BEHAVIOUR, PRESETS }

    /**
     * Static, so it is shared by every editor opened in this client session. switchTab writes it
     * together with tab, and a new editor starts on the tab used last.
     */
    private static Tab lastTab = Tab.APPEARANCE;

    /**
     * The screen shown again by cancel and by Done in designer mode. When it is null, as for world
     * editing, leaving the editor closes to no screen.
     */
    private final @Nullable Screen parent;
    /**
     * A negative id selects designer mode (openDesigner passes -1). Otherwise it looks up the
     * world entity and is sent with every save and action message.
     */
    private final int entityId;
    /**
     * Called only by done() in designer mode, and it receives a copy of the working data.
     */
    private final @Nullable Consumer<TraderData> onDone;
    /**
     * Snapshot taken when the screen opens and renewed by each Apply. Cancel uses it to restore the
     * world entity's name and appearance after a live preview.
     */
    private TraderData original;
    /**
     * The working data that all widgets read and write. The constructor fills it from data.copy()
     * rather than keeping the caller's object.
     */
    private TraderData data;
    /**
     * Server-side runtime state (Level, Xp, Uses) as it was when the screen opened. Nothing here
     * updates it, so it goes stale once trades are edited; an Apply that changes trades drops Uses.
     */
    private final CompoundTag runtime;
    /**
     * Shown in the footer only when non-empty; the designer passes an empty string.
     */
    private final String owner;
    /**
     * Bit flags from the open message; of these, only PRIVILEGED is read, through privileged().
     */
    private final int flags;
    /**
     * Add and Duplicate are disabled once the trade list reaches this size; the designer allows
     * 64.
     */
    private final int maxTrades;
    /**
     * Upper end of the AREA radius slider; the designer uses 32.
     */
    private final int maxRadius;

    /**
     * Starts on the tab of the previous editor; see lastTab.
     */
    private Tab tab = lastTab;

    // panel geometry
    private int px, py, pw, ph;       // whole floating panel
    /**
     * Left content area: everything right of cx + cw belongs to the preview card.
     */
    private int cx, cy, cw, ch;       // left content area (tab UI)
    /**
     * Preview card: the model image fills its top modelH pixels and the name/title/scale/show-name
     * controls fill the rest.
     */
    private int vx, vy, vw, vh;       // model preview card (right)
    /**
     * Set by initPreviewColumn. renderPreview uses it for the image height and mouseClicked for
     * the drag-rotate hit area.
     */
    private int modelH;               // model image height (above the control fields)
    /**
     * Reassigned by whichever tab builds a list (entity list, trade list or preset list). The
     * render, click and scroll handlers all test against it, so it always means the current tab's
     * list.
     */
    private int lx, ly, lw, lh;       // list panel inside content

    // tab state
    private int selectedTrade;
    /**
     * Index of the first visible trade row, clamped again during render because scrolling only
     * clamps the lower end.
     */
    private int tradeScroll;
    /**
     * Index of the first visible entity row in the filtered list.
     */
    private int entityScroll;
    /**
     * Index of the first visible preset row, counting header rows.
     */
    private int presetScroll;
    private String entitySearch = "";
    /**
     * Together with entitySearch, this decides which catalog entries refreshEntityList puts into
     * entityList.
     */
    private EntityCatalog.Filter entityFilter = EntityCatalog.Filter.ALL;
    private List<EntityCatalog.Entry> entityList = List.of();
    /**
     * Text in the skin field. Only loadSkin copies it into the appearance, so typing alone does
     * not change the preview.
     */
    private String pendingSkin;

    // preview entity
    private @Nullable TraderEntity preview;
    /**
     * One throwaway entity per type, used to ask Variants which variant choices and hand item the
     * type supports. Types that cannot be created give null, which computeIfAbsent does not store,
     * so they are tried again next time.
     */
    private final Map<ResourceLocation, LivingEntity> samples = new HashMap<>();
    /**
     * Starts at 200 degrees. tick adds 0.8 per tick while auto-rotate is enabled and no drag is
     * active, and mouse drags subtract from it.
     */
    private float previewYaw = 200f;
    private boolean draggingPreview;

    // trade drag & drop
    private int dragTrade = -1;
    /**
     * Row index the dragged trade would land on; -1, like dragTrade, means no drag in progress.
     */
    private int dragTarget = -1;
    /**
     * Mouse y at press time; a drag only starts retargeting after moving more than 3 pixels from
     * here.
     */
    private double dragStartY;

    /**
     * First Remove click sets this and relabels the button; only a second click sends REMOVE. Any
     * edit or tab switch clears it.
     */
    private boolean confirmRemove;
    /**
     * Kept so changed() can relabel the Remove button without rebuilding every widget.
     */
    @Nullable private Widgets.FlatButton removeButton;

    // presets
    private @Nullable String presetSelected;
    /**
     * Parsed preset for the selection; null when nothing is selected or loading failed, which
     * hides the load buttons.
     */
    private TraderJson.Result presetPreview;
    /**
     * Empty means the save field and savePreset fall back to the trader's name.
     */
    private String presetName = "";

    // status
    private Component status = Component.m_237119_();
    /**
     * Footer colour of the current status message.
     */
    private int statusColor = Theme.MUTED;
    /**
     * Wall-clock millisecond deadline; until then the footer shows status instead of the usual
     * info line.
     */
    private long statusUntil;

    /**
     * Set by every edit through changed(), cleared by apply and serverAction. It decides whether
     * Done sends a save, whether Cancel reverts the world entity, and whether stored use counts
     * are shown.
     */
    private boolean dirty;

    /**
     * Cleared at the start of each rebuild and filled by the tab init code, then drawn by render
     * before the widgets.
     */
    private final List<Label> labels = new ArrayList<>();
    private List<PresetEntry> presetEntries = List.of();

    /**
     * Colour 0xFFFFFFFF marks a caption. For other colours, maxWidth 0 draws unclipped, a positive
     * value clips to that width and a negative value wraps at -maxWidth.
     */
    private record Label(Component text, int x, int y, int color, int maxWidth) {
        Label(Component text, int x, int y, int color) { this(text, x, y, color, 0); }
    }

    /**
     * Private. World editing goes through forEntity, and designer mode goes through openDesigner.
     */
    private TraderEditorScreen(@Nullable Screen parent, int entityId, TraderData data,
                               CompoundTag runtime, String owner, int flags, int maxTrades,
                               int maxRadius, @Nullable Consumer<TraderData> onDone) {
        super(Component.m_237115_("screen.kobasetraders.editor"));
        this.parent = parent;
        this.entityId = entityId;
        // Two separate copies, so edits to data leave original intact for cancel and for the trade
        // comparison in apply.
        this.original = data.copy();
        this.data = data.copy();
        this.runtime = runtime;
        this.owner = owner;
        this.flags = flags;
        this.maxTrades = maxTrades;
        this.maxRadius = maxRadius;
        this.onDone = onDone;
        // Seeds the skin field with the skin already in use.
        this.pendingSkin = data.appearance.skin;
    }

    /**
     * Builds an editor for a world entity from the server's open message, with no parent screen
     * and no completion callback.
     */
    public static TraderEditorScreen forEntity(OpenEditorMessage m) {
        return new TraderEditorScreen(null, m.entityId(), TraderData.fromTag(m.data()),
                m.runtime(), m.owner(), m.flags(), m.maxTrades(), m.maxRadius(), null);
    }

    /**
     * Opens a designer editor with id -1, empty runtime state, no owner, no flags and limits of 64
     * trades and radius 32. Done returns the edited copy to onDone.
     */
    public static void openDesigner(@Nullable Screen parent, TraderData initial,
                                    Consumer<TraderData> onDone) {
        Minecraft.m_91087_().m_91152_(new TraderEditorScreen(parent, -1, initial,
                new CompoundTag(), "", 0, 64, 32, onDone));
    }

    /**
     * Every world-only control (Apply, Remove, restock, home and route buttons) is skipped when
     * this is true.
     */
    private boolean designer() { return entityId < 0; }

    private boolean privileged() { return (flags & OpenEditorMessage.PRIVILEGED) != 0; }

    /**
     * Looks the entity up by id on each call instead of keeping a reference. It yields null in
     * designer mode, without a client level, or when the id no longer resolves to a TraderEntity;
     * tick uses the null to close the editor.
     */
    private @Nullable TraderEntity worldEntity() {
        if (designer() || f_96541_ == null || f_96541_.f_91073_ == null) return null;
        return f_96541_.f_91073_.m_6815_(entityId) instanceof TraderEntity t ? t : null;
    }

    // ---- layout ----

    @Override
    protected void m_7856_() {
        // Runs on every rebuild, so labels must be cleared here or they would pile up across
        // rebuilds.
        labels.clear();
        // Screens narrower than 480 pixels get a 3 pixel margin, others 6.
        int m = f_96543_ < 480 ? 3 : 6;
        px = m;
        py = m;
        pw = f_96543_ - 2 * m;
        ph = f_96544_ - 2 * m;

        int headerH = 24;
        int footerH = 24;
        // preview card about 28% of the panel, clamped to 124..180
        vw = Mth.m_14045_((int) (pw * 0.28f), 124, 180);
        cx = px + 8;
        cy = py + headerH + 6;
        // Example: with pw = 400 the card width is clamp(112, 124, 180) = 124, leaving cw = 400 -
        // 124 - 24 = 252 for the tab content, and the card starts 8 pixels to its right.
        cw = pw - vw - 24;
        ch = ph - headerH - footerH - 12;
        vx = cx + cw + 8;
        vy = cy;
        vh = ch;

        // Created only once, so rotation and tick count survive rebuilds; later edits reach it
        // through changed().
        if (preview == null) preview = PreviewEntities.create(data);

        // tab buttons in header
        Tab[] tabs = Tab.values();
        // Example: pw = 600 gives (600 - 150) / 4 = 112, capped to 84. The buttons are
        // right-aligned with 3 pixel gaps, and render recomputes the same left edge to clip the
        // trader name.
        int tabW = Math.min(84, (pw - 150) / tabs.length);
        int tx = px + pw - 6 - tabs.length * (tabW + 3) + 3;
        for (Tab t : tabs) {
            m_142416_(new Widgets.FlatButton(tx, py + 4, tabW, 16,
                            Component.m_237115_("editor.kobasetraders.tab." + t.name().toLowerCase(Locale.ROOT)),
                            () -> switchTab(t))
                    .selected(t == tab).style(Widgets.Style.GHOST));
            tx += tabW + 3;
        }

        // footer
        int fy = py + ph - footerH + 4;
        int bx = px + pw - 8;
        // Footer buttons are laid out right to left: Done 62 wide, then Apply 74 plus 4 gap, then
        // Cancel 62 plus 4 gap. renderFooterInfo subtracts the same widths to find its free space.
        bx -= 62;
        m_142416_(new Widgets.FlatButton(bx, fy, 62, 16,
                        Component.m_237115_("editor.kobasetraders.done"), this::done)
                .style(Widgets.Style.ACCENT));
        if (!designer()) {
            bx -= 78;
            m_142416_(new Widgets.FlatButton(bx, fy, 74, 16,
                    Component.m_237115_("editor.kobasetraders.apply"), this::apply));
        }
        bx -= 66;
        m_142416_(new Widgets.FlatButton(bx, fy, 62, 16,
                        Component.m_237115_("gui.cancel"), this::cancel).style(Widgets.Style.GHOST));
        if (!designer()) {
            // The label is chosen from confirmRemove at build time. The first click sets the flag
            // and rebuilds so the confirm text shows, and the second sends REMOVE and closes the
            // screen.
            removeButton = m_142416_(new Widgets.FlatButton(px + 8, fy, 70, 16,
                    Component.m_237115_(confirmRemove
                            ? "editor.kobasetraders.remove_confirm"
                            : "editor.kobasetraders.remove"), () -> {
                if (confirmRemove) {
                    ModNetwork.sendToServer(new TraderActionMessage(entityId, TraderEditing.Action.REMOVE));
                    f_96541_.m_91152_(null);
                } else {
                    confirmRemove = true;
                    m_232761_();
                }
            }).style(Widgets.Style.DANGER));
        }

        // The preview column is built for every tab; only the left content area depends on the
        // tab.
        initPreviewColumn();
        switch (tab) {
            case APPEARANCE -> initAppearance();
            case TRADES -> initTrades();
            case BEHAVIOUR -> initBehaviour();
            case PRESETS -> initPresets();
        }
    }

    private void switchTab(Tab t) {
        // Both the instance and the static tab are updated, so the next editor opens here too.
        // Leaving the tab also cancels a pending remove confirmation.
        tab = t;
        lastTab = t;
        confirmRemove = false;
        m_232761_();
    }

    private void label(Component text, int x, int y) {
        // Muted, unclipped label; see Label for how colour and width pick the drawing style.
        labels.add(new Label(text, x, y, Theme.MUTED));
    }

    private void label(Component text, int x, int y, int maxWidth) {
        labels.add(new Label(text, x, y, Theme.MUTED, maxWidth));
    }

    private void caption(Component text, int x, int y) {
        // White marks the label as a caption for render.
        labels.add(new Label(text, x, y, 0xFFFFFFFF));
    }

    private void caption(Component text, int x, int y, int maxWidth) {
        labels.add(new Label(text, x, y, 0xFFFFFFFF, maxWidth));
    }

    private Widgets.Field field(int x, int y, int w, int h, String value, Component hint,
                                int maxLength, Consumer<String> onChange) {
        // Shared builder for text fields. The change callback is registered after the initial
        // value has been set, then the field is added as a widget.
        Widgets.Field f = new Widgets.Field(f_96547_, x, y, w, h, hint);
        f.m_94199_(maxLength);
        f.m_94144_(value);
        f.m_94198_();
        f.m_94151_(onChange);
        m_142416_(f);
        return f;
    }

    private Widgets.Field intField(int x, int y, int w, int value, int min, int max,
                                   Consumer<Integer> set) {
        // The one-element array lets the callback refer to the field that is still being created.
        Widgets.Field[] holder = new Widgets.Field[1];
        holder[0] = field(x, y, w, 16, String.valueOf(value), Component.m_237119_(), 7, s -> {
            try {
                // Out-of-range numbers only flag the field. For example, with range 1..1440,
                // typing 0 marks it invalid and keeps the previous value in the data.
                int v = Integer.parseInt(s.trim());
                holder[0].invalid = v < min || v > max;
                if (!holder[0].invalid) {
                    set.accept(v);
                    changed();
                }
            } catch (NumberFormatException e) {
                holder[0].invalid = true;
            }
        });
        // Input is limited to an optional minus sign followed by digits, so parse errors only come
        // from an empty or lone "-" text or numbers beyond int range.
        holder[0].m_94153_(s -> s.matches("-?\\d*"));
        return holder[0];
    }

    // ---- shared model preview column ----

    private void initPreviewColumn() {
        // The four controls are stacked from the card's bottom edge upwards at a 19 pixel pitch,
        // and the image gets what is left. Example: vy = 30 and vh = 200 put the first field at
        // 230 - 76 + 3 = 157 and make modelH = 121.
        int rowH = 16;
        int pitch = 19;
        int bottom = vy + vh;
        int y = bottom - (4 * pitch) + 3;
        modelH = (y - vy) - 6;
        int fx = vx + 6;
        int fw = vw - 12;
        field(fx, y, fw, rowH, data.name, Component.m_237115_("editor.kobasetraders.name_hint"),
                TraderValidator.MAX_NAME, s -> {
            data.name = s;
            changed();
        });
        y += pitch;
        field(fx, y, fw, rowH, data.appearance.title,
                Component.m_237115_("editor.kobasetraders.title_hint"), 64, s -> {
                    data.appearance.title = s;
                    changed();
                });
        y += pitch;
        // Scale moves in steps of 0.05 between the Appearance limits; the label shows two
        // decimals.
        m_142416_(new Widgets.FlatSlider(fx, y, fw, rowH, Appearance.MIN_SCALE, Appearance.MAX_SCALE, 0.05,
                data.appearance.scale,
                v -> Component.m_237110_("editor.kobasetraders.scale",
                        String.format(Locale.ROOT, "%.2f", v)),
                v -> {
                    data.appearance.scale = (float) (double) v;
                    changed();
                }));
        y += pitch;
        m_142416_(new Widgets.Toggle(fx, y, fw, rowH,
                Component.m_237115_("editor.kobasetraders.show_name"),
                () -> data.appearance.showName,
                v -> {
                    data.appearance.showName = v;
                    changed();
                }));
    }

    // ---- appearance tab ----

    private void initAppearance() {
        Appearance a = data.appearance;
        // One button per appearance kind, each a third of the width; kindLabel's exhaustive switch
        // shows there are three kinds.
        int bw = (cw - 6) / 3;
        int x = cx;
        for (Appearance.Kind k : Appearance.Kind.values()) {
            m_142416_(new Widgets.FlatButton(x, cy, bw, 18,
                            Component.m_237115_("editor.kobasetraders.kind." + k.name().toLowerCase(Locale.ROOT)),
                            () -> {
                                data.appearance.kind = k;
                                changed();
                                // The content below depends on the kind, so the whole screen is
                                // rebuilt after switching.
                                m_232761_();
                            })
                    .selected(a.kind == k));
            x += bw + 3;
        }
        int y = cy + 26;
        switch (a.kind) {
            case ENTITY -> initEntityPicker(y);
            case PLAYER -> initPlayerSkin(y);
            case VILLAGER -> initVillager(y);
        }
    }

    // -- entity picker --

    private void initEntityPicker(int y) {
        Appearance a = data.appearance;
        // The entity list takes 52% of the content width, at most 180 pixels; the variant column
        // uses the rest.
        lw = Math.min(180, (int) (cw * 0.52f));
        lx = cx;
        Widgets.Field search = field(cx, y, lw, 16, entitySearch,
                Component.m_237115_("editor.kobasetraders.search_mob"), 50, s -> {
                    entitySearch = s;
                    entityScroll = 0;
                    refreshEntityList();
                });
        // Unfocused so the rebuilt screen does not capture typing in the search box.
        search.m_93692_(false);
        int chipW = (lw - 4) / 3;
        int x = cx;
        for (EntityCatalog.Filter f : EntityCatalog.Filter.values()) {
            m_142416_(new Widgets.FlatButton(x, y + 19, chipW, 14,
                            Component.m_237115_("editor.kobasetraders.filter." + f.name().toLowerCase(Locale.ROOT)),
                            () -> {
                                entityFilter = f;
                                entityScroll = 0;
                                refreshEntityList();
                                m_232761_();
                            })
                    .selected(entityFilter == f).style(Widgets.Style.GHOST));
            x += chipW + 2;
        }
        // The list starts below the 16 pixel search field and the 14 pixel chip row at y + 19.
        ly = y + 37;
        lh = cy + ch - ly;
        // The list is refreshed first, so scrollEntityIntoView searches the current filter result.
        refreshEntityList();
        scrollEntityIntoView();

        // variant column to the right of the list
        int rx = cx + lw + 8;
        // The variant column spans from 8 pixels right of the list to the content edge.
        int rw = cw - lw - 8;
        caption(Component.m_237115_("editor.kobasetraders.variant"), rx, y, rw);
        int ry = y + 12;
        LivingEntity sample = sample(a.entityType);
        for (Variants.Choice choice : Variants.forType(a.entityType, sample)) {
            // Stops adding choices once the next row would come within 40 pixels of the bottom,
            // keeping room for the NBT field below.
            if (ry + 16 > cy + ch - 40) break;
            List<Integer> idx = new ArrayList<>();
            // The cycle works on option indices; choice.get and choice.set translate between an
            // index and the variant tag.
            for (int i = 0; i < choice.options().size(); i++) idx.add(i);
            m_142416_(new Widgets.Cycle<>(rx, ry, rw, 16, choice.label(), idx,
                    choice.options()::get,
                    () -> choice.get().apply(data.appearance.variant),
                    v -> {
                        choice.set().accept(data.appearance.variant, v);
                        changed();
                        // A variant change can alter the available choices, so the column is
                        // rebuilt.
                        m_232761_();
                    }));
            ry += 19;
        }
        // A hand-item slot is offered only when Variants says the sample can hold an item.
        // Clicking opens the item picker, and the second action clears the item.
        if (Variants.canHoldItem(sample)) {
            label(Component.m_237115_("editor.kobasetraders.hand_item"), rx + 24, ry + 6, rw - 24);
            m_142416_(new Widgets.Slot(rx, ry, 20, this::handItem,
                    () -> pickItem(this::setHandItem), () -> setHandItem(ItemStack.f_41583_)));
            ry += 24;
        }
        // If ry never moved, neither a choice nor the hand slot was added, so a wrapped hint takes
        // their place.
        if (ry == y + 12) {
            labels.add(new Label(Component.m_237115_("editor.kobasetraders.no_variants"),
                    rx, ry + 2, Theme.MUTED, -rw));
        }

        // raw variant NBT, always available as escape hatch
        int ny = cy + ch - 16;
        // The raw tag field sits at the bottom of the content area and edits the same variant tag
        // as the cycles above.
        label(Component.m_237115_("editor.kobasetraders.variant_nbt"), rx, ny - 11, rw);
        Widgets.Field[] nbt = new Widgets.Field[1];
        nbt[0] = field(rx, ny, rw, 16, a.variant.toString(),
                Component.m_237113_("{}"), 2048, s -> {
                    // Unparsable text only marks the field invalid; valid text replaces the whole
                    // variant tag.
                    CompoundTag tag = TraderJson.parseSnbt(s);
                    nbt[0].invalid = tag == null;
                    if (tag != null) {
                        data.appearance.variant = tag;
                        changed();
                    }
                });
    }

    private ItemStack handItem() {
        // 10 = compound tag type
        ListTag hands = data.appearance.variant.m_128437_("HandItems", 10);
        // The first entry of HandItems is the one shown and edited; an absent list reads as an
        // empty stack.
        return hands.isEmpty() ? ItemStack.f_41583_ : ItemStack.m_41712_(hands.m_128728_(0));
    }

    private void setHandItem(ItemStack stack) {
        // An empty stack removes the key. Otherwise a one-item copy of the stack goes first and an
        // empty compound second, so the picker's stack is not modified.
        CompoundTag v = data.appearance.variant;
        if (stack.m_41619_()) {
            v.m_128473_("HandItems");
        } else {
            ListTag hands = new ListTag();
            ItemStack one = stack.m_41777_();
            one.m_41764_(1);
            hands.add(one.m_41739_(new CompoundTag()));
            hands.add(new CompoundTag());
            v.m_128365_("HandItems", hands);
        }
        changed();
        // Rebuilds so the slot and any variant choices show the new tag.
        m_232761_();
    }

    private @Nullable LivingEntity sample(ResourceLocation type) {
        // Without a client level no sample can be made, and nothing is cached.
        if (f_96541_ == null || f_96541_.f_91073_ == null) return null;
        return samples.computeIfAbsent(type, t -> {
            try {
                // Looks the type up in the entity registry and creates an instance in the client
                // level. Non-living results become null, and so do exceptions thrown during
                // creation.
                return BuiltInRegistries.f_256780_
                        .m_6612_(t)
                        .map(et -> et.m_20615_(f_96541_.f_91073_))
                        .filter(LivingEntity.class::isInstance)
                        .map(LivingEntity.class::cast)
                        .orElse(null);
            } catch (RuntimeException e) {
                return null;
            }
        });
    }

    private void refreshEntityList() {
        // The scroll is clamped after each refresh. Example: 50 matches with 10 visible rows allow
        // offsets 0 to 40.
        entityList = EntityCatalog.filter(entitySearch, entityFilter);
        entityScroll = Mth.m_14045_(entityScroll, 0, Math.max(0, entityList.size() - visibleEntityRows()));
    }

    private int visibleEntityRows() {
        // Rows are 18 pixels high, and at least one row always counts as visible.
        return Math.max(1, lh / 18);
    }

    private void scrollEntityIntoView() {
        // Centres the current type only when it lies outside the visible window. Example: index 30
        // with 10 rows and 50 entries gives offset 25. If the type is not in the filtered list,
        // the scroll is left alone.
        for (int i = 0; i < entityList.size(); i++) {
            if (entityList.get(i).id().equals(data.appearance.entityType)) {
                int rows = visibleEntityRows();
                if (i < entityScroll || i >= entityScroll + rows) {
                    entityScroll = Mth.m_14045_(i - rows / 2, 0, Math.max(0, entityList.size() - rows));
                }
                return;
            }
        }
    }

    // -- player --

    private void initPlayerSkin(int y) {
        // renderSkinStatus draws its status line and hint at fixed offsets matching the rows built
        // here.
        caption(Component.m_237115_("editor.kobasetraders.skin"), cx, y, cw);
        y += 12;
        field(cx, y, cw - 74, 16, pendingSkin,
                Component.m_237115_("editor.kobasetraders.skin_hint"), TraderValidator.MAX_SKIN, s -> pendingSkin = s);
        m_142416_(new Widgets.FlatButton(cx + cw - 70, y, 70, 16,
                Component.m_237115_("editor.kobasetraders.skin_load"), this::loadSkin)
                .style(Widgets.Style.ACCENT));
        y += 24;
        caption(Component.m_237115_("editor.kobasetraders.default_model"), cx, y, cw);
        y += 12;
        int bw = (cw - 3) / 2;
        // Steve and Alex choose the slim flag; each click rebuilds so the selection highlight
        // moves.
        m_142416_(new Widgets.FlatButton(cx, y, bw, 16,
                Component.m_237115_("editor.kobasetraders.steve"), () -> {
            data.appearance.slim = false;
            changed();
            m_232761_();
        }).selected(!data.appearance.slim));
        m_142416_(new Widgets.FlatButton(cx + bw + 3, y, bw, 16,
                Component.m_237115_("editor.kobasetraders.alex"), () -> {
            data.appearance.slim = true;
            changed();
            m_232761_();
        }).selected(data.appearance.slim));
    }

    private void loadSkin() {
        // The name is trimmed, and SkinCache is asked to retry it before it becomes the appearance
        // skin and the preview updates.
        String s = pendingSkin.trim();
        SkinCache.retry(s);
        data.appearance.skin = s;
        changed();
    }

    // -- villager --

    private void initVillager(int y) {
        Appearance a = data.appearance;
        caption(Component.m_237115_("editor.kobasetraders.villager"), cx, y, cw);
        y += 12;
        // Registry keys are sorted so the cycle order stays the same between openings.
        List<ResourceLocation> types = BuiltInRegistries.f_256934_.m_6566_().stream()
                .sorted().toList();
        m_142416_(new Widgets.Cycle<>(cx, y, cw, 16,
                Component.m_237115_("variant.kobasetraders.type"), types,
                t -> Variants.villagerTypeName(t.toString()),
                () -> data.appearance.villagerType,
                t -> {
                    data.appearance.villagerType = t;
                    changed();
                }));
        y += 19;
        List<ResourceLocation> profs = ForgeRegistries.VILLAGER_PROFESSIONS.getKeys().stream()
                .sorted().toList();
        m_142416_(new Widgets.Cycle<>(cx, y, cw, 16,
                Component.m_237115_("variant.kobasetraders.profession"), profs,
                p -> Variants.professionName(p.toString()),
                () -> data.appearance.profession,
                p -> {
                    data.appearance.profession = p;
                    changed();
                }));
        y += 19;
        // Badge values 0 to 5, each with its own translation key.
        m_142416_(new Widgets.Cycle<>(cx, y, cw, 16,
                Component.m_237115_("variant.kobasetraders.badge"),
                List.of(0, 1, 2, 3, 4, 5),
                i -> Component.m_237115_("editor.kobasetraders.badge." + i),
                () -> data.appearance.badge,
                i -> {
                    data.appearance.badge = i;
                    changed();
                }));
        y += 26;
        // Negative width asks render to wrap the hint to the content width.
        labels.add(new Label(Component.m_237115_("editor.kobasetraders.villager_hint"),
                cx, y, Theme.FAINT, -cw));
    }

    // ---- trades tab ----

    private void initTrades() {
        // The restock row holds the mode cycle, an optional time or minutes field, the levels
        // toggle and, for world entities, a restock-now button.
        TradeSettings s = data.settings;
        int y = cy;

        // fixed-width restock row: mode [time|minutes] [levels]
        int restockW = Math.min(170, cw - 160);
        // Changing the restock mode rebuilds the screen, because the extra field depends on the
        // mode.
        m_142416_(new Widgets.Cycle<>(cx, y, restockW, 16,
                Component.m_237115_("editor.kobasetraders.restock"),
                List.of(TradeSettings.Restock.values()),
                r -> Component.m_237115_("editor.kobasetraders.restock."
                        + r.name().toLowerCase(Locale.ROOT)),
                () -> data.settings.restock,
                r -> {
                    data.settings.restock = r;
                    changed();
                    m_232761_();
                }));
        int x = cx + restockW + 4;
        if (s.restock == TradeSettings.Restock.DAILY) {
            Widgets.Field[] f = new Widgets.Field[1];
            f[0] = field(x, y, 42, 16, Clock.format(s.restockTime),
                    Component.m_237113_("06:00"), 5, v -> {
                        // Unparsable times give -1 and only mark the field invalid; the previous
                        // restock time stays.
                        int t = TraderJson.parseClock(v, -1);
                        f[0].invalid = t < 0;
                        if (t >= 0) {
                            data.settings.restockTime = t;
                            changed();
                        }
                    });
            x += 46;
        } else if (s.restock == TradeSettings.Restock.INTERVAL) {
            // Interval minutes are limited to 1 through 1440, the minutes in one day; intField
            // itself calls changed().
            intField(x, y, 34, s.restockMinutes, 1, 1440, v -> data.settings.restockMinutes = v);
            label(Component.m_237115_("editor.kobasetraders.minutes"), x + 37, y + 4);
            x += 58;
        }
        int levelsW = 84;
        // Right-aligned, leaving 22 pixels for the restock-now button outside designer mode.
        m_142416_(new Widgets.Toggle(cx + cw - levelsW - (designer() ? 0 : 22), y, levelsW, 16,
                        Component.m_237115_("editor.kobasetraders.levels"),
                        () -> data.settings.levels,
                        v -> {
                            data.settings.levels = v;
                            changed();
                            m_232761_();
                        })
                .tip(Component.m_237115_("editor.kobasetraders.levels_tip")));
        if (!designer()) {
            m_142416_(new Widgets.FlatButton(cx + cw - 18, y, 18, 16, Component.m_237113_("⟳"),
                    () -> {
                        // Sent immediately, without saving pending edits first, and the screen
                        // stays open.
                        ModNetwork.sendToServer(new TraderActionMessage(entityId, TraderEditing.Action.RESTOCK));
                        showStatus(Component.m_237115_("message.kobasetraders.restocked"), 0xFF7BD88F);
                    })
                    .tip(Component.m_237115_("editor.kobasetraders.restock_now")));
        }

        lx = cx;
        // The list starts under the 16 pixel restock row and stops 20 pixels above the bottom to
        // make room for the list buttons.
        ly = cy + 22;
        lw = Math.min(150, (int) (cw * 0.42f));
        lh = (cy + ch - 20) - ly;

        // trade list controls
        int by = cy + ch - 16;
        // Five buttons, whose position is the operation index passed to tradeOp. Example: with 64
        // trades and a limit of 64, Add and Duplicate are disabled while the others stay usable.
        int n = 5;
        int bw = (lw - (n - 1) * 2) / n;
        String[] icons = {"+", "⧉", "▲", "▼", "✖"};
        String[] tips = {"add", "duplicate", "up", "down", "delete"};
        for (int i = 0; i < n; i++) {
            int op = i;
            Widgets.FlatButton b = new Widgets.FlatButton(cx + i * (bw + 2), by, bw, 16,
                    Component.m_237113_(icons[i]), () -> tradeOp(op))
                    .tip(Component.m_237115_("editor.kobasetraders.trade." + tips[i]));
            if (i == 4) b.style(Widgets.Style.DANGER);
            // Add needs room; Duplicate needs both a trade and room; Up, Down and Delete need at
            // least one trade.
            b.f_93623_ = i == 0 ? data.trades.size() < maxTrades
                    : !data.trades.isEmpty() && (i != 1 || data.trades.size() < maxTrades);
            m_142416_(b);
        }

        // detail pane
        selectedTrade = Mth.m_14045_(selectedTrade, 0, Math.max(0, data.trades.size() - 1));
        // After clamping the selection, the list is scrolled so the selected row (22 pixels per
        // row) stays visible.
        int rowsVisible = Math.max(1, lh / 22);
        if (selectedTrade < tradeScroll) tradeScroll = selectedTrade;
        else if (selectedTrade >= tradeScroll + rowsVisible) tradeScroll = selectedTrade - rowsVisible + 1;
        // The detail pane is only built when a trade exists; render shows a hint for the empty
        // list.
        if (!data.trades.isEmpty()) initTradeDetail(data.trades.get(selectedTrade));
    }

    private void tradeOp(int op) {
        // Each operation edits data.trades in place, then marks a change and rebuilds.
        List<TradeDef> list = data.trades;
        switch (op) {
            case 0 -> {
                TradeDef def = new TradeDef();
                def.costA = new ItemStack(Items.f_42616_);
                // Inserts after the selection, or at the end if the selection is past it. Example:
                // three trades with trade 1 selected insert at 2 and select 2; on an empty list
                // the new trade goes to 0 and selection stays 0.
                list.add(Math.min(list.size(), selectedTrade + 1), def);
                selectedTrade = list.isEmpty() ? 0 : Math.min(list.size() - 1,
                        selectedTrade + (list.size() == 1 ? 0 : 1));
            }
            case 1 -> {
                if (!list.isEmpty()) {
                    // The copy is inserted right after the original and becomes the selection.
                    list.add(selectedTrade + 1, list.get(selectedTrade).copy());
                    selectedTrade++;
                }
            }
            case 2 -> moveTrade(selectedTrade, selectedTrade - 1);
            case 3 -> moveTrade(selectedTrade, selectedTrade + 1);
            case 4 -> {
                if (!list.isEmpty()) {
                    list.remove(selectedTrade);
                    // After deletion the same index stays selected, or the last trade if the
                    // deleted one was last.
                    selectedTrade = Math.max(0, Math.min(selectedTrade, list.size() - 1));
                }
            }
            default -> {}
        }
        // Called for every operation, including moves at the list edge that change nothing.
        changed();
        m_232761_();
    }

    private void moveTrade(int from, int to) {
        List<TradeDef> list = data.trades;
        // Out-of-range or equal indices are ignored, which makes Up on the first trade and Down on
        // the last do nothing.
        if (from < 0 || from >= list.size() || to < 0 || to >= list.size() || from == to) return;
        TradeDef def = list.remove(from);
        // Removing first shifts later items, so inserting at to leaves the trade exactly at index
        // to. Example: [A, B, C] moved 0 to 2 gives [B, C, A].
        list.add(to, def);
        selectedTrade = to;
    }

    private void initTradeDetail(TradeDef t) {
        // The detail pane fills the width right of the trade list and holds three slot groups of
        // (dw - 16) / 3 pixels each.
        int dx = lx + lw + 8;
        int dw = (cx + cw) - dx;
        int y = cy + 22;
        int gw = (dw - 16) / 3;
        String[] caps = {"cost_a", "cost_b", "result"};
        for (int i = 0; i < 3; i++) {
            int gx = dx + i * (gw + 8);
            int slot = i;
            caption(Component.m_237115_("editor.kobasetraders." + caps[i]), gx, y, gw);
            m_142416_(new Widgets.Slot(gx, y + 11, 20,
                    () -> stackOf(t, slot),
                    () -> pickItem(picked -> setStack(t, slot, picked)),
                    () -> {
                        // Only the second cost can be cleared; the clear action does nothing for
                        // the first cost and the result.
                        if (slot == 1) setStack(t, 1, ItemStack.f_41583_);
                    }));
            // count editor next to the slot
            ItemStack st = stackOf(t, slot);
            if (!st.m_41619_()) {
                int max = st.m_41741_();
                Widgets.Field f = intField(gx + 23, y + 13, Mth.m_14045_(gw - 24, 24, 36),
                        st.m_41613_(), 1, max, v -> {
                            ItemStack cur = stackOf(t, slot);
                            // Sets the count on the current stack in the trade, so a stack
                            // replaced since the screen was built still gets the new count.
                            if (!cur.m_41619_()) cur.m_41764_(v);
                        });
                f.m_257544_(Tooltip.m_257550_(Component.m_237110_(
                        "editor.kobasetraders.count_tip", max)));
            }
        }
        y += 36;
        label(Component.m_237115_("editor.kobasetraders.result_nbt"), dx, y, dw);
        y += 10;
        Widgets.Field[] nbt = new Widgets.Field[1];
        // Shows the result's tag as text, or an empty field when it has none.
        nbt[0] = field(dx, y, dw, 16, t.result.m_41782_() ? t.result.m_41783_().toString() : "",
                Component.m_237113_("{}"), 8192, s -> {
                    CompoundTag tag = TraderJson.parseSnbt(s);
                    nbt[0].invalid = tag == null;
                    if (tag != null && !t.result.m_41619_()) {
                        // An empty tag removes the tag from the result. Edits are ignored while
                        // the result is empty.
                        t.result.m_41751_(tag.m_128456_() ? null : tag);
                        changed();
                    }
                });
        y += 21;
        int half = (dw - 4) / 2;
        // numeric (left) + toggle (right) rows
        int numW = 42;
        label(Component.m_237115_("editor.kobasetraders.max_uses"), dx, y + 4, half - numW - 3);
        // The max-uses field is left out for unlimited trades; the toggle switches between
        // UNLIMITED and 12 and rebuilds so the field appears or disappears.
        if (!t.unlimited()) {
            intField(dx + half - numW, y, numW, t.maxUses, 1, 100000,
                    v -> t.maxUses = v);
        }
        m_142416_(new Widgets.Toggle(dx + half + 4, y, half, 16,
                Component.m_237115_("editor.kobasetraders.unlimited"),
                t::unlimited,
                v -> {
                    t.maxUses = v ? TradeDef.UNLIMITED : 12;
                    changed();
                    m_232761_();
                }));
        y += 19;
        label(Component.m_237115_("editor.kobasetraders.xp"), dx, y + 4, half - numW - 3);
        intField(dx + half - numW, y, numW, t.xp, 0, 10000, v -> t.xp = v);
        // Unlabelled cycle for the trade's merchant level 1 to 5, using the vanilla level names.
        m_142416_(new Widgets.Cycle<>(dx + half + 4, y, half, 16, Component.m_237119_(),
                List.of(1, 2, 3, 4, 5),
                lvl -> Component.m_237115_("merchant.level." + lvl),
                () -> t.level, v -> {
                    t.level = v;
                    changed();
                }));
        y += 19;
        label(Component.m_237115_("editor.kobasetraders.price_mult"), dx, y + 4, half - numW - 3);
        Widgets.Field[] pm = new Widgets.Field[1];
        pm[0] = field(dx + half - numW, y, numW, 16,
                String.format(Locale.ROOT, "%.2f", t.priceMultiplier), Component.m_237119_(), 6, s -> {
                    try {
                        // A comma is accepted as the decimal mark; values outside 0 to 5 only mark
                        // the field invalid.
                        float v = Float.parseFloat(s.trim().replace(',', '.'));
                        pm[0].invalid = v < 0f || v > 5f;
                        if (!pm[0].invalid) {
                            t.priceMultiplier = v;
                            changed();
                        }
                    } catch (NumberFormatException e) {
                        pm[0].invalid = true;
                    }
                });
        m_142416_(new Widgets.Toggle(dx + half + 4, y, half, 16,
                        Component.m_237115_("editor.kobasetraders.demand"),
                        () -> t.demand,
                        v -> {
                            t.demand = v;
                            changed();
                        })
                .tip(Component.m_237115_("editor.kobasetraders.demand_tip")));
        y += 19;
        label(Component.m_237115_("editor.kobasetraders.special_price"), dx, y + 4, half - numW - 3);
        // Special price accepts -64 to 64.
        intField(dx + half - numW, y, numW, t.specialPrice, -64, 64, v -> t.specialPrice = v)
                .m_257544_(Tooltip.m_257550_(Component.m_237115_("editor.kobasetraders.special_price_tip")));
        m_142416_(new Widgets.Toggle(dx + half + 4, y, half, 16,
                Component.m_237115_("editor.kobasetraders.enabled"),
                () -> t.enabled,
                v -> {
                    t.enabled = v;
                    changed();
                }));
        y += 19;
        m_142416_(new Widgets.Toggle(dx + half + 4, y, half, 16,
                Component.m_237115_("editor.kobasetraders.reward_xp"),
                () -> t.rewardXp,
                v -> {
                    t.rewardXp = v;
                    changed();
                }));
        // trade test card position, drawn in render()
        tradeTestY = y + 22;
        // Stored because the trade test card is drawn in render after the widgets rather than
        // built as a widget.
        tradeTestX = dx;
        tradeTestW = dw;
    }

    private int tradeTestX, tradeTestY, tradeTestW;

    private static ItemStack stackOf(TradeDef t, int slot) {
        // Slot 0 is the first cost, 1 the second, and any other index the result.
        return switch (slot) {
            case 0 -> t.costA;
            case 1 -> t.costB;
            default -> t.result;
        };
    }

    private void setStack(TradeDef t, int slot, ItemStack stack) {
        // keep the previous count, capped at the new item's stack size
        ItemStack s = stack.m_41777_();
        // The picked item keeps the previous count, capped at its own stack size. Example: old
        // count 12 and a new item that stacks to 1 give 1; an empty old slot gives 1.
        if (!s.m_41619_()) {
            ItemStack old = stackOf(t, slot);
            s.m_41764_(Math.min(s.m_41741_(), old.m_41619_() ? 1 : old.m_41613_()));
        }
        switch (slot) {
            // An empty pick leaves the first cost and the result unchanged, but clears the second
            // cost.
            case 0 -> t.costA = s.m_41619_() ? t.costA : s;
            case 1 -> t.costB = s;
            default -> t.result = s.m_41619_() ? t.result : s;
        }
        changed();
        m_232761_();
    }

    private void pickItem(Consumer<ItemStack> onPick) {
        // The picker gets this screen as its parent and reports the chosen stack through onPick.
        f_96541_.m_91152_(new ItemPickerScreen(this, onPick));
    }

    // ---- behaviour tab ----

    private void initBehaviour() {
        // Two columns: movement, home and properties on the left; opening hours and greeting on
        // the right.
        Behaviour b = data.behaviour;

        // Two columns: movement and properties left, opening hours and greeting right.
        int colW = (cw - 10) / 2;
        int x = cx;
        int y = cy;
        int pitch = 18;

        // -- column 1: movement --
        caption(Component.m_237115_("editor.kobasetraders.movement"), x, y, colW);
        y += 11;
        int mw = (colW - 4) / 3;
        int mx = x;
        for (Behaviour.Mode mode : Behaviour.Mode.values()) {
            m_142416_(new Widgets.FlatButton(mx, y, mw, 16,
                            Component.m_237115_("editor.kobasetraders.mode."
                                    + mode.name().toLowerCase(Locale.ROOT)),
                            () -> {
                                data.behaviour.mode = mode;
                                changed();
                                // Rebuilds because the rows below depend on the mode.
                                m_232761_();
                            })
                    .selected(b.mode == mode));
            mx += mw + 2;
        }
        y += pitch;
        // STATIONARY and ROUTE both advance two rows and AREA one, so the sliders below shift only
        // for AREA.
        switch (b.mode) {
            case STATIONARY -> {
                labels.add(new Label(Component.m_237115_("editor.kobasetraders.stationary_hint"),
                        x, y + 1, Theme.FAINT, -colW));
                y += 2 * pitch;
            }
            case AREA -> {
                // Radius slider from 1 to maxRadius in whole blocks, rounded before storing.
                m_142416_(new Widgets.FlatSlider(x, y, colW, 16, 1, maxRadius, 1, b.radius,
                        v -> Component.m_237110_("editor.kobasetraders.radius", (int) v),
                        v -> {
                            data.behaviour.radius = (int) Math.round(v);
                            changed();
                        }));
                y += pitch;
            }
            case ROUTE -> {
                Component wpText = Component.m_237110_("editor.kobasetraders.waypoints", b.waypoints.size());
                // Button width comes from the space left beside the waypoint count, clamped to
                // 50..64 pixels.
                int bw = Mth.m_14045_((colW - f_96547_.m_92852_(wpText) - 8) / 2, 50, 64);
                label(wpText, x, y + 4, designer() ? colW : colW - 2 * bw - 6);
                if (!designer()) {
                    m_142416_(new Widgets.FlatButton(x + colW - 2 * bw - 3, y, bw, 16,
                                    Component.m_237115_("editor.kobasetraders.record"),
                                    () -> serverAction(TraderEditing.Action.RECORD_ROUTE, true))
                            .style(Widgets.Style.ACCENT)
                            .tip(Component.m_237115_("editor.kobasetraders.record_tip")));
                    m_142416_(new Widgets.FlatButton(x + colW - bw, y, bw, 16,
                            Component.m_237115_("editor.kobasetraders.clear"), () -> {
                        // Clears the waypoints only locally; they reach the server with the next
                        // save.
                        data.behaviour.waypoints.clear();
                        changed();
                        m_232761_();
                    }).style(Widgets.Style.DANGER));
                }
                y += pitch;
                m_142416_(new Widgets.Cycle<>(x, y, colW, 16,
                        Component.m_237115_("editor.kobasetraders.route_style"),
                        List.of(Behaviour.RouteStyle.values()),
                        r -> Component.m_237115_("editor.kobasetraders.route."
                                + r.name().toLowerCase(Locale.ROOT)),
                        () -> data.behaviour.routeStyle,
                        r -> {
                            data.behaviour.routeStyle = r;
                            changed();
                        }));
                y += pitch;
            }
        }
        int sw = (colW - 3) / 2;
        // Wait time 0 to 30 seconds in steps of 1, and speed 0.2 to 1.0 in steps of 0.05, shown as
        // a percentage.
        m_142416_(new Widgets.FlatSlider(x, y, sw, 16, 0, 30, 1, b.waitSeconds,
                v -> Component.m_237110_("editor.kobasetraders.wait", (int) v),
                v -> {
                    data.behaviour.waitSeconds = (int) Math.round(v);
                    changed();
                }));
        m_142416_(new Widgets.FlatSlider(x + sw + 3, y, sw, 16, 0.2, 1.0, 0.05, b.speed,
                v -> Component.m_237110_("editor.kobasetraders.speed",
                        Math.round(v * 100)),
                v -> {
                    data.behaviour.speed = (float) (double) v;
                    changed();
                }));
        y += pitch + 3;
        // The caption is clipped so the home position text, right-aligned on the same line, fits
        // beside it; "-" stands for no home.
        caption(Component.m_237115_("editor.kobasetraders.home"), x, y,
                colW - f_96547_.m_92895_(b.home == null ? "-" : b.home.m_123344_()) - 6);
        String home = b.home == null ? "-" : b.home.m_123344_();
        labels.add(new Label(Component.m_237113_(home), x + colW - f_96547_.m_92895_(home), y, Theme.TEXT));
        y += 11;
        if (!designer()) {
            int bw = (colW - 4) / 3;
            m_142416_(new Widgets.FlatButton(x, y, bw, 16,
                            Component.m_237115_("editor.kobasetraders.home_here"), () -> {
                        // Copies the entity's current block position and yaw into the local data
                        // so the screen shows them at once, then asks the server to do the same.
                        // The screen stays open.
                        TraderEntity t = worldEntity();
                        if (t != null) {
                            data.behaviour.home = t.m_20183_();
                            data.behaviour.homeYaw = t.m_146908_();
                        }
                        ModNetwork.sendToServer(new TraderActionMessage(entityId, TraderEditing.Action.HOME_HERE));
                        m_232761_();
                    }).tip(Component.m_237115_("editor.kobasetraders.home_here_tip")));
            // Records the home through the server and closes the screen, saving pending edits
            // first.
            m_142416_(new Widgets.FlatButton(x + bw + 2, y, bw, 16,
                    Component.m_237115_("editor.kobasetraders.home_wand"),
                    () -> serverAction(TraderEditing.Action.RECORD_HOME, true))
                    .tip(Component.m_237115_("editor.kobasetraders.home_wand_tip")));
            // Sent directly, without saving pending edits, and the screen stays open.
            m_142416_(new Widgets.FlatButton(x + 2 * (bw + 2), y, bw, 16,
                    Component.m_237115_("editor.kobasetraders.home_tp"), () ->
                            ModNetwork.sendToServer(new TraderActionMessage(entityId,
                                    TraderEditing.Action.TELEPORT_HOME))));
        } else {
            // Designer mode has no world entity, so only a clipped hint is shown here.
            labels.add(new Label(Component.m_237113_(Theme.clip(f_96547_,
                    Component.m_237115_("editor.kobasetraders.home_designer").getString(), colW)),
                    x, y + 4, Theme.FAINT));
        }

        // -- column 1: properties --
        y += pitch + 3;
        caption(Component.m_237115_("editor.kobasetraders.properties"), x, y, colW);
        y += 11;
        // If the invulnerable label plus 32 pixels does not fit half a column, the four toggles
        // are stacked in one full-width column; otherwise they form a 2 by 2 grid. Each cell is a
        // column and row pair.
        int hw = (colW - 3) / 2;
        boolean wide = f_96547_.m_92852_(Component.m_237115_("editor.kobasetraders.invulnerable")) + 32 > hw;
        int[][] cells = wide ? new int[][]{{0, 0}, {0, 1}, {0, 2}, {0, 3}}
                : new int[][]{{0, 0}, {1, 0}, {0, 1}, {1, 1}};
        int tw = wide ? colW : hw;
        String[] keys = {"invulnerable", "persistent", "pushable", "look"};
        for (int i = 0; i < 4; i++) {
            int idx = i;
            int tx = x + cells[i][0] * (hw + 3);
            int ty = y + cells[i][1] * pitch;
            // Toggles that would extend below the content area are left out.
            if (ty + 16 > cy + ch) break;
            Widgets.FlatButton toggle = new Widgets.Toggle(tx, ty, tw, 16,
                    Component.m_237115_("editor.kobasetraders." + keys[i]), () -> switch (idx) {
                case 0 -> data.behaviour.invulnerable;
                case 1 -> data.behaviour.persistent;
                case 2 -> data.behaviour.pushable;
                default -> data.behaviour.lookAtPlayers;
            }, v -> {
                switch (idx) {
                    case 0 -> data.behaviour.invulnerable = v;
                    case 1 -> data.behaviour.persistent = v;
                    case 2 -> data.behaviour.pushable = v;
                    default -> data.behaviour.lookAtPlayers = v;
                }
                changed();
            });
            // Only persistent and look-at-players carry tooltips.
            if (i == 1 || i == 3) {
                toggle.tip(Component.m_237115_("editor.kobasetraders." + keys[i] + "_tip"));
            }
            m_142416_(toggle);
        }

        // -- column 2: opening hours --
        x = cx + colW + 10;
        // The second column starts at the top, right of the first column and a 10 pixel gap.
        y = cy;
        caption(Component.m_237115_("editor.kobasetraders.hours"), x, y, colW);
        y += 11;
        m_142416_(new Widgets.Toggle(x, y, colW, 16,
                Component.m_237115_("editor.kobasetraders.hours_enabled"),
                () -> data.behaviour.hoursEnabled,
                v -> {
                    data.behaviour.hoursEnabled = v;
                    changed();
                    m_232761_();
                }));
        y += pitch;
        // Time fields and the closed action appear only when opening hours are enabled; the toggle
        // rebuilds to show or hide them.
        if (b.hoursEnabled) {
            int timeW = 40;
            label(Component.m_237115_("editor.kobasetraders.from"), x, y + 4);
            // Each time field starts 4 pixels after its measured label, with the To pair starting
            // at the column's middle.
            timeField(x + f_96547_.m_92852_(Component.m_237115_("editor.kobasetraders.from")) + 4,
                    y, timeW, b.openFrom, v -> data.behaviour.openFrom = v);
            int toX = x + colW / 2 + 2;
            label(Component.m_237115_("editor.kobasetraders.to"), toX, y + 4);
            timeField(toX + f_96547_.m_92852_(Component.m_237115_("editor.kobasetraders.to")) + 4,
                    y, timeW, b.openTo, v -> data.behaviour.openTo = v);
            y += pitch;
            m_142416_(new Widgets.Cycle<>(x, y, colW, 16,
                    Component.m_237115_("editor.kobasetraders.closed_action"),
                    List.of(Behaviour.Closed.values()),
                    c -> Component.m_237115_("editor.kobasetraders.closed."
                            + c.name().toLowerCase(Locale.ROOT)),
                    () -> data.behaviour.closed,
                    c -> {
                        data.behaviour.closed = c;
                        changed();
                    }));
            y += pitch;
        }

        // -- greeting below the hours, as many lines (up to 4) as fit --
        y += 3;
        caption(Component.m_237115_("editor.kobasetraders.greeting"), x,
                y + 3, colW - Math.min(110, colW / 2) - 4);
        // The greeting mode cycle takes half the column at most 110 pixels, and the caption is
        // clipped to the rest.
        int cyw = Math.min(110, colW / 2);
        m_142416_(new Widgets.Cycle<>(x + colW - cyw, y, cyw, 14, Component.m_237119_(),
                        List.of(Behaviour.Greeting.values()),
                        g -> Component.m_237115_("editor.kobasetraders.greeting."
                                + g.name().toLowerCase(Locale.ROOT)),
                        () -> data.behaviour.greetingMode,
                        g -> {
                            data.behaviour.greetingMode = g;
                            changed();
                        })
                .tip(Component.m_237115_("editor.kobasetraders.greeting_mode_tip")));
        y += 17;
        // As many greeting fields as fit in the remaining height, at least one and at most
        // MAX_GREETING_LINES. Example: 80 pixels left gives (80 + 2) / 18 = 4.
        int lines = Math.max(1, Math.min(Behaviour.MAX_GREETING_LINES, (cy + ch - y + 2) / pitch));
        for (int i = 0; i < lines; i++) {
            int idx = i;
            // Fields beyond the stored lines start empty.
            String value = idx < b.greeting.size() ? b.greeting.get(idx) : "";
            field(x, y, colW, 16, value,
                    Component.m_237110_("editor.kobasetraders.greeting_hint", idx + 1),
                    Behaviour.MAX_LINE_LENGTH, s -> {
                        List<String> g = data.behaviour.greeting;
                        while (g.size() <= idx) g.add("");
                        g.set(idx, s);
                        while (!g.isEmpty() && g.get(g.size() - 1).isBlank()) g.remove(g.size() - 1);
                        changed();
                    });
            y += pitch;
        }
    }

    private void timeField(int x, int y, int w, int value, Consumer<Integer> set) {
        Widgets.Field[] f = new Widgets.Field[1];
        // Same pattern as the restock time: unparsable text marks the field invalid and keeps the
        // old value.
        f[0] = field(x, y, w, 16, Clock.format(value), Component.m_237113_("08:00"), 5, v -> {
            int t = TraderJson.parseClock(v, -1);
            f[0].invalid = t < 0;
            if (t >= 0) {
                set.accept(t);
                changed();
            }
        });
    }

    private void serverAction(TraderEditing.Action action, boolean close) {
        // Pending edits are sent before the action so the server applies the action to the edited
        // data; the order of the two messages matters.
        if (dirty) {
            ModNetwork.sendToServer(new SaveTraderMessage(entityId, data.toTag()));
            dirty = false;
        }
        ModNetwork.sendToServer(new TraderActionMessage(entityId, action));
        if (close) f_96541_.m_91152_(null);
    }

    // ---- presets tab ----

    private void initPresets() {
        // Header rows have an empty id and cannot be selected. Built-in templates get the prefix
        // "t:" and stored presets "p:", which selectPreset and the details use to pick the source.
        List<PresetEntry> entries = new ArrayList<>();
        entries.add(new PresetEntry("", Component.m_237115_("editor.kobasetraders.templates"), true, false));
        for (String id : Templates.IDS) {
            entries.add(new PresetEntry("t:" + id,
                    Component.m_237115_("template.kobasetraders." + id), false, true));
        }
        entries.add(new PresetEntry("", Component.m_237115_("editor.kobasetraders.my_presets"), true, false));
        // The stored presets are listed again on each rebuild, so saves and deletions show up
        // immediately.
        List<String> names = PresetStore.list();
        for (String n : names) {
            entries.add(new PresetEntry("p:" + n, Component.m_237113_(n), false, false));
        }
        presetEntries = entries;

        lx = cx;
        ly = cy;
        lw = Math.min(160, (int) (cw * 0.45f));
        lh = ch;
        int dx = cx + lw + 8;
        int dw = (cx + cw) - dx;

        // detail + actions
        int y = cy;
        if (presetSelected != null && presetPreview != null) {
            // The load buttons sit below the detail text drawn in renderPresetDetails. Load All,
            // Load Trades and Load Look map to the flag triples (true, true, true), (false, true,
            // false) and (true, false, false).
            y = cy + 78;
            int bw = (dw - 4) / 3;
            m_142416_(new Widgets.FlatButton(dx, y, bw, 16,
                            Component.m_237115_("editor.kobasetraders.load_all"),
                            () -> loadPreset(true, true, true))
                    .style(Widgets.Style.ACCENT));
            m_142416_(new Widgets.FlatButton(dx + bw + 2, y, bw, 16,
                    Component.m_237115_("editor.kobasetraders.load_trades"),
                    () -> loadPreset(false, true, false)));
            m_142416_(new Widgets.FlatButton(dx + 2 * (bw + 2), y, bw, 16,
                    Component.m_237115_("editor.kobasetraders.load_look"),
                    () -> loadPreset(true, false, false)));
            y += 19;
            // Only stored presets can be deleted; templates and clipboard data cannot.
            if (presetSelected.startsWith("p:")) {
                m_142416_(new Widgets.FlatButton(dx, y, bw, 16,
                        Component.m_237115_("editor.kobasetraders.delete"), () -> {
                    PresetStore.delete(presetSelected.substring(2));
                    presetSelected = null;
                    presetPreview = null;
                    m_232761_();
                }).style(Widgets.Style.DANGER));
            }
            y += 24;
        } else {
            labels.add(new Label(Component.m_237115_("editor.kobasetraders.pick_preset"),
                    dx, cy + 4, Theme.FAINT, -dw));
            y = cy + 30;
        }

        // save row
        caption(Component.m_237115_("editor.kobasetraders.save_preset"), dx, y, dw);
        y += 11;
        // Until something is typed, the field shows the trader's name, which is also what
        // savePreset falls back to.
        field(dx, y, dw - 66, 16, presetName.isEmpty() ? data.name : presetName,
                Component.m_237115_("editor.kobasetraders.preset_name"), 48, s -> presetName = s);
        m_142416_(new Widgets.FlatButton(dx + dw - 62, y, 62, 16,
                        Component.m_237115_("editor.kobasetraders.save"), this::savePreset)
                .style(Widgets.Style.ACCENT));
        y += 22;
        // json import/export
        int jsonW = (dw - 4) / 3;
        m_142416_(new Widgets.FlatButton(dx, y, jsonW, 16,
                Component.m_237115_("editor.kobasetraders.copy_json"), () -> {
            // Writes the working data as JSON text to the clipboard and confirms in the footer.
            f_96541_.f_91068_.m_90911_(TraderJson.toString(TraderJson.toJson(data, "")));
            showStatus(Component.m_237115_("editor.kobasetraders.copied"), 0xFF7BD88F);
        }));
        m_142416_(new Widgets.FlatButton(dx + jsonW + 2, y, jsonW, 16,
                Component.m_237115_("editor.kobasetraders.paste_json"), this::pasteJson));
        m_142416_(new Widgets.FlatButton(dx + 2 * (jsonW + 2), y, jsonW, 16,
                Component.m_237115_("editor.kobasetraders.open_folder"), () -> {
            try {
                // The directory is created first so there is a folder to open; a failure here is
                // ignored and opening is still attempted.
                Files.createDirectories(PresetStore.dir());
            } catch (IOException ignored) {}
            Util.m_137581_().m_137644_(PresetStore.dir().toFile());
        }));
        // Stored for renderPresetDetails, which draws the folder hint below these buttons.
        presetHintY = y + 24;
        presetHintX = dx;
        presetHintW = dw;
    }

    private int presetHintX, presetHintY, presetHintW;

    private void selectPreset(String id) {
        // Templates load by id; any other id has its two-character prefix stripped and loads from
        // PresetStore. A failed load leaves presetPreview null and shows an error.
        presetSelected = id;
        presetPreview = id.startsWith("t:") ? Templates.load(id.substring(2))
                : PresetStore.load(id.substring(2));
        if (presetPreview == null) {
            showStatus(Component.m_237115_("editor.kobasetraders.preset_broken"), Theme.DANGER);
        }
        m_232761_();
    }

    private void loadPreset(boolean look, boolean trades, boolean behaviour) {
        // The preview copy is taken so repeated loads start from the unmodified preset.
        if (presetPreview == null) return;
        TraderData p = presetPreview.data().copy();
        // templates take their texts from the language file when available
        if (presetSelected != null && presetSelected.startsWith("t:")) {
            localizeTemplate(p, presetSelected.substring(2));
        }
        // Look takes the appearance and skin, and the name only when the preset's name is not
        // blank.
        if (look) {
            data.appearance = p.appearance;
            pendingSkin = p.appearance.skin;
            if (!p.name.isBlank()) data.name = p.name;
        }
        // Trades bring their restock and level settings with them, and the selection returns to
        // the first trade.
        if (trades) {
            data.trades = p.trades;
            data.settings = p.settings;
            selectedTrade = 0;
        }
        // Behaviour is only replaced on a full load.
        if (look && trades) {
            // full preset: take the behaviour but keep the current home and its yaw
            BlockPos home = data.behaviour.home;
            Behaviour b = p.behaviour;
            b.home = home;
            // Each preset waypoint is offset by the current home. Example: waypoint (2, 0, -3)
            // with home (100, 64, 50) becomes (102, 64, 47). Without a home the waypoints stay as
            // stored.
            if (home != null) b.waypoints.replaceAll(w -> w.m_121955_(home));
            b.homeYaw = data.behaviour.homeYaw;
            data.behaviour = b;
        }
        changed();
        // Warnings from parsing are counted in the status text, shown in gold instead of green.
        List<String> warnings = presetPreview.warnings();
        showStatus(warnings.isEmpty()
                        ? Component.m_237115_("editor.kobasetraders.preset_loaded")
                        : Component.m_237110_("editor.kobasetraders.preset_loaded_warn", warnings.size()),
                warnings.isEmpty() ? 0xFF7BD88F : Theme.GOLD);
        m_232761_();
    }

    private static void localizeTemplate(TraderData p, String id) {
        // Each text is replaced only when its language key exists; greeting lines are read from
        // index 1 upwards until a key is missing or the line limit is reached.
        String base = "template.kobasetraders." + id;
        if (I18n.m_118936_(base)) p.name = I18n.m_118938_(base);
        if (I18n.m_118936_(base + ".title")) p.appearance.title = I18n.m_118938_(base + ".title");
        List<String> lines = new ArrayList<>();
        for (int i = 1; i <= Behaviour.MAX_GREETING_LINES && I18n.m_118936_(base + ".greeting." + i); i++) {
            lines.add(I18n.m_118938_(base + ".greeting." + i));
        }
        if (!lines.isEmpty()) p.behaviour.greeting = lines;
    }

    private void savePreset() {
        // The name is sanitized before use; a name that becomes empty stops the save with an
        // error.
        String name = PresetStore.sanitize(presetName.isEmpty() ? data.name : presetName);
        if (name.isEmpty()) {
            showStatus(Component.m_237115_("editor.kobasetraders.preset_name_needed"), Theme.DANGER);
            return;
        }
        // A non-null result counts as success. The saved preset is then loaded back and selected
        // so its details show.
        if (PresetStore.save(name, data, "") != null) {
            presetSelected = "p:" + name;
            presetPreview = PresetStore.load(name);
            showStatus(Component.m_237110_("editor.kobasetraders.preset_saved", name), 0xFF7BD88F);
        } else {
            showStatus(Component.m_237115_("editor.kobasetraders.preset_save_failed"), Theme.DANGER);
        }
        m_232761_();
    }

    private void pasteJson() {
        try {
            // A parse failure throws and only shows an error. On success the data is loaded in
            // full at once, and the pseudo id "clipboard" makes the details show the clipboard
            // title.
            TraderJson.Result r = TraderJson.parse(f_96541_.f_91068_.m_90876_());
            presetSelected = "clipboard";
            presetPreview = r;
            loadPreset(true, true, true);
        } catch (RuntimeException e) {
            showStatus(Component.m_237115_("editor.kobasetraders.paste_failed"), Theme.DANGER);
        }
    }

    // ---- changes & actions ----

    private void changed() {
        // Every edit passes through here. It marks unsaved work and cancels a pending remove
        // confirmation, relabelling the button directly because most edits do not rebuild.
        dirty = true;
        if (confirmRemove && removeButton != null) {
            removeButton.m_93666_(Component.m_237115_("editor.kobasetraders.remove"));
        }
        confirmRemove = false;
        if (preview != null) {
            // Appearance copies go to the preview and the world entity, so later edits to data do
            // not reach them until the next change.
            preview.setAppearanceLocal(data.appearance.copy());
            preview.m_6593_(data.name.isBlank() ? null : Component.m_237113_(data.name));
        }
        // The world entity is only changed on this client; cancel puts back the snapshot if
        // nothing was saved.
        TraderEntity t = worldEntity();
        if (t != null) {
            t.setAppearanceLocal(data.appearance.copy());
            t.m_6593_(data.name.isBlank() ? null : Component.m_237113_(data.name));
        }
    }

    private void apply() {
        // Apply exists only for world entities; its button is not built in designer mode.
        if (designer()) return;
        ModNetwork.sendToServer(new SaveTraderMessage(entityId, data.toTag()));
        // Changed trades get fresh offers on the server, so the use counts read at opening no
        // longer line up with them and are dropped.
        if (!original.toTag().m_128423_("Trades").equals(data.toTag().m_128423_("Trades"))) {
            // Example: changing one price makes the Trades tags differ, so Uses is removed and the
            // list shows only each trade's max uses.
            runtime.m_128473_("Uses");
        }
        // The snapshot is renewed, so a later Cancel reverts only to the applied state.
        original = data.copy();
        dirty = false;
        showStatus(Component.m_237115_("editor.kobasetraders.applied"), 0xFF7BD88F);
    }

    private void done() {
        // Designer mode sends nothing to the server; the callback gets a copy and the parent
        // screen returns.
        if (designer()) {
            if (onDone != null) onDone.accept(data.copy());
            f_96541_.m_91152_(parent);
            return;
        }
        // A world entity is saved only when something changed since the last save, and the screen
        // then closes to no screen.
        if (dirty) ModNetwork.sendToServer(new SaveTraderMessage(entityId, data.toTag()));
        f_96541_.m_91152_(null);
    }

    private void cancel() {
        // revert live preview of the entity in the world
        TraderEntity t = worldEntity();
        // The revert happens only when there are unsaved edits, since without them the entity
        // already matches the snapshot.
        if (t != null && dirty) {
            t.setAppearanceLocal(original.appearance);
            t.m_6593_(original.name.isBlank() ? null : Component.m_237113_(original.name));
        }
        f_96541_.m_91152_(parent);
    }

    /**
     * Closing by key goes through cancel, so unsaved live changes are reverted the same way.
     */
    @Override
    public void m_7379_() { cancel(); }

    private void showStatus(Component text, int color) {
        status = text;
        statusColor = color;
        // Messages stay for 4000 milliseconds of wall-clock time.
        statusUntil = Util.m_137550_() + 4000L;
    }

    /**
     * Returns false, so the game does not pause while the editor is open.
     */
    @Override
    public boolean m_7043_() { return false; }

    @Override
    public void m_86600_() {
        super.m_86600_();
        if (preview != null) {
            // The preview's tick counter is advanced so its animations run; auto-rotation also
            // depends on the client config.
            preview.f_19797_++;
            if (!draggingPreview && Config.PREVIEW_AUTO_ROTATE.get()) {
                previewYaw += 0.8f;
            }
        }
        // Closes the editor when its world entity can no longer be found.
        if (!designer() && worldEntity() == null) f_96541_.m_91152_(null);
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Draw order: backdrop, panel and header, the tab's list, preview, labels, widgets, then
        // overlays and finally tooltips so they cover everything.
        m_280273_(g);
        g.m_280509_(0, 0, f_96543_, f_96544_, Theme.BACKDROP);

        // floating panel with border
        Theme.round(g, px - 1, py - 1, pw + 2, ph + 2, Theme.BORDER);
        Theme.round(g, px, py, pw, ph, Theme.PANEL);
        g.m_280509_(px + 1, py, px + pw - 1, py + 1, Theme.ACCENT); // top accent line

        // header
        g.m_280614_(f_96547_, f_96539_, px + 8, py + 8, Theme.TEXT, false);
        String name = data.name.isBlank() ? Component.m_237115_("entity.kobasetraders.trader").getString() : data.name;
        int nameX = px + 12 + f_96547_.m_92852_(f_96539_);
        // Repeats the tab button layout from init to find where the trader name must be clipped.
        int tabW = Math.min(84, (pw - 150) / Tab.values().length);
        int tabsLeft = px + pw - 6 - Tab.values().length * (tabW + 3);
        g.m_280056_(f_96547_, Theme.clip(f_96547_, "· " + name, tabsLeft - nameX - 8), nameX, py + 8,
                Theme.ACCENT, false);
        g.m_280509_(px + 6, py + 23, px + pw - 6, py + 24, Theme.BORDER);
        int fy = py + ph - 24;
        g.m_280509_(px + 6, fy, px + pw - 6, fy + 1, Theme.BORDER);
        renderFooterInfo(g, fy);

        // tab content
        switch (tab) {
            case APPEARANCE -> {
                if (data.appearance.kind == Appearance.Kind.ENTITY) renderEntityList(g, mouseX, mouseY);
                else if (data.appearance.kind == Appearance.Kind.PLAYER) renderSkinStatus(g);
            }
            case TRADES -> renderTradeList(g, mouseX, mouseY);
            case PRESETS -> renderPresetList(g, mouseX, mouseY);
            default -> {}
        }

        renderPreview(g, mouseX, mouseY);

        // labels
        for (Label l : labels) {
            // Captions are clipped 5 pixels short of their width; for other colours, negative
            // width wraps, positive clips and 0 draws as is.
            if (l.color == 0xFFFFFFFF) {
                Theme.caption(g, f_96547_, l.maxWidth > 0
                        ? Component.m_237113_(Theme.clip(f_96547_, l.text.getString(), l.maxWidth - 5))
                        : l.text, l.x, l.y);
            } else if (l.maxWidth < 0) {
                Theme.wrapped(g, f_96547_, l.text, l.x, l.y, -l.maxWidth, l.color);
            } else if (l.maxWidth > 0) {
                g.m_280056_(f_96547_, Theme.clip(f_96547_, l.text.getString(), l.maxWidth), l.x, l.y, l.color, false);
            } else {
                g.m_280614_(f_96547_, l.text, l.x, l.y, l.color, false);
            }
        }

        // Widgets are drawn after the lists and labels, and the trade test and preset details
        // after the widgets.
        super.m_88315_(g, mouseX, mouseY, partialTick);

        if (tab == Tab.TRADES) renderTradeTest(g);
        if (tab == Tab.PRESETS) renderPresetDetails(g);

        renderSlotTooltips(g, mouseX, mouseY);
    }

    private void renderFooterInfo(GuiGraphics g, int fy) {
        // Starts at 84 in editing mode: 8 pixels margin, the 70 pixel Remove button and a 6 pixel
        // gap.
        int x = px + (designer() ? 8 : 84); // clear the Remove button in editing mode
        Component text;
        int color = Theme.MUTED;
        // A live status message wins; otherwise designer mode shows a fixed hint and editing mode
        // builds an info line.
        if (Util.m_137550_() < statusUntil) {
            text = status;
            color = statusColor;
        } else if (designer()) {
            text = Component.m_237115_("editor.kobasetraders.designer_info");
        } else {
            StringBuilder sb = new StringBuilder();
            if (tab == Tab.TRADES) {
                sb.append(Component.m_237110_("editor.kobasetraders.info_trades",
                                data.trades.size(), maxTrades).getString())
                        .append("  ");
            }
            // Level and Xp come from the runtime snapshot taken at opening.
            if (data.settings.levels) {
                sb.append(Component.m_237110_("editor.kobasetraders.info_level",
                                runtime.m_128451_("Level"), runtime.m_128451_("Xp")).getString())
                        .append("  ");
            }
            if (!owner.isEmpty()) {
                sb.append(Component.m_237110_("editor.kobasetraders.info_owner", owner).getString())
                        .append("  ");
            }
            if (dirty) sb.append(Component.m_237115_("editor.kobasetraders.unsaved").getString());
            text = Component.m_237113_(sb.toString());
        }
        // The text ends where the footer buttons begin, using the same widths as init plus 8
        // pixels of gap. Example in designer mode: px + pw - 8 - 62 - 66 - 8.
        int right = px + pw - 8 - 62 - (designer() ? 0 : 78) - 66 - 8;
        g.m_280056_(f_96547_, Theme.clip(f_96547_, text.getString(), right - x), x, fy + 8, color, false);
    }

    private void renderPreview(GuiGraphics g, int mouseX, int mouseY) {
        // Draws a dark image area with five shortening grid lines above a ground line, then the
        // entity standing on that line.
        Theme.card(g, vx, vy, vw, vh);
        int mx = vx + 4;
        int my = vy + 4;
        int mw = vw - 8;
        int mh = modelH - 4;
        g.m_280509_(mx, my, mx + mw, my + mh, 0xFF0E171D);
        // faint grid + ground line
        for (int i = 1; i < 6; i++) {
            int gy = my + mh - 6 - i * 3;
            g.m_280509_(mx + 6 + i * 4, gy, mx + mw - 6 - i * 4, gy + 1, 0x221E5A5A);
        }
        g.m_280509_(mx + 6, my + mh - 6, mx + mw - 6, my + mh - 5, 0x552EC4B6);

        if (preview == null) return;
        // Entity size is floored at 0.4 so very small entities do not get huge scales.
        float h = Math.max(0.4f, preview.m_20206_());
        float w = Math.max(0.4f, preview.m_20205_());
        // Scale fits both the height and twice the width. Example: mh = 117, height 1.95, mw =
        // 116, width 0.6 give min(87 / 1.95, 100 / 1.2) = 44.
        int scale = (int) Math.max(4, Math.min((mh - 30) / h, (mw - 16) / (w * 2f)));
        // All body, head and previous-tick rotation values get the same yaw and pitch 0, so the
        // model is drawn without turning between frames.
        preview.m_146922_(previewYaw);
        preview.f_19859_ = previewYaw;
        preview.f_20883_ = previewYaw;
        preview.f_20884_ = previewYaw;
        preview.f_20885_ = previewYaw;
        preview.f_20886_ = previewYaw;
        preview.m_146926_(0f);
        preview.f_19860_ = 0f;
        // The pose turns the model half a turn around Z, and the camera tilts it 8 degrees about
        // X.
        Quaternionf pose = new Quaternionf().rotateZ((float) Math.PI);
        Quaternionf cam = new Quaternionf().rotateX((float) Math.toRadians(-8));
        pose.mul(cam);
        // Clipped to the image area so large models do not spill over the controls.
        g.m_280588_(mx, my, mx + mw, my + mh);
        try {
            InventoryScreen.m_280432_(g, mx + mw / 2, my + mh - 6, scale, pose, cam, preview);
        } catch (RuntimeException ignored) {
            // rendering failures of the preview are ignored
        }
        g.m_280618_();
        String dims = String.format(Locale.ROOT, "%.2f × %.2f", preview.m_20205_(), preview.m_20206_());
        String kindLabel = kindLabel();
        // Width and height are shown only if they fit next to the kind label; otherwise the label
        // gets the whole width.
        boolean showDims = f_96547_.m_92895_(dims) + 12 + f_96547_.m_92895_(kindLabel) <= mw - 8;
        if (showDims) {
            g.m_280056_(f_96547_, dims, mx + mw - 4 - f_96547_.m_92895_(dims), my + 4, Theme.FAINT, false);
        }
        g.m_280056_(f_96547_, Theme.clip(f_96547_, kindLabel, showDims ? mw - 12 - f_96547_.m_92895_(dims) : mw - 8),
                mx + 4, my + 4, Theme.MUTED, false);
    }

    private String kindLabel() {
        // ENTITY shows the type's description, or the raw id when the type is unknown. PLAYER
        // shows the skin name, or Alex or Steve for the default model. VILLAGER shows the
        // profession.
        return switch (data.appearance.kind) {
            case ENTITY -> BuiltInRegistries.f_256780_.m_6612_(data.appearance.entityType)
                    .map(et -> et.m_20676_().getString())
                    .orElse(data.appearance.entityType.toString());
            case PLAYER -> data.appearance.skin.isBlank()
                    ? (data.appearance.slim ? "Alex" : "Steve") : data.appearance.skin;
            case VILLAGER -> Variants.professionName(data.appearance.profession.toString()).getString();
        };
    }

    // -- entity list --

    private void renderEntityList(GuiGraphics g, int mouseX, int mouseY) {
        // Rows are 18 pixels; the current type is highlighted with an accent bar, and hovered rows
        // get a lighter fill.
        Theme.card(g, lx, ly, lw, lh);
        int rows = visibleEntityRows();
        g.m_280588_(lx + 1, ly + 1, lx + lw - 1, ly + lh - 1);
        for (int r = 0; r < rows; r++) {
            int i = entityScroll + r;
            if (i >= entityList.size()) break;
            EntityCatalog.Entry e = entityList.get(i);
            int y = ly + 1 + r * 18;
            boolean sel = e.id().equals(data.appearance.entityType);
            boolean over = mouseX >= lx && mouseX < lx + lw && mouseY >= y && mouseY < y + 18;
            if (sel) {
                g.m_280509_(lx + 1, y, lx + lw - 1, y + 18, Theme.ACCENT_BG);
                g.m_280509_(lx + 1, y, lx + 3, y + 18, Theme.ACCENT);
            } else if (over) {
                g.m_280509_(lx + 1, y, lx + lw - 1, y + 18, Theme.CARD_HI);
            }
            // A spawn egg icon when the type has one, otherwise a box with the name's first
            // letter, or "?" for an empty name.
            SpawnEggItem egg = ForgeSpawnEggItem.fromEntityType(e.type());
            if (egg != null) {
                g.m_280480_(new ItemStack(egg), lx + 4, y + 1);
            } else {
                Theme.round(g, lx + 5, y + 3, 12, 12, Theme.BORDER);
                Theme.centered(g, f_96547_, e.name().isEmpty() ? "?" : e.name().substring(0, 1).toUpperCase(Locale.ROOT),
                        lx + 11, y + 5, Theme.MUTED);
            }
            int tx = lx + 24;
            // The namespace is shown right-aligned except for "minecraft" entries, and the name is
            // clipped to leave room for it.
            String ns = e.id().m_135827_().equals("minecraft") ? "" : e.id().m_135827_();
            int nsW = ns.isEmpty() ? 0 : f_96547_.m_92895_(ns) + 6;
            g.m_280056_(f_96547_, Theme.clip(f_96547_, e.name(), lw - 30 - nsW), tx, y + 5,
                    sel ? Theme.ACCENT : Theme.TEXT, false);
            if (!ns.isEmpty()) {
                g.m_280056_(f_96547_, ns, lx + lw - 6 - f_96547_.m_92895_(ns), y + 5, Theme.FAINT, false);
            }
        }
        g.m_280618_();
        scrollbar(g, lx + lw - 4, ly + 2, lh - 4, entityScroll, entityList.size(), rows);
        if (entityList.isEmpty()) {
            Theme.centered(g, f_96547_, Component.m_237115_("editor.kobasetraders.no_mobs").getString(),
                    lx + lw / 2, ly + 10, Theme.FAINT);
        }
    }

    private void renderSkinStatus(GuiGraphics g) {
        // The status line sits below the skin row built by initPlayerSkin; the hint further down
        // matches its layout offsets.
        int y = cy + 26 + 12 + 20; // below the skin row
        String skin = data.appearance.skin;
        Component text;
        int color;
        if (skin.isBlank()) {
            text = Component.m_237115_("editor.kobasetraders.skin_default");
            color = Theme.MUTED;
        } else {
            SkinCache.Entry e = SkinCache.get(skin);
            // A skin without a cache entry is treated as failed. Loaded shows green, failed red,
            // and any other state gold.
            SkinCache.State st = e == null ? SkinCache.State.FAILED : e.state;
            text = Component.m_237110_("editor.kobasetraders.skin_" + st.name().toLowerCase(Locale.ROOT), skin);
            color = st == SkinCache.State.LOADED ? 0xFF7BD88F
                    : st == SkinCache.State.FAILED ? Theme.DANGER : Theme.GOLD;
        }
        g.m_280056_(f_96547_, Theme.clip(f_96547_, text.getString(), cw), cx, y - 2, color, false);
        int hy = cy + 26 + 12 + 24 + 12 + 26;
        Theme.wrapped(g, f_96547_, Component.m_237115_("editor.kobasetraders.skin_info"),
                cx, hy, cw, Theme.FAINT);
    }

    // -- trade list --

    private void renderTradeList(GuiGraphics g, int mouseX, int mouseY) {
        // The scroll is clamped here because mouse wheel scrolling only clamps its lower end.
        Theme.card(g, lx, ly, lw, lh);
        int rows = Math.max(1, lh / 22);
        tradeScroll = Mth.m_14045_(tradeScroll, 0, Math.max(0, data.trades.size() - rows));
        int[] uses = runtime.m_128465_("Uses");
        // Stored use counts are shown only while the data is unsaved-free and the counts match the
        // number of trades. Example: maxUses 12 with 5 uses and levels on gives "L2 7/12".
        boolean usesValid = !dirty && uses.length == data.trades.size();
        g.m_280588_(lx + 1, ly + 1, lx + lw - 1, ly + lh - 1);
        for (int r = 0; r < rows; r++) {
            int i = tradeScroll + r;
            if (i >= data.trades.size()) break;
            TradeDef t = data.trades.get(i);
            int y = ly + 1 + r * 22;
            boolean sel = i == selectedTrade;
            boolean over = mouseX >= lx && mouseX < lx + lw && mouseY >= y && mouseY < y + 22;
            if (sel) {
                g.m_280509_(lx + 1, y, lx + lw - 1, y + 22, Theme.ACCENT_BG);
                g.m_280509_(lx + 1, y, lx + 3, y + 22, Theme.ACCENT);
            } else if (over) {
                g.m_280509_(lx + 1, y, lx + lw - 1, y + 22, Theme.CARD_HI);
            }
            if (dragTrade >= 0 && dragTarget == i && dragTarget != dragTrade) {
                // The drop marker is drawn under the target row when moving down and over it when
                // moving up.
                int lineY = dragTarget > dragTrade ? y + 22 - 1 : y;
                g.m_280509_(lx + 2, lineY, lx + lw - 2, lineY + 2, Theme.GOLD);
            }
            int x = lx + 5;
            int iy = y + 3;
            item(g, t.costA, x, iy);
            if (!t.costB.m_41619_()) item(g, t.costB, x + 18, iy);
            g.m_280056_(f_96547_, "→", x + 38, iy + 4, Theme.MUTED, false);
            item(g, t.result, x + 48, iy);
            int ix = x + 68;
            String info = (data.settings.levels ? "L" + t.level + " " : "")
                    + (t.unlimited() ? "∞" : (usesValid ? (t.maxUses - uses[i]) + "/" : "") + t.maxUses);
            g.m_280056_(f_96547_, Theme.clip(f_96547_, info, lx + lw - 6 - ix), ix, iy + 4,
                    t.enabled ? Theme.MUTED : Theme.FAINT, false);
            if (!t.enabled) {
                // Disabled trades are drawn faint with a red line through the row.
                g.m_280509_(lx + 4, y + 11, lx + lw - 6, y + 11 + 1, 0xAAE5534B);
            }
        }
        g.m_280618_();
        scrollbar(g, lx + lw - 4, ly + 2, lh - 4, tradeScroll, data.trades.size(), rows);
        if (data.trades.isEmpty()) {
            Theme.wrapped(g, f_96547_, Component.m_237115_("editor.kobasetraders.no_trades"),
                    lx + 6, ly + 8, lw - 12, Theme.FAINT);
            Theme.wrapped(g, f_96547_, Component.m_237115_("editor.kobasetraders.no_trades_detail"),
                    lx + lw + 8, ly + 8, cw - lw - 8, Theme.FAINT);
        }
    }

    private void item(GuiGraphics g, ItemStack s, int x, int y) {
        // Empty stacks draw nothing, which leaves the missing second cost blank.
        if (!s.m_41619_()) {
            g.m_280480_(s, x, y);
            g.m_280370_(f_96547_, s, x, y);
        }
    }

    private void renderTradeTest(GuiGraphics g) {
        // Nothing is drawn without a valid selection, or when fewer than 30 pixels are left under
        // the detail pane.
        if (data.trades.isEmpty() || selectedTrade >= data.trades.size()) return;
        TradeDef t = data.trades.get(selectedTrade);
        int x = tradeTestX;
        int y = tradeTestY;
        int w = tradeTestW;
        int bottom = cy + ch;
        if (y + 30 > bottom) return; // not enough room for a preview card
        // card height follows the wrapped verdict line
        int lines = 1;
        // Card height is 34 plus 10 per wrapped verdict line, at most the remaining space; an
        // incomplete trade uses one line.
        if (t.isValid()) {
            MerchantOffer o = t.toOffer();
            // Counts how often the player's inventory could pay this offer's two costs.
            int n = afford(f_96541_.f_91074_.m_150109_(), o.m_45358_(), o.m_45364_());
            lines = f_96547_.m_92923_(n > 0
                    ? Component.m_237110_("editor.kobasetraders.test_can", n)
                    : Component.m_237115_("editor.kobasetraders.test_cannot"), w - 10).size();
        }
        Theme.card(g, x, y, w, Math.min(bottom - y, 34 + 10 * lines));
        Theme.caption(g, f_96547_, Component.m_237115_("editor.kobasetraders.test_buy"), x + 5, y + 4);
        if (!t.isValid()) {
            g.m_280056_(f_96547_, Theme.clip(f_96547_,
                            Component.m_237115_("editor.kobasetraders.test_incomplete").getString(), w - 10),
                    x + 6, y + 16, Theme.DANGER, false);
            return;
        }
        MerchantOffer o = t.toOffer();
        ItemStack a = o.m_45358_();
        ItemStack b = o.m_45364_();
        // Example pay text: "3× Emerald + 1× Book", with the second part left out when there is no
        // second cost.
        String pay = a.m_41613_() + "× " + a.m_41786_().getString()
                + (b.m_41619_() ? "" : " + " + b.m_41613_() + "× " + b.m_41786_().getString());
        g.m_280056_(f_96547_, Theme.clip(f_96547_,
                        Component.m_237110_("editor.kobasetraders.test_pay", pay).getString(), w - 10),
                x + 6, y + 15, Theme.TEXT, false);
        Inventory inv = f_96541_.f_91074_.m_150109_();
        int times = afford(inv, a, b);
        Component can = times > 0
                ? Component.m_237110_("editor.kobasetraders.test_can", times)
                : Component.m_237115_("editor.kobasetraders.test_cannot");
        int lineY = y + 27;
        for (FormattedCharSequence line : f_96547_.m_92923_(can, w - 10)) {
            if (lineY + 9 > bottom) break;
            g.m_280649_(f_96547_, line, x + 6, lineY, times > 0 ? 0xFF7BD88F : Theme.GOLD, false);
            lineY += 10;
        }
    }

    private static int afford(Inventory inv, ItemStack a, ItemStack b) {
        // Trades possible from the first cost alone; a zero cost count gives 0.
        int ca = count(inv, a);
        int times = a.m_41613_() <= 0 ? 0 : ca / a.m_41613_();
        if (!b.m_41619_()) {
            // When both costs are the same item and tag, they draw from one pool. Example: costs
            // of 10 and 5 with 47 in the inventory allow 47 / 15 = 3 trades. Different items allow
            // the smaller of the two quotients.
            times = ItemStack.m_150942_(a, b)
                    ? ca / (a.m_41613_() + b.m_41613_())
                    : Math.min(times, count(inv, b) / b.m_41613_());
        }
        return times;
    }

    private static int count(Inventory inv, ItemStack cost) {
        int total = 0;
        // Adds up every inventory slot holding the cost's item. A cost with a tag only counts
        // slots whose tag contains it, because the comparison is partial and extra tags on the
        // slot are allowed.
        for (int i = 0; i < inv.m_6643_(); i++) {
            ItemStack s = inv.m_8020_(i);
            if (ItemStack.m_41656_(s, cost)
                    && (!cost.m_41782_() || NbtUtils.m_129235_(cost.m_41783_(), s.m_41783_(), true))) {
                total += s.m_41613_();
            }
        }
        return total;
    }

    // -- presets --

    private void renderPresetList(GuiGraphics g, int mouseX, int mouseY) {
        Theme.card(g, lx, ly, lw, lh);
        // Rows are 14 pixels; headers are drawn as captions and can be neither hovered nor
        // selected.
        int rows = Math.max(1, (lh - 2) / 14);
        presetScroll = Mth.m_14045_(presetScroll, 0, Math.max(0, presetEntries.size() - rows));
        g.m_280588_(lx + 1, ly + 1, lx + lw - 1, ly + lh - 1);
        for (int r = 0; r < rows; r++) {
            int i = presetScroll + r;
            if (i >= presetEntries.size()) break;
            PresetEntry e = presetEntries.get(i);
            int y = ly + 1 + r * 14;
            if (e.header) {
                Theme.caption(g, f_96547_, e.name, lx + 5, y + 4);
            } else {
                boolean sel = e.id.equals(presetSelected);
                boolean over = mouseX >= lx && mouseX < lx + lw && mouseY >= y && mouseY < y + 14;
                if (sel) g.m_280509_(lx + 1, y, lx + lw - 1, y + 14, Theme.ACCENT_BG);
                else if (over) g.m_280509_(lx + 1, y, lx + lw - 1, y + 14, Theme.CARD_HI);
                g.m_280056_(f_96547_, Theme.clip(f_96547_, e.name.getString(), lw - 20), lx + 12, y + 3,
                        sel ? Theme.ACCENT : Theme.TEXT, false);
            }
        }
        g.m_280618_();
        // When no stored presets exist, a hint is drawn in the row after the last entry, if that
        // row is still inside the list.
        if (presetEntries.stream().noneMatch(e -> e.id.startsWith("p:"))) {
            int y = ly + 1 + (presetEntries.size() - presetScroll) * 14;
            if (y < ly + lh - 10) {
                g.m_280056_(f_96547_, Theme.clip(f_96547_,
                                Component.m_237115_("editor.kobasetraders.no_presets").getString(), lw - 20),
                        lx + 12, y + 3, Theme.FAINT, false);
            }
        }
        scrollbar(g, lx + lw - 4, ly + 2, lh - 4, presetScroll, presetEntries.size(), rows);
    }

    private void renderPresetDetails(GuiGraphics g) {
        int dx = lx + lw + 8;
        int dw = (cx + cw) - dx;
        if (presetSelected != null && presetPreview != null) {
            TraderData p = presetPreview.data();
            // The title comes from the template's name key, the stored name, or a clipboard label,
            // according to the selection's prefix.
            String title = presetSelected.startsWith("t:")
                    ? Component.m_237115_("template.kobasetraders." + presetSelected.substring(2)).getString()
                    : presetSelected.startsWith("p:") ? presetSelected.substring(2)
                    : Component.m_237115_("editor.kobasetraders.clipboard").getString();
            g.m_280056_(f_96547_, Theme.clip(f_96547_, title, dw), dx, cy + 2, Theme.TEXT, false);
            String desc = presetPreview.description();
            // Template descriptions come from the language file instead of the parsed preset.
            if (presetSelected.startsWith("t:")) {
                desc = Component.m_237115_("template.kobasetraders."
                        + presetSelected.substring(2) + ".desc").getString();
            }
            String meta = Component.m_237110_("editor.kobasetraders.preset_meta",
                    p.trades.size(),
                    Component.m_237115_("editor.kobasetraders.kind."
                            + p.appearance.kind.name().toLowerCase(Locale.ROOT))).getString();
            g.m_280056_(f_96547_, Theme.clip(f_96547_, meta, dw), dx, cy + 13, Theme.ACCENT, false);
            int y = cy + 25;
            for (FormattedCharSequence line : f_96547_.m_92923_(Component.m_237113_(desc), dw)) {
                // Description lines are drawn from cy + 25 until y passes cy + 54, which leaves
                // three lines, so they end above the warning line at cy + 66.
                if (y > cy + 54) break;
                g.m_280649_(f_96547_, line, dx, y, Theme.MUTED, false);
                y += 10;
            }
            if (!presetPreview.warnings().isEmpty()) {
                g.m_280056_(f_96547_, Theme.clip(f_96547_, Component.m_237110_("editor.kobasetraders.preset_skipped",
                        presetPreview.warnings().size()).getString(), dw), dx, cy + 66, Theme.GOLD, false);
            }
        }
        int y = presetHintY;
        // The folder hint is drawn only if it starts at least 10 pixels above the content bottom.
        if (y < cy + ch - 10) {
            Theme.wrapped(g, f_96547_, Component.m_237110_("editor.kobasetraders.preset_info", "trader_presets/"),
                    presetHintX, y, presetHintW, Theme.FAINT);
        }
    }

    private void scrollbar(GuiGraphics g, int x, int y, int h, int scroll, int total, int visible) {
        // Hidden when everything fits. Example: h 100, 10 visible of 40 gives a 25 pixel bar, and
        // scroll 15 of max 30 puts it at y + 37.
        if (total <= visible) return;
        int max = total - visible;
        int barH = Math.max(10, h * visible / total);
        int by = y + (h - barH) * scroll / max;
        g.m_280509_(x, y, x + 2, y + h, Theme.FIELD);
        g.m_280509_(x, by, x + 2, by + barH, Theme.ACCENT_DIM);
    }

    private void renderSlotTooltips(GuiGraphics g, int mouseX, int mouseY) {
        // custom flat slots
        for (GuiEventListener child : m_6702_()) {
            // Only the first hovered slot shows a tooltip, which then ends the method.
            if (child instanceof Widgets.Slot slot && slot.m_5953_(mouseX, mouseY)
                    && !slot.stack().m_41619_()) {
                g.m_280153_(f_96547_, slot.stack(), mouseX, mouseY);
                return;
            }
        }
        // trade-row item hover
        if (tab == Tab.TRADES && mouseX >= lx && mouseX < lx + lw && mouseY >= ly && mouseY < ly + lh) {
            // Maps the mouse to a trade row and column using the offsets from renderTradeList:
            // first cost 0..15, second cost 18..33, result 48..63 pixels from the row's left item.
            int i = tradeScroll + (mouseY - ly - 1) / 22;
            if (i >= 0 && i < data.trades.size()) {
                TradeDef t = data.trades.get(i);
                int x = lx + 5;
                int rel = mouseX - x;
                ItemStack s = rel < 16 ? t.costA
                        : rel >= 18 && rel < 34 ? t.costB
                        : rel >= 48 && rel < 64 ? t.result : ItemStack.f_41583_;
                // No item tooltip is shown while a trade is being dragged.
                if (!s.m_41619_() && dragTrade < 0) g.m_280153_(f_96547_, s, mouseX, mouseY);
            }
        }
    }

    // ---- input ----

    @Override
    public boolean m_6375_(double mx, double my, int button) {
        // Widgets get the click first. A click in the model image starts rotation, and a click in
        // the list acts on the current tab's row.
        if (super.m_6375_(mx, my, button)) return true;
        if (mx >= vx + 4 && mx < vx + vw - 4 && my >= vy + 4 && my < vy + modelH) {
            draggingPreview = true;
            return true;
        }
        if (mx >= lx && mx < lx + lw && my >= ly && my < ly + lh) {
            switch (tab) {
                case APPEARANCE -> {
                    if (data.appearance.kind == Appearance.Kind.ENTITY) {
                        // Picking a different type clears the variant tag, since it was written
                        // for the previous type. Clicking the current type only consumes the
                        // click.
                        int i = entityScroll + (int) ((my - ly - 1) / 18);
                        if (i >= 0 && i < entityList.size()) {
                            ResourceLocation id = entityList.get(i).id();
                            if (!id.equals(data.appearance.entityType)) {
                                data.appearance.entityType = id;
                                data.appearance.variant = new CompoundTag();
                                changed();
                                m_232761_();
                            }
                            return true;
                        }
                    }
                }
                case TRADES -> {
                    int i = tradeScroll + (int) ((my - ly - 1) / 22);
                    if (i >= 0 && i < data.trades.size()) {
                        // Selecting rebuilds the detail pane. The press also arms a drag, which
                        // only starts moving after 3 pixels.
                        if (i != selectedTrade) {
                            selectedTrade = i;
                            m_232761_();
                        }
                        dragTrade = i;
                        dragTarget = i;
                        dragStartY = my;
                        return true;
                    }
                }
                case PRESETS -> {
                    int i = presetScroll + (int) ((my - ly - 1) / 14);
                    if (i >= 0 && i < presetEntries.size() && !presetEntries.get(i).header) {
                        selectPreset(presetEntries.get(i).id);
                        return true;
                    }
                }
                default -> {}
            }
        }
        return false;
    }

    /**
     * A preview drag wins over a trade drag, and anything else goes to the widgets.
     */
    @Override
    public boolean m_7979_(double mx, double my, int button, double dx, double dy) {
        if (draggingPreview) {
            // Rotates 2.5 degrees per pixel of horizontal movement.
            previewYaw -= (float) dx * 2.5f;
            return true;
        }
        if (dragTrade >= 0) {
            if (Math.abs(my - dragStartY) > 3) {
                int rows = Math.max(1, lh / 22);
                // Floor division keeps rows above the list negative so the clamp lands on row 0.
                int i = tradeScroll + (int) Math.floor((my - ly - 1) / 22.0);
                // Dragging beyond the list edge scrolls one row per drag event while more rows
                // exist in that direction.
                dragTarget = Mth.m_14045_(i, 0, data.trades.size() - 1);
                // edge auto-scroll
                if (my < ly && tradeScroll > 0) tradeScroll--;
                else if (my > ly + lh && tradeScroll + rows < data.trades.size()) tradeScroll++;
            }
            return true;
        }
        return super.m_7979_(mx, my, button, dx, dy);
    }

    /**
     * Ends any preview rotation. A trade drag moves the trade to its target on release and marks
     * the change; a release without movement changes nothing.
     */
    @Override
    public boolean m_6348_(double mx, double my, int button) {
        draggingPreview = false;
        if (dragTrade >= 0) {
            int from = dragTrade;
            int to = dragTarget;
            dragTrade = -1;
            dragTarget = -1;
            if (to >= 0 && to != from) {
                moveTrade(from, to);
                changed();
                m_232761_();
            }
            return true;
        }
        return super.m_6348_(mx, my, button);
    }

    /**
     * Works only over the current tab's list. Entity rows scroll two per notch and are clamped at
     * both ends; trade and preset offsets are clamped at 0 here and at the bottom during render.
     */
    @Override
    public boolean m_6050_(double mx, double my, double delta) {
        if (mx >= lx && mx < lx + lw && my >= ly && my < ly + lh) {
            int d = -(int) Math.signum(delta);
            switch (tab) {
                case APPEARANCE -> entityScroll = Mth.m_14045_(entityScroll + d * 2, 0,
                        Math.max(0, entityList.size() - visibleEntityRows()));
                case TRADES -> tradeScroll = Math.max(0, tradeScroll + d);
                case PRESETS -> presetScroll = Math.max(0, presetScroll + d);
                default -> {}
            }
            return true;
        }
        return super.m_6050_(mx, my, delta);
    }

    // ---- ui-test hooks ----

    public void uiTestTab(String name) { switchTab(Tab.valueOf(name)); }

    /**
     * Sets the index without clamping; the rebuild clamps it and builds the detail pane.
     */
    public void uiTestSelectTrade(int index) { selectedTrade = index; m_232761_(); }

    /**
     * The rebuild refreshes the entity list from the new search text.
     */
    public void uiTestSearch(String text) { entitySearch = text; entityScroll = 0; m_232761_(); }

    public void uiTestSelectPreset(String id) { selectPreset(id); }

    public void uiTestDone() { done(); }

    public void uiTestOpenPicker() { pickItem(s -> {}); }

    public void uiTestYaw(float yaw) { previewYaw = yaw; }

    public TraderData uiTestData() { return data; }

    public void uiTestChanged() { changed(); m_232761_(); }

    /**
     * Lists every widget extending beyond the screen edges, together with the tab and the widget
     * count.
     */
    public String uiTestInfo() {
        List<String> ws = new ArrayList<>();
        for (GuiEventListener c : m_6702_()) {
            if (c instanceof AbstractWidget w
                    && (w.m_252754_() < 0 || w.m_252907_() < 0
                    || w.m_252754_() + w.m_5711_() > f_96543_ || w.m_252907_() + w.m_93694_() > f_96544_)) {
                ws.add("OUT:" + w.m_6035_().getString());
            }
        }
        return "tab=" + tab + " widgets=" + m_6702_().size() + " " + ws;
    }

    /**
     * Header entries act as section captions with an empty id; template is true for entries from
     * Templates.
     */
    private record PresetEntry(String id, Component name, boolean header, boolean template) {}
}

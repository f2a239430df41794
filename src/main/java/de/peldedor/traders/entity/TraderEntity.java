/*
 * Implements a configurable trading NPC driven by a TraderData object. applyData copies that
 * configuration and rebuilds the offer list, keeping the stock of unchanged trades. It also pushes
 * name, appearance and flags into synced fields and recomputes which offers are visible at the
 * current trade level. Completed trades add xp, but the level-up only runs from m_8024_ once no
 * player is trading, and m_8024_ also refreshes the open/sleep schedule and checks restock marks.
 * The goals read and advance the route fields, and loading calls applyData before overwriting the
 * fresh offers with the saved ones.
 */
package de.peldedor.traders.entity;

import de.peldedor.traders.ModRegistry;
import de.peldedor.traders.model.Appearance;
import de.peldedor.traders.model.Behaviour;
import de.peldedor.traders.model.Clock;
import de.peldedor.traders.model.TradeDef;
import de.peldedor.traders.model.TradeSettings;
import de.peldedor.traders.model.TraderData;
import de.peldedor.traders.network.GreetingMessage;
import de.peldedor.traders.network.ModNetwork;
import de.peldedor.traders.server.OwnerRegistry;
import de.peldedor.traders.server.TraderEditing;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.OpenDoorGoal;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.npc.Npc;
import net.minecraft.world.entity.npc.VillagerData;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.Merchant;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Der Trader. Steuert sich selbst aus einem {@link TraderData}-Objekt:
 * Darstellung (Synced-Data), Zeitablauf (Öffnen/Schlafen), Routen-Fortschritt,
 * Handel (Offers/XP/Level) und Persistenz. Die KI-Ziele kommen aus
 * {@link TraderGoals}.
 */
public class TraderEntity extends PathfinderMob implements Merchant, Npc {

    // --- Synced-Data für alles, was Client UND sichtbar sein will ---
    private static final EntityDataAccessor<CompoundTag> DATA_APPEARANCE =
            SynchedEntityData.m_135353_(TraderEntity.class, EntityDataSerializers.f_135042_);
    /**
     * Holds tradeLevel while the levels setting is on and 0 otherwise; it is written only by
     * refreshVisibleOffers.
     */
    private static final EntityDataAccessor<Integer> DATA_LEVEL =
            SynchedEntityData.m_135353_(TraderEntity.class, EntityDataSerializers.f_135028_);
    /** Tageszeit, zu der wieder geöffnet wird – oder -1, wenn offen. */
    private static final EntityDataAccessor<Integer> DATA_CLOSED =
            SynchedEntityData.m_135353_(TraderEntity.class, EntityDataSerializers.f_135028_);
    /**
     * True only while closed in SLEEP mode and within reach of home as measured by isNear; it is
     * recomputed in updateSchedule.
     */
    private static final EntityDataAccessor<Boolean> DATA_SLEEPING =
            SynchedEntityData.m_135353_(TraderEntity.class, EntityDataSerializers.f_135035_);
    /**
     * Mirror of behaviour.homeYaw, rewritten on every updateSchedule so the value stays current
     * after edits.
     */
    private static final EntityDataAccessor<Float> DATA_HOME_YAW =
            SynchedEntityData.m_135353_(TraderEntity.class, EntityDataSerializers.f_135029_);

    // --- Server-Zustand ---
    private TraderData data = new TraderData();
    /**
     * Holds one offer per entry of data.trades at the same index; indexOf, restock and
     * refreshVisibleOffers all rely on this index alignment.
     */
    private final List<MerchantOffer> allOffers = new ArrayList<>();
    /**
     * Filtered subset of allOffers that is handed out through m_6616_; refreshVisibleOffers
     * replaces the whole object rather than editing it.
     */
    private MerchantOffers visibleOffers = new MerchantOffers();

    /**
     * Grows only while the levels setting is on; resetProgress sets it back to 0.
     */
    private int xp;
    /**
     * Starts at 1 and is limited to 1..TradeDef.MAX_LEVEL when loaded.
     */
    private int tradeLevel = 1;
    /**
     * Set during a trade when the xp threshold is reached, and consumed by levelUp once
     * tradingPlayer is null.
     */
    private boolean pendingLevelUp;
    /**
     * Long.MIN_VALUE means no mark yet, so the next tickRestock only records a mark; this sentinel
     * is also what keeps the mark out of the save.
     */
    private long restockMark = Long.MIN_VALUE;

    /** Routenfortschritt (Goals lesen/setzen diese Felder direkt). */
    int routeIndex;
    /**
     * Direction of travel for non-LOOP routes, +1 or -1; loading turns any negative stored value
     * into -1 and anything else into 1.
     */
    int routeDir = 1;
    /** Zählt erreichte Waypoints. */
    public int waypointsReached;

    /**
     * While non-null, any other player who interacts gets the busy message; stopTrading and
     * m_7189_(null) clear it.
     */
    @Nullable
    private Player tradingPlayer;
    /** Debug-Override für Tageszeit (null = Weltzeit). */
    @Nullable
    public Long debugDayTime;
    /** Markiert Vorschau-NPCs aus dem Editor. */
    public boolean preview;

    /**
     * Compared by reference with the synced tag, so Appearance.fromTag runs only when a new tag
     * object arrives or the cache was dropped.
     */
    private CompoundTag cachedAppearanceTag;
    private Appearance cachedAppearance;

    public TraderEntity(EntityType<? extends TraderEntity> type, Level level) {
        super(type, level);
        this.m_21553_(false);
        // Türen öffnen und passieren dürfen
        if (this.m_21573_() instanceof GroundPathNavigation nav) {
            nav.m_26477_(true);
            nav.m_7008_(true);
        }
    }

    public static AttributeSupplier.Builder createAttributes() {
        return PathfinderMob.m_21552_()
                .m_22268_(Attributes.f_22276_, 20.0)
                .m_22268_(Attributes.f_22279_, 0.5)
                .m_22268_(Attributes.f_22277_, 64.0);
    }

    /**
     * Every accessor needs a default here; applyData, refreshVisibleOffers and updateSchedule
     * overwrite these values later.
     */
    @Override
    protected void m_8097_() {
        super.m_8097_();
        // Defaults, solange noch keine Konfiguration angewendet wurde.
        this.f_19804_.m_135372_(DATA_APPEARANCE, new Appearance().toTag());
        this.f_19804_.m_135372_(DATA_LEVEL, 0);
        this.f_19804_.m_135372_(DATA_CLOSED, -1);
        this.f_19804_.m_135372_(DATA_SLEEPING, false);
        this.f_19804_.m_135372_(DATA_HOME_YAW, 0f);
    }

    /**
     * Goals are registered with ascending numbers, so Trade ranks ahead of door handling, Move and
     * Look.
     */
    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(1, new TraderGoals.Trade(this));
        this.f_21345_.m_25352_(2, new OpenDoorGoal(this, true));
        this.f_21345_.m_25352_(3, new TraderGoals.Move(this));
        this.f_21345_.m_25352_(4, new TraderGoals.Look(this));
    }

    // ---- Daten ----

    /** Kopie der aktuellen Konfiguration (für Snapshots/Editor). */
    public TraderData getData() {
        // Callers may change the returned copy freely; nothing reaches the entity until it is
        // passed back through applyData.
        return data.copy();
    }

    /** Direkter Zugriff für Server-Commands; danach muss applyData() folgen. */
    public TraderData data() {
        return data;
    }

    /** Neue Konfiguration übernehmen: Trades nachbauen, Anzeige aktualisieren. */
    public void applyData(TraderData newData, boolean resetStock) {
        // Copying keeps later edits to newData by the caller from leaking into the live
        // configuration.
        TraderData incoming = newData.copy();
        // Each waypoint is combined with home via m_121955_, so stored waypoints become positions
        // around the placement spot.
        if (incoming.behaviour.home == null) {
            // Erstplatzierung: aktuelle Position wird Heimat, Waypoints sind relativ dazu.
            BlockPos home = this.m_20183_();
            incoming.behaviour.home = home;
            incoming.behaviour.waypoints.replaceAll(wp -> wp.m_121955_(home));
        }

        // Bestand unveränderter Trades erhalten, sofern resetStock nicht gesetzt ist.
        List<TradeDef> oldDefs = this.data == null ? List.of() : this.data.trades;
        List<MerchantOffer> oldOffers = new ArrayList<>(this.allOffers);
        // Changed restock settings start a new mark, so switching mode does not restock at once.
        if (this.data != null && !this.data.settings.toTag().equals(incoming.settings.toTag())) {
            this.restockMark = Long.MIN_VALUE;
        }
        this.data = incoming;
        this.allOffers.clear();
        // An old offer survives only at the same index with an identical serialized TradeDef;
        // inserting X before [A, B] compares X with A and A with B, and B has no old partner, so
        // all three offers are rebuilt.
        for (int i = 0; i < incoming.trades.size(); i++) {
            TradeDef def = incoming.trades.get(i);
            if (!resetStock && i < oldDefs.size() && i < oldOffers.size()
                    && oldDefs.get(i).toTag().equals(def.toTag())) {
                this.allOffers.add(oldOffers.get(i));
            } else {
                this.allOffers.add(def.toOffer());
            }
        }

        // A blank name clears the custom name instead of setting an empty one.
        this.m_6593_(incoming.name.isBlank() ? null : Component.m_237113_(incoming.name));
        this.f_19804_.m_135381_(DATA_APPEARANCE, incoming.appearance.toTag());
        this.m_20331_(incoming.behaviour.invulnerable);
        // When the waypoint list shrank below the current index, the route restarts at the first
        // waypoint moving forward.
        if (this.routeIndex >= incoming.behaviour.waypoints.size()) {
            this.routeIndex = 0;
            this.routeDir = 1;
        }
        // Turning levels off drops a pending level-up but keeps xp and tradeLevel for when levels
        // return.
        if (!incoming.settings.levels) {
            this.pendingLevelUp = false;
        }

        // This must follow the rebuild of data and allOffers, because refreshVisibleOffers walks
        // both lists by index.
        refreshVisibleOffers();
        this.m_6210_();
        // With f_46443_ set, isOpenNow reads the synced DATA_CLOSED value instead, so the schedule
        // is computed only on the other side.
        if (!this.m_9236_().f_46443_) {
            updateSchedule();
        }
    }

    // ---- Darstellung ----

    /** Setzt nur die Darstellung, ohne die Konfiguration zu ändern. */
    public void setAppearanceLocal(Appearance appearance) {
        // Only the synced tag changes, so the next applyData restores data.appearance, and the
        // save never contains this value.
        this.f_19804_.m_135381_(DATA_APPEARANCE, appearance.toTag());
    }

    /**
     * The cached Appearance is reused until the synced tag object changes or m_7350_ drops the
     * cache.
     */
    public Appearance appearance() {
        CompoundTag tag = this.f_19804_.m_135370_(DATA_APPEARANCE);
        if (tag != cachedAppearanceTag || cachedAppearance == null) {
            this.cachedAppearance = Appearance.fromTag(tag);
            this.cachedAppearanceTag = tag;
        }
        return cachedAppearance;
    }

    /**
     * A change to the appearance accessor drops the cached Appearance and runs m_6210_, the same
     * call applyData makes after writing a new appearance.
     */
    @Override
    public void m_7350_(EntityDataAccessor<?> key) {
        super.m_7350_(key);
        if (DATA_APPEARANCE.equals(key)) {
            this.cachedAppearance = null;
            this.m_6210_();
        }
    }

    /**
     * The PLAYER kind uses fixed 0.6 x 1.8, while VILLAGER and any unknown ENTITY type both fall
     * back to the dimensions of EntityType.f_20492_.
     */
    @Override
    public EntityDimensions m_6972_(Pose pose) {
        // Beim ersten Aufruf aus dem Konstruktor existiert die SynchedEntityData noch nicht.
        if (this.f_19804_ == null) {
            return super.m_6972_(pose);
        }
        Appearance a = appearance();
        EntityDimensions base = switch (a.kind) {
            case PLAYER -> EntityDimensions.m_20395_(0.6f, 1.8f);
            case VILLAGER -> EntityType.f_20492_.m_20680_();
            case ENTITY -> BuiltInRegistries.f_256780_.m_6612_(a.entityType)
                    .map(EntityType::m_20680_)
                    .orElse(EntityType.f_20492_.m_20680_());
        };
        // Base sides are bounded to 0.3–3.0 wide and 0.3–4.0 high before the baby and scale
        // factors, so a.scale can still take the result outside these bounds.
        float width = Mth.m_14036_(base.f_20377_, 0.3f, 3.0f);
        float height = Mth.m_14036_(base.f_20378_, 0.3f, 4.0f);
        // A negative Age or an IsBaby flag in the variant counts as a baby and halves both sides,
        // e.g. 0.6 x 1.8 becomes 0.3 x 0.9 before scale.
        if (a.kind == Appearance.Kind.ENTITY
                && (a.variant.m_128451_("Age") < 0 || a.variant.m_128471_("IsBaby"))) {
            // Babys sind kleiner.
            width *= 0.5f;
            height *= 0.5f;
        }
        return EntityDimensions.m_20395_(width * a.scale, height * a.scale);
    }

    public int getTradeLevel() {
        return tradeLevel;
    }

    public int getTraderXp() {
        return xp;
    }

    /** Level für den Client, bei eingeschalteten Stufen. */
    public int syncedLevel() {
        return this.f_19804_.m_135370_(DATA_LEVEL);
    }

    /**
     * Reading the synced value means the answer can trail the world time until the next
     * updateSchedule.
     */
    public boolean isOpenNow() {
        if (this.m_9236_().f_46443_) {
            return this.f_19804_.m_135370_(DATA_CLOSED) < 0;
        }
        return data.behaviour.isOpenAt(dayTime());
    }

    /**
     * Returns behaviour.openFrom while closed and -1 while open, as written by updateSchedule.
     */
    public int closedUntil() {
        return this.f_19804_.m_135370_(DATA_CLOSED);
    }

    public boolean isSleepingNow() {
        return this.f_19804_.m_135370_(DATA_SLEEPING);
    }

    public float syncedHomeYaw() {
        return this.f_19804_.m_135370_(DATA_HOME_YAW);
    }

    /** Debug-Tageszeit, wenn gesetzt – sonst Weltzeit. */
    public long dayTime() {
        // The override also drives the DAILY and VANILLA restock marks, not only the opening
        // schedule.
        return debugDayTime != null ? debugDayTime : this.m_9236_().m_46468_();
    }

    /**
     * Falls back to the current position while no home has been set.
     */
    public BlockPos home() {
        return data.behaviour.home != null ? data.behaviour.home : this.m_20183_();
    }

    public int routeIndex() {
        return routeIndex;
    }

    // ---- Merchant-Implementierung ----

    public List<MerchantOffer> allOffers() {
        // Returns the live list, so changes made through it alter stock and can break the
        // alignment with data.trades.
        return allOffers;
    }

    @Override
    public void m_7189_(@Nullable Player player) {
        this.tradingPlayer = player;
    }

    @Nullable
    @Override
    public Player m_7962_() {
        return tradingPlayer;
    }

    public boolean isTrading() {
        return tradingPlayer != null;
    }

    @Override
    public MerchantOffers m_6616_() {
        // Only the filtered list is exposed, so locked or disabled trades never reach the menu.
        return visibleOffers;
    }

    @Override
    public void m_6255_(MerchantOffers offers) {
        // Angebote kommen ausschließlich aus applyData().
    }

    /**
     * Resetting f_21363_ to -m_8100_() also restarts the 20-step window that m_7713_ checks before
     * playing a sound.
     */
    @Override
    public void m_6996_(MerchantOffer offer) {
        offer.m_45374_();
        this.f_21363_ = -m_8100_();

        // The offer is matched by identity; an offer that is not in allOffers gets a null def and
        // still produces the orb.
        TradeDef def = indexOf(offer) >= 0 ? data.trades.get(indexOf(offer)) : null;
        if (data.settings.levels) {
            this.xp += offer.m_45379_();
            // The level-up is only flagged here, and levelUp runs later from m_8024_ once
            // tradingPlayer is null.
            if (tradeLevel < TradeDef.MAX_LEVEL && xp >= VillagerData.m_35577_(tradeLevel)) {
                this.pendingLevelUp = true;
            }
        }
        // Belohnungs-XP als Orb, sofern der Trade sie nicht abschaltet.
        if ((def == null || def.rewardXp) && !this.m_9236_().f_46443_) {
            this.m_9236_().m_7967_(new ExperienceOrb(this.m_9236_(),
                    this.m_20185_(), this.m_20186_() + 0.5, this.m_20189_(),
                    3 + this.f_19796_.m_188503_(4)));
        }
    }

    /**
     * Uses == rather than equals, so two offers with equal content are still told apart; returns
     * -1 when there is no match.
     */
    private int indexOf(MerchantOffer offer) {
        for (int i = 0; i < allOffers.size(); i++) {
            if (allOffers.get(i) == offer) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void m_7713_(ItemStack stack) {
        // Ja/Nein-Laut wie beim Villager, höchstens alle 20 Ticks.
        if (!this.m_9236_().f_46443_
                && this.f_21363_ > -m_8100_() + 20
                && appearance().kind == Appearance.Kind.VILLAGER) {
            this.f_21363_ = -m_8100_();
            this.m_5496_(stack.m_41619_() ? SoundEvents.f_12507_ : SoundEvents.f_12509_,
                    this.m_6121_(), this.m_6100_());
        }
    }

    @Override
    public int m_7809_() {
        return xp;
    }

    @Override
    public void m_6621_(int xp) {
        // Eigene XP-Verwaltung in m_6996_(); keine Vanilla-Automatik.
    }

    @Override
    public boolean m_7826_() {
        return data.settings.levels;
    }

    @Override
    public SoundEvent m_7596_() {
        return appearance().kind == Appearance.Kind.VILLAGER
                ? SoundEvents.f_12509_ : SoundEvents.f_144243_;
    }

    /** Nachschub nur, wenn ein Restock-Modus gewählt ist. */
    @Override
    public boolean m_7862_() {
        return data.settings.restock != TradeSettings.Restock.NEVER;
    }

    @Override
    public boolean m_183595_() {
        return this.m_9236_().f_46443_;
    }

    // ---- Angebote / Handel ----

    private void refreshVisibleOffers() {
        // Only the shorter of data.trades and allOffers is walked; with levels on and tradeLevel
        // 2, trades at levels 1, 2 and 3 show the first two, and with levels off every enabled,
        // valid trade shows.
        MerchantOffers visible = new MerchantOffers();
        for (int i = 0; i < data.trades.size() && i < allOffers.size(); i++) {
            TradeDef def = data.trades.get(i);
            if (!def.enabled || !def.isValid()) {
                continue;
            }
            if (data.settings.levels && def.level > tradeLevel) {
                continue; // gesperrt bis zur nötigen Stufe
            }
            visible.add(allOffers.get(i));
        }
        this.visibleOffers = visible;
        this.f_19804_.m_135381_(DATA_LEVEL, data.settings.levels ? tradeLevel : 0);
    }

    // ---- Interaktion ----

    @Override
    protected InteractionResult m_6071_(Player player, InteractionHand hand) {
        // The checks run in a fixed order: wand with sneaking, then alive, then busy, sleeping,
        // closed and no offers; so the editor opens even when the trader would refuse to trade.
        ItemStack held = player.m_21120_(hand);

        // Schleichen mit Wand: Editor öffnen statt Handel.
        if (held.m_150930_(ModRegistry.TRADER_WAND.get()) && player.m_36341_()) {
            if (player instanceof ServerPlayer sp) {
                TraderEditing.openEditor(sp, this);
            }
            return InteractionResult.m_19078_(this.m_9236_().f_46443_);
        }

        if (!this.m_6084_()) {
            return InteractionResult.PASS;
        }
        if (this.m_9236_().f_46443_) {
            return InteractionResult.SUCCESS;
        }

        // Only a different player is turned away, so the current trader can reopen the menu.
        if (tradingPlayer != null && tradingPlayer != player) {
            player.m_5661_(Component.m_237110_("message.kobasetraders.busy", m_5446_()), true);
            return InteractionResult.CONSUME;
        }
        if (isSleepingNow()) {
            player.m_5661_(Component.m_237110_("message.kobasetraders.sleeping", m_5446_()), true);
            return InteractionResult.CONSUME;
        }
        // The closed message names the opening time from behaviour.openFrom.
        if (!isOpenNow()) {
            player.m_5661_(Component.m_237110_("message.kobasetraders.closed",
                    m_5446_(), Clock.format(data.behaviour.openFrom))
                    .m_130940_(ChatFormatting.RED), true);
            return InteractionResult.CONSUME;
        }
        if (visibleOffers.isEmpty()) {
            player.m_5661_(Component.m_237110_("message.kobasetraders.no_offers", m_5446_()), true);
            if (appearance().kind == Appearance.Kind.VILLAGER) {
                m_5496_(SoundEvents.f_12507_, this.m_6121_(), this.m_6100_());
            }
            return InteractionResult.CONSUME;
        }

        startTrading(player);
        return InteractionResult.CONSUME;
    }

    /** Öffnet das Handelsmenü samt Begrüßung. */
    public void startTrading(Player player) {
        // tradingPlayer is set before the greeting and menu, so other players get the busy message
        // at once; the level passed is 0 while levels are off.
        m_7189_(player);
        this.m_21573_().m_26573_();

        sendGreeting(player);
        m_45301_(player, this.m_5446_(),
                data.settings.levels ? tradeLevel : 0);
    }

    /**
     * Blank greeting lines are dropped; CHAT sends one gold "<name> " message per line with white
     * text, HEADER sends all lines in one GreetingMessage, and BOTH does both; nothing is sent if
     * no lines remain.
     */
    private void sendGreeting(Player player) {
        List<String> lines = data.behaviour.greeting.stream()
                .filter(s -> !s.isBlank())
                .toList();
        if (lines.isEmpty() || !(player instanceof ServerPlayer sp)) {
            return;
        }
        Behaviour.Greeting mode = data.behaviour.greetingMode;
        if (mode == Behaviour.Greeting.CHAT || mode == Behaviour.Greeting.BOTH) {
            for (String line : lines) {
                sp.m_213846_(Component.m_237113_("<")
                        .m_7220_(this.m_5446_()).m_130946_("> ")
                        .m_130940_(ChatFormatting.GOLD)
                        .m_7220_(Component.m_237113_(line).m_130940_(ChatFormatting.WHITE)));
            }
        }
        if (mode == Behaviour.Greeting.HEADER || mode == Behaviour.Greeting.BOTH) {
            ModNetwork.sendTo(sp, new GreetingMessage(this.m_5446_().getString(), lines));
        }
    }

    /**
     * The field is cleared before m_6915_ runs, so isTrading is already false during the close;
     * m_6915_ is only called while the player's f_36096_ is a MerchantMenu.
     */
    public void stopTrading() {
        Player previous = this.tradingPlayer;
        this.tradingPlayer = null;
        if (previous != null && previous.f_36096_ instanceof MerchantMenu) {
            previous.m_6915_();
        }
    }

    @Override
    public boolean m_6573_(Player player) {
        // Trader lassen sich nicht anleinen.
        return false;
    }

    // ---- Tick ----

    @Override
    protected void m_8024_() {
        // A trading player who is no longer alive, or whose m_20280_ value exceeds 12.0 * 12.0 =
        // 144, ends the session.
        super.m_8024_();

        if (this.tradingPlayer != null
                && (!this.tradingPlayer.m_6084_()
                || this.tradingPlayer.m_20280_(this) > 12.0 * 12.0)) {
            stopTrading();
        }

        // Level-Aufstieg erst nach Handelsschluss.
        if (tradingPlayer == null && pendingLevelUp) {
            levelUp();
        }

        // Schedule and restock are checked when f_19797_ is a multiple of 20, and route particles
        // when it is a multiple of 10.
        if (this.f_19797_ % 20 == 0) {
            updateSchedule();
            tickRestock(this.m_9236_().m_46467_(), dayTime());
        }

        // Editor-Visualisierung: Route in Cyan zeigen, Heimat in Gelb.
        if (this.f_19797_ % 10 == 0 && this.m_9236_() instanceof ServerLevel sl) {
            showRouteToRecorders(sl);
        }
    }

    /**
     * The loop can climb several levels in one call if xp has passed more than one threshold, and
     * refreshVisibleOffers then unlocks the new trades and syncs DATA_LEVEL.
     */
    private void levelUp() {
        while (tradeLevel < TradeDef.MAX_LEVEL && xp >= VillagerData.m_35577_(tradeLevel)) {
            tradeLevel++;
        }
        pendingLevelUp = false;
        refreshVisibleOffers();
        if (this.m_9236_() instanceof ServerLevel sl) {
            sl.m_8767_(ParticleTypes.f_123748_, this.m_20185_(),
                    this.m_20186_() + this.m_20206_() * 0.7, this.m_20189_(),
                    12, 0.4, 0.5, 0.4, 0.05);
        }
        this.m_5496_(SoundEvents.f_12275_, 0.6f, 1.2f);
    }

    /** Zeitplan ins synced flag schieben (für Aussehen + UI-Hinweise). */
    public void updateSchedule() {
        // When closed, DATA_CLOSED carries openFrom so the client can show the reopening time, and
        // an open trade is ended.
        Behaviour b = data.behaviour;
        boolean open = b.isOpenAt(dayTime());
        this.f_19804_.m_135381_(DATA_CLOSED, open ? -1 : b.openFrom);
        if (!open && tradingPlayer != null) {
            stopTrading();
        }
        boolean sleeping = !open && b.closed == Behaviour.Closed.SLEEP
                && this.isNear(home(), 1.5);
        this.f_19804_.m_135381_(DATA_SLEEPING, sleeping);
        this.f_19804_.m_135381_(DATA_HOME_YAW, b.homeYaw);
    }

    // ---- Restock ----

    /** Restockt, sobald sich die Zeitmarke des gewählten Modus ändert;
     * die erste Marke wird nur gemerkt. */
    public void tickRestock(long gameTime, long dayTime) {
        // DAILY moves the day boundary to restockTime, INTERVAL counts periods of restockMinutes *
        // 1200 ticks (5 minutes gives a mark change every 6000), and VANILLA adds two day counts
        // offset by 2000 and 9000 so the sum steps twice a day; floorDiv keeps times before the
        // offset at -1 rather than 0.
        TradeSettings s = data.settings;
        long mark = switch (s.restock) {
            case DAILY -> Math.floorDiv(dayTime - Clock.ticksAt(s.restockTime), Clock.DAY);
            // Math.max(1, ...) keeps a zero or negative minutes setting from dividing by zero.
            case INTERVAL -> gameTime / (Math.max(1, s.restockMinutes) * 1200L);
            case VANILLA -> Math.floorDiv(dayTime - 2000L, Clock.DAY)
                    + Math.floorDiv(dayTime - 9000L, Clock.DAY);
            case NEVER -> Long.MIN_VALUE;
        };
        if (s.restock == TradeSettings.Restock.NEVER) {
            return;
        }
        // The first computed mark is only stored, so a fresh or changed setting does not restock
        // at once.
        if (restockMark == Long.MIN_VALUE) {
            this.restockMark = mark;
        } else if (mark != restockMark) {
            this.restockMark = mark;
            restock();
        }
    }

    /** Füllt alle Angebote auf, sofern seit dem letzten Auffüllen gehandelt wurde. */
    public void restock() {
        // Nothing happens unless some offer has m_45371_() above zero.
        boolean used = allOffers.stream().anyMatch(o -> o.m_45371_() > 0);
        if (!used) {
            return;
        }
        for (int i = 0; i < allOffers.size(); i++) {
            MerchantOffer offer = allOffers.get(i);
            // data.trades.get(i) depends on allOffers and data.trades having the same length and
            // order.
            TradeDef def = data.trades.get(i);
            // m_45369_ is only called for demand trades that are not unlimited, while m_45372_ is
            // called for every offer.
            if (def.demand && !def.unlimited()) {
                offer.m_45369_();
            }
            offer.m_45372_();
        }
    }

    /** Fortschritt (XP und Stufe) zurücksetzen. */
    public void resetProgress() {
        // Stock and the restock mark are left as they are; only xp, level and the visible offers
        // are reset.
        this.xp = 0;
        this.tradeLevel = 1;
        this.pendingLevelUp = false;
        refreshVisibleOffers();
    }

    // ---- Geometrie-Helfer für Goals ----

    boolean isNear(BlockPos pos, double d) {
        // Measures horizontal distance to the block centre plus a vertical band; for pos
        // (10,64,10) and d 1.5, x 10.5 and z 12.0 give 0 + 2.25 <= 2.25, which counts as near.
        double dx = this.m_20185_() - (pos.m_123341_() + 0.5);
        double dz = this.m_20189_() - (pos.m_123343_() + 0.5);
        return dx * dx + dz * dz <= d * d && Math.abs(this.m_20186_() - pos.m_123342_()) < 2.5;
    }

    /**
     * LOOP wraps to 0, and any other style bounces: with three waypoints the index runs 0, 1, 2,
     * 1, 0, 1, because stepping past an end flips routeDir and moves one back from that end.
     */
    public void advanceRoute() {
        int size = data.behaviour.waypoints.size();
        if (size <= 1) {
            this.routeIndex = 0;
            return;
        }
        if (data.behaviour.routeStyle == Behaviour.RouteStyle.LOOP) {
            this.routeIndex = (routeIndex + 1) % size;
        } else {
            routeIndex += routeDir;
            if (routeIndex >= size) {
                this.routeDir = -1;
                this.routeIndex = size - 2;
            } else if (routeIndex < 0) {
                this.routeDir = 1;
                this.routeIndex = 1;
            }
        }
    }

    // ---- Editor-Visualisierung ----

    /** Leuchtlinien für alle Spieler in der Nähe, die gerade Wegpunkte
     * für diesen Trader aufnehmen. */
    private void showRouteToRecorders(ServerLevel level) {
        // The watcher list is only built when some player within 64 * 64 of m_20280_ is recording
        // waypoints for this trader's m_20148_.
        List<ServerPlayer> watchers = null;
        for (ServerPlayer p : level.m_6907_()) {
            if (p.m_20280_(this) < 64 * 64 && TraderEditing.isRecordingFor(p, this.m_20148_())) {
                if (watchers == null) {
                    watchers = new ArrayList<>();
                }
                watchers.add(p);
            }
        }
        if (watchers == null) {
            return;
        }
        var route = new DustParticleOptions(
                new Vector3f(0.1f, 0.85f, 0.8f), 1.2f);
        var homeDust = new DustParticleOptions(
                new Vector3f(1.0f, 0.75f, 0.1f), 1.5f);
        List<BlockPos> wps = data.behaviour.waypoints;
        for (ServerPlayer p : watchers) {
            BlockPos home = home();
            level.m_8624_(p, homeDust, true,
                    home.m_123341_() + 0.5, home.m_123342_() + 0.3, home.m_123343_() + 0.5,
                    6, 0.2, 0.2, 0.2, 0.0);
            for (int i = 0; i < wps.size(); i++) {
                BlockPos w = wps.get(i);
                level.m_8624_(p, route, true, w.m_123341_() + 0.5,
                        w.m_123342_() + 0.5, w.m_123343_() + 0.5, 4, 0.15, 0.3, 0.15, 0.0);
                // Verbindungslinie zum nächsten Waypoint
                boolean hasNext = i + 1 < wps.size()
                        || data.behaviour.routeStyle == Behaviour.RouteStyle.LOOP
                        && wps.size() > 2;
                if (hasNext) {
                    BlockPos next = wps.get((i + 1) % wps.size());
                    var from = Vec3.m_82512_(w);
                    var to = Vec3.m_82512_(next);
                    // steps is twice m_82554_(to), capped at 40 and truncated; points are drawn
                    // for s from 1 to steps - 1, so 15 steps give 14 points between the waypoints,
                    // drawn 0.2 below the line.
                    int steps = (int) Math.min(40, from.m_82554_(to) * 2);
                    for (int s = 1; s < steps; s++) {
                        var pt = from.m_165921_(to, s / (double) steps);
                        level.m_8624_(p, route, true, pt.f_82479_,
                                pt.f_82480_ - 0.2, pt.f_82481_,
                                1, 0, 0, 0, 0);
                    }
                }
            }
        }
    }

    // ---- Kollision ----

    @Override
    public boolean m_6673_(DamageSource source) {
        // While invulnerable, the method returns false only for sources tagged
        // DamageTypeTags.f_268738_.
        if (data != null && data.behaviour.invulnerable) {
            return !source.m_269533_(DamageTypeTags.f_268738_);
        }
        return super.m_6673_(source);
    }

    /**
     * Each collision and push override below defers to the superclass only while
     * behaviour.pushable is set.
     */
    @Override
    public boolean m_6094_() {
        return data != null && data.behaviour.pushable && super.m_6094_();
    }

    @Override
    public void m_7334_(Entity entity) {
        if (data != null && data.behaviour.pushable) {
            super.m_7334_(entity);
        }
    }

    @Override
    public void m_5997_(double x, double y, double z) {
        if (data == null || data.behaviour.pushable) {
            super.m_5997_(x, y, z);
        }
    }

    @Override
    protected void m_7324_(Entity entity) {
        if (data != null && data.behaviour.pushable) {
            super.m_7324_(entity);
        }
    }

    @Override
    public boolean m_6063_() {
        return data != null && data.behaviour.pushable;
    }

    /** Nicht-persistente Trader dürfen despawnen. */
    @Override
    public boolean m_6785_(double distanceSquared) {
        return data != null && !data.behaviour.persistent;
    }

    /**
     * Mirrors m_6785_: persistent traders return true here and false there.
     */
    @Override
    public boolean m_8023_() {
        return data != null && data.behaviour.persistent;
    }

    @Override
    public void m_142687_(Entity.RemovalReason reason) {
        if (!this.m_9236_().f_46443_ && reason.m_146965_()) {
            stopTrading();
            if (data.owner != null && this.m_9236_() instanceof ServerLevel sl) {
                OwnerRegistry.get(sl.m_7654_()).remove(data.owner, this.m_20148_());
            }
        }
        super.m_142687_(reason);
    }

    // ---- Sounds ----

    @Override
    @Nullable
    protected SoundEvent m_7515_() {
        // A sleeping villager-style trader plays no ambient sound.
        return appearance().kind == Appearance.Kind.VILLAGER && !isSleepingNow()
                ? SoundEvents.f_12503_ : null;
    }

    @Override
    protected SoundEvent m_7975_(DamageSource source) {
        return appearance().kind == Appearance.Kind.VILLAGER
                ? SoundEvents.f_12506_ : SoundEvents.f_11915_;
    }

    @Override
    protected SoundEvent m_5592_() {
        return appearance().kind == Appearance.Kind.VILLAGER
                ? SoundEvents.f_12505_ : SoundEvents.f_11910_;
    }

    // ---- Persistenz ----

    @Override
    public void m_7380_(CompoundTag tag) {
        // Offers are written in allOffers order, so loading can match them to trades by index;
        // RestockMark is omitted while unset.
        super.m_7380_(tag);
        tag.m_128365_("Trader", data.toTag());
        ListTag offers = new ListTag();
        for (MerchantOffer offer : allOffers) {
            offers.add(offer.m_45384_());
        }
        tag.m_128365_("Offers", offers);
        tag.m_128405_("TraderXp", xp);
        tag.m_128405_("TradeLevel", tradeLevel);
        if (restockMark != Long.MIN_VALUE) {
            tag.m_128356_("RestockMark", restockMark);
        }
        tag.m_128405_("RouteIndex", routeIndex);
        tag.m_128405_("RouteDir", routeDir);
    }

    /**
     * xp and tradeLevel are loaded before applyData, so the visible-offer filter inside it already
     * uses the saved level; the routeIndex read here can still be reset by applyData if it exceeds
     * the waypoints.
     */
    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        this.xp = tag.m_128451_("TraderXp");
        this.tradeLevel = Mth.m_14045_(tag.m_128451_("TradeLevel"), 1, TradeDef.MAX_LEVEL);
        this.routeIndex = tag.m_128451_("RouteIndex");
        this.routeDir = tag.m_128451_("RouteDir") < 0 ? -1 : 1;

        TraderData d = TraderData.fromTag(tag.m_128469_("Trader"));
        if (d.behaviour.home == null) {
            d.behaviour.home = this.m_20183_();
        }
        applyData(d, true);
        // Set after applyData, because applyData may reset the mark to Long.MIN_VALUE when
        // settings differ.
        this.restockMark = tag.m_128441_("RestockMark")
                ? tag.m_128454_("RestockMark") : Long.MIN_VALUE;

        // Gespeicherte Angebote samt Bestand übernehmen (applyData setzt sie frisch).
        ListTag offers = tag.m_128437_("Offers", 10);
        // Saved offers replace the fresh ones only up to the shorter of the two lists, so trades
        // added since the save keep new offers.
        for (int i = 0; i < offers.size() && i < allOffers.size(); i++) {
            allOffers.set(i, new MerchantOffer(offers.m_128728_(i)));
        }
        // Recomputed from the loaded xp and level instead of being stored, and
        // refreshVisibleOffers runs again because entries of allOffers were replaced.
        this.pendingLevelUp = data.settings.levels
                && tradeLevel < TradeDef.MAX_LEVEL && xp >= VillagerData.m_35577_(tradeLevel);
        refreshVisibleOffers();
    }

    // ---- Laufzeit-Infos für den Editor (Server → Client) ----

    public CompoundTag runtimeInfo() {
        // Uses lists m_45371_() per offer in allOffers order, so index i matches trade i.
        CompoundTag tag = new CompoundTag();
        tag.m_128405_("Level", tradeLevel);
        tag.m_128405_("Xp", xp);
        int[] uses = new int[allOffers.size()];
        for (int i = 0; i < uses.length; i++) {
            uses[i] = allOffers.get(i).m_45371_();
        }
        tag.m_128385_("Uses", uses);
        tag.m_128405_("Route", routeIndex);
        return tag;
    }

}

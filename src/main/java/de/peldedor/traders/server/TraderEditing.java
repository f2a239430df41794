/*
 * Handles server-side requests to spawn, edit and route traders, checking permission through
 * TraderPermissions before any change. Each change works on a TraderData that is handed back to
 * the entity through applyData. A spawn builds its data either from defaults() or from a sanitised
 * copy of a designed trader, then records the new trader in OwnerRegistry. Editor saves and editor
 * buttons reach the trader through find, which also checks distance and edit rights. Route and
 * home recording keeps its state only in the wand's item tag: startRecording writes the trader
 * UUID and the kind, recordClick reads them on each click, and stopRecording or a finished home
 * recording removes them.
 */
package de.peldedor.traders.server;

import com.mojang.authlib.GameProfile;

import de.peldedor.traders.Config;
import de.peldedor.traders.ModRegistry;
import de.peldedor.traders.entity.TraderEntity;
import de.peldedor.traders.model.TraderData;
import de.peldedor.traders.model.TraderJson;
import de.peldedor.traders.network.ModNetwork;
import de.peldedor.traders.network.OpenEditorMessage;
import de.peldedor.traders.preset.Templates;

import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.item.ItemStack;

/**
 * Server-side trader editing and wand recording. Permissions and limits are checked here for
 * every request.
 */
public final class TraderEditing {

    /**
     * Buttons handled by action. RECORD_ROUTE and RECORD_HOME both start wand recording and differ
     * only in the kind string they store.
     */
    public enum Action { REMOVE, RECORD_ROUTE, RECORD_HOME, CLEAR_ROUTE, HOME_HERE, TELEPORT_HOME, RESTOCK, RESET_LEVEL }

    /**
     * Wand item-tag keys: the first holds the recorded trader's UUID and the second holds the
     * kind, "home" or "route". They are always written together and removed together.
     */
    public static final String TAG_RECORD_TRADER = "RecordTrader";
    public static final String TAG_RECORD_KIND = "RecordKind";

    private TraderEditing() {}

    /** Data for an undesigned spawn: the configured template (if any) plus configured defaults. */
    public static TraderData defaults() {
        TraderData d = new TraderData();
        String template = Config.SPAWN_TEMPLATE.get().templateId;
        TraderJson.Result r = null;
        if (template != null) {
            // Templates.load may return null. In that case d stays a fresh TraderData and r stays
            // null, which later selects the config restock mode.
            r = Templates.load(template);
            if (r != null) {
                d = r.data();
            }
        }
        d.behaviour.home = null; // always spawn-point
        // A spawned trader starts with no route, whatever the template held.
        d.behaviour.waypoints.clear();
        d.behaviour.invulnerable = Config.DEFAULT_INVULNERABLE.get();
        d.behaviour.persistent = Config.DEFAULT_PERSISTENT.get();
        d.behaviour.pushable = Config.DEFAULT_PUSHABLE.get();
        // When a template loaded, its restock mode is kept. When none is configured or it fails to
        // load, the config mode is used. The timing values below always come from config.
        if (r == null) {
            d.settings.restock = Config.RESTOCK_MODE.get();
        }
        d.settings.restockMinutes = Config.RESTOCK_MINUTES.get();
        // The hour is stored as minutes of the day, so a configured hour of 6 gives a restockTime
        // of 360.
        d.settings.restockTime = Config.RESTOCK_HOUR.get() * 60;
        return d;
    }

    /**
     * Spawns a trader with default data. Permission and the per-player limit are checked here;
     * returns null when the spawn is refused.
     */
    @Nullable
    public static TraderEntity spawnFor(ServerPlayer player, BlockPos pos) {
        return spawnFor(player, pos, null);
    }

    /**
     * Spawns a trader, optionally from a copy of {@code designed}. With {@code designed != null}
     * the position must be loaded and within 128 blocks of the player. Permission and spawn limit
     * are always enforced. Warnings from sanitisation are sent to {@code player} as a compact list.
     */
    @Nullable
    public static TraderEntity spawnFor(ServerPlayer player, BlockPos pos, @Nullable TraderData designed) {
        // Only designed spawns get the loaded-position and distance check. The distance is
        // compared squared, so 16384 stands for 128 blocks. Default spawns skip this check.
        if (designed != null && (!player.m_284548_().m_46749_(pos)
                || pos.m_123331_(player.m_20183_()) > 128 * 128)) {
            player.m_5661_(Component.m_237115_("message.kobasetraders.spawn_too_far")
                    .m_130940_(ChatFormatting.RED), true);
            return null;
        }
        if (!TraderPermissions.canSpawn(player)) {
            player.m_5661_(Component.m_237115_("message.kobasetraders.no_spawn_permission")
                    .m_130940_(ChatFormatting.RED), true);
            return null;
        }
        // A max of 0 or less turns the limit off, and privileged players are never limited. For
        // example, with max 3 a player who already owns 3 traders is refused a fourth.
        int max = Config.SPAWN_MAX_PER_PLAYER.get();
        OwnerRegistry owners = OwnerRegistry.get(player.f_8924_);
        if (max > 0 && !TraderPermissions.isPrivileged(player) && owners.count(player.m_20148_()) >= max) {
            player.m_5661_(Component.m_237110_("message.kobasetraders.spawn_limit", max)
                    .m_130940_(ChatFormatting.RED), true);
            return null;
        }
        // Stays empty for default spawns, so only designed spawns can report warnings.
        List<Component> warnings = List.of();
        TraderData d;
        if (designed != null) {
            d = designed.copy();
            // The designed home is dropped so that the trader's home is its spawn point. For the
            // same reason, sanitize is given null as the current home.
            d.behaviour.home = null;
            warnings = TraderValidator.sanitize(d, player, null);
        } else {
            d = defaults();
        }
        d.owner = player.m_20148_();
        // Adding 180 degrees turns the trader toward the player. For example, a player yaw of 90
        // gives a homeYaw of 270. The same value is also used as the spawn yaw.
        d.behaviour.homeYaw = player.m_146908_() + 180f; // face the player
        TraderEntity trader = spawn(player.m_284548_(), pos, d.behaviour.homeYaw, d);
        // Ownership is recorded only when an entity was actually created, so a failed spawn does
        // not count toward the per-player limit.
        if (trader != null) {
            owners.add(player.m_20148_(), trader.m_20148_());
            // Default spawns send no success message. Sanitisation warnings from a designed spawn
            // still follow.
            if (designed != null) {
                player.m_5661_(Component.m_237110_("message.kobasetraders.spawned",
                        trader.m_5446_()).m_130940_(ChatFormatting.GREEN), true);
            }
            for (Component w : warnings) {
                player.m_213846_(Component.m_237113_(" - ").m_7220_(w).m_130940_(ChatFormatting.GRAY));
            }
        }
        return trader;
    }

    /** Creates, initialises and adds a trader at {@code pos} facing {@code yaw}. */
    @Nullable
    public static TraderEntity spawn(ServerLevel level, BlockPos pos, float yaw, TraderData data) {
        // Entity creation can yield null. The caller then gets null and nothing is registered.
        TraderEntity trader = ModRegistry.TRADER.get().m_20615_(level);
        if (trader == null) {
            return null;
        }
        // The 0.5 offsets centre the trader on the block in X and Z.
        trader.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, yaw, 0f);
        trader.m_5616_(yaw);
        trader.m_5618_(yaw);
        // applyData runs after this initialisation and before the entity is added to the level. It
        // is passed true here, whereas edits to an existing trader pass false.
        trader.m_6518_(level, level.m_6436_(pos), MobSpawnType.COMMAND, null, null);
        trader.applyData(data, true);
        level.m_7967_(trader);
        return trader;
    }

    /** Sends the editor open-packet with the current data and runtime info. */
    public static void openEditor(ServerPlayer player, TraderEntity trader) {
        if (!TraderPermissions.canEdit(player, trader)) {
            player.m_5661_(Component.m_237115_("message.kobasetraders.no_edit_permission")
                    .m_130940_(ChatFormatting.RED), true);
            return;
        }
        // Opening the editor silently cancels any recording held by a wand in the player's hands.
        stopRecording(player, false);
        String owner = "";
        UUID ownerId = trader.data().owner;
        if (ownerId != null) {
            // When the lookup object is null or finds no profile, the owner is shown as the first
            // 8 characters of the UUID string.
            GameProfile profile = player.f_8924_.m_129927_() == null
                    ? null
                    : player.f_8924_.m_129927_().m_11002_(ownerId).orElse(null);
            owner = profile != null ? profile.getName() : ownerId.toString().substring(0, 8);
        }
        // bit 1: privileged, bit 2: spawn eggs allowed
        int flags = (TraderPermissions.isPrivileged(player) ? OpenEditorMessage.PRIVILEGED : 0)
                | (TraderPermissions.bypassesDenyList(player) || Config.ALLOW_SPAWN_EGGS.get()
                        ? OpenEditorMessage.SPAWN_EGGS : 0);
        // The client receives the entity id, the serialised data, the runtime info, the owner
        // name, the flags and the configured limits for trades and radius.
        ModNetwork.sendTo(player, new OpenEditorMessage(trader.m_19879_(), trader.data().toTag(),
                trader.runtimeInfo(), owner, flags, Config.MAX_TRADES.get(), Config.MAX_RADIUS.get()));
    }

    /** Applies editor changes after re-validation (warnings, not errors). */
    public static void save(ServerPlayer player, int entityId, CompoundTag tag) {
        // find already rejects dead, distant or non-trader entities and players who lack edit
        // rights.
        TraderEntity trader = find(player, entityId);
        if (trader == null) {
            return;
        }
        TraderData d;
        try {
            // A malformed tag surfaces as a RuntimeException. The player then gets a bad_data
            // message and the trader is left unchanged.
            d = TraderData.fromTag(tag);
        } catch (RuntimeException e) {
            player.m_5661_(Component.m_237115_("message.kobasetraders.bad_data")
                    .m_130940_(ChatFormatting.RED), false);
            return;
        }
        d.owner = trader.data().owner; // ownership is not editable
        if (d.behaviour.home == null) {
            d.behaviour.home = trader.home(); // keep the current home when none was sent
        }
        // sanitize corrects d in place and returns warnings. The save goes ahead even when
        // warnings are returned.
        List<Component> warnings = TraderValidator.sanitize(d, player, trader.home());
        trader.stopTrading(); // close open trading sessions before the data changes
        // Passing false keeps existing stock, in the same way as edit.
        trader.applyData(d, false);
        if (warnings.isEmpty()) {
            player.m_5661_(Component.m_237110_("message.kobasetraders.saved",
                    trader.m_5446_()).m_130940_(ChatFormatting.GREEN), true);
        } else {
            player.m_213846_(Component.m_237110_("message.kobasetraders.saved_with_warnings",
                    trader.m_5446_()).m_130940_(ChatFormatting.GOLD));
            for (Component w : warnings) {
                player.m_213846_(Component.m_237113_(" - ").m_7220_(w).m_130940_(ChatFormatting.GRAY));
            }
        }
    }

    /** Instant editor buttons. */
    public static void action(ServerPlayer player, int entityId, Action action) {
        TraderEntity trader = find(player, entityId);
        if (trader == null) {
            return;
        }
        switch (action) {
            case REMOVE -> {
                trader.stopTrading();
                // Trading is stopped before removal so that no session stays open on a removed
                // trader.
                trader.m_146870_();
                player.m_5661_(Component.m_237110_("message.kobasetraders.removed",
                        trader.m_5446_()), true);
            }
            case RECORD_ROUTE, RECORD_HOME -> startRecording(player, trader,
                    action == Action.RECORD_HOME ? "home" : "route");
            case CLEAR_ROUTE -> edit(trader, d -> d.behaviour.waypoints.clear());
            case HOME_HERE -> edit(trader, d -> {
                // The home becomes the trader's current block position and facing.
                d.behaviour.home = trader.m_20183_();
                d.behaviour.homeYaw = trader.m_146908_();
            });
            case TELEPORT_HOME -> {
                // The trader is moved to the centre of its home block, after any trading session
                // is closed.
                BlockPos h = trader.home();
                trader.stopTrading();
                trader.m_6021_(h.m_123341_() + 0.5, h.m_123342_(), h.m_123343_() + 0.5);
            }
            case RESTOCK -> {
                trader.restock();
                player.m_5661_(Component.m_237115_("message.kobasetraders.restocked"), true);
            }
            case RESET_LEVEL -> trader.resetProgress();
        }
    }

    private static void edit(TraderEntity trader, Consumer<TraderData> change) {
        // The change is made to a copy of the trader's data, and applyData is then called with
        // resetStock set to false so the new values take effect and unchanged trades keep their
        // stock.
        TraderData d = trader.getData();
        change.accept(d);
        trader.applyData(d, false);
    }

    @Nullable
    private static TraderEntity find(ServerPlayer player, int entityId) {
        // The entity is looked up by network id in the player's level. Anything that is not a live
        // trader, or is more than 128 blocks away (16384 squared), is rejected without a message.
        Entity e = player.m_9236_().m_6815_(entityId);
        if (!(e instanceof TraderEntity trader) || !trader.m_6084_()
                || player.m_20280_(trader) > 128 * 128) {
            return null;
        }
        if (!TraderPermissions.canEdit(player, trader)) {
            player.m_5661_(Component.m_237115_("message.kobasetraders.no_edit_permission")
                    .m_130940_(ChatFormatting.RED), true);
            return null;
        }
        return trader;
    }

    @Nullable
    private static ItemStack wandInHand(ServerPlayer player) {
        // Hands are checked in enum order, so the main hand wins when both hands hold a wand.
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack s = player.m_21120_(hand);
            if (s.m_150930_(ModRegistry.TRADER_WAND.get())) {
                return s;
            }
        }
        return null;
    }

    private static void startRecording(ServerPlayer player, TraderEntity trader, String kind) {
        ItemStack wand = wandInHand(player);
        if (wand == null) {
            player.m_5661_(Component.m_237115_("message.kobasetraders.need_wand")
                    .m_130940_(ChatFormatting.RED), false);
            return;
        }
        // Any earlier recording on this wand is overwritten, so a wand records for only one trader
        // at a time.
        wand.m_41784_().m_128362_(TAG_RECORD_TRADER, trader.m_20148_());
        wand.m_41784_().m_128359_(TAG_RECORD_KIND, kind);
        MutableComponent msg = Component.m_237110_("home".equals(kind)
                ? "message.kobasetraders.record_home" : "message.kobasetraders.record_route",
                trader.m_5446_());
        player.m_213846_(msg.m_130940_(ChatFormatting.AQUA));
    }

    public static void stopRecording(ServerPlayer player, boolean announce) {
        ItemStack wand = wandInHand(player);
        // Only a wand with an active recording is changed, so announce produces a message only
        // when a recording was actually stopped.
        if (wand != null && wand.m_41782_() && wand.m_41783_().m_128441_(TAG_RECORD_TRADER)) {
            wand.m_41783_().m_128473_(TAG_RECORD_TRADER);
            wand.m_41783_().m_128473_(TAG_RECORD_KIND);
            if (announce) {
                player.m_5661_(Component.m_237115_("message.kobasetraders.record_stopped"), true);
            }
        }
    }

    /** True while a wand in the player's hands is recording for the given trader. */
    public static boolean isRecordingFor(ServerPlayer player, UUID trader) {
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack s = player.m_21120_(hand);
            // Only wands held in hand are checked. A recording wand stored elsewhere in the
            // inventory counts as not recording.
            if (s.m_150930_(ModRegistry.TRADER_WAND.get()) && s.m_41782_()
                    && s.m_41783_().m_128403_(TAG_RECORD_TRADER) && s.m_41783_().m_128342_(TAG_RECORD_TRADER).equals(trader)) {
                return true;
            }
        }
        return false;
    }

    /** Receives one right-click of the recording wand. */
    public static void recordClick(ServerPlayer player, ItemStack wand, BlockPos pos) {
        // The caller must pass a wand whose tag holds a recording. The trader is looked up by UUID
        // in the player's current level.
        UUID id = wand.m_41783_().m_128342_(TAG_RECORD_TRADER);
        String kind = wand.m_41783_().m_128461_(TAG_RECORD_KIND);
        Entity e = player.m_284548_().m_8791_(id);
        // If the trader cannot be found, the recording is cleared so that later clicks do not keep
        // trying.
        if (!(e instanceof TraderEntity trader)) {
            player.m_5661_(Component.m_237115_("message.kobasetraders.record_lost")
                    .m_130940_(ChatFormatting.RED), true);
            wand.m_41783_().m_128473_(TAG_RECORD_TRADER);
            wand.m_41783_().m_128473_(TAG_RECORD_KIND);
            return;
        }
        // Permission is checked again on every click. If it is refused, the recording is left in
        // place.
        if (!TraderPermissions.canEdit(player, trader)) {
            player.m_5661_(Component.m_237115_("message.kobasetraders.no_edit_permission")
                    .m_130940_(ChatFormatting.RED), true);
            return;
        }
        if ("home".equals(kind)) {
            // The home must lie within MAX_ROUTE_DISTANCE of the trader's current position,
            // compared squared; for example, a limit of 32 allows up to 1024. The cast to double
            // keeps the product from overflowing int.
            if (pos.m_123331_(trader.m_20183_()) > (double) Config.MAX_ROUTE_DISTANCE.get()
                    * Config.MAX_ROUTE_DISTANCE.get()) {
                player.m_5661_(Component.m_237115_("validate.kobasetraders.home_far")
                        .m_130940_(ChatFormatting.RED), true);
                return;
            }
            // A home recording ends after one accepted click, while a route recording continues.
            edit(trader, d -> d.behaviour.home = pos);
            wand.m_41783_().m_128473_(TAG_RECORD_TRADER);
            wand.m_41783_().m_128473_(TAG_RECORD_KIND);
            player.m_5661_(Component.m_237110_("message.kobasetraders.home_set", pos.m_123344_()),
                    true);
            return;
        }
        // Route clicks append to a copy of the data, which is then applied with stock kept.
        TraderData d = trader.getData();
        // For example, with MAX_WAYPOINTS at 8 and 8 stored, a ninth click is refused and
        // recording stays active.
        if (d.behaviour.waypoints.size() >= Config.MAX_WAYPOINTS.get()) {
            player.m_5661_(Component.m_237110_("validate.kobasetraders.too_many_waypoints",
                    Config.MAX_WAYPOINTS.get()).m_130940_(ChatFormatting.RED), true);
            return;
        }
        // Waypoints are measured from the home, not from the trader's current position as in the
        // home check above.
        if (pos.m_123331_(trader.home()) > (double) Config.MAX_ROUTE_DISTANCE.get()
                * Config.MAX_ROUTE_DISTANCE.get()) {
            player.m_5661_(Component.m_237110_("validate.kobasetraders.waypoint_far",
                    Config.MAX_ROUTE_DISTANCE.get()).m_130940_(ChatFormatting.RED), true);
            return;
        }
        d.behaviour.waypoints.add(pos);
        trader.applyData(d, false);
        player.m_5661_(Component.m_237110_("message.kobasetraders.waypoint_added",
                d.behaviour.waypoints.size(), pos.m_123344_()), true);
    }
}

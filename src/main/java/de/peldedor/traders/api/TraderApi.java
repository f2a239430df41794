package de.peldedor.traders.api;

import com.google.gson.JsonObject;

import de.peldedor.traders.ModRegistry;
import de.peldedor.traders.client.DesignerSpawn;
import de.peldedor.traders.entity.TraderEntity;
import de.peldedor.traders.model.TraderData;
import de.peldedor.traders.model.TraderJson;
import de.peldedor.traders.preset.PresetStore;
import de.peldedor.traders.preset.Templates;
import de.peldedor.traders.server.OwnerRegistry;
import de.peldedor.traders.server.TraderEditing;
import de.peldedor.traders.server.TraderPermissions;
import de.peldedor.traders.server.TraderValidator;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.fml.ModList;

/**
 * Public integration API for PeldeDorTraders — trader entities can be created, read, applied
 * and configured without opening the in-game editor.
 *
 * <p><b>Contract:</b>
 * <ul>
 *   <li>Only call these methods behind {@code ModList.get().isLoaded("kobasetraders")} (or via
 *       {@link #isLoaded()}).</li>
 *   <li>Data helpers and template/preset access work on the client; entity-mutating methods
 *       fail (return {@code false}/empty) on the client and must be used on the logical
 *       server.</li>
 *   <li>The API version is {@link #API_VERSION}.</li>
 * </ul>
 */
public final class TraderApi {

    /**
     * Duplicates PeldedorTraders.MOD_ID so callers of the API need not load the mod class; both must
     * stay equal.
     */
    public static final String MOD_ID = "kobasetraders";
    /** Entity id, for registries that want to reference the type. */
    public static final ResourceLocation ENTITY_ID = new ResourceLocation(MOD_ID, "trader");
    /**
     * Raise this when the API contract changes incompatibly.
     */
    public static final int API_VERSION = 1;

    /** Validated trader data together with the repair warnings ({@link #validate}). */
    public record Validated(TraderData data, List<Component> warnings) {}

    private TraderApi() {}

    // ---- mod presence / entity ----------------------------------------------

    /** Whether PeldeDorTraders is loaded (equivalent to the ModList check). */
    public static boolean isLoaded() {
        return ModList.get().isLoaded(MOD_ID);
    }

    /** The {@code kobasetraders:trader} entity type. */
    public static EntityType<?> type() {
        return ModRegistry.TRADER.get();
    }

    // ---- trader data (client OK) --------------------------------------------

    /** The default data an editor starts from. */
    public static TraderData newData() {
        // Server-side defaults, which may read server config, unlike newDataClient().
        return TraderEditing.defaults();
    }

    /** A fresh data object, usable on the client. */
    public static TraderData newDataClient() {
        return new TraderData();
    }

    /** Parses a trader definition from a JSON object. */
    public static TraderData fromJson(JsonObject json) {
        return TraderJson.fromJson(json).data();
    }

    /** Parses a trader definition from a JSON string. */
    public static TraderData fromJson(String json) {
        return TraderJson.parse(json).data();
    }

    /** Serializes a trader definition to a JSON object. */
    public static JsonObject toJson(TraderData data) {
        // The empty string is passed as the second argument to toJson.
        return TraderJson.toJson(data, "");
    }

    /** The data as an NBT tag. */
    public static CompoundTag toTag(TraderData data) {
        return data.toTag();
    }

    public static TraderData fromTag(CompoundTag tag) {
        return TraderData.fromTag(tag);
    }

    // ---- presets & templates ------------------------------------------------

    /** Ids of all bundled design templates. */
    public static List<String> templateIds() {
        return Templates.IDS;
    }

    /** A bundled design template as a ready data object. Empty if it could not be loaded. */
    public static Optional<TraderData> template(String id) {
        // A null result from Templates.load maps to an empty Optional.
        TraderJson.Result r = Templates.load(id);
        return r == null ? Optional.empty() : Optional.of(r.data());
    }

    /** Names of the saved presets. */
    public static List<String> presetNames() {
        return PresetStore.list();
    }

    /** Loads one preset by name. Empty if it could not be loaded. */
    public static Optional<TraderData> preset(String name) {
        TraderJson.Result r = PresetStore.load(name);
        return r == null ? Optional.empty() : Optional.of(r.data());
    }

    // ---- validation (any side) ----------------------------------------------

    /**
     * Sanitizes a copy of the data with the server's validator and returns the repaired data
     * plus the warnings. The input is not modified.
     *
     * @param player context for the checks, may be {@code null}
     */
    public static Validated validate(TraderData data, @Nullable ServerPlayer player) {
        // The copy keeps the caller's object unchanged, because sanitize repairs the data in
        // place.
        TraderData copy = data.copy();
        // The data's own home point is passed as the reference position.
        List<Component> warnings = TraderValidator.sanitize(copy, player, copy.behaviour.home);
        return new Validated(copy, warnings);
    }

    // ---- entity access (server only for mutation) ---------------------------

    public static boolean isTrader(@Nullable Entity entity) {
        return entity instanceof TraderEntity;
    }

    /** The trader's data, or empty if the entity isn't a trader or this runs client-side. */
    public static Optional<TraderData> read(Entity entity) {
        // Returns a copy, so changes reach the trader only through apply().
        if (entity instanceof TraderEntity trader && !trader.m_9236_().f_46443_) {
            return Optional.of(trader.getData());
        }
        return Optional.empty();
    }

    /**
     * Spawns a trader with a copy of the data (server side). The yaw becomes the home yaw if
     * none is set, and the owner is registered. Returns the entity, or {@code null} if nothing
     * could be created.
     *
     * @param owner the owning player, or {@code null} for a trader without owner
     */
    @Nullable
    public static Entity spawn(ServerLevel level, BlockPos pos, float yaw, TraderData data,
                               @Nullable UUID owner) {
        // The spawned entity gets its own copy, so later edits to the caller's data don't leak in.
        TraderData d = data.copy();
        d.owner = owner;
        // A homeYaw of exactly 0 counts as unset, so a deliberate yaw of 0 is replaced by the
        // spawn yaw.
        if (d.behaviour.homeYaw == 0f) {
            d.behaviour.homeYaw = yaw;
        }
        TraderEntity trader = TraderEditing.spawn(level, pos, yaw, d);
        // Ownerless traders are not recorded in OwnerRegistry, so they never count against the
        // per-player limit.
        if (trader != null && owner != null) {
            OwnerRegistry.get(level.m_7654_()).add(owner, trader.m_20148_());
        }
        return trader;
    }

    /**
     * Applies a copy of new data to an existing trader (server side) and ends an open trading
     * session. The owner always stays the current one; a missing home is taken from the trader.
     *
     * @return {@code true} if {@code entity} was a server-side trader and got the data
     */
    public static boolean apply(Entity entity, TraderData data) {
        if (entity instanceof TraderEntity trader && !trader.m_9236_().f_46443_) {
            TraderData d = data.copy();
            // The owner always comes from the trader, so the API cannot transfer ownership.
            d.owner = trader.data().owner; // keeps the current owner
            if (d.behaviour.home == null) {
                d.behaviour.home = trader.home();
            }
            // The session is ended before the new data is applied, so no trader keeps trading on
            // outdated offers.
            trader.stopTrading();
            trader.applyData(d, false);
            return true;
        }
        return false;
    }

    // ---- permissions (server only) ------------------------------------------

    /** Whether the player may edit this trader. */
    public static boolean canEdit(ServerPlayer player, Entity entity) {
        // Returns false for non-trader entities before checking permissions.
        return entity instanceof TraderEntity trader && TraderPermissions.canEdit(player, trader);
    }

    /** Whether the player may spawn traders. */
    public static boolean canSpawn(ServerPlayer player) {
        return TraderPermissions.canSpawn(player);
    }

    // ---- UI ------------------------------------------------------------------

    /** Opens the full editor for the given trader on a player's client (server call). */
    public static void openEditor(ServerPlayer player, Entity entity) {
        if (entity instanceof TraderEntity trader) {
            TraderEditing.openEditor(player, trader);
        }
    }

    /** Opens the Trader Designer for placing a spawn (client call). */
    public static void openTraderDesigner(Screen parent, BlockPos pos) {
        // Runs only on the client, since it opens a Screen.
        DesignerSpawn.open(parent, pos);
    }

    /**
     * Starts a trading session with the player (server). No-op while a session is already
     * running or when the trader has no offers.
     */
    public static void openTrading(ServerPlayer player, Entity entity) {
        // Skipped when a session is already running, so a second player cannot take over an active
        // trade, or when the trader has no offers.
        if (entity instanceof TraderEntity trader && !trader.isTrading() && !trader.m_6616_().isEmpty()) {
            trader.startTrading(player);
        }
    }
}

/*
 * Declares every option of the mod as a static ConfigOption holder, and register() fills them in
 * one pass through a PeldedorConfig built for the mod id. Server options come from the serverBool,
 * serverInt, serverEnum and serverStringList factories, and the client-local options come from
 * clientBool and clientInt. Numeric options pass a default followed by a lower and an upper bound.
 * Each holder stays null until register() runs, so any read of an option must come after that
 * call. The options are handed over as a set by cfg.register() at the end.
 */
package de.peldedor.traders;

import de.peldedor.core.config.ConfigOption;
import de.peldedor.core.config.PeldedorConfig;
import de.peldedor.traders.model.TradeSettings;

import java.util.List;

/**
 * All PeldeDorTraders configuration. Only the {@code display} and {@code editor} sections are
 * client-local; everything else is server config.
 */
public final class Config {

    /** Who may edit every trader, regardless of ownership. */
    public enum EditPermission { OPS, CREATIVE }

    /** Who may spawn new traders with the wand. */
    public enum SpawnPermission { OPS, CREATIVE, ALL }

    /** Role template a freshly spawned trader starts with. */
    public enum DefaultTemplate {
        /**
         * NONE carries a null templateId, so any reader of templateId must handle null for it;
         * each other constant names its template by a lowercase id such as "animal_dealer".
         */
        NONE(null), BLACKSMITH("blacksmith"), BAKER("baker"), FARMER("farmer"),
        LIBRARIAN("librarian"), CARTOGRAPHER("cartographer"), BANK("bank"),
        JEWELER("jeweler"), ANIMAL_DEALER("animal_dealer"), WANDERER("wanderer"),
        PELDEDOR_SHOP("peldedor_shop");

        /**
         * Set once from the constructor argument; this is the id that links the enum constant to a
         * role template.
         */
        public final String templateId;
        DefaultTemplate(String id) { this.templateId = id; }
    }

    // Permissions
    public static ConfigOption<EditPermission> EDIT_PERMISSION;
    /**
     * When true, the owner can edit their own trader even if EDIT_PERMISSION would refuse them.
     */
    public static ConfigOption<Boolean> ALLOW_OWNER_EDIT;
    public static ConfigOption<SpawnPermission> SPAWN_PERMISSION;
    /**
     * A value of 0 means no limit; the allowed range is 0 to 1000.
     */
    public static ConfigOption<Integer> SPAWN_MAX_PER_PLAYER;

    // Spawn defaults
    public static ConfigOption<DefaultTemplate> SPAWN_TEMPLATE;

    // Defaults of new traders
    public static ConfigOption<Boolean> DEFAULT_INVULNERABLE;
    /**
     * Read when a trader is created, so changing these defaults does not alter traders that
     * already exist.
     */
    public static ConfigOption<Boolean> DEFAULT_PERSISTENT;
    public static ConfigOption<Boolean> DEFAULT_PUSHABLE;

    // Restock defaults
    public static ConfigOption<TradeSettings.Restock> RESTOCK_MODE;
    /**
     * Used only by the INTERVAL mode and counted in real minutes.
     */
    public static ConfigOption<Integer> RESTOCK_MINUTES;
    /**
     * Used only by the DAILY mode and counted as an in-game clock hour.
     */
    public static ConfigOption<Integer> RESTOCK_HOUR;

    // Limits
    public static ConfigOption<Integer> MAX_TRADES;
    /**
     * Applies to each trade item separately and also to the model variant data.
     */
    public static ConfigOption<Integer> MAX_NBT_BYTES;
    public static ConfigOption<Integer> MAX_WAYPOINTS;
    public static ConfigOption<Integer> MAX_RADIUS;
    public static ConfigOption<Integer> MAX_ROUTE_DISTANCE;
    /**
     * Entries may be plain ids or #tags, and ops skip the check when OPS_BYPASS_DENY is on.
     */
    public static ConfigOption<List<String>> ITEM_DENY;
    /**
     * Entries may be exact entity ids or 'modid:*' to block every type from one mod.
     */
    public static ConfigOption<List<String>> APPEARANCE_DENY;
    public static ConfigOption<Boolean> OPS_BYPASS_DENY;
    /** Whether non-op editors may sell spawn eggs. */
    public static ConfigOption<Boolean> ALLOW_SPAWN_EGGS;

    // Display (client-local)
    public static ConfigOption<Boolean> SHOW_TITLES;
    public static ConfigOption<Boolean> SHOW_CLOSED_SIGN;
    public static ConfigOption<Boolean> GREETING_CARD;
    /**
     * Limits the distance, in blocks, at which trader names are shown.
     */
    public static ConfigOption<Integer> NAME_RANGE;

    // Editor (client-local)
    public static ConfigOption<Boolean> PREVIEW_AUTO_ROTATE;

    /**
     * No instances are made, because the options live only in static fields.
     */
    private Config() {}

    /**
     * Package-private so that only the mod entry point in this package triggers it, and it runs
     * once from that constructor.
     */
    static void register() {
        PeldedorConfig cfg = PeldedorConfig.create(PeldedorTraders.MOD_ID);

        // ---- Permissions ----
        EDIT_PERMISSION = cfg.serverEnum("permissions.edit", EditPermission.CREATIVE,
                "Who may edit every trader: OPS (permission level 2+) or CREATIVE "
                        + "(ops and players in creative mode).");
        ALLOW_OWNER_EDIT = cfg.serverBool("permissions.allowOwnerEdit", true,
                "Whether the player who spawned a trader may always edit it (also in survival).");
        SPAWN_PERMISSION = cfg.serverEnum("permissions.spawn", SpawnPermission.CREATIVE,
                "Who may spawn new traders with the Trader Wand: OPS, CREATIVE (ops + creative mode) or ALL.");
        // The three numbers are the default, minimum and maximum, so this option starts at 0
        // (unlimited) and accepts values up to 1000.
        SPAWN_MAX_PER_PLAYER = cfg.serverInt("spawn.maxPerPlayer", 0, 0, 1000,
                "How many traders one non-op player may own at the same time (0 = unlimited).");
        SPAWN_TEMPLATE = cfg.serverEnum("spawn.defaultTemplate", DefaultTemplate.NONE,
                "Role template a freshly spawned trader starts with (NONE = no trades yet).");

        // ---- Defaults of new traders ----
        DEFAULT_INVULNERABLE = cfg.serverBool("defaults.invulnerable", true,
                "New traders cannot be hurt (only /kill removes them).");
        DEFAULT_PERSISTENT = cfg.serverBool("defaults.persistent", true, "New traders never despawn.");
        DEFAULT_PUSHABLE = cfg.serverBool("defaults.pushable", false,
                "New traders can be pushed by players and mobs.");

        // ---- Restock ----
        RESTOCK_MODE = cfg.serverEnum("restock.defaultMode", TradeSettings.Restock.VANILLA,
                "Restock mode of new traders: NEVER, DAILY (once a day at restock.defaultHour), "
                        + "INTERVAL (every restock.defaultMinutes) or VANILLA (twice a day, like villagers).");
        // The default is 20 minutes, and the allowed range of 1 to 1440 minutes spans up to one
        // full day.
        RESTOCK_MINUTES = cfg.serverInt("restock.defaultMinutes", 20, 1, 1440,
                "Real minutes between restocks for the INTERVAL mode.");
        // The range 0 to 23 covers every clock hour, and the default of 6 falls at sunrise.
        RESTOCK_HOUR = cfg.serverInt("restock.defaultHour", 6, 0, 23,
                "In-game clock hour of the DAILY restock (6 = sunrise).");

        // ---- Limits ----
        MAX_TRADES = cfg.serverInt("limits.maxTrades", 32, 1, 128, "Most trades one trader may have.");
        // The default is 8192 bytes (8 KiB), bounded between 256 bytes and 262144 bytes (256 KiB).
        MAX_NBT_BYTES = cfg.serverInt("limits.maxNbtBytes", 8192, 256, 262144,
                "Largest NBT (bytes) of one trade item and of the model variant data.");
        MAX_WAYPOINTS = cfg.serverInt("limits.maxWaypoints", 32, 1, 256, "Most waypoints of one route.");
        MAX_RADIUS = cfg.serverInt("limits.maxRadius", 32, 1, 128, "Largest shop area radius (blocks).");
        MAX_ROUTE_DISTANCE = cfg.serverInt("limits.maxRouteDistance", 128, 8, 1024,
                "Largest distance of a waypoint from the trader's home point (blocks).");
        // The default list blocks command, structure and debug blocks, spawners, barriers and
        // bedrock from appearing in trades.
        ITEM_DENY = cfg.serverStringList("limits.itemDeny", List.of(
                        "minecraft:command_block", "minecraft:chain_command_block",
                        "minecraft:repeating_command_block", "minecraft:command_block_minecart",
                        "minecraft:structure_block", "minecraft:structure_void", "minecraft:jigsaw",
                        "minecraft:barrier", "minecraft:light", "minecraft:debug_stick", "minecraft:spawner",
                        "minecraft:knowledge_book", "minecraft:bedrock"),
                "Items (ids or #tags) that must not appear in trades. Ops ignore this list when "
                        + "limits.opsBypassDeny is on.");
        APPEARANCE_DENY = cfg.serverStringList("limits.appearanceDeny",
                List.of("minecraft:ender_dragon"),
                "Entity types (ids, or 'modid:*') that cannot be chosen as trader model.");
        OPS_BYPASS_DENY = cfg.serverBool("limits.opsBypassDeny", true,
                "Whether ops may use denied items and models anyway.");
        ALLOW_SPAWN_EGGS = cfg.serverBool("limits.allowSpawnEggs", false,
                "Whether non-op editors may sell spawn eggs (the animal dealer's egg trades start disabled).");

        // ---- Display (client-local) ----
        SHOW_TITLES = cfg.clientBool("display.showTitles", true, "Show the title line above trader names.", true);
        SHOW_CLOSED_SIGN = cfg.clientBool("display.showClosedSign", true,
                "Show 'Closed' above traders outside their opening hours.", true);
        GREETING_CARD = cfg.clientBool("display.greetingCard", true,
                "Show the trader's greeting above the trade screen.", true);
        // The default is 24 blocks, and values are clamped to the range 4 to 64.
        NAME_RANGE = cfg.clientInt("display.nameRange", 24, 4, 64,
                "Distance (blocks) up to which trader names are shown.", true);

        // ---- Editor (client-local) ----
        PREVIEW_AUTO_ROTATE = cfg.clientBool("editor.autoRotate", true,
                "Slowly rotate the model preview in the editor.", false);

        // Comes last, after every option has been declared on cfg, so the set handed over here
        // includes all of them.
        cfg.register();
    }
}

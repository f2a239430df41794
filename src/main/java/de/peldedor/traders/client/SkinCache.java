/*
 * Caches one skin Entry per player name or UUID and resolves it asynchronously. get creates the
 * entry in the LOADING state and starts load. UUIDs are filled through the session service on a
 * background task, and names go through the skull profile lookup. Both paths hand the profile to
 * registerOrFail on the main thread via mc.execute, which sets LOADED with the texture or sets
 * FAILED. retry removes only failed entries, so the next get starts a new lookup.
 */
package de.peldedor.traders.client;

import com.mojang.authlib.GameProfile;
import com.mojang.authlib.minecraft.MinecraftProfileTexture;

import de.peldedor.traders.PeldedorTraders;

import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.entity.SkullBlockEntity;

/** Resolves player names/uuids to skins and caches the result (lookups run async, registration on the main thread). */
public final class SkinCache {
    public enum State {
        LOADING,
        LOADED,
        FAILED
    }

    public static final ResourceLocation STEVE = new ResourceLocation("minecraft", "textures/entity/player/wide/steve.png");
    public static final ResourceLocation ALEX = new ResourceLocation("minecraft", "textures/entity/player/slim/alex.png");

    public static final class Entry {
        /**
         * The fields are volatile because load and its callbacks write them on one thread while
         * other threads read the same Entry.
         */
        public volatile State state = State.LOADING;
        @Nullable
        public volatile ResourceLocation texture;
        public volatile boolean slim;
    }

    private static final Map<String, Entry> CACHE = new ConcurrentHashMap<>();

    private SkinCache() {}

    /** Kicks off (or returns) the lookup for this skin string. */
    @Nullable
    public static Entry get(String nameOrUuid) {
        // Keys are trimmed and lowercased, so " Abc" and "abc" share one entry; the lookup itself
        // still uses the trimmed original casing.
        String key = nameOrUuid == null ? "" : nameOrUuid.trim().toLowerCase(Locale.ROOT);
        if (key.isEmpty()) {
            return null;
        }
        // computeIfAbsent starts load only once per key, and the caller gets the entry back at
        // once, usually still LOADING.
        return CACHE.computeIfAbsent(key, k -> {
            Entry entry = new Entry();
            load(nameOrUuid.trim(), entry);
            return entry;
        });
    }

    /** Forget a failed lookup so the next access retries. */
    public static void retry(String nameOrUuid) {
        // LOADING and LOADED entries stay, so retrying never restarts a lookup that is still
        // running.
        String key = nameOrUuid.trim().toLowerCase(Locale.ROOT);
        Entry entry = CACHE.get(key);
        if (entry != null && entry.state == State.FAILED) {
            CACHE.remove(key);
        }
    }

    private static void load(String nameOrUuid, Entry entry) {
        Minecraft mc = Minecraft.m_91087_();
        try {
            // A string that parses as a UUID takes the async profile path; anything else, such as
            // "abc", is treated as a player name.
            UUID uuid = parseUuid(nameOrUuid);
            if (uuid != null) {
                CompletableFuture.supplyAsync(() -> mc.m_91108_()
                                .fillProfileProperties(new GameProfile(uuid, null), false))
                        .whenComplete((profile, err) ->
                                mc.execute(() -> registerOrFail(err == null ? profile : null, entry)));
            } else {
                // names go through vanilla's cached profile lookup
                SkullBlockEntity.m_155738_(new GameProfile(null, nameOrUuid),
                        profile -> mc.execute(() -> registerOrFail(profile, entry)));
            }
        } catch (RuntimeException e) {
            PeldedorTraders.LOGGER.debug("Skin lookup failed for {}", nameOrUuid, e);
            // Only an exception thrown while starting the lookup lands here; failures reported
            // later come back through registerOrFail.
            entry.state = State.FAILED;
        }
    }

    private static void registerOrFail(@Nullable GameProfile profile, Entry entry) {
        // A profile without a "textures" property fails at once. Otherwise the state changes only
        // when the callback reports a SKIN texture, so an entry whose callback never reports one
        // stays LOADING.
        if (profile != null && profile.getProperties().containsKey("textures")) {
            Minecraft mc = Minecraft.m_91087_();
            mc.m_91109_().m_118817_(profile, (type, loc, tex) -> {
                if (type == MinecraftProfileTexture.Type.SKIN) {
                    entry.slim = "slim".equals(tex.getMetadata("model"));
                    entry.texture = loc;
                    entry.state = State.LOADED;
                }
            }, false);
        } else {
            entry.state = State.FAILED;
        }
    }

    @Nullable
    private static UUID parseUuid(String s) {
        s = s.trim();
        try {
            // Accepts the dashed 36-character form directly. A 32-character hex string gets dashes
            // inserted in 8-4-4-4-12 groups before parsing; any other length, or a parse error,
            // gives null.
            if (s.length() == 36) {
                return UUID.fromString(s);
            }
            if (s.length() == 32 && s.matches("[0-9a-fA-F]+")) {
                return UUID.fromString(s.replaceFirst("(\\w{8})(\\w{4})(\\w{4})(\\w{4})(\\w{12})", "$1-$2-$3-$4-$5"));
            }
        } catch (IllegalArgumentException ignored) {
            return null;
        }
        return null;
    }
}

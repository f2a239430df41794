/*
 * Keeps one cosmetic LivingEntity per trader for TraderRenderer to draw. get builds a key from the
 * appearance and, for badge-less villagers, the synced trade level, then reuses the cached proxy
 * until that key or the trader's level changes. create dispatches on the appearance kind, and any
 * failure falls back to a default level-1 villager. When drawing throws, the renderer calls
 * markBroken, which stores the key in BROKEN so later gets skip creation. clear(), called on
 * logout, empties only CACHE and leaves BROKEN untouched. sync copies the trader's pose onto the
 * proxy every frame.
 */
package de.peldedor.traders.client;

import de.peldedor.traders.PeldedorTraders;
import de.peldedor.traders.entity.TraderEntity;
import de.peldedor.traders.model.Appearance;
import de.peldedor.traders.model.TradeDef;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import javax.annotation.Nullable;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.VillagerData;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.entity.npc.VillagerType;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Cosmetic model entities standing in for a trader's look (players, villagers, other
 * living entities). They are never spawned into the world and carry PROXY_TAG so their
 * name tags are hidden. A model that cannot be created or rendered is remembered as
 * broken and replaced by a villager.
 */
public final class ModelProxies {
    public static final String PROXY_TAG = "kobasetraders.proxy";

    private record Holder(String key, LivingEntity entity) {}

    /**
     * The map is weak on the trader, so an entry goes away once the trader is no longer referenced
     * anywhere else, with no explicit removal.
     */
    private static final Map<TraderEntity, Holder> CACHE = new WeakHashMap<>();
    /**
     * Holds appearance keys whose model threw while rendering; get checks it before calling
     * create.
     */
    private static final Set<String> BROKEN = new HashSet<>();

    private ModelProxies() {}

    public static void clear() {
        CACHE.clear();
    }

    /**
     * Removing the entry forces the next get to rebuild it, and because the key is now in BROKEN,
     * that rebuild goes straight to the villager fallback; a trader with no cached entry records
     * nothing.
     */
    public static void markBroken(TraderEntity trader) {
        Holder h = CACHE.remove(trader);
        if (h != null) {
            BROKEN.add(h.key);
            PeldedorTraders.LOGGER.warn("Trader model {} cannot be rendered, using a villager instead", h.key);
        }
    }

    @Nullable
    public static LivingEntity get(TraderEntity trader) {
        Appearance a = trader.appearance();
        // villagers of undetermined level keep morphing with the trade level
        String key = a.modelKey() + (a.kind == Appearance.Kind.VILLAGER && a.badge == 0 ? "|" + trader.syncedLevel() : "");
        // Example: a VILLAGER with badge 0 at synced level 3 gets the key modelKey plus "|3". When
        // the level reaches 4 the key no longer matches and the proxy is rebuilt. Any other kind,
        // or a fixed badge, keeps one key regardless of level.
        Holder h = CACHE.get(trader);
        // The proxy is also rebuilt when its m_9236_ differs from the trader's, so a proxy is
        // never reused across levels.
        if (h == null || !h.key.equals(key) || h.entity.m_9236_() != trader.m_9236_()) {
            LivingEntity e = BROKEN.contains(key) ? null : create(trader.m_9236_(), a, trader.syncedLevel());
            if (e == null) {
                // The fallback is cached under the original key, so a failed create is not retried
                // every frame, only after the key changes or the cache is cleared.
                e = villager(trader.m_9236_(), new Appearance(), 1);
            }
            // null is returned only when even the default villager cannot be made; the renderer
            // then skips the model and draws only the labels.
            if (e == null) {
                return null;
            }
            h = new Holder(key, e);
            CACHE.put(trader, h);
        }
        return h.entity;
    }

    @Nullable
    private static LivingEntity create(Level level, Appearance a, int tradeLevel) {
        try {
            LivingEntity e = switch (a.kind) {
                // A player model needs a ClientLevel; in any other level this yields null and get
                // falls back to a villager.
                case PLAYER -> level instanceof ClientLevel cl ? new SkinPlayer(cl, a.skin, a.slim) : null;
                case VILLAGER -> villager(level, a, tradeLevel);
                case ENTITY -> entity(level, a);
            };
            if (e != null) {
                // Every successfully created proxy carries PROXY_TAG, which is what ClientSetup's
                // name-tag listener checks.
                e.m_20049_(PROXY_TAG);
                e.m_20225_(true);
                e.m_6593_(null);
            }
            return e;
        } catch (RuntimeException | LinkageError ex) {
            PeldedorTraders.LOGGER.warn("Cannot create trader model {}", a.modelKey(), ex);
            return null;
        }
    }

    @Nullable
    private static LivingEntity villager(Level level, Appearance a, int tradeLevel) {
        Villager v = EntityType.f_20492_.m_20615_(level);
        if (v == null) {
            return null;
        }
        // An unknown type id falls back to VillagerType.f_35821_, and a missing profession falls
        // back to f_35585_.
        VillagerType type = BuiltInRegistries.f_256934_.m_6612_(a.villagerType).orElse(VillagerType.f_35821_);
        VillagerProfession prof = ForgeRegistries.VILLAGER_PROFESSIONS.getValue(a.profession);
        if (prof == null) {
            prof = VillagerProfession.f_35585_;
        }
        // A positive badge fixes the shown level. Otherwise the trade level is clamped to
        // 1..TradeDef.MAX_LEVEL, so a synced level of 0 shows as 1.
        int lvl = a.badge > 0 ? a.badge : Mth.m_14045_(tradeLevel, 1, TradeDef.MAX_LEVEL);
        v.m_34375_(new VillagerData(type, prof, lvl));
        v.m_20049_(PROXY_TAG);
        v.m_20225_(true);
        return v;
    }

    @Nullable
    private static LivingEntity entity(Level level, Appearance a) {
        EntityType<?> type = BuiltInRegistries.f_256780_.m_6612_(a.entityType).orElse(null);
        // An unknown id and the f_20532_ type both give null, which leads to the villager
        // fallback.
        if (type == null || type == EntityType.f_20532_) {
            return null;
        }
        Entity created = type.m_20615_(level);
        // A type that creates a non-living entity is discarded, and null is returned.
        if (!(created instanceof LivingEntity living)) {
            if (created != null) {
                created.m_146870_();
            }
            return null;
        }
        // apply the stored variant data on top of the entity's defaults
        if (!a.variant.m_128456_()) {
            try {
                CompoundTag base = living.m_20240_(new CompoundTag());
                base.m_128391_(a.variant);
                living.m_20258_(base);
            } catch (RuntimeException ex) {
                PeldedorTraders.LOGGER.debug("Variant data not applicable to {}", a.entityType, ex);
            }
        }
        return living;
    }

    /** Mirror the trader's pose (position, body/head rotation, walking, sleeping) onto its proxy. */
    public static void sync(TraderEntity trader, LivingEntity e, boolean sleeping) {
        e.m_6034_(trader.m_20185_(), trader.m_20186_(), trader.m_20189_());
        e.f_19854_ = trader.f_19854_;
        e.f_19855_ = trader.f_19855_;
        e.f_19856_ = trader.f_19856_;
        e.f_19790_ = trader.f_19790_;
        e.f_19791_ = trader.f_19791_;
        e.f_19792_ = trader.f_19792_;
        if (sleeping) {
            // sleeping proxies face a fixed direction; the renderer lays them down
            e.m_146922_(180.0F);
            e.f_19859_ = 180.0F;
            e.f_20883_ = 180.0F;
            e.f_20884_ = 180.0F;
            e.f_20885_ = 180.0F;
            e.f_20886_ = 180.0F;
            e.m_146926_(0.0F);
            e.f_19860_ = 0.0F;
        } else {
            e.m_146922_(trader.m_146908_());
            e.f_19859_ = trader.f_19859_;
            e.f_20883_ = trader.f_20883_;
            e.f_20884_ = trader.f_20884_;
            e.f_20885_ = trader.f_20885_;
            e.f_20886_ = trader.f_20886_;
            e.m_146926_(trader.m_146909_());
            e.f_19860_ = trader.f_19860_;
        }
        e.m_6853_(trader.m_20096_());
        e.f_20916_ = trader.f_20916_;
        e.f_20919_ = trader.f_20919_;
        // advance the walk animation once per trader tick
        if (e.f_19797_ != trader.f_19797_) {
            float speed = sleeping
                    ? 0.0F
                    : (float) Mth.m_184648_(trader.m_20185_() - trader.f_19854_, 0.0D, trader.m_20189_() - trader.f_19856_);
            e.f_267362_.m_267566_(Math.min(speed * 4.0F, 1.0F), 0.4F);
            e.f_19797_ = trader.f_19797_;
        }
    }
}

/*
 * Collects the mod's entity types and items into two deferred registers keyed by the mod id, and
 * exposes the trader entity type and the wand as RegistryObject handles. register() attaches both
 * registers to the mod event bus. It also adds listeners that supply the trader's attributes and
 * put the wand into a creative tab.
 */
package de.peldedor.traders;

import de.peldedor.traders.entity.TraderEntity;
import de.peldedor.traders.item.TraderWandItem;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModRegistry {

    private static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, PeldedorTraders.MOD_ID);
    private static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, PeldedorTraders.MOD_ID);

    /**
     * The supplier runs only when the entity-type registration fires, and it builds the type from
     * TraderEntity::new in the MISC category under the id "kobasetraders:trader".
     */
    public static final RegistryObject<EntityType<TraderEntity>> TRADER = ENTITIES.register("trader",
            () -> EntityType.Builder.<TraderEntity>m_20704_(TraderEntity::new, MobCategory.MISC)
                    .m_20699_(0.6F, 1.95F)
                    .m_20702_(10)
                    .m_20712_(PeldedorTraders.MOD_ID + ":trader"));

    /**
     * The item is built lazily in the same way as the entity type, and it carries the UNCOMMON
     * rarity.
     */
    public static final RegistryObject<TraderWandItem> TRADER_WAND = ITEMS.register("trader_wand",
            () -> new TraderWandItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.UNCOMMON)));

    private ModRegistry() {}

    static void register(IEventBus modBus) {
        ENTITIES.register(modBus);
        ITEMS.register(modBus);
        // A living entity type needs attributes, so the attributes built by
        // TraderEntity.createAttributes() are registered here; TRADER.get() resolves safely inside
        // the listener because the entity type is registered by then.
        modBus.addListener((EntityAttributeCreationEvent event) ->
                event.put(TRADER.get(), TraderEntity.createAttributes().m_22265_()));
        // Lists the wand in its creative tab.
        modBus.addListener((BuildCreativeModeTabContentsEvent event) -> {
            if (event.getTabKey() == CreativeModeTabs.f_256869_) {
                event.accept(TRADER_WAND);
            }
        });
    }
}

// Stand-in for Minecraft's entity types: factory, size, name, and the small vanilla set registered in BuiltInRegistries.
package net.minecraft.world.entity;

import javax.annotation.Nullable;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.monster.piglin.AbstractPiglin;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    /** The player: has attributes but is never created through its type. */
    public static final EntityType<Player> f_20532_ = living("player", null, MobCategory.MISC, 0.6F, 1.8F,
            LivingEntity.m_21183_().m_22268_(Attributes.f_22279_, 0.1));
    public static final EntityType<Villager> f_20492_ = mob("villager", Villager::new, MobCategory.MISC, 0.6F, 1.95F);
    public static final EntityType<AgeableMob> SHEEP;
    public static final EntityType<Mob> ENDER_DRAGON;
    public static final EntityType<ExperienceOrb> EXPERIENCE_ORB;

    static {
        // Zombie villager, piglin and most others build a Zombie or an anonymous generic mob here
        // rather than the game's own class for that type.
        mob("zombie", Zombie::new, MobCategory.MONSTER, 0.6F, 1.95F);
        mob("zombie_villager", Zombie::new, MobCategory.MONSTER, 0.6F, 1.95F);
        EntityType.<AbstractPiglin>mob("piglin", (t, l) -> new AbstractPiglin(t, l) { }, MobCategory.MONSTER, 0.6F, 1.95F);
        animal("wandering_trader", 0.6F, 1.95F);
        animal("cow", 0.9F, 1.4F);
        animal("mooshroom", 0.9F, 1.4F);
        animal("pig", 0.9F, 0.9F);
        SHEEP = animal("sheep", 0.9F, 1.3F);
        animal("chicken", 0.4F, 0.7F);
        animal("horse", 1.4F, 1.6F);
        animal("cat", 0.6F, 0.7F);
        animal("frog", 0.5F, 0.5F);
        animal("wolf", 0.6F, 0.85F);
        animal("fox", 0.6F, 0.7F);
        animal("rabbit", 0.4F, 0.5F);
        animal("parrot", 0.5F, 0.9F);
        animal("llama", 0.9F, 1.87F);
        animal("trader_llama", 0.9F, 1.87F);
        animal("axolotl", 0.75F, 0.42F);
        animal("panda", 1.3F, 1.25F);
        animal("goat", 0.9F, 1.3F);
        animal("strider", 0.9F, 1.7F);
        creature("iron_golem", 1.4F, 2.7F);
        creature("snow_golem", 0.7F, 1.9F);
        creature("shulker", 1.0F, 1.0F);
        creature("skeleton", 0.6F, 1.99F);
        creature("creeper", 0.6F, 1.7F);
        mob("slime", (t, l) -> new Mob(t, l) { }, MobCategory.MONSTER, 2.04F, 2.04F);
        mob("magma_cube", (t, l) -> new Mob(t, l) { }, MobCategory.MONSTER, 2.04F, 2.04F);
        ENDER_DRAGON = mob("ender_dragon", (t, l) -> new Mob(t, l) { }, MobCategory.MONSTER, 16.0F, 8.0F);
        EXPERIENCE_ORB = register("experience_orb",
                new Builder<ExperienceOrb>(ExperienceOrb::new, MobCategory.MISC).m_20699_(0.5F, 0.5F));
    }

    private final EntityFactory<T> factory;
    private final EntityDimensions dimensions;
    private final String id;

    private EntityType(@Nullable EntityFactory<T> factory, EntityDimensions dimensions, String id) {
        this.factory = factory;
        this.dimensions = dimensions;
        this.id = id;
    }

    /** A new entity of this type in the level, not yet added to it; null for the player type. */
    @Nullable
    public T m_20615_(Level level) {
        return factory == null ? null : factory.m_20721_(this, level);
    }

    public EntityDimensions m_20680_() {
        return dimensions;
    }

    /** The type's name ("entity.minecraft.iron_golem", falling back to "Iron Golem"). */
    public Component m_20676_() {
        ResourceLocation rl = ResourceLocation.m_135820_(id);
        String path = rl == null ? id : rl.m_135815_();
        // The game's description has no fallback text; this stub adds a fallback built from the
        // id's path.
        return Component.m_264568_("entity." + id.replace(':', '.'), Item.words(path));
    }

    /** The id given to the builder, e.g. "minecraft:villager". */
    String id() {
        return id;
    }

    @Override
    public String toString() {
        return id;
    }

    private static <T extends Entity> EntityType<T> register(String name, Builder<T> builder) {
        EntityType<T> type = builder.m_20712_("minecraft:" + name);
        BuiltInRegistries.f_256780_.register(new ResourceLocation("minecraft", name), type);
        return type;
    }

    private static <T extends LivingEntity> EntityType<T> living(String name, @Nullable EntityFactory<T> factory,
            MobCategory category, float width, float height, AttributeSupplier.Builder attributes) {
        EntityType<T> type = register(name, new Builder<>(factory, category).m_20699_(width, height));
        DefaultAttributes.put(type, attributes.m_22265_());
        return type;
    }

    private static <T extends Mob> EntityType<T> mob(String name, EntityFactory<T> factory, MobCategory category,
            float width, float height) {
        // Every mob type gets movement speed 0.25 here, where the game gives each type its own
        // attributes, such as 0.5 for a villager.
        return living(name, factory, category, width, height,
                Mob.m_21552_().m_22268_(Attributes.f_22279_, 0.25));
    }

    private static EntityType<AgeableMob> animal(String name, float width, float height) {
        return mob(name, (t, l) -> new AgeableMob(t, l) { }, MobCategory.CREATURE, width, height);
    }

    private static EntityType<PathfinderMob> creature(String name, float width, float height) {
        return mob(name, (t, l) -> new PathfinderMob(t, l) { }, MobCategory.MONSTER, width, height);
    }

    /** Makes an entity of a type in a level (usually a constructor reference). */
    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T m_20721_(EntityType<T> type, Level level);
    }

    public static class Builder<T extends Entity> {
        @Nullable
        private final EntityFactory<T> factory;
        private EntityDimensions dimensions = EntityDimensions.m_20395_(0.6F, 1.8F);

        private Builder(@Nullable EntityFactory<T> factory, MobCategory category) {
            // The category is dropped here; the game keeps it on the built type.
            this.factory = factory;
        }

        public static <T extends Entity> Builder<T> m_20704_(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory, category);
        }

        public Builder<T> m_20699_(float width, float height) {
            this.dimensions = EntityDimensions.m_20395_(width, height);
            return this;
        }

        /** Client tracking range in chunks; every entity is tracked here. */
        public Builder<T> m_20702_(int chunks) {
            return this;
        }

        public EntityType<T> m_20712_(String id) {
            return new EntityType<>(factory, dimensions, id);
        }
    }
}

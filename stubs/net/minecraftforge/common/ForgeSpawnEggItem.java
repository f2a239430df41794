// Stand-in for Forge's spawn egg: here only its lookup of the spawn egg of an entity type.
package net.minecraftforge.common;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.SpawnEggItem;

public class ForgeSpawnEggItem extends SpawnEggItem {

    public ForgeSpawnEggItem(ResourceLocation entityTypeId, Properties properties) {
        super(entityTypeId, properties);
    }

    /** The spawn egg of {@code type}, or null when it has none. */
    @Nullable
    public static SpawnEggItem fromEntityType(@Nullable EntityType<?> type) {
        for (SpawnEggItem egg : EGGS) {
            if (type != null && egg.type() == type) return egg;
        }
        return null;
    }
}

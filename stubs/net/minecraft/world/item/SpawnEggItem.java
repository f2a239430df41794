// Stand-in for Minecraft's spawn egg: names its entity type by id and looks it up in the entity type registry.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;

public class SpawnEggItem extends Item {
    /** Every spawn egg made, in order. */
    protected static final List<SpawnEggItem> EGGS = new ArrayList<>();
    private final ResourceLocation entityTypeId;

    /**
     * Minecraft's takes the type and colours, not an id.
     */
    public SpawnEggItem(ResourceLocation entityTypeId, Properties properties) {
        super(properties);
        this.entityTypeId = entityTypeId;
        EGGS.add(this);
    }

    /** The entity type this egg spawns, or null when that type is not registered. */
    @Nullable
    public EntityType<?> type() {
        return BuiltInRegistries.f_256780_.m_6612_(entityTypeId).orElse(null);
    }
}

// Stand-in for Minecraft's AgeableMob: the animals and other mobs that can be babies (a negative "Age" in their NBT).
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public abstract class AgeableMob extends PathfinderMob {
    protected AgeableMob(EntityType<? extends AgeableMob> type, Level level) {
        super(type, level);
    }
}

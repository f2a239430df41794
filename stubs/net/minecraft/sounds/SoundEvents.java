// Stand-in for Minecraft's SoundEvents: the sounds the mod plays, by the meaning its callers give them.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public final class SoundEvents {
    /** Villager ambient. */
    public static final SoundEvent f_12503_ = of("entity.villager.ambient");
    /** Villager death. */
    public static final SoundEvent f_12505_ = of("entity.villager.death");
    /** Villager hurt. */
    public static final SoundEvent f_12506_ = of("entity.villager.hurt");
    /** Villager "no". */
    public static final SoundEvent f_12507_ = of("entity.villager.no");
    /** Villager "yes". */
    public static final SoundEvent f_12509_ = of("entity.villager.yes");
    /** A trade made with a non-villager trader. */
    public static final SoundEvent f_144243_ = of("entity.wandering_trader.trade");
    /** Generic death. */
    public static final SoundEvent f_11910_ = of("entity.generic.death");
    /** Generic hurt. */
    public static final SoundEvent f_11915_ = of("entity.generic.hurt");
    /** Level-up. */
    public static final SoundEvent f_12275_ = of("entity.player.levelup");

    private SoundEvents() {}

    private static SoundEvent of(String path) {
        return new SoundEvent(new ResourceLocation("minecraft", path));
    }
}

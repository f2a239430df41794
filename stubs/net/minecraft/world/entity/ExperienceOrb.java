// Stand-in for Minecraft's experience orb: an entity holding an XP value (it just lies where it was dropped).
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;

public class ExperienceOrb extends Entity {
    private int value;

    public ExperienceOrb(EntityType<? extends ExperienceOrb> type, Level level) {
        super(type, level);
    }

    public ExperienceOrb(Level level, double x, double y, double z, int value) {
        this(EntityType.EXPERIENCE_ORB, level);
        m_6034_(x, y, z);
        this.value = value;
    }

    public int m_20801_() {
        return value;
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        // An int here; the game saves Value as a short, with Health, Age and Count.
        tag.m_128405_("Value", value);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        this.value = tag.m_128451_("Value");
    }

    @Override
    public void syncFrom(Entity server) {
        super.syncFrom(server);
        if (server instanceof ExperienceOrb orb) {
            this.value = orb.value;
        }
    }
}

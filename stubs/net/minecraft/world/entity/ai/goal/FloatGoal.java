// Stand-in for Minecraft's float goal: keeps a mob swimming up in water (the flat world has none, so it never runs).
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.world.entity.Mob;

public class FloatGoal extends Goal {
    private final Mob mob;

    public FloatGoal(Mob mob) {
        this.mob = mob;
        m_7021_(EnumSet.of(Flag.JUMP));
    }

    @Override
    public boolean m_8036_() {
        // This ignores lava and water depth and never jumps, unlike Minecraft.
        return mob.m_20069_();
    }
}

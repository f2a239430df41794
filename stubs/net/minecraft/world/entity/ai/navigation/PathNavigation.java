// Stand-in for Minecraft's path navigation: walks a mob in a straight line to a target, movement speed attribute × speed modifier blocks per tick.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

public abstract class PathNavigation {
    protected final Mob f_26494_;
    private boolean moving;
    private double targetX, targetZ, speedModifier;

    protected PathNavigation(Mob mob, Level level) {
        this.f_26494_ = mob;
    }

    /** Starts walking to the spot (its height is left to the ground); true when a path was made. */
    public boolean m_26519_(double x, double y, double z, double speedModifier) {
        this.targetX = x;
        this.targetZ = z;
        this.speedModifier = speedModifier;
        this.moving = true;
        // This is always true here, whereas Minecraft returns false when it finds no path.
        return true;
    }

    public boolean m_26571_() {
        return !moving;
    }

    public void m_26573_() {
        this.moving = false;
    }

    /** One step towards the target, facing it; reaching it ends the path. */
    public void m_7638_() {
        if (!moving) {
            return;
        }
        Mob mob = f_26494_;
        double step = mob.m_21133_(Attributes.f_22279_) * speedModifier;
        double dx = targetX - mob.m_20185_();
        double dz = targetZ - mob.m_20189_();
        double dist = Math.sqrt(dx * dx + dz * dz);
        if (dist > 1.0E-4) {
            mob.m_146922_((float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0));
        }
        if (dist <= step) {
            mob.m_6034_(targetX, mob.m_20186_(), targetZ);
            moving = false;
        } else {
            mob.m_6034_(mob.m_20185_() + dx / dist * step, mob.m_20186_(), mob.m_20189_() + dz / dist * step);
        }
    }
}

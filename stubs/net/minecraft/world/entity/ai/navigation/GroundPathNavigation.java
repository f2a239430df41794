// Stand-in for Minecraft's ground navigation: the straight-line walk of PathNavigation (no doors in the flat world).
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class GroundPathNavigation extends PathNavigation {
    public GroundPathNavigation(Mob mob, Level level) {
        super(mob, level);
    }

    /** May open doors (there are none here). */
    public void m_26477_(boolean canOpenDoors) {
    }

    /** May pass doors (there are none here). */
    public void m_7008_(boolean canPassDoors) {
    }
}

// Stand-in for Minecraft's walk node evaluator: a block is walkable when it is free and stands on solid ground.
package net.minecraft.world.level.pathfinder;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public class WalkNodeEvaluator {
    private WalkNodeEvaluator() {
    }

    /** BLOCKED inside solid ground, WALKABLE on top of it, OPEN in the air above. */
    public static BlockPathTypes m_77604_(Level level, BlockPos.MutableBlockPos pos) {
        // Minecraft also weighs fluids, fences and hazards.
        BlockPos at = pos.m_7949_();
        if (!level.m_8055_(at).m_247087_()) {
            return BlockPathTypes.BLOCKED;
        }
        BlockPos below = new BlockPos(at.m_123341_(), at.m_123342_() - 1, at.m_123343_());
        return level.m_8055_(below).m_247087_() ? BlockPathTypes.OPEN : BlockPathTypes.WALKABLE;
    }
}

// Stand-in for Minecraft's VillagerData: type, profession and level (1-5), plus the xp each level needs.
package net.minecraft.world.entity.npc;

public record VillagerData(VillagerType type, VillagerProfession profession, int level) {
    /** Xp at which the next level starts, by current level (novice 10, apprentice 70, journeyman 150, expert 250). */
    private static final int[] NEXT_LEVEL_XP = {0, 10, 70, 150, 250};

    /** getMaxXpPerLevel: the xp needed to leave {@code level} (levels below 1 or above 4 are clamped). */
    public static int m_35577_(int level) {
        // Level 5 or above gives 250 here, whereas Minecraft gives 0.
        return NEXT_LEVEL_XP[Math.max(0, Math.min(4, level))];
    }
}

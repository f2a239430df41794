// Stand-in for Minecraft's RandomSource: a java.util.Random behind the calls the mod makes.
package net.minecraft.util;

import java.util.Random;

public final class RandomSource {
    private final Random random;

    private RandomSource(Random random) {
        this.random = random;
    }

    /** create: a randomly seeded source. */
    public static RandomSource m_216327_() {
        return new RandomSource(new Random());
    }

    /** nextDouble in [0, 1). */
    public double m_188500_() {
        return random.nextDouble();
    }

    /** nextInt in [0, bound). */
    public int m_188503_(int bound) {
        return random.nextInt(bound);
    }
}

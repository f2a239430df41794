// Stand-in for Minecraft's Mth: the clamps, floor, length and angle helper the mod calls.
package net.minecraft.util;

public final class Mth {
    private Mth() {}

    /** clamp (int). */
    public static int m_14045_(int v, int min, int max) {
        return Math.min(Math.max(v, min), max);
    }

    /** clamp (float). */
    public static float m_14036_(float v, float min, float max) {
        return v < min ? min : Math.min(v, max);
    }

    /** clamp (double). */
    public static double m_14008_(double v, double min, double max) {
        return v < min ? min : Math.min(v, max);
    }

    /** floor to int. */
    public static int m_14107_(double v) {
        return (int) Math.floor(v);
    }

    /** length of the vector (x, y, z). */
    public static double m_184648_(double x, double y, double z) {
        return Math.sqrt(x * x + y * y + z * z);
    }

    /** approachDegrees: turns {@code from} towards {@code to} the short way, by at most {@code step} degrees. */
    public static float m_14148_(float from, float to, float step) {
        float delta = (to - from) % 360f;
        if (delta >= 180f) delta -= 360f;
        if (delta < -180f) delta += 360f;
        return from + m_14036_(delta, -step, step);
    }
}

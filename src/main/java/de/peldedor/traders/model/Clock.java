package de.peldedor.traders.model;

/**
 * Umrechnung zwischen Tageszeit-Ticks der Welt und Ingame-Uhrzeit in Minuten
 * seit Mitternacht. Negative Werte werden per {@code floorMod} behandelt.
 */
public final class Clock {

    public static final int DAY = 24_000;

    private Clock() {}

    /**
     * Ingame-Uhrzeit zur Tageszeit in Ticks. Tick 0 ist sechs Uhr,
     * Mitternacht ist Tick 18000.
     */
    public static int minutesOfDay(long dayTime) {
        long ticks = Math.floorMod(dayTime, (long) DAY);
        // Tick 0 is 06:00: e.g. tick 18000 gives 1080 minutes plus 360, which is 1440 and wraps to
        // 0, midnight.
        return (int) ((ticks * 1440L / DAY + 360) % 1440L);
    }

    /** Tageszeit-Tick zu einer Ingame-Uhrzeit — Gegenstück zu {@link #minutesOfDay}. */
    public static int ticksAt(int minutesOfDay) {
        // Inverse of minutesOfDay: 0 minutes gives -360 times 24000 over 1440, i.e. -6000, folded
        // to 18000. Rounded up, so the tick reads back as the same minute (06:01 is tick 17, not 16).
        return (int) Math.floorMod(Math.floorDiv((minutesOfDay - 360) * (long) DAY + 1439L, 1440L), (long) DAY);
    }

    /** Liegt die Zeit in [from, to), auch über Mitternacht hinweg — wenn from = to: immer. */
    public static boolean inRange(int m, int from, int to) {
        if (from == to) return true;
        // When from is after to the range wraps midnight, e.g. 1320 to 360 is open at 23:00 and at
        // 02:00.
        return from < to ? m >= from && m < to : m >= from || m < to;
    }

    public static String format(int minutesOfDay) {
        int m = Math.floorMod(minutesOfDay, 1440);
        return String.format("%02d:%02d", m / 60, m % 60);
    }
}

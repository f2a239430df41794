// Stand-in for Minecraft's Util: the clock in milliseconds and a platform that only records which folder it would open.
package net.minecraft;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class Util {
    private static final OS PLATFORM = new OS();

    private Util() {}

    /** getMillis: a monotonic clock in milliseconds. */
    public static long m_137550_() {
        return System.nanoTime() / 1_000_000L;
    }

    /** getPlatform. */
    public static OS m_137581_() {
        return PLATFORM;
    }

    /** The desktop platform; nothing opens here. */
    public static final class OS {
        /** Plain: every file or folder {@link #m_137644_} was asked to open, in order. */
        public static final List<File> opened = new ArrayList<>();

        /** openFile: prints and records the path it would open. */
        public void m_137644_(File file) {
            opened.add(file);
            System.out.println("[stand-in] would open " + file.getAbsolutePath());
        }
    }
}

// Stand-in for Minecraft's 16 dye colours with their ids and names.
package net.minecraft.world.item;

import java.util.Locale;

public enum DyeColor {
    WHITE, ORANGE, MAGENTA, LIGHT_BLUE, YELLOW, LIME, PINK, GRAY,
    LIGHT_GRAY, CYAN, PURPLE, BLUE, BROWN, GREEN, RED, BLACK;

    /** getId: 0 (white) to 15 (black). */
    public int m_41060_() {
        return ordinal();
    }

    /** getName: "light_blue". */
    public String m_41065_() {
        return name().toLowerCase(Locale.ROOT);
    }

    /** byId: white for an id out of range. */
    public static DyeColor m_41053_(int id) {
        return id >= 0 && id < 16 ? values()[id] : WHITE;
    }
}

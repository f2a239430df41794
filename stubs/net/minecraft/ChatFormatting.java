// Stand-in for Minecraft's ChatFormatting: the text colours the mod uses, with their RGB values.
package net.minecraft;

public enum ChatFormatting {
    GOLD(0xFFAA00), GRAY(0xAAAAAA), GREEN(0x55FF55), AQUA(0x55FFFF), RED(0xFF5555), WHITE(0xFFFFFF);

    private final int rgb;

    ChatFormatting(int rgb) {
        this.rgb = rgb;
    }

    /** Plain: the colour as 0xRRGGBB. */
    public int rgb() {
        return rgb;
    }
}

// Stand-in for the client's options: GUI hidden flag and the text background opacity that name labels use.
package net.minecraft.client;

public class Options {
    public boolean hideGui;
    /** When set (the default), only chat gets the configured background; labels use the caller's default. */
    public boolean backgroundForChatOnly = true;
    public double textBackgroundOpacity = 0.5;

    /** getBackgroundOpacity */
    public float m_92141_(float fallback) {
        return backgroundForChatOnly ? fallback : (float) textBackgroundOpacity;
    }
}

// Stand-in for the client's keyboard handler: holds the clipboard text that copy and paste use.
package net.minecraft.client;

public class KeyboardHandler {
    private String clipboard = "";

    /** setClipboard */
    public void m_90911_(String text) {
        clipboard = text == null ? "" : text;
    }

    /** getClipboard */
    public String m_90876_() {
        return clipboard;
    }
}

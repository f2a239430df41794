/*
 * Handles the open-editor message on the client by replacing the current screen with a trader
 * editor built from that message, and does nothing while mc.f_91073_ is null.
 */
package de.peldedor.traders.client;

import de.peldedor.traders.client.editor.TraderEditorScreen;
import de.peldedor.traders.network.OpenEditorMessage;

import net.minecraft.client.Minecraft;

/** Client-side packet target. */
public final class ClientPackets {
    private ClientPackets() {}

    public static void openEditor(OpenEditorMessage m) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) {
            return;
        }
        mc.m_91152_(TraderEditorScreen.forEntity(m));
    }
}

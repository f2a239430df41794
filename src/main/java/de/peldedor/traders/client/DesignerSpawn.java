package de.peldedor.traders.client;

import de.peldedor.traders.client.editor.TraderEditorScreen;
import de.peldedor.traders.model.TraderData;
import de.peldedor.traders.network.ModNetwork;
import de.peldedor.traders.network.SpawnTraderMessage;

import javax.annotation.Nullable;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;

/**
 * Opens the editor with a fresh trader; on confirm, asks the server to spawn it
 * at the given block.
 */
public final class DesignerSpawn {
    private DesignerSpawn() {}

    /**
     * The trader starts from default data, and the block position is copied to an immutable one
     * before the callback keeps it for later.
     */
    public static void open(@Nullable Screen parent, BlockPos pos) {
        TraderEditorScreen.openDesigner(parent, new TraderData(),
                d -> ModNetwork.sendToServer(new SpawnTraderMessage(pos.m_7949_(), d.toTag())));
    }
}

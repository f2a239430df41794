// Stand-in for the trading screen: a 276 x 166 panel over a (server-side) merchant menu; closing it on the client closes the player's menu.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraftforge.fml.GameHost;

public class MerchantScreen extends Screen {
    private static final int IMAGE_WIDTH = 276;
    private static final int IMAGE_HEIGHT = 166;
    /** The menu shown (one JVM: the server's menu object itself). */
    public final MerchantMenu menu;
    private int leftPos;
    private int topPos;

    public MerchantScreen(MerchantMenu menu, Inventory inventory, Component title) {
        super(title);
        this.menu = menu;
    }

    @Override
    protected void m_7856_() {
        leftPos = (f_96543_ - IMAGE_WIDTH) / 2;
        topPos = (f_96544_ - IMAGE_HEIGHT) / 2;
    }

    public int getXSize() {
        return IMAGE_WIDTH;
    }

    public int getGuiLeft() {
        return leftPos;
    }

    public int getGuiTop() {
        return topPos;
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        m_280273_(g);
        // Minecraft draws the offer list and slots; this stub fills a grey panel with the title
        // only.
        g.m_280509_(leftPos, topPos, leftPos + IMAGE_WIDTH, topPos + IMAGE_HEIGHT, 0xFFC6C6C6);
        g.m_280614_(f_96547_, f_96539_, leftPos + 8, topPos + 6, 0xFF404040, false);
        super.m_88315_(g, mouseX, mouseY, partialTick);
    }

    /** The player leaving the screen leaves the menu, which ends the trading session. */
    @Override
    public void removed() {
        GameHost host = GameHost.current();
        ServerPlayer player = host == null ? null : host.player;
        if (player != null && player.f_36096_ == menu) {
            player.m_6915_();
        }
    }
}

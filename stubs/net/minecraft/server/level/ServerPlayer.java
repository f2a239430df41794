// Stand-in for Minecraft's server player: op level, game mode, open menu, and the chat / action-bar messages and particles it received.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.GameType;
import net.minecraftforge.fml.GameHost;

public class ServerPlayer extends Player {
    /** server */
    public final MinecraftServer f_8924_;
    /** System and chat messages, in order. */
    public final List<Component> chat = new ArrayList<>();
    /** Action-bar messages, in order. */
    public final List<Component> actionBar = new ArrayList<>();
    /** Particles sent to this player (each send counts its particle count, at least 1). */
    public int particlesReceived;

    private GameType gameMode = GameType.SURVIVAL;
    @Nullable
    private Screen menuScreen;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.f_8924_ = server;
    }

    /** serverLevel */
    public ServerLevel m_284548_() {
        return (ServerLevel) m_9236_();
    }

    /** sendSystemMessage */
    @Override
    public void m_213846_(Component message) {
        chat.add(message);
    }

    /** displayClientMessage: to the action bar or the chat. */
    @Override
    public void m_5661_(Component message, boolean overlay) {
        (overlay ? actionBar : chat).add(message);
    }

    /** hasPermissions: the server's op level for this player is at least {@code level}. */
    @Override
    public boolean m_20310_(int level) {
        return f_8924_.opLevel(m_20148_()) >= level;
    }

    public void setOpLevel(int level) {
        f_8924_.setOpLevel(m_20148_(), level);
    }

    public void setGameMode(GameType mode) {
        this.gameMode = mode;
    }

    /** isCreative */
    @Override
    public boolean m_7500_() {
        return gameMode == GameType.CREATIVE;
    }

    /** isSpectator */
    @Override
    public boolean m_5833_() {
        return gameMode == GameType.SPECTATOR;
    }

    /** The host's local player, the one whose client runs in this JVM. */
    public boolean isLocal() {
        GameHost host = GameHost.current();
        return host != null && host.player == this;
    }

    /** Opens a menu (closing the current one); the local player's client shows {@code screen}. */
    public void openMenu(AbstractContainerMenu menu, Supplier<Screen> screen) {
        m_6915_();
        this.f_36096_ = menu;
        if (isLocal()) {
            this.menuScreen = screen.get();
            Minecraft.m_91087_().m_91152_(menuScreen);
        }
    }

    /** closeContainer: the open menu is told, and the client's screen for it closes. */
    @Override
    public void m_6915_() {
        super.m_6915_();
        Screen screen = menuScreen;
        this.menuScreen = null;
        if (screen != null && Minecraft.m_91087_().f_91080_ == screen) {
            Minecraft.m_91087_().m_91152_(null);
        }
    }
}

// Stand-in for Minecraft's client-side player: skin info, which falls back to the default skin picked by the profile UUID.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import javax.annotation.Nullable;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

public abstract class AbstractClientPlayer extends Player {
    protected AbstractClientPlayer(ClientLevel level, GameProfile profile) {
        super(level, profile);
    }

    private boolean slimDefault() {
        return (m_20148_().hashCode() & 1) == 1;
    }

    /** The skin texture: the default Steve or Alex skin (no skin is ever downloaded here). */
    public ResourceLocation m_108560_() {
        return new ResourceLocation("minecraft", slimDefault()
                ? "textures/entity/player/slim/alex.png" : "textures/entity/player/wide/steve.png");
    }

    /** "slim" (Alex arms) or "default" (Steve arms). */
    public String m_108564_() {
        return slimDefault() ? "slim" : "default";
    }

    /** Whether the skin texture is loaded. */
    public boolean m_108559_() {
        // Always false here; Minecraft asks the player's tab-list info whether its skin has
        // loaded.
        return false;
    }

    /** The cape texture, or null for none. */
    @Nullable
    public ResourceLocation m_108561_() {
        return null;
    }

    /** Whether the player has tab-list info (a server connection entry); never here. */
    public boolean m_108555_() {
        return false;
    }
}

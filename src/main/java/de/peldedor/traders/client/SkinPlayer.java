/*
 * Acts as a player entity that wears a skin looked up by name or UUID. Its UUID is derived from
 * "kobasetraders:" plus the skin string, so equal skin strings give equal UUIDs. The texture and
 * model-type overrides ask SkinCache on every call and use the loaded skin once the entry is
 * LOADED. Until then they fall back to the Alex or Steve texture according to slimDefault.
 */
package de.peldedor.traders.client;

import com.mojang.authlib.GameProfile;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.PlayerModelPart;

/** A player entity borrowing the given skin; until the texture resolves, the default skin shows. */
final class SkinPlayer extends RemotePlayer {
    private final String skin;
    private final boolean slimDefault;

    SkinPlayer(ClientLevel level, String skin, boolean slimDefault) {
        super(level, new GameProfile(
                UUID.nameUUIDFromBytes(("kobasetraders:" + skin).getBytes(StandardCharsets.UTF_8)),
                "Trader"));
        this.skin = skin;
        this.slimDefault = slimDefault;
    }

    @Nullable
    private SkinCache.Entry entry() {
        // SkinCache.get starts the lookup on first use. An entry counts here only when it is
        // LOADED with a non-null texture, so LOADING and FAILED entries both mean the default skin
        // is used.
        SkinCache.Entry e = SkinCache.get(skin);
        return e != null && e.state == SkinCache.State.LOADED && e.texture != null ? e : null;
    }

    @Override
    public ResourceLocation m_108560_() {
        SkinCache.Entry e = entry();
        return e != null ? e.texture : (slimDefault ? SkinCache.ALEX : SkinCache.STEVE);
    }

    @Override
    public String m_108564_() {
        SkinCache.Entry e = entry();
        // The arm model follows the loaded skin's metadata; before loading it follows slimDefault,
        // so the fallback texture and model type always agree.
        return (e != null ? e.slim : slimDefault) ? "slim" : "default";
    }

    @Override
    public boolean m_108559_() {
        return true;
    }

    @Override
    @Nullable
    public ResourceLocation m_108561_() {
        return null;
    }

    @Override
    public boolean m_108555_() {
        return false;
    }

    @Override
    public boolean m_36170_(PlayerModelPart part) {
        // every model part except the cape
        return part != PlayerModelPart.CAPE;
    }

    @Override
    public boolean m_5833_() {
        return false;
    }

    @Override
    public boolean m_7500_() {
        return false;
    }
}

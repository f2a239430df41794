// Stand-in for Mojang's session service: there is no network here, so a profile lookup returns the profile unchanged (no textures).
package com.mojang.authlib.minecraft;

import com.mojang.authlib.GameProfile;

public class MinecraftSessionService {
    /** fillProfileProperties: finds nothing here, so the skin lookup that asked ends FAILED. */
    public GameProfile fillProfileProperties(GameProfile profile, boolean requireSecure) {
        return profile;
    }
}

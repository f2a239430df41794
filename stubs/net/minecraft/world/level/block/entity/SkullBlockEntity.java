// Stand-in for the skull block entity's cached profile lookup: runs off the main thread and ends without a profile (no network here).
package net.minecraft.world.level.block.entity;

import com.mojang.authlib.GameProfile;

import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import javax.annotation.Nullable;

public class SkullBlockEntity {
    private SkullBlockEntity() {}

    /** updateGameprofile: the lookup finds no textures, so the callback gets the profile back as given. */
    public static void m_155738_(@Nullable GameProfile profile, Consumer<GameProfile> callback) {
        // Minecraft calls back on the main thread.
        CompletableFuture.runAsync(() -> callback.accept(profile));
    }
}

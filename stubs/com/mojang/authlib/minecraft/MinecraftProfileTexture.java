// Stand-in for authlib's profile texture: its type and metadata (e.g. model=slim); none is ever made or fetched here.
package com.mojang.authlib.minecraft;

import java.util.Map;

import javax.annotation.Nullable;

public class MinecraftProfileTexture {
    public enum Type { SKIN }

    private final Map<String, String> metadata = Map.of();

    @Nullable
    public String getMetadata(String key) {
        // Always null: metadata is empty.
        return metadata.get(key);
    }
}

// Stand-in for authlib's profile texture: a texture url with its metadata (e.g. model=slim); none is ever fetched here.
package com.mojang.authlib.minecraft;

import java.util.Map;

import javax.annotation.Nullable;

public class MinecraftProfileTexture {
    public enum Type { SKIN, CAPE, ELYTRA }

    private final String url;
    private final Map<String, String> metadata;

    public MinecraftProfileTexture(String url, Map<String, String> metadata) {
        this.url = url;
        this.metadata = metadata;
    }

    @Nullable
    public String getMetadata(String key) {
        return metadata.get(key);
    }
}

// Stand-in for authlib's GameProfile: a player id and name with a property map (here no profile ever gets "textures").
package com.mojang.authlib;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

public class GameProfile {
    @Nullable
    private final UUID id;
    @Nullable
    private final String name;
    private final Map<String, String> properties = new HashMap<>();

    /**
     * Takes both null; authlib throws when both are blank.
     */
    public GameProfile(@Nullable UUID id, @Nullable String name) {
        this.id = id;
        this.name = name;
    }

    @Nullable
    public UUID getId() {
        return id;
    }

    @Nullable
    public String getName() {
        return name;
    }

    /** Property name to value (authlib keeps a multimap; one value a name is enough here). */
    public Map<String, String> getProperties() {
        return properties;
    }
}

// Stand-in for Minecraft's (and Forge's) registry: ids to values in insertion order, the reverse map, and tags of ids.
package net.minecraft.core;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public class Registry<T> implements Iterable<T> {
    private final ResourceKey<? extends Registry<T>> key;
    @Nullable private final ResourceLocation defaultId;
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> ids = new IdentityHashMap<>();
    private final Map<ResourceLocation, Set<ResourceLocation>> tags = new HashMap<>();

    /** {@code defaultId}, if not null, names the value that {@link #getValue} returns for unknown ids. */
    public Registry(ResourceKey<? extends Registry<T>> key, @Nullable String defaultId) {
        this.key = key;
        this.defaultId = defaultId == null ? null : new ResourceLocation(defaultId);
    }

    /** Adds {@code value} under {@code id}; an id or a value can be registered only once. */
    public <V extends T> V register(ResourceLocation id, V value) {
        // This stub never freezes, unlike Minecraft, which rejects registering into a frozen
        // built-in registry.
        if (byId.containsKey(id) || ids.containsKey(value)) {
            throw new IllegalStateException("Already registered in " + key.location() + ": " + id);
        }
        byId.put(id, value);
        ids.put(value, id);
        return value;
    }

    /** Adds ids to the tag {@code tag}; they need not be registered yet. */
    public void addToTag(ResourceLocation tag, Collection<ResourceLocation> members) {
        tags.computeIfAbsent(tag, k -> new HashSet<>()).addAll(members);
    }

    public boolean isInTag(TagKey<T> tag, T value) {
        ResourceLocation id = ids.get(value);
        return id != null && tags.getOrDefault(tag.location(), Set.of()).contains(id);
    }

    /** keySet: every registered id. */
    public Set<ResourceLocation> m_6566_() {
        return Collections.unmodifiableSet(byId.keySet());
    }

    /** getOptional: the value of an id, empty when unknown. */
    public Optional<T> m_6612_(@Nullable ResourceLocation id) {
        return Optional.ofNullable(id == null ? null : byId.get(id));
    }

    /** getKey: the id of a value, null when it is not registered. */
    @Nullable
    public ResourceLocation m_7981_(T value) {
        // Null even when the registry has a default, unlike Minecraft's defaulted registries,
        // which return the default id.
        return ids.get(value);
    }

    // Forge's IForgeRegistry view (ForgeRegistries.* are these same registries).

    @Nullable
    public ResourceLocation getKey(T value) {
        return ids.get(value);
    }

    /** The value of an id; for an unknown id the registry's default value (or null without one). */
    @Nullable
    public T getValue(@Nullable ResourceLocation id) {
        T value = id == null ? null : byId.get(id);
        return value != null || defaultId == null ? value : byId.get(defaultId);
    }

    public boolean containsKey(@Nullable ResourceLocation id) {
        return id != null && byId.containsKey(id);
    }

    public Collection<T> getValues() {
        return Collections.unmodifiableCollection(byId.values());
    }

    public Set<ResourceLocation> getKeys() {
        return m_6566_();
    }

    @Override
    public Iterator<T> iterator() {
        return getValues().iterator();
    }
}

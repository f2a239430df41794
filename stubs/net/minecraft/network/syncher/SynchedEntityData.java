// Stand-in for Minecraft's synched entity data: typed values per entity, reported on change, copied to client copies.
package net.minecraft.network.syncher;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import net.minecraft.world.entity.Entity;

public class SynchedEntityData {
    private static int nextId;

    private final Entity entity;
    private final Map<Integer, Item<?>> items = new LinkedHashMap<>();

    public SynchedEntityData(Entity entity) {
        this.entity = entity;
    }

    /** A new key (ids are unique across all entity classes here). */
    public static <T> EntityDataAccessor<T> m_135353_(Class<? extends Entity> owner, EntityDataSerializer<T> serializer) {
        synchronized (SynchedEntityData.class) {
            // This counter is global and has no upper bound. Real ids count per class hierarchy
            // and throw above 254.
            return new EntityDataAccessor<>(nextId++, serializer);
        }
    }

    public <T> void m_135372_(EntityDataAccessor<T> key, T value) {
        if (items.containsKey(key.id())) {
            throw new IllegalArgumentException("Duplicate synched data id " + key.id());
        }
        items.put(key.id(), new Item<>(key, value));
    }

    public <T> T m_135370_(EntityDataAccessor<T> key) {
        return item(key).value;
    }

    /** Sets a value; a changed value is reported to the entity. */
    public <T> void m_135381_(EntityDataAccessor<T> key, T value) {
        Item<T> item = item(key);
        if (!Objects.equals(item.value, value)) {
            item.value = value;
            entity.m_7350_(key);
        }
    }

    /**
     * Plain: takes every value of {@code server} that differs from this one (a copy of it) and
     * reports each to this entity.
     */
    public void copyFrom(SynchedEntityData server) {
        for (Item<?> from : server.items.values()) {
            copyItem(from);
        }
    }

    private <T> void copyItem(Item<T> from) {
        Item<T> to = item(from.key);
        if (!Objects.equals(to.value, from.value)) {
            to.value = from.key.serializer().m_7020_(from.value);
            entity.m_7350_(from.key);
        }
    }

    @SuppressWarnings("unchecked")
    private <T> Item<T> item(EntityDataAccessor<T> key) {
        Item<T> item = (Item<T>) items.get(key.id());
        if (item == null) {
            throw new IllegalArgumentException("Unknown synched data id " + key.id() + " for " + entity);
        }
        return item;
    }

    private static final class Item<T> {
        final EntityDataAccessor<T> key;
        T value;

        Item(EntityDataAccessor<T> key, T value) {
            this.key = key;
            this.value = value;
        }
    }
}

// Stand-in for Forge's RegistryObject: a named handle that its DeferredRegister fills on the registry event.
package net.minecraftforge.registries;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;

public final class RegistryObject<T> implements Supplier<T> {
    private final ResourceLocation id;
    private T value;

    RegistryObject(ResourceLocation id) {
        this.id = id;
    }

    void fill(T value) {
        this.value = value;
    }

    /** The registered value; throws before the registry event has run. */
    @Override
    public T get() {
        if (value == null) {
            throw new NullPointerException("Registry object not present yet: " + id);
        }
        return value;
    }

    public ResourceLocation getId() {
        return id;
    }
}

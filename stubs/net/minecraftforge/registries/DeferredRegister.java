// Stand-in for Forge's DeferredRegister: collects suppliers and registers them when RegisterEvent is posted on the mod bus.
package net.minecraftforge.registries;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.IEventBus;

public final class DeferredRegister<T> {
    private final Registry<T> registry;
    private final String modId;
    private final Map<RegistryObject<? extends T>, Supplier<? extends T>> entries = new LinkedHashMap<>();
    private boolean done;

    private DeferredRegister(Registry<T> registry, String modId) {
        this.registry = registry;
        this.modId = modId;
    }

    public static <B> DeferredRegister<B> create(Registry<B> registry, String modId) {
        return new DeferredRegister<>(registry, modId);
    }

    /** Remembers {@code sup} under modId:name; its value is made and registered on the registry event. */
    public <I extends T> RegistryObject<I> register(String name, Supplier<? extends I> sup) {
        if (done) {
            throw new IllegalStateException("Registry event already fired for " + modId);
        }
        RegistryObject<I> obj = new RegistryObject<>(new ResourceLocation(modId, name));
        entries.put(obj, sup);
        return obj;
    }

    /** Listens on the mod bus for the registry event. */
    public void register(IEventBus bus) {
        // Any RegisterEvent fills this register; Forge's event names one registry and each
        // register fills only its own.
        bus.addListener((RegisterEvent event) -> onRegister());
    }

    @SuppressWarnings("unchecked")
    private void onRegister() {
        if (done) {
            return;
        }
        done = true;
        entries.forEach((obj, sup) -> {
            T value = sup.get();
            registry.register(obj.getId(), value);
            ((RegistryObject<T>) obj).fill(value);
        });
    }
}

// Stand-in for NeoForge's DeferredRegister: values a mod registers when its bus fires registration.
package net.neoforged.neoforge.registries;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.IEventBus;

public final class DeferredRegister<T> {

    private final Registry<T> registry;
    private final String namespace;
    private final Map<DeferredHolder<T, ? extends T>, Supplier<? extends T>> entries = new LinkedHashMap<>();

    private DeferredRegister(Registry<T> registry, String namespace) {
        this.registry = registry;
        this.namespace = namespace;
    }

    public static <T> DeferredRegister<T> create(Registry<T> registry, String namespace) {
        return new DeferredRegister<>(registry, namespace);
    }

    public <I extends T> DeferredHolder<T, I> register(String name, Supplier<? extends I> value) {
        DeferredHolder<T, I> holder = new DeferredHolder<>(ResourceLocation.fromNamespaceAndPath(namespace, name));
        entries.put(holder, value);
        return holder;
    }

    /** Registers every value when registration fires on the mod bus. */
    @SuppressWarnings("unchecked")
    public void register(IEventBus modBus) {
        // Every entry is registered on each RegisterEvent here, whereas NeoForge fires the event
        // once per registry and registers only the entries for its own registry.
        modBus.addListener(RegisterEvent.class, event -> entries.forEach((holder, value) -> {
            T made = value.get();
            registry.register(holder.id(), made);
            ((DeferredHolder<T, T>) holder).bind(made);
        }));
    }
}

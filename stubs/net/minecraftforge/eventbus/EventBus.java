// Stand-in for Forge's event bus: a plain map from event class to listeners, types found with typetools.
package net.minecraftforge.eventbus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.jodah.typetools.TypeResolver;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;

public class EventBus implements IEventBus {
    private final Map<Class<?>, List<Consumer<Event>>> listeners = new HashMap<>();

    @Override
    @SuppressWarnings("unchecked")
    public synchronized <T extends Event> void addListener(Consumer<T> listener) {
        Class<?> type = TypeResolver.resolveRawArgument(Consumer.class, listener.getClass());
        if (!Event.class.isAssignableFrom(type)) {
            throw new IllegalArgumentException("cannot tell the event type of listener " + listener);
        }
        listeners.computeIfAbsent(type, k -> new ArrayList<>()).add((Consumer<Event>) listener);
    }

    /** Listeners run in the order they were added, most specific class first; a cancelled event stops. */
    @Override
    public boolean post(Event event) {
        for (Class<?> c = event.getClass(); c != Object.class; c = c.getSuperclass()) {
            List<Consumer<Event>> list;
            synchronized (this) {
                list = List.copyOf(listeners.getOrDefault(c, List.of()));
            }
            for (Consumer<Event> listener : list) {
                // A cancel ends posting here; Forge still calls listeners registered to receive
                // cancelled events.
                if (event.isCanceled()) {
                    return true;
                }
                listener.accept(event);
            }
        }
        return event.isCanceled();
    }
}

// Stand-in for Forge's event bus interface: listeners by event type, and posting.
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

public interface IEventBus {
    /** Adds a listener for the event type its Consumer is declared with (resolved at run time). */
    <T extends Event> void addListener(Consumer<T> listener);

    /** Runs the listeners of the event's class and its superclasses; true if it ended cancelled. */
    boolean post(Event event);
}

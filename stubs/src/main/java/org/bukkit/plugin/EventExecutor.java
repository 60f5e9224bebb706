// Stand-in for Spigot 1.17's org.bukkit.plugin.EventExecutor: calls one event handler.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.bukkit.event.Event;
import org.bukkit.event.EventException;
import org.bukkit.event.Listener;

public interface EventExecutor {
    void execute(Listener listener, Event event) throws EventException;

    /** An executor calling the handler method, for events that are instances of eventClass only. */
    static EventExecutor create(Method m, Class<? extends Event> eventClass) {
        m.setAccessible(true);
        return (listener, event) -> {
            if (!eventClass.isInstance(event)) {
                return;
            }
            try {
                m.invoke(listener, event);
            } catch (InvocationTargetException e) {
                throw new EventException(e.getCause());
            } catch (Throwable t) {
                throw new EventException(t);
            }
        };
    }
}

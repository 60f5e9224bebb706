// Stand-in for Spigot 1.17's org.bukkit.event.HandlerList: the registered listeners of one event
// class. Every instance is kept in a static registry, so a listener or plug-in can be removed from
// all of them at once.
package org.bukkit.event;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.RegisteredListener;

public class HandlerList {
    private static final List<HandlerList> allLists = new CopyOnWriteArrayList<>();

    /** Registration order; getRegisteredListeners sorts it by priority. */
    private final List<RegisteredListener> handlers = new CopyOnWriteArrayList<>();
    private volatile RegisteredListener[] baked;

    public HandlerList() {
        allLists.add(this);
    }

    public synchronized void register(RegisteredListener listener) {
        if (handlers.contains(listener)) {
            throw new IllegalStateException("This listener is already registered to priority "
                    + listener.getPriority());
        }
        handlers.add(listener);
        baked = null;
    }

    public synchronized void unregister(RegisteredListener listener) {
        if (handlers.remove(listener)) {
            baked = null;
        }
    }

    public synchronized void unregister(Plugin plugin) {
        if (handlers.removeIf(listener -> listener.getPlugin().equals(plugin))) {
            baked = null;
        }
    }

    public synchronized void unregister(Listener listener) {
        if (handlers.removeIf(registered -> registered.getListener() == listener)) {
            baked = null;
        }
    }

    /** The listeners by priority, LOWEST to MONITOR, in registration order within one priority. */
    public RegisteredListener[] getRegisteredListeners() {
        RegisteredListener[] result = baked;
        if (result == null) {
            synchronized (this) {
                List<RegisteredListener> sorted = new ArrayList<>(handlers);
                sorted.sort(Comparator.comparingInt(listener -> listener.getPriority().getSlot()));
                result = sorted.toArray(new RegisteredListener[0]);
                baked = result;
            }
        }
        return result;
    }

    public static void unregisterAll() {
        for (HandlerList list : allLists) {
            synchronized (list) {
                list.handlers.clear();
                list.baked = null;
            }
        }
    }

    public static void unregisterAll(Plugin plugin) {
        for (HandlerList list : allLists) {
            list.unregister(plugin);
        }
    }

    public static void unregisterAll(Listener listener) {
        for (HandlerList list : allLists) {
            list.unregister(listener);
        }
    }

    public static ArrayList<HandlerList> getHandlerLists() {
        return new ArrayList<>(allLists);
    }
}

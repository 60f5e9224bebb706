// Stand-in for Spigot 1.17's org.bukkit.event.EventException: wraps what an event handler threw.
package org.bukkit.event;

public class EventException extends Exception {
    public EventException(Throwable cause) {
        super(cause);
    }

    public EventException(Throwable cause, String message) {
        super(message, cause);
    }
}

package com.sytaro.dragons.util.scheduler;

import lombok.Getter;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Fired on the main thread by Updater each time the period of its type has passed.
 */
public class UpdateEvent extends Event {
    @Getter
    private final UpdateType type;

    public UpdateEvent(final UpdateType type) {
        this.type = type;
    }

    /**
     * Shared by getHandlers and the static getHandlerList, as Bukkit event registration requires.
     */
    private static final HandlerList handlers = new HandlerList();

    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}

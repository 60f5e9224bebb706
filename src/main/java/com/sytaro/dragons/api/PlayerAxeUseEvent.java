/*
 * Lets Bukkit listeners see a player's axe leap together with the kit in use, and veto it through
 * the Cancellable flag; the player and kit are fixed at construction.
 */
package com.sytaro.dragons.api;

import com.sytaro.dragons.game.kits.Kit;

import lombok.Getter;
import lombok.Setter;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Raised when a player leaps with the kit's axe; cancelling it stops the leap.
 */
public class PlayerAxeUseEvent extends Event implements Cancellable {
    @Getter
    private final Player player;
    @Getter
    private final Kit kit;
    /**
     * Starts false; Lombok generates isCancelled and setCancelled, which satisfy Cancellable.
     */
    @Getter
    @Setter
    private boolean cancelled;

    public PlayerAxeUseEvent(final Player player, final Kit kit) {
        this.player = player;
        this.kit = kit;
    }

    /**
     * One list for all instances, returned by getHandlers and by the static getHandlerList that
     * Bukkit looks up when listeners register.
     */
    private static final HandlerList handlers = new HandlerList();

    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}

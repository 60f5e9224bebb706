/*
 * Carries a started game and its type to Bukkit listeners; both are fixed at construction and read
 * through the Lombok getters.
 */
package com.sytaro.dragons.api;

import com.sytaro.dragons.game.GameType;
import com.sytaro.dragons.game.IGame;

import lombok.Getter;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Raised when a game starts (its grace period begins), with its type.
 */
public class GameStartEvent extends Event {
    @Getter
    private final IGame game;
    @Getter
    private final GameType type;

    public GameStartEvent(final IGame game, final GameType type) {
        this.game = game;
        this.type = type;
    }

    /**
     * One list shared by every instance; Bukkit finds listeners through the static getHandlerList,
     * so both methods return this same list.
     */
    private static final HandlerList handlers = new HandlerList();

    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}

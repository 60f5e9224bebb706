/*
 * Bukkit event that describes a finished game: the game, its type, the winner's player data and an
 * optional positions list, all fixed at construction and exposed through Lombok getters. One
 * static handler list serves every instance.
 */
package com.sytaro.dragons.api;

import com.sytaro.dragons.game.GamePlayer;
import com.sytaro.dragons.game.GameType;
import com.sytaro.dragons.game.IGame;

import java.util.List;

import lombok.Getter;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class GameEndEvent extends Event {
    @Getter
    private final IGame game;
    @Getter
    private final GameType type;
    @Getter
    private final GamePlayer winner;
    @Getter
    private final List<Player> positions;

    public GameEndEvent(final IGame game, final GameType type, final GamePlayer winner) {
        this.game = game;
        this.type = type;
        this.winner = winner;
        // This constructor leaves positions null, so listeners must null-check getPositions before
        // iterating.
        positions = null;
    }

    public GameEndEvent(final IGame game, final GameType type, final GamePlayer winner, final List<Player> positions) {
        this.game = game;
        this.type = type;
        this.winner = winner;
        this.positions = positions;
    }

    private static final HandlerList handlers = new HandlerList();

    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}

/*
 * Holds one player's name and two win counts, read back from the database for leaderboard ranking.
 */
package com.sytaro.dragons.leaderboard;

import java.util.Map;

public class OfflineGamePlayer {

    private int dragonsWins;
    private int dragonEscapeWins;
    /**
     * The player name, also used as the key in LeaderboardManager's data map.
     */
    private final String player;
    private Map<String, Long> timer;

    public OfflineGamePlayer(String name) {
        this.player = name;
    }

    public String getPlayer() {
        return player;
    }

    public int getDragonEscapeWins() {
        return dragonEscapeWins;
    }

    public int getDragonsWins() {
        return dragonsWins;
    }

    public void setDragonEscapeWins(int dragonEscapeWins) {
        this.dragonEscapeWins = dragonEscapeWins;
    }

    public void setDragonsWins(int dragonsWins) {
        this.dragonsWins = dragonsWins;
    }
}

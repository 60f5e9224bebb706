// Stand-in for Spigot 1.17's org.bukkit.scoreboard.Team: only the members Dragons calls.
package org.bukkit.scoreboard;

import org.bukkit.OfflinePlayer;

public interface Team {

    @Deprecated
    void addPlayer(OfflinePlayer player) throws IllegalStateException, IllegalArgumentException;

    @Deprecated
    boolean removePlayer(OfflinePlayer player) throws IllegalStateException, IllegalArgumentException;
}

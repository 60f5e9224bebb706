// Stand-in for Spigot 1.17's org.bukkit.scoreboard.Objective: only the members Dragons calls.
package org.bukkit.scoreboard;

public interface Objective {

    void setDisplayName(String displayName) throws IllegalStateException, IllegalArgumentException;

    void setDisplaySlot(DisplaySlot slot) throws IllegalStateException;

    Score getScore(String entry) throws IllegalArgumentException, IllegalStateException;
}

// Stand-in for Spigot 1.17's org.bukkit.scoreboard.Score.
package org.bukkit.scoreboard;

public interface Score {

    void setScore(int score) throws IllegalStateException;
}

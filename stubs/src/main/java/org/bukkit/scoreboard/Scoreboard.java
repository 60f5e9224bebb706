// Stand-in for Spigot 1.17's org.bukkit.scoreboard.Scoreboard: only the members Dragons calls.
package org.bukkit.scoreboard;

import java.util.Set;

public interface Scoreboard {
    Objective registerNewObjective(String name, String criteria) throws IllegalArgumentException;

    void resetScores(String entry) throws IllegalArgumentException;

    Team getTeam(String teamName) throws IllegalArgumentException;

    Set<Team> getTeams();
}

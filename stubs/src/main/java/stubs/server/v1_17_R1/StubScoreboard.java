// Stands in for the server's scoreboards (CraftScoreboard and its manager, objectives and scores).
package stubs.server.v1_17_R1;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Score;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.ScoreboardManager;
import org.bukkit.scoreboard.Team;

/**
 * Keeps objectives, their scores and the display slots under one lock; teams and criteria are not
 * kept.
 */
class StubScoreboard implements Scoreboard {
    private final Map<String, Obj> objectives = new LinkedHashMap<>();
    private final Map<DisplaySlot, Obj> slots = new EnumMap<>(DisplaySlot.class);

    /** The sidebar's title followed by "score entry" lines, highest score first; empty without a sidebar. */
    synchronized List<String> sidebar() {
        List<String> lines = new ArrayList<>();
        Obj side = slots.get(DisplaySlot.SIDEBAR);
        if (side == null) {
            return lines;
        }
        lines.add(side.displayName);
        List<Map.Entry<String, Integer>> entries = new ArrayList<>(side.scores.entrySet());
        entries.sort((a, b) -> b.getValue().equals(a.getValue()) ? a.getKey().compareTo(b.getKey())
                : Integer.compare(b.getValue(), a.getValue()));
        for (Map.Entry<String, Integer> entry : entries) {
            lines.add(entry.getValue() + " " + entry.getKey());
        }
        return lines;
    }

    @Override
    public synchronized Objective registerNewObjective(String name, String criteria) {
        if (objectives.containsKey(name)) {
            throw new IllegalArgumentException("An objective of name '" + name + "' already exists");
        }
        Obj objective = new Obj(name);
        objectives.put(name, objective);
        return objective;
    }

    @Override
    public synchronized void resetScores(String entry) {
        for (Obj objective : objectives.values()) {
            objective.scores.remove(entry);
        }
    }

    /** No team is ever registered here. */
    @Override
    public Team getTeam(String teamName) {
        return null;
    }

    @Override
    public Set<Team> getTeams() {
        return new HashSet<>();
    }

    /** The main scoreboard and new empty ones. */
    static class Manager implements ScoreboardManager {
        private final StubScoreboard main = new StubScoreboard();

        @Override
        public Scoreboard getMainScoreboard() {
            return main;
        }

        @Override
        public Scoreboard getNewScoreboard() {
            return new StubScoreboard();
        }
    }

    /** An objective: its display name, slot and scores. */
    class Obj implements Objective {
        private String displayName;
        private final Map<String, Integer> scores = new LinkedHashMap<>();

        Obj(String name) {
            this.displayName = name;
        }

        @Override
        public void setDisplayName(String value) {
            synchronized (StubScoreboard.this) {
                displayName = value;
            }
        }

        @Override
        public void setDisplaySlot(DisplaySlot slot) {
            synchronized (StubScoreboard.this) {
                slots.values().removeIf(o -> o == this);
                if (slot != null) {
                    slots.put(slot, this);
                }
            }
        }

        @Override
        public Score getScore(String entry) {
            // The returned score only writes its value into this objective and cannot be read
            // back, unlike a Bukkit score.
            return score -> {
                synchronized (StubScoreboard.this) {
                    scores.put(entry, score);
                }
            };
        }
    }
}

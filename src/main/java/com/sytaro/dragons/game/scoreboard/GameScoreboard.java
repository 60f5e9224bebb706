/*
 * Builds a per-game sidebar scoreboard from a list of elements and sends only changed lines to
 * Bukkit. Callers add plain, blank or keyed score lines. draw() flattens each element's lines in
 * order, makes them unique, and compares them with the fifteen slots it remembers from the last
 * draw. Elements persist across draws until reset() clears them, so a rebuild runs reset, then the
 * write calls, then draw.
 */
package com.sytaro.dragons.game.scoreboard;

import com.sytaro.dragons.game.IGame;
import com.sytaro.dragons.util.MathUtils;
import com.sytaro.dragons.util.Util;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.Team;

public class GameScoreboard {
    private IGame game;
    private Scoreboard scoreboard;
    private Objective sideObjective;

    /**
     * Elements in display order; each one contributes one or more lines when draw() runs.
     */
    private ArrayList<ScoreboardElement> elements = new ArrayList<>();
    /**
     * Entry text last written to each sidebar slot, index 0 being the top line; null means the
     * slot is empty, and draw() diffs against this.
     */
    private String[] current = new String[15];
    private String title;

    private int shineIndex;
    private boolean shineDirection = true;

    public GameScoreboard(IGame game, String title) {
        this.setGame(game);
        // Two spaces pad each side of the colored title; the bold prefix is added only when it is
        // set as the display name.
        this.title = "  " + Util.colorString(title) + "  ";

        this.scoreboard = Bukkit.getScoreboardManager().getNewScoreboard();
        // The objective name gets a random suffix, and the "dummy" criterion means scores change
        // only through the setScore calls in draw().
        this.sideObjective = this.scoreboard.registerNewObjective("Obj" + MathUtils.random(), "dummy");
        this.sideObjective.setDisplaySlot(DisplaySlot.SIDEBAR);
        this.sideObjective.setDisplayName(ChatColor.BOLD + this.title);
    }

    public Scoreboard getScoreboard() {
        return this.scoreboard;
    }

    public Objective getObjectiveSide() {
        return this.sideObjective;
    }

    /**
     * Adds text to the score group named key, creating a group ranked highest-first on first use.
     * With prefixScore the number leads the text, so score 7 and "Bob" gives "7 Bob". The text is
     * the map key inside the group, so writing the same text again replaces its score rather than
     * adding a line.
     */
    public void writeOrdered(String key, String text, int score, boolean prefixScore) {
        if (prefixScore) {
            text = score + " " + text;
        }
        String cleaned = this.clean(text);
        for (ScoreboardElement element : this.elements) {
            if (!(element instanceof ScoreboardElementScores)) continue;
            ScoreboardElementScores scores = (ScoreboardElementScores) element;
            if (!scores.isKey(key)) continue;
            scores.addScore(cleaned, score);
            return;
        }
        this.elements.add(new ScoreboardElementScores(key, cleaned, score, true));
    }

    /**
     * Team names are cut to 16 characters, so a 20-character name is looked up by its first 16.
     */
    private String fixLength(String name) {
        return name.substring(0, Math.min(16, name.length()));
    }

    public void setPlayerTeam(Player player, String name) {
        // Removes the player from every team on this scoreboard first, so the player ends up in at
        // most one team.
        for (Team existing : this.scoreboard.getTeams()) {
            existing.removePlayer(player);
        }
        if (name == null) {
            name = "";
        }
        name = this.fixLength(name);
        // If no team has that name, getTeam returns null and the exception is printed and
        // swallowed, which leaves the player in no team.
        try {
            Team team = this.scoreboard.getTeam(name);
            team.addPlayer(player);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public void resetScore(String entry) {
        this.scoreboard.resetScores(entry);
    }

    /**
     * Length is measured without color codes but the raw string is cut, so codes count toward the
     * 18 kept characters; "§a" plus 20 letters keeps only 16 letters.
     */
    public String clean(String text) {
        if (ChatColor.stripColor(text).length() > 18) {
            text = text.substring(0, 18);
        }
        return text;
    }

    public void write(String text) {
        String line = this.clean(Util.colorString(text));
        this.elements.add(new ScoreboardElementText(line));
    }

    public void writeBlank() {
        // Each blank is a single space, and several blanks stay distinct because draw() appends
        // resets to repeated lines.
        this.elements.add(new ScoreboardElementText(" "));
    }

    /**
     * Only 15 slots exist, so lines past the fifteenth are never shown.
     */
    public void draw() {
        List<String> draw = Lists.newArrayList();
        for (ScoreboardElement element : this.elements) {
            for (String text : element.getLines()) {
                // Scoreboard entries must be unique, so duplicates get padded with resets
                StringBuilder unique = new StringBuilder(text);
                boolean repeat;
                // Two blanks become " " and " " plus one reset, and a third blank gets two resets.
                do {
                    repeat = false;
                    for (String compare : draw) {
                        if (!unique.toString().equals(compare)) continue;
                        unique.append(ChatColor.RESET);
                        repeat = true;
                        break;
                    }
                } while (repeat);
                draw.add(unique.toString());
            }
        }
        HashSet<Integer> toWrite = new HashSet<>();
        HashSet<Integer> toReset = new HashSet<>();
        // A slot is reset when it held a line but nothing is drawn there now, and reset and
        // rewritten when its text changed; unchanged slots are left alone.
        for (int i = 0; i < 15; ++i) {
            if (i >= draw.size()) {
                if (this.current[i] == null) continue;
                toReset.add(i);
                continue;
            }
            if (this.current[i] != null && this.current[i].equals(draw.get(i))) continue;
            toReset.add(i);
            toWrite.add(i);
        }
        // All resets run before any writes because scores are keyed by entry text: a line moving
        // from slot 0 to slot 1 would otherwise have its new score cleared by slot 0's reset.
        for (Integer index : toReset) {
            if (this.current[index] != null) {
                this.resetScore(this.current[index]);
                this.current[index] = null;
            }
        }
        for (Integer index : toWrite) {
            String line = draw.get(index);
            // Score 15 - index gives slot 0 a score of 15 and slot 14 a score of 1, so the higher
            // scores, shown on top, follow draw order.
            this.getObjectiveSide().getScore(line).setScore(15 - index);
            this.current[index] = line;
        }
    }

    /**
     * Clears only the elements; lines already drawn stay on screen until the next draw() resets
     * them.
     */
    public void reset() {
        this.elements.clear();
    }

    public IGame getGame() {
        return game;
    }

    public void setGame(IGame game) {
        this.game = game;
    }
}

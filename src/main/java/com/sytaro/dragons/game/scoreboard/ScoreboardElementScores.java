/*
 * Holds keyed text-to-score entries and returns their texts sorted by score for GameScoreboard.
 */
package com.sytaro.dragons.game.scoreboard;

import java.util.ArrayList;
import java.util.HashMap;

public class ScoreboardElementScores extends ScoreboardElement {
    private String key;
    private HashMap<String, Integer> scores = new HashMap<>();
    private boolean higherIsBetter;

    public ScoreboardElementScores(String key, String text, int score, boolean higherIsBetter) {
        this.key = key;
        this.addScore(text, score);
        this.higherIsBetter = higherIsBetter;
    }

    /**
     * Selection sort: each pass scans the entries not yet listed and keeps the highest score, or
     * the lowest when higherIsBetter is false, so n entries take n passes. A tie goes to the last
     * tied key in HashMap order. For example, {a=3, b=7, c=5} gives b, c, a.
     */
    @Override
    public ArrayList<String> getLines() {
        ArrayList<String> lines = new ArrayList<>();
        while (lines.size() < this.scores.size()) {
            String bestKey = null;
            int bestScore = 0;
            for (String key : this.scores.keySet()) {
                if (lines.contains(key) || bestKey != null && (!this.higherIsBetter || this.scores.get(key) < bestScore) && (this.higherIsBetter || this.scores.get(key) > bestScore))
                    continue;
                bestKey = key;
                bestScore = this.scores.get(key);
            }
            lines.add(bestKey);
        }
        return lines;
    }

    public boolean isKey(String key) {
        return key.equals(this.key);
    }

    public void addScore(String text, int score) {
        this.scores.put(text, score);
    }

    public String getKey() {
        return this.key;
    }
}

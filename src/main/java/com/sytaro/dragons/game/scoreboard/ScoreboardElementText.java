/*
 * Wraps one fixed line as a scoreboard element.
 */
package com.sytaro.dragons.game.scoreboard;

import com.google.common.collect.Lists;

import java.util.List;

public class ScoreboardElementText extends ScoreboardElement {
    private String line;

    public ScoreboardElementText(String line) {
        this.line = line;
    }

    /**
     * Returns a new one-item list on each call, so callers may change it.
     */
    @Override
    public List<String> getLines() {
        List<String> lines = Lists.newArrayList();
        lines.add(this.line);
        return lines;
    }
}

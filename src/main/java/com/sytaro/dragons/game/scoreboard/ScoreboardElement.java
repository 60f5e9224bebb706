/*
 * Base for a group of sidebar lines returned in display order.
 */
package com.sytaro.dragons.game.scoreboard;

import java.util.List;

public abstract class ScoreboardElement {
    public abstract List<String> getLines();
}

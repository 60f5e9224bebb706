/*
 * Names the four achievement counters; toString returns the lowercase section name that
 * Achievement uses in its configuration keys.
 */
package com.sytaro.dragons.game.achievements;

public enum AchievementType {
    DRAGONS_WINS("dragons_wins"),
    DRAGONS_GAMES("dragons_games"),
    DRAGON_ESCAPE_WINS("dragon_escape_wins"),
    DRAGON_ESCAPE_GAMES("dragon_escape_games");

    String value;

    AchievementType(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}

/*
 * Names the two game modes by display string, and of matches text case-insensitively, so
 * dragonescape gives DRAGON_ESCAPE and unknown text gives null.
 */
package com.sytaro.dragons.game;

import java.util.Arrays;

public enum GameType {

    DRAGONS("Dragons"),
    DRAGON_ESCAPE("DragonEscape");

    String type;

    private GameType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return type;
    }

    public static GameType of(String string) {
        return Arrays.stream(values()).filter(t -> t.toString().equalsIgnoreCase(string))
                .findFirst().orElse(null);
    }

}

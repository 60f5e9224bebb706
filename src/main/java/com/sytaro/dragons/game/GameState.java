/*
 * Game phases whose toString yields sign text from the plugin's messages. The constants read those
 * messages once, when the enum initializes, so the messages must be loaded before GameState is
 * first used.
 */
package com.sytaro.dragons.game;

import com.sytaro.dragons.Dragons;

public enum GameState {

    PRE_GAME(Dragons.get().getMessages().waitingSign),
    STARTING(Dragons.get().getMessages().startingSign),
    IN_GAME(Dragons.get().getMessages().ingameSign),
    ENDING(Dragons.get().getMessages().endingSign),
    RESTORING(Dragons.get().getMessages().resettingSign);

    String state;

    private GameState(String state) {
        this.state = state;
    }

    public String toString() {
        return this.state;
    }
}

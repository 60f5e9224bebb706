/*
 * Holds a player and their score as a plain mutable pair.
 */
package com.sytaro.dragons.game.dragonescape;

import org.bukkit.entity.Player;

public class DragonScore {
    public Player player;
    public double score;

    public DragonScore(Player player, double score) {
        this.player = player;
        this.score = score;
    }
}

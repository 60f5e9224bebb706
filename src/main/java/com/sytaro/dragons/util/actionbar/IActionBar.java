/*
 * Contract ActionBar delegates to: send an already colored message to one player.
 */
package com.sytaro.dragons.util.actionbar;

import org.bukkit.entity.Player;

public interface IActionBar {
    public void send(Player player, String message);
}

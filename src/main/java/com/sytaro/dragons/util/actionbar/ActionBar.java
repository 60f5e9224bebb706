/*
 * Picks one IActionBar from a version string and colors each message before sending it; any string
 * other than "1.8", "1.16" or "1.17" gets ActionBar1_12.
 */
package com.sytaro.dragons.util.actionbar;

import com.sytaro.dragons.util.Util;

import org.bukkit.entity.Player;

public class ActionBar {

    /**
     * Static, so each new ActionBar replaces the implementation used by every instance.
     */
    private static IActionBar actionBar;

    public ActionBar(String version) {
        if (version.equalsIgnoreCase("1.8")) {
            actionBar = new ActionBar1_8();
        } else if (version.equalsIgnoreCase("1.16") || version.equalsIgnoreCase("1.17")) {
            actionBar = new ActionBar1_16();
        } else
            actionBar = new ActionBar1_12();
    }
    public void send(Player player, String message){
        String colored = Util.colorString(message);
        actionBar.send(player, colored);
    }
}

// Stand-in for PlaceholderAPI's me.clip.placeholderapi.expansion.PlaceholderExpansion: only the
// members Dragons calls. register() keeps the expansion in PlaceholderAPI's registry.
package me.clip.placeholderapi.expansion;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.OfflinePlayer;

public abstract class PlaceholderExpansion {
    public abstract String getIdentifier();

    public abstract String getAuthor();

    public abstract String getVersion();

    public boolean persist() {
        return false;
    }

    public boolean canRegister() {
        return true;
    }

    /** Registers this expansion, replacing one with the same identifier; false if it cannot register. */
    public boolean register() {
        if (getIdentifier() == null || !canRegister()) {
            return false;
        }
        return PlaceholderAPI.registerExpansion(this);
    }

    /** The value of %identifier_params% for the player; null leaves the placeholder as it is. */
    public String onRequest(OfflinePlayer player, String params) {
        return null;
    }
}

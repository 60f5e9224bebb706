// Stand-in for Spigot 1.17's org.bukkit.GameMode.
package org.bukkit;

public enum GameMode {
    CREATIVE,
    SURVIVAL,
    ADVENTURE,
    SPECTATOR
}

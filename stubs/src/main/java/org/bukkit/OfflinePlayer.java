// Stand-in for Spigot 1.17's org.bukkit.OfflinePlayer: only the members Dragons calls.
package org.bukkit;

import java.util.UUID;

import org.bukkit.entity.Player;

public interface OfflinePlayer {
    String getName();

    UUID getUniqueId();

    boolean isOnline();

    Player getPlayer();
}

// Stand-in for Spigot 1.17's org.bukkit.event.player.PlayerTeleportEvent: only the members Dragons calls.
package org.bukkit.event.player;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;

public class PlayerTeleportEvent extends PlayerMoveEvent {
    private static final HandlerList handlers = new HandlerList();

    public PlayerTeleportEvent(Player player, Location from, Location to) {
        super(player, from, to);
    }

    /**
     * The cause is dropped here; Bukkit keeps it for getCause, with UNKNOWN when none is given.
     */
    public PlayerTeleportEvent(Player player, Location from, Location to, TeleportCause cause) {
        this(player, from, to);
    }

    public enum TeleportCause {
        COMMAND,
        PLUGIN,
        UNKNOWN
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}

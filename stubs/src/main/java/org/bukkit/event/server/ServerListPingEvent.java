// Stand-in for Spigot 1.17's org.bukkit.event.server.ServerListPingEvent: only the members Dragons calls.
package org.bukkit.event.server;

import java.net.InetAddress;

import org.bukkit.event.HandlerList;

public class ServerListPingEvent extends ServerEvent {
    private static final HandlerList handlers = new HandlerList();
    private String motd;

    /**
     * The address and player counts are ignored here; Bukkit keeps them for its getters.
     */
    public ServerListPingEvent(InetAddress address, String motd, int numPlayers, int maxPlayers) {
        super(true);
        this.motd = motd;
    }

    public String getMotd() {
        return motd;
    }

    public void setMotd(String motd) {
        this.motd = motd;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}

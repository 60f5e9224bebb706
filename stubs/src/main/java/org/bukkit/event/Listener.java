// Stand-in for Spigot 1.17's org.bukkit.event.Listener.
package org.bukkit.event;

public interface Listener {
}

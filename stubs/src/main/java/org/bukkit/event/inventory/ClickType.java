// Stand-in for Spigot 1.17's org.bukkit.event.inventory.ClickType: only the constants the server uses.
package org.bukkit.event.inventory;

public enum ClickType {
    LEFT,
    RIGHT
}

// Stand-in for Spigot 1.17's org.bukkit.event.inventory.InventoryType: only the constants the server uses.
package org.bukkit.event.inventory;

public enum InventoryType {
    CHEST,
    PLAYER;

    public enum SlotType {
        CONTAINER,
        QUICKBAR,
        OUTSIDE
    }
}

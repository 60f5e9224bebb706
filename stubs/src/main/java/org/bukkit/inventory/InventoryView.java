// Stand-in for Spigot 1.17's org.bukkit.inventory.InventoryView: an open inventory window, its top
// (the opened inventory) and bottom (the player's own) parts. Only the members Dragons calls.
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;

public abstract class InventoryView {
    public static final int OUTSIDE = -999;

    public abstract Inventory getTopInventory();

    public abstract Inventory getBottomInventory();

    public abstract HumanEntity getPlayer();

    public abstract String getTitle();
}

// Stand-in for Spigot 1.17's org.bukkit.inventory.PlayerInventory: only the members Dragons calls.
package org.bukkit.inventory;

public interface PlayerInventory extends Inventory {
    ItemStack[] getArmorContents();

    void setArmorContents(ItemStack[] items);
}

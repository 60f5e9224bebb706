package com.sytaro.dragons.manager;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * A copy of what GamePlayer.clearInventory wipes (inventory contents, armour, level and exp), taken
 * at construction; restore puts it back on the player.
 */
public class InventoryManager {

    private final Player player;
    private final ItemStack[] contents;
    private final ItemStack[] armor;
    private final int level;
    private final float exp;

    public InventoryManager(Player player) {
        this.player = player;
        this.contents = copy(player.getInventory().getContents());
        this.armor = copy(player.getInventory().getArmorContents());
        this.level = player.getLevel();
        this.exp = player.getExp();
    }

    public void restore() {
        player.getInventory().setContents(copy(contents));
        player.getInventory().setArmorContents(copy(armor));
        player.setLevel(level);
        player.setExp(exp);
        player.updateInventory();
    }

    /**
     * Clones each stack, so later changes to the player's items do not reach the saved ones.
     */
    private static ItemStack[] copy(ItemStack[] items) {
        ItemStack[] copy = new ItemStack[items.length];
        for (int i = 0; i < items.length; i++)
            copy[i] = items[i] == null ? null : items[i].clone();
        return copy;
    }
}

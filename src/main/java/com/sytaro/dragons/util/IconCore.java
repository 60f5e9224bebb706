package com.sytaro.dragons.util;

import com.sytaro.dragons.Dragons;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;

/**
 * Keeps at most one IconMenu per player and handles clicks in it: a click in a view titled like the
 * player's menu is cancelled and a click on an option calls the menu's handler.
 */
public class IconCore implements Listener {

    private final Map<UUID, IconMenu> menus = new HashMap<>();

    /**
     * Replaces any menu the player had.
     */
    public void create(Player player, String name, int size, IconMenu.OptionClickEventHandler handler) {
        menus.put(player.getUniqueId(), new IconMenu(name, size, handler));
    }

    /**
     * Does nothing when the player has no menu.
     */
    public void setOption(Player player, int slot, ItemStack icon, String name, String... info) {
        IconMenu menu = menus.get(player.getUniqueId());
        if (menu != null)
            menu.setOption(slot, icon, name, info);
    }

    public void show(Player player) {
        IconMenu menu = menus.get(player.getUniqueId());
        if (menu != null)
            menu.open(player);
    }

    /**
     * Forgets the player's menu; an open view of it is left to close on its own.
     */
    public void destroy(Player player) {
        menus.remove(player.getUniqueId());
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player))
            return;
        Player player = (Player) event.getWhoClicked();
        IconMenu menu = menus.get(player.getUniqueId());
        if (menu == null || !event.getView().getTitle().equals(menu.getName()))
            return;
        event.setCancelled(true);
        IconMenu.OptionClickEvent click = menu.click(event.getRawSlot());
        if (click == null)
            return;
        if (click.willClose()) {
            // Bukkit forbids closing the view inside its own click event, so it closes next tick.
            Bukkit.getScheduler().runTask(Dragons.get(), () -> {
                if (player.getOpenInventory().getTitle().equals(menu.getName()))
                    player.closeInventory();
            });
        }
        if (click.willDestroy())
            menus.remove(player.getUniqueId(), menu);
    }
}

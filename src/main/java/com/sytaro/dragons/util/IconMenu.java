package com.sytaro.dragons.util;

import java.util.Arrays;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * A chest menu of named options with one click handler. IconCore keeps one per player and passes
 * clicks on.
 */
public class IconMenu {

    private final String name;
    private final int size;
    private final OptionClickEventHandler handler;
    private final String[] optionNames;
    private final ItemStack[] optionIcons;

    /**
     * @param size a multiple of 9, at most 54
     */
    public IconMenu(String name, int size, OptionClickEventHandler handler) {
        this.name = name;
        this.size = size;
        this.handler = handler;
        this.optionNames = new String[size];
        this.optionIcons = new ItemStack[size];
    }

    public String getName() {
        return name;
    }

    /**
     * Puts the icon at the slot with the option's name as display name and info as lore (both on
     * the given item). A slot outside the menu is ignored.
     */
    public void setOption(int slot, ItemStack icon, String name, String... info) {
        if (slot < 0 || slot >= size)
            return;
        ItemFactory.name(icon, name);
        ItemFactory.lore(icon, Arrays.asList(info));
        optionNames[slot] = name;
        optionIcons[slot] = icon;
    }

    /**
     * Opens a fresh inventory holding the options.
     */
    public void open(Player player) {
        Inventory inventory = Bukkit.createInventory(player, size, name);
        for (int i = 0; i < size; i++) {
            if (optionIcons[i] != null)
                inventory.setItem(i, optionIcons[i]);
        }
        player.openInventory(inventory);
    }

    /**
     * Calls the handler for the option at the raw slot; null when the slot holds no option.
     */
    public OptionClickEvent click(int slot) {
        if (slot < 0 || slot >= size || optionNames[slot] == null)
            return null;
        OptionClickEvent event = new OptionClickEvent(optionNames[slot]);
        handler.onOptionClick(event);
        return event;
    }

    public interface OptionClickEventHandler {
        void onOptionClick(OptionClickEvent event);
    }

    /**
     * One click on an option. By default the menu closes afterwards and is kept.
     */
    public static class OptionClickEvent {
        private final String name;
        private boolean close = true;
        private boolean destroy = false;

        public OptionClickEvent(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public boolean willClose() {
            return close;
        }

        public boolean willDestroy() {
            return destroy;
        }

        public void setWillClose(boolean close) {
            this.close = close;
        }

        public void setWillDestroy(boolean destroy) {
            this.destroy = destroy;
        }
    }
}

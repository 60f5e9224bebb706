/*
 * Builds a shop menu item from the config section at path, reading the item, name, lore and slot
 * keys on every call instead of storing them. get parses the item string and applies name and lore
 * only when those keys exist. getName and getLore read their key when present and otherwise fall
 * back to the parsed item's meta, which get leaves untouched in that case.
 */
package com.sytaro.dragons.game.kits;

import com.sytaro.dragons.util.ItemFactory;

import java.util.List;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;

public class ShopItem {

    YamlConfiguration config;
    int slot;
    String path;

    public ShopItem(YamlConfiguration config, String path) {
        this.config = config;
        this.path = path;
    }

    public ItemStack get() {
        ItemStack stack = ItemFactory.parse(config.getString(path + ".item"));

        if (config.contains(path + ".name")) {
            ItemFactory.name(stack, getName());
        } 
        if (config.contains(path + ".lore")) {
            ItemFactory.lore(stack, getLore());
        } 
        return stack;
    }

    public String getName() {
        if (config.contains(path + ".name")) return config.getString(path + ".name");
        return this.get().getItemMeta().getDisplayName();
    }

    public List<String> getLore() {
        if (config.contains(path + ".lore")) return config.getStringList(path + ".lore");
        return this.get().getItemMeta().getLore();
    }

    public int getSlot() {
        return config.getInt(path + ".slot");
    }
}

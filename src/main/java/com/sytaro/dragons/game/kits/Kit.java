/*
 * Holds one kit's settings, filled in through setters by KitManager's loader, and gives the kit's
 * contents to a player. apply adds the potion effects first, then the regular items, then any
 * special items. The regular item list starts null, so setItems must run before addItem or apply,
 * while the effect list starts empty. KitType turns the stored type string into one of three
 * modes, matched ignoring case.
 */
package com.sytaro.dragons.game.kits;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;

public class Kit {

    private ItemStack displayItem;
    private List<ItemStack> items;
    private List<ItemStack> specialItems;
    private List<String> lore;
    private boolean needPermission;
    private int price;
    private String name, permission;
    private int slot;
    /**
     * Set to an empty list by the constructor, so apply can test isEmpty on it unless setEffects
     * has replaced it.
     */
    private Collection<PotionEffect> effects;
    private int cooldown, maxUses;
    private String type;

    public Kit(String name) {
        this.name = name;
        this.effects = Lists.newArrayList();
    }

    /**
     * Give the kit to the player
     * 
     * @param p
     *            The player that will receive
     */
    public void apply(Player p) {
        // An empty effect collection skips the call entirely.
        if (!effects.isEmpty()) p.addPotionEffects(effects);
        this.items.forEach((k) -> {
            p.getInventory().addItem(k);
        });
        // Special items stay null for a kit that has none, because addSpecialItem only creates the
        // list on first use, so they need this guard.
        if (specialItems != null && !specialItems.isEmpty()) {
            this.specialItems.forEach((k) -> {
                p.getInventory().addItem(k);
            });
        }
    }

    public String getName() {
        return name;
    }

    public String getPermission() {
        return permission;
    }

    public void setPermission(String permission) {
        this.permission = permission;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    /**
     * Tells whether the kit requires a permission, not whether any player holds it; the node to
     * check comes from getPermission.
     */
    public boolean hasPermission() {
        return needPermission;
    }

    public void setPermissionValue(boolean b) {
        this.needPermission = b;
    }

    public ItemStack getDisplayItem() {
        return displayItem;
    }

    public void setDisplayItem(ItemStack displayItem) {
        this.displayItem = displayItem;
    }

    public List<ItemStack> getItems() {
        return items;
    }

    public void setItems(List<ItemStack> items) {
        this.items = items;
    }

    public void addItem(ItemStack i) {
        this.items.add(i);
    }

    public List<String> getLore() {
        return lore;
    }

    public void setLore(List<String> lore) {
        this.lore = lore;
    }

    public int getSlot() {
        return slot;
    }

    public void setSlot(int slot) {
        this.slot = slot;
    }

    public String getTypeName() {
        return type;
    }

    /**
     * Parses the stored string on every call; for example "dragonescape" gives DRAGON_ESCAPE,
     * while a null or unmatched string gives null.
     */
    public KitType getType() {
        return KitType.of(type);
    }

    public void setType(String type) {
        this.type = type;
    }

    public Collection<PotionEffect> getEffects() {
        // Creates the list lazily, so callers can always add to the returned collection.
        if (effects == null) effects = Lists.newArrayList();
        return effects;
    }

    public void setEffects(Collection<PotionEffect> effects) {
        this.effects = effects;
    }

    public void setCooldown(int cooldown) {
        this.cooldown = cooldown;
    }

    public int getCooldown() {
        return cooldown;
    }

    public int getMaxUses() {
        return maxUses;
    }

    public void setMaxUses(int maxUses) {
        this.maxUses = maxUses;
    }

    public List<ItemStack> getSpecialItems() {
        return specialItems;
    }

    public void setSpecialItems(List<ItemStack> specialItems) {
        this.specialItems = specialItems;
    }

    public void addSpecialItem(ItemStack i) {
        // Creates the list on the first add, which is why a kit with no special items keeps a null
        // list.
        if (specialItems == null) specialItems = Lists.newArrayList();
        this.specialItems.add(i);
    }
    
    public enum KitType {
        /**
         * Each constant carries the string written in a kit's type field and compared with the
         * arena mode; DRAGON_ESCAPE's string has no underscore.
         */
        DRAGON_ESCAPE("DRAGONESCAPE"), DRAGONS("DRAGONS"), BOTH("BOTH");

        String mode;

        KitType(String mode) {
            this.mode = mode;
        }

        @Override
        public String toString() {
            return this.mode;
        }

        public static KitType of(String name) {
            // Returns the first constant whose mode string equals name ignoring case; a null name
            // equals none, so the result is null.
            return Arrays.stream(values()).filter(value -> (value.toString().equalsIgnoreCase(name))).findFirst().orElse(null);
        }
    }
}

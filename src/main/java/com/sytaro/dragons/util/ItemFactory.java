package com.sytaro.dragons.util;

import com.cryptomorin.xseries.XMaterial;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Builds items from the item strings of options.yml and kits.yml, and names them.
 */
public class ItemFactory {

    private static final String PART_SEPARATOR = " : ";
    private static final String LORE_SEPARATOR = "|";

    /**
     * Reads "MATERIAL : AMOUNT[ : name:TEXT][ : lore:LINE|LINE...]", e.g.
     * "BARRIER : 1 : name:&cLeave" or "IRON_AXE : 1 : name:&bLeap : lore:&7Right click|&7to leap".
     * Parts are separated by " : " (space, colon, space), so a name or lore line may hold spaces
     * and plain colons but not " : ". Lore lines are separated by "|". The amount may be left out
     * (1). Name and lore take & colour codes. The material is an XMaterial name (legacy names
     * too) or a Bukkit Material name. The same string always gives a similar item.
     *
     * @throws IllegalArgumentException for an unknown material, a bad amount or an unknown part
     */
    public static ItemStack parse(String string) {
        String[] parts = string.split(Pattern.quote(PART_SEPARATOR));
        String materialName = parts[0].trim();
        Material material = XMaterial.matchXMaterial(materialName).map(XMaterial::parseMaterial)
                .orElseGet(() -> Material.matchMaterial(materialName));
        if (material == null)
            throw new IllegalArgumentException("Unknown material in item \"" + string + "\"");
        int amount = 1;
        if (parts.length > 1) {
            try {
                amount = Integer.parseInt(parts[1].trim());
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("Bad amount in item \"" + string + "\"");
            }
        }
        ItemStack item = create(material, amount);
        for (int i = 2; i < parts.length; i++) {
            if (parts[i].startsWith("name:")) {
                name(item, parts[i].substring("name:".length()));
            } else if (parts[i].startsWith("lore:")) {
                lore(item, Arrays.asList(parts[i].substring("lore:".length()).split(Pattern.quote(LORE_SEPARATOR))));
            } else {
                throw new IllegalArgumentException("Unknown part \"" + parts[i] + "\" in item \"" + string + "\"");
            }
        }
        return item;
    }

    /**
     * Sets the display name, translating & colour codes.
     */
    public static void name(ItemStack item, String name) {
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(Util.colorString(name));
        item.setItemMeta(meta);
    }

    /**
     * Replaces the lore, translating & colour codes in each line.
     */
    public static void lore(ItemStack item, List<String> lore) {
        List<String> lines = new ArrayList<>();
        for (String line : lore)
            lines.add(Util.colorString(line));
        ItemMeta meta = item.getItemMeta();
        meta.setLore(lines);
        item.setItemMeta(meta);
    }

    public static ItemStack create(Material material, int amount) {
        return new ItemStack(material, amount);
    }

    /**
     * True for any *_AXE item; null is no axe.
     */
    public static boolean isAxe(ItemStack item) {
        return item != null && item.getType().name().endsWith("_AXE");
    }
}

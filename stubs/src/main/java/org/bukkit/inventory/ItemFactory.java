// Stand-in for Spigot 1.17's org.bukkit.inventory.ItemFactory: makes, converts and compares item metas.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

public interface ItemFactory {
    /** A new empty meta for the material (a SkullMeta for PLAYER_HEAD, a FireworkMeta for FIREWORK_ROCKET). */
    ItemMeta getItemMeta(Material material);

    /** Equal metas; null counts as an empty meta. */
    boolean equals(ItemMeta meta1, ItemMeta meta2);

    /** The meta made suitable for the material: the same object when it already fits, else a converted copy. */
    ItemMeta asMetaFor(ItemMeta meta, Material material);
}

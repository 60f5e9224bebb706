// Stand-in for Spigot 1.17's org.bukkit.block.data.BlockData: only the members Dragons calls.
package org.bukkit.block.data;

import org.bukkit.Material;

public interface BlockData extends Cloneable {
    Material getMaterial();

    BlockData clone();
}

// Stand-in for Spigot 1.17's org.bukkit.entity.FallingBlock: only the members Dragons calls.
package org.bukkit.entity;

import org.bukkit.Material;
import org.bukkit.block.data.BlockData;

public interface FallingBlock extends Entity {
    @Deprecated
    Material getMaterial();

    BlockData getBlockData();
}

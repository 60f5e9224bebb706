// Stand-in for Spigot 1.17's org.bukkit.block.Block: only the members Dragons calls.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;

public interface Block {
    @Deprecated
    byte getData();

    Block getRelative(BlockFace face);

    Material getType();

    World getWorld();

    int getX();

    int getY();

    int getZ();

    Location getLocation();

    void setType(Material type);

    BlockState getState();

    boolean isLiquid();

    boolean breakNaturally();
}

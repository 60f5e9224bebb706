// Stand-in for Spigot 1.17's org.bukkit.block.BlockState: only the members Dragons calls.
package org.bukkit.block;

public interface BlockState {
    boolean update(boolean force);
}

// Stand-in for Spigot 1.17's org.bukkit.block.TileState.
package org.bukkit.block;

public interface TileState extends BlockState {
}

// Stand-in for Spigot 1.17's org.bukkit.block.Sign: only the members Dragons calls.
package org.bukkit.block;

public interface Sign extends TileState {

    String getLine(int index) throws IndexOutOfBoundsException;

    void setLine(int index, String line) throws IndexOutOfBoundsException;
}

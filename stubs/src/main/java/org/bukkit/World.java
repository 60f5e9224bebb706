// Stand-in for Spigot 1.17's org.bukkit.World: only the members Dragons calls.
package org.bukkit;

import java.util.List;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.FallingBlock;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public interface World {
    String getName();

    Block getBlockAt(int x, int y, int z);

    Block getBlockAt(Location location);

    Location getSpawnLocation();

    boolean isChunkLoaded(int x, int z);

    List<Player> getPlayers();

    Item dropItem(Location location, ItemStack item);

    <T extends Entity> T spawn(Location location, Class<T> clazz) throws IllegalArgumentException;

    @Deprecated
    FallingBlock spawnFallingBlock(Location location, Material material, byte data) throws IllegalArgumentException;

    void playEffect(Location location, Effect effect, int data);

    <T> void playEffect(Location location, Effect effect, T data);

    void playSound(Location location, Sound sound, float volume, float pitch);

    void save();
}

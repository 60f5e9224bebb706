// Stand-in for Spigot 1.17's org.bukkit.generator.ChunkGenerator: only the members Dragons calls.
package org.bukkit.generator;

import java.util.Random;

import org.bukkit.Bukkit;
import org.bukkit.World;

public abstract class ChunkGenerator {
    /** A biome grid of one chunk. */
    public interface BiomeGrid {
    }

    /** The blocks of one chunk. */
    public interface ChunkData {
    }

    public ChunkData generateChunkData(World world, Random random, int x, int z, BiomeGrid biome) {
        throw new UnsupportedOperationException("Custom generator " + getClass().getName()
                + " is missing required method generateChunkData");
    }

    /** An empty chunk (all air) for the world. */
    protected final ChunkData createChunkData(World world) {
        return Bukkit.getServer().createChunkData(world);
    }
}

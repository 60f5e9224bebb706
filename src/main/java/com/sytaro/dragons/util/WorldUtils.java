package com.sytaro.dragons.util;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.WorldCreator;
import org.bukkit.entity.Player;
import org.bukkit.generator.ChunkGenerator;

/**
 * Loads, creates, unloads, copies and deletes worlds, which are folders in the world container.
 */
public class WorldUtils {

    /**
     * Files a copied world must not carry over.
     */
    private static final List<String> SKIPPED = Arrays.asList("uid.dat", "session.lock");

    /**
     * Loads the world from its folder, or creates it, when it is not loaded.
     *
     * @return True once the world is loaded
     */
    public static boolean loadWorld(String name) {
        if (Bukkit.getWorld(name) == null) {
            Bukkit.createWorld(new WorldCreator(name));
        }
        return Bukkit.getWorld(name) != null;
    }

    /**
     * Creates a world without any blocks.
     */
    public static void createEmptyWorld(String name) {
        Bukkit.createWorld(new WorldCreator(name).generator(new ChunkGenerator() {
            @Override
            public ChunkData generateChunkData(World world, Random random, int x, int z, BiomeGrid biome) {
                return createChunkData(world);
            }
        }));
    }

    /**
     * Players still in the world are sent to the first world's spawn, since a world holding
     * players cannot be unloaded.
     */
    public static void unloadWorld(String name, boolean save) {
        World world = Bukkit.getWorld(name);
        if (world == null) {
            return;
        }
        for (Player player : world.getPlayers()) {
            player.teleport(Bukkit.getWorlds().get(0).getSpawnLocation());
        }
        Bukkit.unloadWorld(world, save);
    }

    /**
     * Unloads the world without saving and deletes its folder in the world container.
     */
    public static void deleteWorld(String name) {
        unloadWorld(name, false);
        deleteWorld(new File(Bukkit.getWorldContainer(), name));
    }

    /**
     * Deletes the world folder; a failure is thrown unchecked.
     */
    public static void deleteWorld(File folder) {
        try {
            FileUtils.deleteDirectory(folder);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Copies the world folder recursively, leaving out uid.dat and session.lock; a missing source
     * copies nothing.
     */
    public static void copyWorld(File from, File to) {
        File[] files = from.listFiles();
        if (files == null) {
            return;
        }
        to.mkdirs();
        for (File file : files) {
            if (SKIPPED.contains(file.getName())) {
                continue;
            }
            File target = new File(to, file.getName());
            if (file.isDirectory()) {
                copyWorld(file, target);
            } else {
                try {
                    Files.copy(file.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }
        }
    }

    /**
     * Removes WorldGuard's data for the world, when there is any.
     */
    public static void deleteWorldGuard(String name) {
        deleteWorld(new File(Bukkit.getWorldContainer(),
                "plugins" + File.separator + "WorldGuard" + File.separator + "worlds" + File.separator + name));
    }
}

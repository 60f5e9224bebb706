package com.sytaro.dragons.util;

import com.sytaro.dragons.ServerVersion;

import java.util.HashMap;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.FallingBlock;

/**
 * Block look-ups and changes that differ between legacy (pre-1.13) and current servers.
 */
public class BlockUtils {

    /**
     * Parts of the material names of blocks a right-click uses (legacy names included).
     */
    private static final String[] USABLE = {"CHEST", "DOOR", "BUTTON", "LEVER", "WORKBENCH", "CRAFTING_TABLE",
            "FURNACE", "SMOKER", "ANVIL", "ENCHANT", "BREWING_STAND", "DISPENSER", "DROPPER", "HOPPER", "FENCE_GATE",
            "SHULKER_BOX", "BARREL", "NOTE_BLOCK", "BEACON", "REPEATER", "DIODE", "COMPARATOR"};

    /**
     * Every block whose centre lies within radius of loc, each with how close it is: 1 at loc, 0
     * at the radius.
     */
    public static HashMap<Block, Double> getInRadius(Location loc, double radius) {
        HashMap<Block, Double> blocks = new HashMap<>();
        int r = (int) Math.ceil(radius);
        for (int x = -r; x <= r; x++) {
            for (int y = -r; y <= r; y++) {
                for (int z = -r; z <= r; z++) {
                    Block block = loc.getWorld().getBlockAt(loc.getBlockX() + x, loc.getBlockY() + y, loc.getBlockZ() + z);
                    double offset = loc.distance(block.getLocation().add(0.5, 0.5, 0.5));
                    if (offset <= radius)
                        blocks.put(block, 1 - offset / radius);
                }
            }
        }
        return blocks;
    }

    /**
     * True for blocks a right-click uses (chests, doors, buttons, levers, crafting tables,
     * furnaces...); false for null.
     */
    public static boolean usable(Block block) {
        if (block == null)
            return false;
        String name = block.getType().name();
        for (String part : USABLE) {
            if (name.contains(part))
                return true;
        }
        return false;
    }

    /**
     * The data byte of the falling block; 0 on 1.13 and later, where the material says it all.
     */
    public static byte transform(FallingBlock fall) {
        if (!ServerVersion.isLegacy())
            return 0;
        try {
            return (byte) FallingBlock.class.getMethod("getBlockData").invoke(fall);
        } catch (ReflectiveOperationException e) {
            return 0;
        }
    }

    /**
     * Sets the block's material, and its data byte on legacy servers.
     */
    public static void setBlockTypeAndData(Block block, Material material, byte data) {
        block.setType(material);
        if (!ServerVersion.isLegacy())
            return;
        try {
            Block.class.getMethod("setData", byte.class).invoke(block, data);
        } catch (ReflectiveOperationException ignored) {
        }
    }
}

// Stand-in for Spigot 1.17's org.bukkit.Material: the constants Dragons, its kits and options name
// (plus common neighbours), with the members Dragons and XSeries call.
package org.bukkit;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public enum Material {
    AIR(true, false, 0, 64),
    CAVE_AIR(true, false, 0, 64),
    VOID_AIR(true, false, 0, 64),
    STONE(true, true, 0, 64),
    GRANITE(true, true, 0, 64),
    DIORITE(true, true, 0, 64),
    ANDESITE(true, true, 0, 64),
    GRASS_BLOCK(true, true, 0, 64),
    DIRT(true, true, 0, 64),
    COARSE_DIRT(true, true, 0, 64),
    COBBLESTONE(true, true, 0, 64),
    OAK_PLANKS(true, true, 0, 64),
    SPRUCE_PLANKS(true, true, 0, 64),
    BEDROCK(true, true, 0, 64),
    SAND(true, true, 0, 64),
    RED_SAND(true, true, 0, 64),
    GRAVEL(true, true, 0, 64),
    GOLD_ORE(true, true, 0, 64),
    IRON_ORE(true, true, 0, 64),
    COAL_ORE(true, true, 0, 64),
    DIAMOND_ORE(true, true, 0, 64),
    EMERALD_ORE(true, true, 0, 64),
    REDSTONE_ORE(true, true, 0, 64),
    LAPIS_ORE(true, true, 0, 64),
    OAK_LOG(true, true, 0, 64),
    SPRUCE_LOG(true, true, 0, 64),
    OAK_LEAVES(true, true, 0, 64),
    GLASS(true, true, 0, 64),
    SANDSTONE(true, true, 0, 64),
    WHITE_WOOL(true, true, 0, 64),
    TNT(true, true, 0, 64),
    BOOKSHELF(true, true, 0, 64),
    MOSSY_COBBLESTONE(true, true, 0, 64),
    OBSIDIAN(true, true, 0, 64),
    CHEST(true, true, 0, 64),
    CRAFTING_TABLE(true, true, 0, 64),
    FURNACE(true, true, 0, 64),
    ICE(true, true, 0, 64),
    SNOW_BLOCK(true, true, 0, 64),
    CLAY(true, true, 0, 64),
    NETHERRACK(true, true, 0, 64),
    GLOWSTONE(true, true, 0, 64),
    STONE_BRICKS(true, true, 0, 64),
    MOSSY_STONE_BRICKS(true, true, 0, 64),
    CRACKED_STONE_BRICKS(true, true, 0, 64),
    END_STONE(true, true, 0, 64),
    EMERALD_BLOCK(true, true, 0, 64),
    GOLD_BLOCK(true, true, 0, 64),
    IRON_BLOCK(true, true, 0, 64),
    DIAMOND_BLOCK(true, true, 0, 64),
    QUARTZ_BLOCK(true, true, 0, 64),
    PRISMARINE(true, true, 0, 64),
    SEA_LANTERN(true, true, 0, 64),
    TERRACOTTA(true, true, 0, 64),
    WHITE_CONCRETE(true, true, 0, 64),
    BARRIER(true, true, 0, 64),
    SPAWNER(true, true, 0, 64),
    OAK_DOOR(true, true, 0, 64),
    WATER(true, false, 0, 64),
    LAVA(true, false, 0, 64),
    GRASS(true, false, 0, 64),
    TALL_GRASS(true, false, 0, 64),
    DANDELION(true, false, 0, 64),
    POPPY(true, false, 0, 64),
    TORCH(true, false, 0, 64),
    FIRE(true, false, 0, 64),
    /**
     * Signs stack to 64 in this stub, unlike Spigot, where OAK_SIGN, SPRUCE_SIGN and BIRCH_SIGN
     * report a maximum stack size of 16.
     */
    OAK_SIGN(true, false, 0, 64),
    OAK_WALL_SIGN(true, false, 0, 64),
    SPRUCE_SIGN(true, false, 0, 64),
    SPRUCE_WALL_SIGN(true, false, 0, 64),
    BIRCH_SIGN(true, false, 0, 64),
    BIRCH_WALL_SIGN(true, false, 0, 64),
    LADDER(true, false, 0, 64),
    LEVER(true, false, 0, 64),
    STONE_BUTTON(true, false, 0, 64),
    OAK_BUTTON(true, false, 0, 64),
    STONE_PRESSURE_PLATE(true, false, 0, 64),
    REDSTONE_WIRE(true, false, 0, 64),
    SNOW(true, false, 0, 64),
    VINE(true, false, 0, 64),
    APPLE(false, false, 0, 64),
    ARROW(false, false, 0, 64),
    COAL(false, false, 0, 64),
    DIAMOND(false, false, 0, 64),
    EMERALD(false, false, 0, 64),
    IRON_INGOT(false, false, 0, 64),
    GOLD_INGOT(false, false, 0, 64),
    STICK(false, false, 0, 64),
    STRING(false, false, 0, 64),
    FEATHER(false, false, 0, 64),
    GUNPOWDER(false, false, 0, 64),
    BREAD(false, false, 0, 64),
    COOKED_BEEF(false, false, 0, 64),
    COOKED_PORKCHOP(false, false, 0, 64),
    GOLDEN_APPLE(false, false, 0, 64),
    ENCHANTED_GOLDEN_APPLE(false, false, 0, 64),
    REDSTONE(false, false, 0, 64),
    SLIME_BALL(false, false, 0, 64),
    BONE(false, false, 0, 64),
    BOOK(false, false, 0, 64),
    PAPER(false, false, 0, 64),
    SUGAR(false, false, 0, 64),
    COMPASS(false, false, 0, 64),
    CLOCK(false, false, 0, 64),
    BLAZE_ROD(false, false, 0, 64),
    BLAZE_POWDER(false, false, 0, 64),
    MAGMA_CREAM(false, false, 0, 64),
    GHAST_TEAR(false, false, 0, 64),
    NETHER_STAR(false, false, 0, 64),
    FIREWORK_ROCKET(false, false, 0, 64),
    FIREWORK_STAR(false, false, 0, 64),
    PLAYER_HEAD(false, false, 0, 64),
    SKELETON_SKULL(false, false, 0, 64),
    EXPERIENCE_BOTTLE(false, false, 0, 64),
    NAME_TAG(false, false, 0, 64),
    ENDER_PEARL(false, false, 0, 16),
    SNOWBALL(false, false, 0, 16),
    EGG(false, false, 0, 16),
    POTION(false, false, 0, 1),
    SPLASH_POTION(false, false, 0, 1),
    MUSHROOM_STEW(false, false, 0, 1),
    WOODEN_AXE(false, false, 59, 1),
    WOODEN_SWORD(false, false, 59, 1),
    WOODEN_PICKAXE(false, false, 59, 1),
    WOODEN_SHOVEL(false, false, 59, 1),
    WOODEN_HOE(false, false, 59, 1),
    STONE_AXE(false, false, 131, 1),
    STONE_SWORD(false, false, 131, 1),
    STONE_PICKAXE(false, false, 131, 1),
    STONE_SHOVEL(false, false, 131, 1),
    STONE_HOE(false, false, 131, 1),
    IRON_AXE(false, false, 250, 1),
    IRON_SWORD(false, false, 250, 1),
    IRON_PICKAXE(false, false, 250, 1),
    IRON_SHOVEL(false, false, 250, 1),
    IRON_HOE(false, false, 250, 1),
    GOLDEN_AXE(false, false, 32, 1),
    GOLDEN_SWORD(false, false, 32, 1),
    GOLDEN_PICKAXE(false, false, 32, 1),
    GOLDEN_SHOVEL(false, false, 32, 1),
    GOLDEN_HOE(false, false, 32, 1),
    DIAMOND_AXE(false, false, 1561, 1),
    DIAMOND_SWORD(false, false, 1561, 1),
    DIAMOND_PICKAXE(false, false, 1561, 1),
    DIAMOND_SHOVEL(false, false, 1561, 1),
    DIAMOND_HOE(false, false, 1561, 1),
    NETHERITE_AXE(false, false, 2031, 1),
    NETHERITE_SWORD(false, false, 2031, 1),
    NETHERITE_PICKAXE(false, false, 2031, 1),
    NETHERITE_SHOVEL(false, false, 2031, 1),
    NETHERITE_HOE(false, false, 2031, 1),
    BOW(false, false, 384, 1),
    FISHING_ROD(false, false, 64, 1),
    SHEARS(false, false, 238, 1),
    FLINT_AND_STEEL(false, false, 64, 1),
    SHIELD(false, false, 336, 1),
    ELYTRA(false, false, 432, 1),
    LEATHER_HELMET(false, false, 55, 1),
    LEATHER_CHESTPLATE(false, false, 80, 1),
    LEATHER_LEGGINGS(false, false, 75, 1),
    LEATHER_BOOTS(false, false, 65, 1),
    CHAINMAIL_HELMET(false, false, 165, 1),
    CHAINMAIL_CHESTPLATE(false, false, 240, 1),
    CHAINMAIL_LEGGINGS(false, false, 225, 1),
    CHAINMAIL_BOOTS(false, false, 195, 1),
    IRON_HELMET(false, false, 165, 1),
    IRON_CHESTPLATE(false, false, 240, 1),
    IRON_LEGGINGS(false, false, 225, 1),
    IRON_BOOTS(false, false, 195, 1),
    GOLDEN_HELMET(false, false, 77, 1),
    GOLDEN_CHESTPLATE(false, false, 112, 1),
    GOLDEN_LEGGINGS(false, false, 105, 1),
    GOLDEN_BOOTS(false, false, 91, 1),
    DIAMOND_HELMET(false, false, 363, 1),
    DIAMOND_CHESTPLATE(false, false, 528, 1),
    DIAMOND_LEGGINGS(false, false, 495, 1),
    DIAMOND_BOOTS(false, false, 429, 1),
    NETHERITE_HELMET(false, false, 407, 1),
    NETHERITE_CHESTPLATE(false, false, 592, 1),
    NETHERITE_LEGGINGS(false, false, 555, 1),
    NETHERITE_BOOTS(false, false, 481, 1);

    private static final Map<String, Material> BY_NAME = new HashMap<>();

    static {
        for (Material material : values()) {
            BY_NAME.put(material.name(), material);
        }
    }

    private final boolean block;
    private final boolean solid;
    private final short maxDurability;
    private final int maxStack;

    Material(boolean block, boolean solid, int maxDurability, int maxStack) {
        this.block = block;
        this.solid = solid;
        this.maxDurability = (short) maxDurability;
        this.maxStack = maxStack;
    }

    public boolean isBlock() {
        return block;
    }

    public boolean isSolid() {
        return solid;
    }

    public boolean isAir() {
        return this == AIR || this == CAVE_AIR || this == VOID_AIR;
    }

    public short getMaxDurability() {
        return maxDurability;
    }

    public int getMaxStackSize() {
        return maxStack;
    }

    /** Modern materials have no numeric id: as in Spigot 1.17 this throws. */
    @Deprecated
    public int getId() {
        throw new IllegalArgumentException("Cannot get ID of Modern Material");
    }

    /** The material of exactly that name, or null. */
    public static Material getMaterial(String name) {
        return BY_NAME.get(name);
    }

    /** Like getMaterial, but ignores case, a "minecraft:" prefix, spaces and dashes. */
    public static Material matchMaterial(String name) {
        if (name == null) {
            throw new IllegalArgumentException("Name cannot be null");
        }
        String filtered = name;
        if (filtered.startsWith("minecraft:")) {
            filtered = filtered.substring("minecraft:".length());
        }
        filtered = filtered.toUpperCase(Locale.ENGLISH).replaceAll("\\s+", "_").replaceAll("\\W", "");
        return BY_NAME.get(filtered);
    }
}

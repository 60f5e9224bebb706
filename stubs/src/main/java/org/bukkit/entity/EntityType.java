// Stand-in for Spigot 1.17's org.bukkit.entity.EntityType: the types Dragons names and the server spawns.
package org.bukkit.entity;

public enum EntityType {
    DROPPED_ITEM(Item.class),
    ARROW(Arrow.class),
    WITHER_SKULL(null),
    PRIMED_TNT(TNTPrimed.class),
    FALLING_BLOCK(FallingBlock.class),
    FIREWORK(Firework.class),
    CREEPER(null),
    ENDER_DRAGON(EnderDragon.class),
    HORSE(Horse.class),
    PLAYER(Player.class),
    UNKNOWN(null);

    private final Class<? extends Entity> clazz;

    EntityType(Class<? extends Entity> clazz) {
        this.clazz = clazz;
    }

    public Class<? extends Entity> getEntityClass() {
        return clazz;
    }
}

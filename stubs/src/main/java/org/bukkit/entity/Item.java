// Stand-in for Spigot 1.17's org.bukkit.entity.Item: only the members Dragons calls.
package org.bukkit.entity;

public interface Item extends Entity {

    void setPickupDelay(int delay);
}

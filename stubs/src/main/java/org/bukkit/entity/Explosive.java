// Stand-in for Spigot 1.17's org.bukkit.entity.Explosive: only the members Dragons calls.
package org.bukkit.entity;

public interface Explosive extends Entity {
    float getYield();
}

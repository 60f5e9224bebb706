// Stand-in for Spigot 1.17's org.bukkit.entity.Vehicle.
package org.bukkit.entity;

public interface Vehicle extends Entity {
}

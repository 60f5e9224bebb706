// Stand-in for Spigot 1.17's org.bukkit.entity.EnderDragon.
package org.bukkit.entity;

public interface EnderDragon extends ComplexLivingEntity {
}

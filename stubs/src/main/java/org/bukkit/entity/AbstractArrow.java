// Stand-in for Spigot 1.17's org.bukkit.entity.AbstractArrow.
package org.bukkit.entity;

public interface AbstractArrow extends Projectile {
}

// Stand-in for Spigot 1.17's org.bukkit.entity.Projectile: only the members Dragons calls.
package org.bukkit.entity;

import org.bukkit.projectiles.ProjectileSource;

public interface Projectile extends Entity {
    ProjectileSource getShooter();
}

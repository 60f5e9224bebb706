// Stand-in for Spigot 1.17's org.bukkit.entity.Damageable: only the members Dragons calls.
package org.bukkit.entity;

public interface Damageable extends Entity {
    void damage(double amount);

    void setHealth(double health);

    @Deprecated
    double getMaxHealth();
}

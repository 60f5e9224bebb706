// Stand-in for Spigot 1.17's org.bukkit.EntityEffect: only the constants Dragons names.
package org.bukkit;

public enum EntityEffect {
    HURT,
    DEATH
}

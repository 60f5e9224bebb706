// Stand-in for Spigot 1.17's org.bukkit.entity.Horse.
package org.bukkit.entity;

public interface Horse extends AbstractHorse {
}

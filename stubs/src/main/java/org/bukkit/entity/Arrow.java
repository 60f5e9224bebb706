// Stand-in for Spigot 1.17's org.bukkit.entity.Arrow.
package org.bukkit.entity;

public interface Arrow extends AbstractArrow {
}

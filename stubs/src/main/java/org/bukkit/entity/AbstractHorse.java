// Stand-in for Spigot 1.17's org.bukkit.entity.AbstractHorse (its animal supertypes left out).
package org.bukkit.entity;

public interface AbstractHorse extends LivingEntity, Vehicle {
}

// Stand-in for Spigot 1.17's org.bukkit.entity.ComplexLivingEntity.
package org.bukkit.entity;

public interface ComplexLivingEntity extends LivingEntity {
}

// Stand-in for Spigot 1.17's org.bukkit.event.entity.CreatureSpawnEvent: only the members Dragons calls.
package org.bukkit.event.entity;

import org.bukkit.entity.LivingEntity;

public class CreatureSpawnEvent extends EntitySpawnEvent {
    public CreatureSpawnEvent(LivingEntity spawnee, SpawnReason spawnReason) {
        super(spawnee);
    }

    @Override
    public LivingEntity getEntity() {
        return (LivingEntity) entity;
    }

    public enum SpawnReason {
        NATURAL,
        CUSTOM,
        DEFAULT
    }
}

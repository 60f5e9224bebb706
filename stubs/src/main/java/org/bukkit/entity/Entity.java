// Stand-in for Spigot 1.17's org.bukkit.entity.Entity: only the members Dragons calls.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.EntityEffect;
import org.bukkit.Location;
import org.bukkit.Nameable;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.event.player.PlayerTeleportEvent.TeleportCause;
import org.bukkit.metadata.Metadatable;
import org.bukkit.util.Vector;

public interface Entity extends Metadatable, CommandSender, Nameable {
    Location getLocation();

    World getWorld();

    void setVelocity(Vector velocity);

    boolean isOnGround();

    boolean teleport(Location location);

    boolean teleport(Location location, TeleportCause cause);

    UUID getUniqueId();

    EntityType getType();

    void setFireTicks(int ticks);

    void setFallDistance(float distance);

    int getTicksLived();

    void remove();

    boolean isDead();

    boolean isValid();

    Entity getVehicle();

    void playEffect(EntityEffect type);

    void setCustomNameVisible(boolean flag);
}

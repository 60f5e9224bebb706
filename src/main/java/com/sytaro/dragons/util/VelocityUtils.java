package com.sytaro.dragons.util;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.util.Vector;

/**
 * Directions between points and knock-back velocities for entities.
 */
public class VelocityUtils {

    /**
     * Unit vector from a to b; a zero vector when both stand at the same place.
     */
    public static Vector getTrajectory(Entity a, Entity b) {
        return getTrajectory(a.getLocation(), b.getLocation());
    }

    public static Vector getTrajectory(Location a, Location b) {
        return normalize(b.toVector().subtract(a.toVector()));
    }

    /**
     * Horizontal unit vector from a to b (y is 0).
     */
    public static Vector getTrajectory2d(Location a, Location b) {
        return normalize(b.toVector().subtract(a.toVector()).setY(0));
    }

    /**
     * Pitch in degrees as Minecraft counts it: positive looks down, negative up.
     */
    public static float getPitch(Vector vec) {
        double xz = Math.sqrt(vec.getX() * vec.getX() + vec.getZ() * vec.getZ());
        return (float) -Math.toDegrees(Math.atan2(vec.getY(), xz));
    }

    /**
     * Yaw in degrees as Minecraft counts it: 0 faces +z, 90 faces -x.
     */
    public static float getYaw(Vector vec) {
        return (float) Math.toDegrees(Math.atan2(-vec.getX(), vec.getZ()));
    }

    /**
     * Normalizes the vector in place and returns it; a zero vector stays zero.
     */
    public static Vector normalize(Vector vec) {
        if (vec.lengthSquared() > 0)
            vec.normalize();
        return vec;
    }

    /**
     * Pushes the entity the way it faces.
     */
    public static void velocity(Entity ent, double strength, double yAdd, double yMax, boolean groundBoost) {
        velocity(ent, ent.getLocation().getDirection(), strength, false, 0, yAdd, yMax, groundBoost);
    }

    /**
     * Pushes the entity along vec (left untouched): scaled to strength, y replaced by yBase when
     * ySet, raised by yAdd, capped at yMax and raised 0.2 more on the ground when groundBoost.
     * Resets the fall distance.
     */
    public static void velocity(Entity ent, Vector vec, double strength, boolean ySet, double yBase, double yAdd,
                                double yMax, boolean groundBoost) {
        Vector velocity = normalize(vec.clone()).multiply(strength);
        if (ySet)
            velocity.setY(yBase);
        velocity.setY(Math.min(velocity.getY() + yAdd, yMax));
        if (groundBoost && ent.isOnGround())
            velocity.setY(velocity.getY() + 0.2);
        ent.setFallDistance(0);
        ent.setVelocity(velocity);
    }
}

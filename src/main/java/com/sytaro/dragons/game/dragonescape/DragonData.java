/*
 * Flies an ender dragon toward a fixed target by computing each step and teleporting the entity
 * there. The constructor aims the pitch at the target and seeds the heading and pitch. Each move
 * call then runs turn to ease both toward the target, advances the stored location and teleports
 * the dragon.
 */
package com.sytaro.dragons.game.dragonescape;

import com.sytaro.dragons.util.VelocityUtils;

import org.bukkit.Location;
import org.bukkit.entity.EnderDragon;
import org.bukkit.util.Vector;

public class DragonData {

    public EnderDragon theDragon;
    public Location location;
    public Location target;
    public float pitch;
    public Vector velocity;

    public DragonData(EnderDragon theDragon, Location target) {
        this.location = null;
        this.pitch = 0f;
        this.velocity = new Vector(0, 0, 0);
        this.theDragon = theDragon;
        this.target = target;
        Location l = theDragon.getLocation();
        l.setPitch(VelocityUtils.getPitch(VelocityUtils.getTrajectory(theDragon.getLocation(), target)));
        theDragon.teleport(l);
        // Y is zeroed before normalizing, so the heading stays horizontal and vertical motion
        // comes only from pitch.
        this.velocity = theDragon.getLocation().getDirection().setY(0).normalize();
        this.pitch = VelocityUtils.getPitch(theDragon.getLocation().getDirection());
        this.location = theDragon.getLocation();
    }

    public void move() {
        this.turn();
        this.location.add(this.velocity.clone().multiply(0.2D));
        this.location.add(0.0D, -this.pitch, 0.0D);
        this.location.setPitch(-1.0F * this.pitch);
        this.location.setYaw(180.0F + VelocityUtils.getYaw(this.velocity));
        this.theDragon.teleport(this.location);
    }

    private void turn() {
        float newpitch = VelocityUtils.getPitch(VelocityUtils.getTrajectory(this.location, this.target));
        // Pitch changes by 0.05 per call and is clamped to ±0.5, so going from 0 to the limit
        // takes ten moves.
        if (newpitch < this.pitch) {
            this.pitch = (float) (this.pitch - 0.05D);
        }

        if (newpitch > this.pitch) {
            this.pitch = (float) (this.pitch + 0.05D);
        }

        if (this.pitch > 0.5F) {
            this.pitch = 0.5F;
        }

        if (this.pitch < -0.5F) {
            this.pitch = -0.5F;
        }

        // The heading moves 20% of the way toward the target direction on each call, then is
        // renormalized.
        Vector velocity = VelocityUtils.getTrajectory2d(this.location, this.target);
        velocity.subtract(VelocityUtils.normalize(new Vector(this.velocity.getX(), 0.0D, this.velocity.getZ())));
        velocity.multiply(0.2D);
        this.velocity.add(velocity);
        VelocityUtils.normalize(this.velocity);
    }
}

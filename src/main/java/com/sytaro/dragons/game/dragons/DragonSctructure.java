package com.sytaro.dragons.game.dragons;

import com.sytaro.dragons.Dragons;
import com.sytaro.dragons.api.DragonTargetEvent;
import com.sytaro.dragons.game.GamePlayer;
import com.sytaro.dragons.util.VelocityUtils;

import org.bukkit.Location;
import org.bukkit.entity.EnderDragon;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.util.Vector;

/**
 * Flies one Dragons-mode dragon at a lure, the nearest living player or the sky, teleporting it
 * one step per move() call the way DragonData flies the Dragon Escape dragon, only faster and
 * turning tighter.
 */
public class DragonSctructure {

    /**
     * Horizontal blocks per move().
     */
    private static final double SPEED = 0.8D;
    /**
     * The most the heading turns in one move(), in radians (20 degrees).
     */
    private static final double MAX_TURN = Math.toRadians(20);
    /**
     * How many target() calls a hit dragon keeps flying at the sky.
     */
    private static final int SKY_TICKS = 40;

    private final DragonsGame game;
    public EnderDragon dragon;
    public Location location;
    /**
     * Chased while valid, before any player; the DragonMaster lure sets it.
     */
    public Entity entTarget;

    private Location target;
    private Player targetPlayer;
    private int skyTicks;
    private float pitch;
    private Vector velocity;

    public DragonSctructure(DragonsGame game, EnderDragon dragon) {
        this.game = game;
        this.dragon = dragon;
        this.location = dragon.getLocation();
        this.velocity = VelocityUtils.normalize(location.getDirection().setY(0));
        this.pitch = VelocityUtils.getPitch(location.getDirection());
        this.target = location.clone();
    }

    /**
     * Picks what to fly at: the sky after a hit, else the lure while it is valid, else the
     * nearest living player in the dragon's world, else the arena's sky. Taking a new player
     * fires DragonTargetEvent.
     */
    public void target() {
        if (skyTicks > 0) {
            skyTicks--;
            return;
        }
        if (entTarget != null && entTarget.isValid()) {
            target = entTarget.getLocation();
            targetPlayer = null;
            return;
        }
        entTarget = null;

        Player nearest = null;
        for (GamePlayer gp : game.getAlivePlayers()) {
            Player player = gp.getP();
            if (player.isDead() || !player.getWorld().equals(location.getWorld()))
                continue;
            if (nearest == null || player.getLocation().distanceSquared(location) < nearest.getLocation().distanceSquared(location))
                nearest = player;
        }
        if (nearest == null) {
            Location sky = game.getArena().getLocation("SKY");
            target = sky != null && location.getWorld().equals(sky.getWorld()) ? sky : location.clone().add(0, 10, 0);
            targetPlayer = null;
            return;
        }
        target = nearest.getLocation();
        if (nearest != targetPlayer) {
            targetPlayer = nearest;
            Dragons.get().getServer().getPluginManager().callEvent(new DragonTargetEvent(nearest, this, TargetType.PLAYER));
        }
    }

    /**
     * One step toward the target: pitch and heading turn gradually, then the dragon is teleported.
     */
    public void move() {
        if (!dragon.isValid())
            return;
        turn();
        location.add(velocity.clone().multiply(SPEED));
        // As in DragonData, pitch doubles as the vertical step, at most half a block.
        location.add(0, -pitch, 0);
        location.setPitch(-pitch);
        location.setYaw(180F + VelocityUtils.getYaw(velocity));
        dragon.teleport(location);
    }

    /**
     * Sends the dragon up and away along its heading for a while.
     */
    public void targetSky() {
        target = location.clone().add(velocity.clone().multiply(20)).add(0, 20, 0);
        targetPlayer = null;
        skyTicks = SKY_TICKS;
    }

    private void turn() {
        // Pitch moves 0.05 a call toward the target's and stays within [-0.5, 0.5].
        float newPitch = VelocityUtils.getPitch(VelocityUtils.getTrajectory(location, target));
        if (newPitch < pitch)
            pitch -= 0.05F;
        if (newPitch > pitch)
            pitch += 0.05F;
        pitch = Math.max(-0.5F, Math.min(0.5F, pitch));

        // The heading turns toward the target by at most MAX_TURN a call, so a target straight
        // behind is turned to as well.
        Vector heading = VelocityUtils.getTrajectory2d(location, target);
        if (heading.lengthSquared() > 0) {
            double yaw = Math.atan2(-velocity.getX(), velocity.getZ());
            double turn = Math.IEEEremainder(Math.atan2(-heading.getX(), heading.getZ()) - yaw, 2 * Math.PI);
            yaw += Math.max(-MAX_TURN, Math.min(MAX_TURN, turn));
            velocity = new Vector(-Math.sin(yaw), 0, Math.cos(yaw));
        }
    }

    /**
     * What a dragon flies at.
     */
    public enum TargetType {
        PLAYER, ENTITY, SKY
    }
}

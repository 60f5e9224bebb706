// Stand-in for Spigot 1.17's org.bukkit.event.entity.ExplosionPrimeEvent: only the members Dragons calls.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Explosive;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;

public class ExplosionPrimeEvent extends EntityEvent implements Cancellable {
    private static final HandlerList handlers = new HandlerList();
    private boolean cancel;
    private float radius;

    /**
     * The fire flag is ignored here; Spigot keeps it for getFire.
     */
    public ExplosionPrimeEvent(Entity what, float radius, boolean fire) {
        super(what);
        this.radius = radius;
    }

    /**
     * Passes false where Spigot passes explosive.isIncendiary().
     */
    public ExplosionPrimeEvent(Explosive explosive) {
        this(explosive, explosive.getYield(), false);
    }

    public float getRadius() {
        return radius;
    }

    @Override
    public boolean isCancelled() {
        return cancel;
    }

    @Override
    public void setCancelled(boolean cancel) {
        this.cancel = cancel;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}

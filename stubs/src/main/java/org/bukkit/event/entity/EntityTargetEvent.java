// Stand-in for Spigot 1.17's org.bukkit.event.entity.EntityTargetEvent: only the members Dragons calls.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;

public class EntityTargetEvent extends EntityEvent implements Cancellable {
    private static final HandlerList handlers = new HandlerList();
    private boolean cancel;

    /**
     * The target and reason are discarded here; Spigot stores them for getTarget and getReason.
     */
    public EntityTargetEvent(Entity entity, Entity target, TargetReason reason) {
        super(entity);
    }

    public enum TargetReason {
        CLOSEST_PLAYER,
        CUSTOM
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

/*
 * Bukkit event that carries a targeted player, a dragon wrapper and a target type, all fixed at
 * construction; getEntity reads the EnderDragon held in the wrapper's dragon field.
 */
package com.sytaro.dragons.api;

import com.sytaro.dragons.game.dragons.DragonSctructure;

import lombok.Getter;

import org.bukkit.entity.EnderDragon;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class DragonTargetEvent extends Event {
    @Getter
    private final Player target;

    @Getter
    private final DragonSctructure dragon;

    @Getter
    private final DragonSctructure.TargetType type;

    public DragonTargetEvent(final Player target, final DragonSctructure dragon, final DragonSctructure.TargetType type) {
        this.target = target;
        this.dragon = dragon;
        this.type = type;
    }

    public EnderDragon getEntity() {
        return dragon.dragon;
    }

    /**
     * Static, so every instance and both accessors share one handler list, which is the shape
     * Bukkit's event registration expects.
     */
    private static final HandlerList handlers = new HandlerList();

    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}

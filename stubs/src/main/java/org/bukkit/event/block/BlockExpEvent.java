// Stand-in for Spigot 1.17's org.bukkit.event.block.BlockExpEvent: only the members Dragons calls.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.event.HandlerList;

public class BlockExpEvent extends BlockEvent {
    private static final HandlerList handlers = new HandlerList();

    /**
     * The exp argument is ignored here, while Spigot stores it for getExpToDrop.
     */
    public BlockExpEvent(Block block, int exp) {
        super(block);
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}

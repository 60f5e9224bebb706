package com.sytaro.dragons.util;

import com.sytaro.dragons.util.scheduler.UpdateEvent;
import com.sytaro.dragons.util.scheduler.UpdateType;
import com.google.common.collect.Maps;

import java.util.Map;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

/**
 * Changes blocks for a while and puts the old ones back when their time is up. Time is counted in
 * TICK updates, 50 ms each.
 */
public class BlockRestore implements Listener {

    private final Map<Block, RestoreData> blocks = Maps.newHashMap();
    private long ticks;

    /**
     * Turns the block into material now and restores what it was after millis. A block changed
     * again before then keeps its first state and gets the later time.
     */
    @SuppressWarnings("deprecation")
    public void add(Block block, Material material, byte data, long millis) {
        RestoreData restore = blocks.get(block);
        long until = ticks + millis / 50;
        if (restore == null)
            blocks.put(block, new RestoreData(block.getType(), block.getData(), until));
        else
            restore.until = Math.max(restore.until, until);
        BlockUtils.setBlockTypeAndData(block, material, data);
    }

    @EventHandler
    public void onUpdate(UpdateEvent event) {
        if (event.getType() != UpdateType.TICK)
            return;
        ticks++;
        blocks.entrySet().removeIf(entry -> {
            RestoreData restore = entry.getValue();
            if (restore.until > ticks)
                return false;
            BlockUtils.setBlockTypeAndData(entry.getKey(), restore.material, restore.data);
            return true;
        });
    }

    /**
     * The block's state before the change and the tick it comes back at.
     */
    private static class RestoreData {
        private final Material material;
        private final byte data;
        private long until;

        private RestoreData(Material material, byte data, long until) {
            this.material = material;
            this.data = data;
            this.until = until;
        }
    }
}

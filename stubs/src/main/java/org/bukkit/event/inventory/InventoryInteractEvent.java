// Stand-in for Spigot 1.17's org.bukkit.event.inventory.InventoryInteractEvent: the base of inventory clicks.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.inventory.InventoryView;

public abstract class InventoryInteractEvent extends InventoryEvent implements Cancellable {
    private boolean cancel;

    public InventoryInteractEvent(InventoryView transaction) {
        super(transaction);
    }

    public HumanEntity getWhoClicked() {
        return getView().getPlayer();
    }

    @Override
    public boolean isCancelled() {
        return cancel;
    }

    @Override
    public void setCancelled(boolean toCancel) {
        // A plain flag here; in Bukkit, cancelling sets the event's result to DENY.
        cancel = toCancel;
    }
}

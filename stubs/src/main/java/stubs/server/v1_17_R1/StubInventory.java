// Stands in for the server's inventories (CraftInventory, CraftInventoryPlayer) and an open window (an InventoryView).
package stubs.server.v1_17_R1;

import java.util.Arrays;
import java.util.HashMap;

import org.bukkit.Material;
import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

class StubInventory implements Inventory {
    final ItemStack[] items;
    final String title;

    StubInventory(int size, String title) {
        this.items = new ItemStack[size];
        this.title = title;
    }

    @Override
    public int getSize() {
        return items.length;
    }

    /** The stack in the slot itself (changes to it show), or null. */
    public synchronized ItemStack getItem(int index) {
        return items[index];
    }

    @Override
    public synchronized void setItem(int index, ItemStack item) {
        items[index] = item == null || item.getType().isAir() ? null : item.clone();
    }

    /** Fills similar stacks up to their maximum, then empty slots; returns what did not fit by argument index. */
    @Override
    public synchronized HashMap<Integer, ItemStack> addItem(ItemStack... stacks) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int i = 0; i < stacks.length; i++) {
            ItemStack stack = stacks[i];
            if (stack == null) {
                throw new IllegalArgumentException("Item cannot be null");
            }
            int amount = stack.getAmount();
            for (int slot = 0; slot < storageSize() && amount > 0; slot++) {
                ItemStack here = items[slot];
                if (here != null && here.isSimilar(stack) && here.getAmount() < here.getMaxStackSize()) {
                    int moved = Math.min(amount, here.getMaxStackSize() - here.getAmount());
                    here.setAmount(here.getAmount() + moved);
                    amount -= moved;
                }
            }
            for (int slot = 0; slot < storageSize() && amount > 0; slot++) {
                if (items[slot] == null) {
                    ItemStack put = stack.clone();
                    put.setAmount(Math.min(amount, Math.max(1, stack.getMaxStackSize())));
                    items[slot] = put;
                    amount -= put.getAmount();
                }
            }
            if (amount > 0) {
                ItemStack rest = stack.clone();
                rest.setAmount(amount);
                left.put(i, rest);
            }
        }
        return left;
    }

    int storageSize() {
        return items.length;
    }

    @Override
    public synchronized ItemStack[] getContents() {
        ItemStack[] copy = new ItemStack[storageSize()];
        for (int i = 0; i < copy.length; i++) {
            copy[i] = items[i] == null ? null : items[i].clone();
        }
        return copy;
    }

    @Override
    public synchronized void setContents(ItemStack[] contents) {
        if (contents.length > storageSize()) {
            throw new IllegalArgumentException("Invalid inventory size; expected " + storageSize() + " or less");
        }
        for (int i = 0; i < storageSize(); i++) {
            setItem(i, i < contents.length ? contents[i] : null);
        }
    }

    /** Empties every slot (a player's armour too). */
    @Override
    public synchronized void clear() {
        Arrays.fill(items, null);
    }

    /** "slot=MATERIALxAMOUNT(name)" for each filled slot, or "empty". */
    static String describe(ItemStack[] stacks, int offset) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < stacks.length; i++) {
            ItemStack item = stacks[i];
            if (item == null) {
                continue;
            }
            if (text.length() > 0) {
                text.append(' ');
            }
            text.append(i + offset).append('=').append(describe(item));
        }
        return text.length() == 0 ? "empty" : text.toString();
    }

    static String describe(ItemStack item) {
        String name = item.hasItemMeta() && item.getItemMeta().hasDisplayName() ? item.getItemMeta().getDisplayName()
                : null;
        return item.getType().name() + "x" + item.getAmount() + (name == null ? "" : "(" + name + ")");
    }

    /** A player's 36 slots (hotbar 0-8) and four armour slots (boots, leggings, chestplate, helmet at 36-39). */
    static class PlayerInv extends StubInventory implements PlayerInventory {
        private volatile int held;

        PlayerInv() {
            super(40, "Inventory");
        }

        /**
         * Limiting storage to 36 keeps getContents, setContents and addItem off the four armour
         * slots. Bukkit's player inventory contents also take in armour and an off-hand slot,
         * which this stub lacks.
         */
        @Override
        int storageSize() {
            return 36;
        }

        @Override
        public int getSize() {
            return 36;
        }

        @Override
        public synchronized ItemStack[] getArmorContents() {
            ItemStack[] armour = new ItemStack[4];
            for (int i = 0; i < 4; i++) {
                armour[i] = items[36 + i] == null ? null : items[36 + i].clone();
            }
            return armour;
        }

        @Override
        public synchronized void setArmorContents(ItemStack[] armour) {
            for (int i = 0; i < 4; i++) {
                setItem(36 + i, armour == null || i >= armour.length ? null : armour[i]);
            }
        }

        /** The held stack, or an AIR stack when the slot is empty. */
        public ItemStack getItemInMainHand() {
            ItemStack item = getItem(held);
            return item == null ? new ItemStack(Material.AIR) : item;
        }

        public void setItemInMainHand(ItemStack item) {
            setItem(held, item);
        }

        public int getHeldItemSlot() {
            return held;
        }

        public void setHeldItemSlot(int slot) {
            if (slot < 0 || slot > 8) {
                throw new IllegalArgumentException("Slot is not between 0 and 8 inclusive");
            }
            held = slot;
        }

    }

    /** An open window: the opened inventory on top, the player's own below. */
    static class View extends InventoryView {
        private final StubPlayer player;
        private final Inventory top;

        View(StubPlayer player, Inventory top) {
            this.player = player;
            this.top = top;
        }

        @Override
        public Inventory getTopInventory() {
            return top;
        }

        @Override
        public Inventory getBottomInventory() {
            return player.getInventory();
        }

        @Override
        public HumanEntity getPlayer() {
            return player;
        }

        @Override
        public String getTitle() {
            // Any inventory this stub did not create gets the fixed title "Chest", where Bukkit
            // gives the window's real title.
            return top instanceof StubInventory ? ((StubInventory) top).title : "Chest";
        }
    }
}

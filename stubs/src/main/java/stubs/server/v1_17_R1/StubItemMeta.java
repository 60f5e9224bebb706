// Stands in for the server's item metas (CraftMetaItem, CraftMetaSkull, CraftMetaFirework) and its ItemFactory.
package stubs.server.v1_17_R1;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.bukkit.FireworkEffect;
import org.bukkit.Material;
import org.bukkit.inventory.ItemFactory;
import org.bukkit.inventory.meta.FireworkMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

class StubItemMeta implements ItemMeta {
    String displayName;
    List<String> lore;

    boolean isEmpty() {
        return displayName == null && lore == null;
    }

    void copyTo(StubItemMeta other) {
        other.displayName = displayName;
        other.lore = lore == null ? null : new ArrayList<>(lore);
    }

    @Override
    public boolean hasDisplayName() {
        return displayName != null && !displayName.isEmpty();
    }

    @Override
    public String getDisplayName() {
        return displayName == null ? "" : displayName;
    }

    @Override
    public void setDisplayName(String name) {
        displayName = name;
    }

    @Override
    public List<String> getLore() {
        return lore == null ? null : new ArrayList<>(lore);
    }

    @Override
    public void setLore(List<String> value) {
        lore = value == null || value.isEmpty() ? null : new ArrayList<>(value);
    }

    @Override
    public StubItemMeta clone() {
        StubItemMeta copy = new StubItemMeta();
        copyTo(copy);
        return copy;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        StubItemMeta other = (StubItemMeta) obj;
        return Objects.equals(displayName, other.displayName) && Objects.equals(lore, other.lore);
    }

    @Override
    public int hashCode() {
        return Objects.hash(displayName, lore);
    }

    @Override
    public String toString() {
        return "ItemMeta{name=" + displayName + ", lore=" + lore + "}";
    }

    /** A player head's meta: its owner's name. */
    static class Skull extends StubItemMeta implements SkullMeta {
        String owner;

        @Override
        boolean isEmpty() {
            return super.isEmpty() && owner == null;
        }

        @Override
        public boolean setOwner(String name) {
            // Every name is accepted and true is returned, unlike the server's skull meta, which
            // refuses a name over 16 characters by returning false.
            owner = name;
            return true;
        }

        @Override
        public Skull clone() {
            Skull copy = new Skull();
            copyTo(copy);
            copy.owner = owner;
            return copy;
        }

        @Override
        public boolean equals(Object obj) {
            return super.equals(obj) && Objects.equals(owner, ((Skull) obj).owner);
        }

        @Override
        public int hashCode() {
            return Objects.hash(super.hashCode(), owner);
        }
    }

    /** A firework rocket's meta: its effects and power. */
    static class Fireworks extends StubItemMeta implements FireworkMeta {
        List<FireworkEffect> effects = new ArrayList<>();
        int power;

        @Override
        boolean isEmpty() {
            return super.isEmpty() && effects.isEmpty() && power == 0;
        }

        @Override
        public void addEffect(FireworkEffect effect) {
            if (effect == null) {
                throw new IllegalArgumentException("Effect cannot be null");
            }
            effects.add(effect);
        }

        @Override
        public int getPower() {
            return power;
        }

        @Override
        public void setPower(int value) {
            if (value < 0 || value > 127) {
                throw new IllegalArgumentException("Power cannot be less than zero or greater than 127");
            }
            power = value;
        }

        @Override
        public Fireworks clone() {
            Fireworks copy = new Fireworks();
            copyTo(copy);
            copy.effects = new ArrayList<>(effects);
            copy.power = power;
            return copy;
        }

        @Override
        public boolean equals(Object obj) {
            return super.equals(obj) && effects.equals(((Fireworks) obj).effects) && power == ((Fireworks) obj).power;
        }

        @Override
        public int hashCode() {
            return Objects.hash(super.hashCode(), effects, power);
        }
    }

    /** Makes a meta of the material's kind, compares metas (null counts as empty) and converts them. */
    static class Factory implements ItemFactory {
        @Override
        public ItemMeta getItemMeta(Material material) {
            if (material == null || material.isAir()) {
                return null;
            }
            if (material == Material.PLAYER_HEAD) {
                return new Skull();
            }
            if (material == Material.FIREWORK_ROCKET) {
                return new Fireworks();
            }
            return new StubItemMeta();
        }

        @Override
        public boolean equals(ItemMeta meta1, ItemMeta meta2) {
            boolean empty1 = meta1 == null || meta1 instanceof StubItemMeta && ((StubItemMeta) meta1).isEmpty();
            boolean empty2 = meta2 == null || meta2 instanceof StubItemMeta && ((StubItemMeta) meta2).isEmpty();
            if (empty1 || empty2) {
                return empty1 && empty2;
            }
            return meta1.equals(meta2);
        }

        @Override
        public ItemMeta asMetaFor(ItemMeta meta, Material material) {
            ItemMeta fresh = getItemMeta(material);
            if (fresh == null) {
                return null;
            }
            if (fresh.getClass() == meta.getClass()) {
                return meta;
            }
            if (meta instanceof StubItemMeta) {
                ((StubItemMeta) meta).copyTo((StubItemMeta) fresh);
            }
            return fresh;
        }
    }
}

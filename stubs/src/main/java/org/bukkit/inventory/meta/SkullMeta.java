// Stand-in for Spigot 1.17's org.bukkit.inventory.meta.SkullMeta: only the members Dragons calls.
package org.bukkit.inventory.meta;

public interface SkullMeta extends ItemMeta {

    @Deprecated
    boolean setOwner(String owner);

    @Override
    SkullMeta clone();
}

// Stand-in for Spigot 1.17's org.bukkit.Nameable: only the members Dragons calls.
package org.bukkit;

public interface Nameable {

    void setCustomName(String name);
}

// Stand-in for Spigot 1.17's org.bukkit.permissions.Permissible: only the members Dragons calls.
package org.bukkit.permissions;

public interface Permissible {
    boolean hasPermission(String name);
}

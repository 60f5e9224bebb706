// Stand-in for Spigot 1.17's org.bukkit.entity.TNTPrimed: only the members Dragons calls.
package org.bukkit.entity;

public interface TNTPrimed extends Explosive {

    void setFuseTicks(int fuseTicks);
}

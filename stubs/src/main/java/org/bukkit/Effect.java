// Stand-in for Spigot 1.17's org.bukkit.Effect: only the constants Dragons names.
package org.bukkit;

public enum Effect {
    BLAZE_SHOOT,
    STEP_SOUND
}

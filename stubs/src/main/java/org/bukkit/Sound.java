// Stand-in for Spigot 1.17's org.bukkit.Sound: only the sounds Dragons names (directly, through
// XSound or in its options.yml defaults).
package org.bukkit;

public enum Sound {
    BLOCK_NOTE_BLOCK_PLING,
    ENTITY_BAT_TAKEOFF,
    ENTITY_ENDERMAN_TELEPORT,
    ENTITY_ENDER_DRAGON_GROWL,
    ENTITY_EXPERIENCE_ORB_PICKUP,
    ENTITY_GENERIC_EXPLODE,
    ENTITY_ITEM_PICKUP,
    ENTITY_PLAYER_LEVELUP,
    UI_BUTTON_CLICK
}

/*
 * Holds one GamePlayer per UUID and saves them through the plugin storage. Construction and
 * restart fill the map from the players online at that moment. Removal and the update methods save
 * either synchronously or asynchronously, and shutdown and restart save every entry before
 * clearing the map.
 */
package com.sytaro.dragons.manager;

import com.sytaro.dragons.Dragons;
import com.sytaro.dragons.game.GamePlayer;
import com.google.common.collect.Maps;

import java.util.Collection;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class PlayerManager {

    /**
     * Keyed by UUID, so there is one GamePlayer per id; name lookups scan the values one by one.
     */
    private final Map<UUID, GamePlayer> onlinePlayers = Maps.newHashMap();

    public PlayerManager() {
        for (Player player : Bukkit.getOnlinePlayers()) {
            addPlayer(player.getUniqueId());
        }
    }

    /**
     * An existing entry is kept, so a repeated add doesn't replace its state.
     */
    public void addPlayer(UUID uuid) {
        if (!onlinePlayers.containsKey(uuid)) {
            GamePlayer gp = new GamePlayer(uuid);
            onlinePlayers.put(uuid, gp);
        }
    }

    public void addPlayer(String name) {
        for (GamePlayer gamePlayer : onlinePlayers.values()) {
            // Matching ignores case here, as in getPlayer(String).
            if (gamePlayer.getName().equalsIgnoreCase(name)) {
                return;
            }
        }
        // Stored under the UUID the new GamePlayer reports for that name.
        GamePlayer gp = new GamePlayer(name);
        onlinePlayers.put(gp.getUUID(), gp);
    }

    /**
     * Starts an asynchronous save before the entry is dropped from the map.
     */
    public void removePlayer(UUID uuid) {
        updateAsync(getPlayer(uuid));
        onlinePlayers.remove(uuid);
    }

    /**
     * Returns null when the UUID isn't tracked.
     */
    public GamePlayer getPlayer(UUID uuid) {
        return onlinePlayers.get(uuid);
    }

    public GamePlayer getPlayer(String name) {
        for (GamePlayer gp : onlinePlayers.values()) {
            if (gp.getName().equalsIgnoreCase(name)) {
                return gp;
            }
        }
        return null;
    }

    /**
     * A live view of the map's values, so adds and removals show through it.
     */
    public Collection<GamePlayer> getAll() {
        return onlinePlayers.values();
    }

    public void shutdown() {
        for (GamePlayer player : getAll()) {
            Dragons.get().getStorage().savePlayer(player);
        }
        onlinePlayers.clear();
    }

    /**
     * Saves every tracked player before clearing, then re-adds only those online now, so entries
     * added by name for absent players are dropped.
     */
    public void restart() {
        for (GamePlayer player : getAll()) {
            Dragons.get().getStorage().savePlayer(player);
        }
        onlinePlayers.clear();
        for (Player player : Bukkit.getOnlinePlayers()) {
            addPlayer(player.getUniqueId());
        }
    }

    public void updateAll() {
        for (GamePlayer player : getAll()) {
            Dragons.get().getStorage().savePlayer(player);
        }
    }

    public void updateAllAsync() {
        for (GamePlayer player : getAll()) {
            Dragons.get().getStorage().savePlayerAsync(player);
        }
    }

    public void update(GamePlayer player) {
        Dragons.get().getStorage().savePlayer(player);
    }

    public void updateAsync(GamePlayer player) {
        Dragons.get().getStorage().savePlayerAsync(player);
    }

}

/*
 * Implements the plugin's public API by passing each call to managers reached through the Dragons
 * singleton. It covers player data by Bukkit player, name or UUID, game lookup by name or by
 * player, asynchronous saving and leaderboard refresh.
 */
package com.sytaro.dragons.api;

import com.sytaro.dragons.Dragons;
import com.sytaro.dragons.DragonsAPI;
import com.sytaro.dragons.game.GamePlayer;
import com.sytaro.dragons.game.IGame;
import com.sytaro.dragons.util.Runner;

import java.util.UUID;

import org.bukkit.entity.Player;

public class DragonsGameAPI implements DragonsAPI {
    @Override
    public GamePlayer getPlayerData(Player player) {
        return Dragons.get().getPM().getPlayer(player.getUniqueId());
    }

    @Override
    public GamePlayer getPlayerData(String name) {
        return Dragons.get().getPM().getPlayer(name);
    }

    @Override
    public IGame getGame(String name) {
        // Existence is checked first, so an unknown name returns null without ever calling the
        // name lookup.
        if (Dragons.get().getGM().doesGameExists(name)) {
            return Dragons.get().getGM().getGameFromName(name);
        }
        return null;
    }

    @Override
    public GamePlayer getPlayerData(UUID uuid) {
        return Dragons.get().getPM().getPlayer(uuid);
    }

    @Override
    public void saveData(Player... players) {
        for (Player player : players) {
            // Each player is looked up by UUID and the result handed to updateAsync; an empty
            // varargs call saves nothing.
            Dragons.get().getPM().updateAsync(Dragons.get().getPM().getPlayer(player.getUniqueId()));
        }
    }

    @Override
    public IGame getGame(GamePlayer player) {
        return player.getGame();
    }

    @Override
    public void updateLeaderboard(boolean delayed) {
        Dragons.get().getLeaderboardManager().sendUpdate();
        if (delayed) {
            // With delayed true, receiveUpdate is scheduled after the immediate sendUpdate; with
            // false only sendUpdate runs.
            Runner.make(Dragons.get()).delay(200).run(() -> Dragons.get().getLeaderboardManager().receiveUpdate());
        }
    }
}

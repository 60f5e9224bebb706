/*
 * Declares what other plugins can call: player data by Player, UUID or name, games by name or by
 * player, saving players, and refreshing the leaderboard; onEnable stores a DragonsGameAPI as the
 * instance that Dragons.getAPI returns.
 */
package com.sytaro.dragons;

import com.sytaro.dragons.game.GamePlayer;
import com.sytaro.dragons.game.IGame;

import java.util.UUID;

import org.bukkit.entity.Player;

public interface DragonsAPI {

	GamePlayer getPlayerData(Player player);

	GamePlayer getPlayerData(UUID uuid);

	GamePlayer getPlayerData(String name);

	IGame getGame(String name);

	IGame getGame(GamePlayer player);

	void saveData(Player... players);

	void updateLeaderboard(boolean delayed);
}

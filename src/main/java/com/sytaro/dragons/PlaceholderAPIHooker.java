/*
 * Exposes a player's stored stats to PlaceholderAPI under the dragons identifier, so
 * %dragons_wins% or %dragons_dragonescape_losses% are resolved by onRequest from the player's
 * loaded GamePlayer.
 */
package com.sytaro.dragons;

import com.sytaro.dragons.game.GamePlayer;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.OfflinePlayer;
import org.bukkit.plugin.Plugin;

public class PlaceholderAPIHooker extends PlaceholderExpansion {

	private Plugin plugin;

	public PlaceholderAPIHooker(Plugin plugin) {
		this.plugin = plugin;
	}

	@Override
	public boolean persist() {
		return true;
	}

	@Override
	public boolean canRegister() {
		return true;
	}

	@Override
	public String getIdentifier() {
		return "dragons";
	}

	@Override
	public String getVersion() {
		return plugin.getDescription().getVersion();
	}

	@Override
	public String getAuthor() {
		return plugin.getDescription().getAuthors().toString();
	}

	@Override
	public String onRequest(OfflinePlayer player, String params) {
		// A request with no player, or for a player whose GamePlayer is not loaded, gets the
		// loadingData message.
		if (player == null)
			return Dragons.get().getMessages().loadingData;
		if (GamePlayer.get(player.getUniqueId()) == null) {
			return Dragons.get().getMessages().loadingData;
		} else {
			GamePlayer gamePlayer = GamePlayer.get(player.getUniqueId());
			// Parameters match without regard to case; any other parameter returns the noData
			// message.
			if (params.equalsIgnoreCase("dragonescape_wins"))
				return Integer.toString(gamePlayer.getDragonEscapeWins());
			if (params.equalsIgnoreCase("dragonescape_gamesplayed"))
				return Integer.toString(gamePlayer.getDragonEscapeGamesPlayed());
			if (params.equalsIgnoreCase("dragonescape_losses"))
				return Integer.toString(gamePlayer.getDragonEscapeLosses());
			if (params.equalsIgnoreCase("wins"))
				return Integer.toString(gamePlayer.getDragonsWins());
			if (params.equalsIgnoreCase("gamesplayed"))
				return Integer.toString(gamePlayer.getDragonsGamesPlayed());
			if (params.equalsIgnoreCase("losses"))
				return Integer.toString(gamePlayer.getDragonsLosses());
			return Dragons.get().getMessages().noData;
		}
	}
}

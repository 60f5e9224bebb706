/*
 * Registers HolographicDisplays text placeholders that show leaderboard ranks, one
 * {dragons_wins_N} and one {de_wins_N} for each N from 1 to the leaderboard data limit. Each
 * replacer rereads the top-wins list on every update and formats the entry with the winsLBFormat
 * message. When the entry is missing or reading it fails, it falls back to the noData message.
 * init needs the leaderboard manager and the messages to exist already, which onEnable ensures by
 * calling it late.
 */
package com.sytaro.dragons;

import com.sytaro.dragons.util.Util;
import com.gmail.filoghost.holographicdisplays.api.HologramsAPI;
import com.gmail.filoghost.holographicdisplays.api.placeholder.PlaceholderReplacer;

import java.lang.ref.WeakReference;

import org.bukkit.plugin.Plugin;

public class HolographicDisplaysHooker {

	/**
	 * Held weakly, so this hooker does not keep the plugin object reachable; plugin.get() returns
	 * null once that object is collected.
	 */
	private final WeakReference<Plugin> plugin;

	public HolographicDisplaysHooker(Plugin plugin) {
		this.plugin = new WeakReference<>(plugin);
	}

	public void init() {
		for (int i = 0; i < Dragons.get().getLeaderboardManager().getDataLimit(); i++) {
			// Copied to a final local so the anonymous replacer captures this iteration's value;
			// index 0 backs {dragons_wins_1} and shows position 1.
			final int index = i;
			HologramsAPI.registerPlaceholder(plugin.get(), "{dragons_wins_" + (i + 1) + "}", 15, new PlaceholderReplacer() {

				@Override
				public String update() {
					final String beforeLoaded = Util.colorString(Dragons.get().getMessages().noData);
					try {
						// A null entry, or any exception such as an index past the end of the list
						// when fewer players are ranked, yields the noData text.
						if (Dragons.get().getLeaderboardManager().getTopDragonsWins().get(index) == null) {
							return beforeLoaded;
						}
						int playerWins = Dragons.get().getLeaderboardManager().getTopDragonsWins().get(index).getValue();
						String playerName = Dragons.get().getLeaderboardManager().getTopDragonsWins().get(index).getKey();
						// %player% is replaced before colour codes are translated, and %position%
						// and %wins% after; index 2 with 14 wins fills in position 3 and wins 14.
						return Util.colorString(Dragons.get().getMessages().winsLBFormat.replaceAll("%player%", playerName))
								.replaceAll("%position%", Integer.toString(index + 1))
								.replaceAll("%wins%", Integer.toString(playerWins));
					} catch (Exception ex) {
						return beforeLoaded;
					}
				}
			});
		}
		for (int i = 0; i < Dragons.get().getLeaderboardManager().getDataLimit(); i++) {
			final int index = i;
			// Same as the loop above, but reads the dragon-escape wins list and uses the de_wins
			// prefix.
			HologramsAPI.registerPlaceholder(plugin.get(), "{de_wins_" + (i + 1) + "}", 15, new PlaceholderReplacer() {

				@Override
				public String update() {
					final String beforeLoaded = Util.colorString(Dragons.get().getMessages().noData);
					try {
						if (Dragons.get().getLeaderboardManager().getTopDragonEscapeWins().get(index) == null) {
							return beforeLoaded;
						}
						int playerWins = Dragons.get().getLeaderboardManager().getTopDragonEscapeWins().get(index).getValue();
						String playerName = Dragons.get().getLeaderboardManager().getTopDragonEscapeWins().get(index).getKey();
						return Util.colorString(Dragons.get().getMessages().winsLBFormat.replaceAll("%player%", playerName))
								.replaceAll("%position%", Integer.toString(index + 1))
								.replaceAll("%wins%", Integer.toString(playerWins));
					} catch (Exception ex) {
						return beforeLoaded;
					}
				}
			});
		}
	}
}

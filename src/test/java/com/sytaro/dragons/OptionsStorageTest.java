/*
 * Runs one server for the class with a one-minute Update-Interval and an operator named Admin. It
 * checks the plug-in's own commands through their printed lines, and checks options.yml and the
 * players.db rows by reading the files back directly. Tests share the server and any player not
 * quit. statsSavedOnQuitAndAtStopAreBackAfterRestart restarts it and must then join and op Admin
 * again. Config tests that change Max-Length leave the file holding a number, so later reloads and
 * boots still read it.
 */
package com.sytaro.dragons;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sytaro.dragons.game.GamePlayer;

import java.io.File;
import java.util.AbstractMap.SimpleEntry;
import java.util.List;
import java.util.Map;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * On SQLite: /dr config set and /dr reload, stats saved and loaded, /dr stats, /dr
 * coins for online and offline players, and the leaderboard update by command and by timer.
 */
class OptionsStorageTest extends ServerTest {

	@BeforeAll
	static void startServer() throws Exception {
		// One minute between saves, so the timers run within a test.
		start("Storage:", "  Update-Interval: 1");
		// Admin is made an operator so "as Admin" commands pass their permission check.
		admin();
	}

	private static void admin() {
		join("Admin");
		run("op Admin");
	}

	private static File options() {
		return new File(root, "plugins/Dragons/options.yml");
	}

	/** A column of the player's row in players.db, or -1 when there is no row. */
	private static int stored(String column, String name) {
		// Reads the SQLite file straight through JDBC, not through the plug-in.
		return stored("jdbc:sqlite:" + new File(root, "plugins/Dragons/players.db"), column, name);
	}

	private static void awaitStored(String column, String name, int value) {
		// Polled because saves reach the database after the commands that cause them.
		await(name + "'s " + column + " " + value, () -> stored(column, name) == value);
	}

	@Test
	void configSetWritesOptionsAndReloadsThem() {
		List<String> out = output("as Admin /dr config set Options.Game.Max-Length 300");
		assertTrue(out.contains("Admin: Config successfully updated!"), out::toString);
		assertEquals(300, Dragons.get().getOptions().gameLength);
		// The value is checked both in memory and in options.yml as written to disk.
		assertEquals(300, YamlConfiguration.loadConfiguration(options()).get("Options.Game.Max-Length"));
	}

	@Test
	void configSetRefusesUnknownStorageAndBungeePaths() {
		assertTrue(output("as Admin /dr config set Options.Game.Nothing 5").contains("Admin: Invalid path!"));
		// Storage and Bungee paths are refused even though they exist; the file keeps SQLite and
		// Bungee off.
		assertTrue(output("as Admin /dr config set Storage.Type MySQL").stream()
				.anyMatch(line -> line.startsWith("Admin: Unable to update") && line.contains("Storage.Type")));
		assertTrue(output("as Admin /dr config set Options.Bungee.Enabled true").stream()
				.anyMatch(line -> line.startsWith("Admin: Unable to update")));
		YamlConfiguration yaml = YamlConfiguration.loadConfiguration(options());
		assertFalse(yaml.contains("Options.Game.Nothing"));
		assertEquals("SQLite", yaml.getString("Storage.Type"));
		assertFalse(yaml.getBoolean("Options.Bungee.Enabled"));
		assertFalse(Dragons.get().getOptions().isBungeeCord);
		// A path without a value and a bare set each get their own message.
		assertTrue(output("as Admin /dr config set Options.Game.Max-Length").contains("Admin: Please specify the value."));
		assertTrue(output("as Admin /dr config set").contains("Admin: Please specify the path."));
	}

	@Test
	void reloadReadsAHandEditAndRefusesABadValue() throws Exception {
		YamlConfiguration yaml = YamlConfiguration.loadConfiguration(options());
		yaml.set("Options.Game.Max-Length", 450);
		yaml.save(options());
		List<String> out = output("as Admin /dr reload");
		assertTrue(out.contains("Admin: Config successfully reloaded!"), out::toString);
		// A hand edit is picked up only by /dr reload.
		assertEquals(450, Dragons.get().getOptions().gameLength);

		yaml.set("Options.Game.Max-Length", "long");
		yaml.save(options());
		// A non-number makes the reload fail and the old 450 stays in use.
		assertTrue(output("dr reload").contains("[console] Failed on reloading config!"));
		assertEquals(450, Dragons.get().getOptions().gameLength);
		// Restored so the next reload or boot reads a valid number.
		yaml.set("Options.Game.Max-Length", 450);
		yaml.save(options());
	}

	@Test
	void adminCommandsAreSilentForOtherPlayers() {
		// Bob is no operator: each admin command prints nothing and changes nothing.
		join("Bob").setMoney(5);
		// Max-Length 1 is chosen so that an applied change would show in the assertNotEquals
		// below.
		for (String line : new String[] {"/dr config set Options.Game.Max-Length 1", "/dr reload", "/dr coins set Bob 99",
				"/dr update"})
			assertTrue(output("as Bob " + line).isEmpty(), line);
		assertEquals(5, player("Bob").getMoney());
		assertNotEquals(1, Dragons.get().getOptions().gameLength);
	}

	@Test
	void statsSavedOnQuitAndAtStopAreBackAfterRestart() {
		GamePlayer mia = join("Mia");
		assertEquals(0, stored("dragonsWins", "Mia"));
		mia.setDragonsWins(3);
		mia.setDragonsGamesPlayed(5);
		mia.setDragonsLosses(2);
		mia.setDragonEscapeWins(1);
		run("dr coins add Mia 40", "quit Mia");
		// Mia's row is written on quit; 5 games shows the whole row arrived.
		awaitStored("dragonsGamesPlayed", "Mia", 5);
		// Ned stays online, so his stats only reach the table at shutdown.
		GamePlayer ned = join("Ned");
		ned.setDragonEscapeGamesPlayed(4);
		ned.setDragonEscapeLosses(3);
		server.shutdown();
		boot();
		mia = join("Mia");
		assertEquals(List.of(3, 5, 2, 1, 40), List.of(mia.getDragonsWins(), mia.getDragonsGamesPlayed(),
				mia.getDragonsLosses(), mia.getDragonEscapeWins(), mia.getMoney()));
		ned = join("Ned");
		assertEquals(4, ned.getDragonEscapeGamesPlayed());
		assertEquals(3, ned.getDragonEscapeLosses());
		// The restart dropped the joined players, so Admin is joined and made an operator again
		// for later tests.
		admin();
	}

	@Test
	void aMissingColumnIsAddedToTheTable() throws Exception {
		assertFalse(Dragons.get().getDB().columnExists("extra"));
		// addColumn takes the whole column definition; columnExists takes only the name.
		Dragons.get().getDB().addColumn("`extra` INT NOT NULL DEFAULT 0");
		assertTrue(Dragons.get().getDB().columnExists("extra"));
	}

	@Test
	void onlinePlayersAreSavedEveryUpdateInterval() {
		join("Kim").setDragonsGamesPlayed(6);
		// Kim never quits, so only the Update-Interval timer can store her 6; this can wait up to
		// a minute.
		awaitStored("dragonsGamesPlayed", "Kim", 6);
	}

	@Test
	void statsPrintsThePlayerStatsLines() {
		GamePlayer eve = join("Eve");
		eve.setDragonsWins(2);
		eve.setDragonsGamesPlayed(3);
		eve.setDragonEscapeWins(1);
		eve.setDragonEscapeGamesPlayed(4);
		eve.setMoney(25);
		// Each stats line starts with the player's name; their order is not checked.
		List<String> out = output("as Eve /dr stats");
		for (String line : new String[] {"Dragon Escape Wins: 1", "Dragon Escape Games: 4", "Dragons Wins: 2",
				"Dragons Games: 3", "Balance: 25"})
			assertTrue(out.stream().anyMatch(l -> l.startsWith("Eve: " + line)), line + " in " + out);
	}

	@Test
	void coinsChangeOnlinePlayersInMemory() {
		join("Finn");
		assertTrue(output("dr coins set Finn 100").contains("[console] Set 100 coins to Finn."));
		assertEquals(100, player("Finn").getMoney());
		assertTrue(output("as Admin /dr coins add Finn 50").contains("Admin: Added 50 coins from Finn."));
		assertEquals(150, player("Finn").getMoney());
		// The lower-case "finn" still finds Finn, so the name match ignores case.
		assertTrue(output("dr coins remove finn 30").contains("[console] Removed 30 coins from finn."));
		assertEquals(120, player("Finn").getMoney());
	}

	@Test
	void coinsChangeOfflinePlayersInTheDatabase() {
		join("Lou");
		// After the quit Lou is offline, so the following coin commands change his stored row, not
		// memory.
		run("dr coins set Lou 100", "quit Lou");
		awaitStored("balance", "Lou", 100);
		assertTrue(output("dr coins add Lou 50").contains("[console] Player is not online, checking database..."));
		awaitStored("balance", "Lou", 150);
		awaitPrinted("[console] Added 50 coins from Lou.");
		run("dr coins remove Lou 30");
		awaitStored("balance", "Lou", 120);
		run("dr coins set Lou 70");
		awaitStored("balance", "Lou", 70);
		// Rejoining loads the last stored balance: 100 + 50 - 30 = 120, then set to 70.
		assertEquals(70, join("Lou").getMoney());
	}

	@Test
	void coinsErrors() {
		assertTrue(output("dr coins").contains("[console] Use /wrz coins <set/remove/add> <player> <amount>"));
		assertTrue(output("dr coins add").contains("[console] Please specify the player name."));
		assertTrue(output("dr coins add Admin").contains("[console] Please specify the amount."));
		assertTrue(output("dr coins add Admin ten").contains("[console] Amount must be a number."));
		// The not-found answer comes after the lookup, so it is awaited rather than read at once.
		run("dr coins add Nobody 5");
		awaitPrinted("[console] Player not found.");
	}

	@Test
	void updateReadsTheTopListsBackTenSecondsLater() {
		GamePlayer hal = join("Hal");
		hal.setDragonsWins(4);
		hal.setDragonEscapeWins(2);
		// Hal quits so his wins are only in the table, while Admin's 9 stay in memory until the
		// update sends them.
		run("quit Hal");
		awaitStored("dragonsWins", "Hal", 4);
		player("Admin").setDragonsWins(9);
		// Cleared so printed() below sees only lines from this update.
		server.clearOutput();
		List<String> out = output("as Admin /dr update");
		assertTrue(out.contains("Admin: Sending update....") && out.contains("Admin: Updating local data..."), out::toString);
		// 190 ticks is 9.5 seconds, just short of the ten-second wait before the lists are read
		// back.
		ticks(190);
		assertFalse(printed("Leaderboard is now up to date."));
		awaitPrinted("Admin: Leaderboard is now up to date.");
		// A reload fills the lists row by row, so wait for both rows.
		await("the top lists", () -> Dragons.get().getLeaderboardManager().getTopDragonsWins()
				.containsAll(List.of(new SimpleEntry<>("Admin", 9), new SimpleEntry<>("Hal", 4))));
		List<Map.Entry<String, Integer>> top = Dragons.get().getLeaderboardManager().getTopDragonsWins();
		// Admin's 9 wins rank above Hal's 4.
		assertTrue(top.indexOf(new SimpleEntry<>("Admin", 9)) < top.indexOf(new SimpleEntry<>("Hal", 4)), top::toString);
		assertTrue(Dragons.get().getLeaderboardManager().getTopDragonEscapeWins().contains(new SimpleEntry<>("Hal", 2)));
	}

	@Test
	void theLeaderboardTimerPushesAndReadsWins() {
		// Gus stays online: the timer must both save his 7 and read the lists back.
		join("Gus").setDragonEscapeWins(7);
		await("Gus in the top list", () -> Dragons.get().getLeaderboardManager().getTopDragonEscapeWins()
				.contains(new SimpleEntry<>("Gus", 7)));
	}
}

/*
 * Checks the plug-in's start-up and shutdown against one server that the whole class shares,
 * started once with Max-Length preset to 300 and an op player called Alice. The tests read the
 * written files back with YamlConfiguration, send /dr lines as players through the console and
 * compare the lines each command printed. They also restart the server in the same folder to see
 * stored stats survive.
 */
package com.sytaro.dragons;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The plug-in starts, writes its files and commands, answers /dr and its help pages,
 * and says goodbye at stop.
 */
class StartTest extends ServerTest {

	@BeforeAll
	static void startServer() throws Exception {
		// The three strings join into nested YAML, Options.Game.Max-Length: 300, which the file
		// test reads back to see that the plug-in kept a value set before it started.
		start("Options:", "  Game:", "    Max-Length: 300");
		join("Alice");
		run("op Alice");
	}

	@Test
	void startWritesEveryFileAndKeepsSetValues() {
		assertTrue(printed("[Dragons] Plugin loaded!"));
		File folder = new File(root, "plugins/Dragons");
		for (String name : new String[] {"options.yml", "language.yml", "kits.yml", "achievements.yml", "players.db",
				"maps/Dragons", "maps/DragonEscape"})
			assertTrue(new File(folder, name).exists(), name);
		YamlConfiguration options = YamlConfiguration.loadConfiguration(new File(folder, "options.yml"));
		assertEquals(300, options.getInt("Options.Game.Max-Length"));
		assertEquals("SQLite", options.getString("Storage.Type"));
		assertEquals("&7Waiting...", YamlConfiguration.loadConfiguration(new File(folder, "language.yml"))
				.getString("Messages.Leaderboard.No-Data"));
		assertTrue(YamlConfiguration.loadConfiguration(new File(folder, "achievements.yml")).contains("dragons_wins.1"));
	}

	@Test
	void everyCommandNameReachesTheCommands() {
		for (String name : new String[] {"dragons", "dr", "drag"})
			assertTrue(output("as Alice /" + name).contains("Alice: Missing arguments! Use /dragons help {page}."), name);
		// Bob is not made op and is not waited on for loaded stats as join() would; he only gets
		// ten ticks.
		run("join Bob");
		ticks(10);
		// List.contains matches whole lines, so Bob's reply must be exactly this, without the help
		// hint that Alice's line carries.
		assertTrue(output("as Bob /dr").contains("Bob: Missing arguments! "));
	}

	@Test
	void helpShowsItsPages() {
		assertTrue(output("as Alice /dr help").contains("Alice: /dr create <name> <type> -> Create a new arena"));
		List<String> page = output("as Alice /dr help 3");
		assertTrue(page.contains("Alice: /dr stats -> Your stats"));
		// Only an unknown subcommand gets the usage text.
		assertFalse(page.contains("Alice: /dr"), page::toString);
		assertEquals(List.of("Alice: /dr"), output("as Alice /dr nope"));
		assertTrue(output("as Alice /dr help 7").contains("Alice: Invalid page! Pages: 1, 2 or 3."));
	}

	@Test
	void stopSavesPlayersAndSaysGoodbye() throws Exception {
		player("Alice").setDragonsWins(4);
		// boot() starts a new server in the same root folder, so the 4 read back after joining
		// again must come from what shutdown saved.
		server.shutdown();
		assertTrue(printed("[Dragons] Dragons was disabled."));
		boot();
		assertEquals(4, join("Alice").getDragonsWins());
	}
}

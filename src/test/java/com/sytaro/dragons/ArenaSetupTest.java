/*
 * Drives a running test server through the arena admin commands and checks their chat replies, the
 * files they write under plugins/Dragons and the games they build. Every test starts from the
 * server started once in startServer, with Admin and Bob online. Points are checked as exact
 * coordinates read from the YAML and JSON on disk or from live player locations. The restart test
 * shuts the server down and boots it again, then restores the two players by hand.
 */
package com.sytaro.dragons;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sytaro.dragons.game.GameState;
import com.sytaro.dragons.game.IGame;
import com.sytaro.dragons.util.LocationUtils;

import java.io.File;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.WorldCreator;
import org.bukkit.configuration.file.YamlConfiguration;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The global spawn, creating an arena of each mode, setting its points and counts,
 * finishing it into a joinable game, editing and deleting it; and a finished arena coming back as
 * a game after a restart.
 */
class ArenaSetupTest extends ServerTest {

	@BeforeAll
	static void startServer() throws Exception {
		start();
	}

	/** Admin (an op) and Bob are online, again after a restart. */
	@BeforeEach
	void players() {
		// The server and its players persist between tests, so the players join only once, and
		// again after a restart leaves nobody online.
		if (player("Admin") == null) {
			join("Admin");
			run("op Admin");
			join("Bob");
		}
	}

	/** The player right-clicks the leave item the game gave them. */
	private static void leave(String name) {
		// The leave item is expected in hotbar slot 8, the ninth slot. The test waits 12 ticks
		// first, so the join has settled before the item is used.
		ticks(12);
		run("hold " + name + " 8", "use " + name);
	}

	private static Location at(String name) {
		return Bukkit.getPlayer(name).getLocation();
	}

	/**
	 * Exact double comparison works because the block-centred values the tests use, such as 10.5
	 * or -3.5, are exactly representable.
	 */
	private static void assertAt(String world, double x, double y, double z, Location location) {
		assertEquals(world, location.getWorld().getName());
		assertEquals(x, location.getX());
		assertEquals(y, location.getY());
		assertEquals(z, location.getZ());
	}

	/**
	 * Reads the file straight from disk under the same maps/<mode>/<name>/<name>.yml layout
	 * GameDataYaml uses, so only saved values are visible here.
	 */
	private static YamlConfiguration data(String mode, String name) {
		return YamlConfiguration.loadConfiguration(new File(root, "plugins/Dragons/maps/" + mode + "/" + name + "/" + name
				+ ".yml"));
	}

	/** A location the plug-in stored as JSON text. */
	private static Location point(String json) throws Exception {
		// Direction is requested, so a stored point without yaw and pitch would fail here when the
		// missing value is unboxed.
		return LocationUtils.getLocation((JSONObject) new JSONParser().parse(json), true);
	}

	@Test
	void globalSpawnIsWhereLeavingPlayersGo() throws Exception {
		arena("exit", "dragons");
		run("tp Admin world 10.5 70 -3.5");
		// The spawn ends up in options.yml as JSON text under Locations.spawn. Leaving the arena
		// must later put Bob on exactly those coordinates in world.
		assertTrue(output("as Admin /dr setgspawn").contains("Admin: Spawn successfully set!"));
		String spawn = YamlConfiguration.loadConfiguration(new File(root, "plugins/Dragons/options.yml"))
				.getString("Locations.spawn");
		assertAt("world", 10.5, 70, -3.5, point(spawn));
		run("as Bob /dr join exit");
		assertEquals("exit", at("Bob").getWorld().getName());
		leave("Bob");
		assertFalse(player("Bob").isInGame());
		assertAt("world", 10.5, 70, -3.5, at("Bob"));
	}

	@Test
	void createWritesTheArenaFileAndAnEmptyWorldForEachMode() {
		// Each pair holds the argument typed in the command and the mode name expected in the
		// folder, in the file and from the game. This gives the arenas newDragons and
		// newDragonEscape.
		for (String[] mode : new String[][] {{"dragons", "Dragons"}, {"dragonescape", "DragonEscape"}}) {
			String name = "new" + mode[1];
			List<String> out = output("as Admin /dr create " + name + " " + mode[0]);
			assertTrue(out.contains("Admin: There's no world named " + name + " . A new world has been created."), name);
			assertTrue(out.contains("Admin: Arena " + name + " created!"), name);
			YamlConfiguration data = data(mode[1], name);
			assertEquals(name, data.getString("Name"));
			assertEquals(mode[1], data.getString("GameMode"));
			// A new arena defaults to 6 to 16 players.
			assertEquals(6, data.getInt("Map.MinPlayers"));
			assertEquals(16, data.getInt("Map.MaxPlayers"));
			assertSame(Bukkit.getWorld(name), at("Admin").getWorld());
			// Air at 0,63,0 confirms the newly created world has no blocks.
			assertEquals(Material.AIR, Bukkit.getWorld(name).getBlockAt(0, 63, 0).getType());
			assertEquals(mode[1], game(name).getArena().getMode().toString());
		}
	}

	@Test
	void createLoadsAWorldFolderFoundInTheServerRoot() {
		// Saving on unload keeps the Castle folder, gold block included, in the server root, so
		// create has to load that world instead of making a fresh one.
		World castle = Bukkit.createWorld(new WorldCreator("Castle"));
		castle.getBlockAt(2, 64, 2).setType(Material.GOLD_BLOCK);
		Bukkit.unloadWorld(castle, true);
		assertNull(Bukkit.getWorld("Castle"));
		List<String> out = output("as Admin /dr create Castle dragons");
		assertTrue(out.contains("Admin: Found a world with the map name in server root, teleporting..."));
		assertFalse(out.stream().anyMatch(line -> line.contains("A new world has been created.")));
		assertSame(Bukkit.getWorld("Castle"), at("Admin").getWorld());
		assertEquals(Material.GOLD_BLOCK, Bukkit.getWorld("Castle").getBlockAt(2, 64, 2).getType());
	}

	@Test
	void createRefusesMissingOrBadArgumentsAndExistingNames() {
		// A missing name, a missing mode and an unknown mode each get their own reply, and none of
		// them leaves a game or a folder behind.
		assertTrue(output("as Admin /dr create").contains("Admin: Please give an name to the arena."));
		assertTrue(output("as Admin /dr create pen").contains("Admin: Please specify the gamemode: DRAGONS or DRAGONESCAPE"));
		assertTrue(output("as Admin /dr create pen pigs").contains("Admin: Please specify the gamemode: DRAGONS or DRAGON_ESCAPE"));
		assertNull(game("pen"));
		assertFalse(new File(root, "plugins/Dragons/maps/Dragons/pen").exists());
		run("as Admin /dr create twin dragons");
		// The name check ignores case: TWIN is refused because twin exists, and no DragonEscape
		// folder is made for it.
		assertTrue(output("as Admin /dr create TWIN dragonescape").contains("Admin: An arena with this name already exists."));
		assertFalse(new File(root, "plugins/Dragons/maps/DragonEscape/TWIN").exists());
	}

	@Test
	void pointsAndCountsAreStoredAtTheAdminsLocation() throws Exception {
		// After the first command the admin sits at 1.5 90 2.5; the sky point is set there before
		// the later teleports.
		run("as Admin /dr create marks dragonescape", "tp Admin marks 1.5 90 2.5");
		assertTrue(output("as Admin /dr setSky marks").contains("Admin: Sky successfully set!"));
		run("tp Admin marks 3.5 64 4.5");
		assertTrue(output("as Admin /dr setLobby marks").contains("Admin: Lobby successfully set!"));
		assertTrue(output("as Admin /dr addSpawn marks").contains("Admin: Player spawn successfully added!"));
		run("tp Admin marks 5.5 70 6.5");
		assertTrue(output("as Admin /dr setDragonSpawn marks").contains("Admin: Dragon Spawn Location successfully set!"));
		assertTrue(output("as Admin /dr addDragon marks").contains("Admin: Dragon spawn successfully added!"));
		assertTrue(output("as Admin /dr addWayPoint marks").contains("Admin: Dragon Waypoint successfully added!"));
		// A second player spawn at 7.5 64 8.5 lets the test check that spawns are kept in the
		// order they were added.
		run("tp Admin marks 7.5 64 8.5", "as Admin /dr addSpawn marks");
		assertTrue(output("as Admin /dr setMinPlayers marks 3").contains("Admin: Min players of marks changed to 3."));
		assertTrue(output("as Admin /dr setMaxPlayers marks 9").contains("Admin: Max players of marks changed to 9."));

		YamlConfiguration data = data("DragonEscape", "marks");
		// Single points such as SKY, LOBBY and DRAGON_SPAWN are stored as YAML sections with
		// separate world, x, y and z keys. The lists below instead hold JSON strings that point()
		// parses.
		assertEquals("marks", data.getString("Locations.SKY.world"));
		assertEquals(1.5, data.getDouble("Locations.SKY.x"));
		assertEquals(90, data.getDouble("Locations.SKY.y"));
		assertEquals(3.5, data.getDouble("Locations.LOBBY.x"));
		assertEquals(6.5, data.getDouble("Locations.DRAGON_SPAWN.z"));
		List<String> spawns = data.getStringList("Locations.player-spawns");
		assertEquals(2, spawns.size());
		assertAt("marks", 3.5, 64, 4.5, point(spawns.get(0)));
		assertAt("marks", 7.5, 64, 8.5, point(spawns.get(1)));
		// The dragon spawn, the dragon and the waypoint were all set from 5.5 70 6.5, so all three
		// lists start with that point.
		assertAt("marks", 5.5, 70, 6.5, point(data.getStringList("Locations.dragon-spawns").get(0)));
		assertAt("marks", 5.5, 70, 6.5, point(data.getStringList("Locations.waypoints").get(0)));
		assertEquals(3, data.getInt("Map.MinPlayers"));
		assertEquals(9, data.getInt("Map.MaxPlayers"));
	}

	@Test
	void pointCommandsRefuseAMissingOrUnknownArenaAndBadCounts() {
		run("as Admin /dr create tally dragons");
		// Each command is tried with no arena and then with an unknown arena followed by a count,
		// so the count commands also reach their arena lookup.
		for (String command : new String[] {"setSky", "setLobby", "setDragonSpawn", "addSpawn", "addWayPoint", "addDragon",
				"setMinPlayers", "setMaxPlayers"}) {
			assertTrue(output("as Admin /dr " + command).contains("Admin: Please specify the arena."), command);
			assertTrue(output("as Admin /dr " + command + " nowhere 4").contains("Admin: Arena not found."), command);
		}
		assertTrue(output("as Admin /dr setMinPlayers tally").contains("Admin: Please specify the amount of players."));
		assertTrue(output("as Admin /dr setMaxPlayers tally many").contains("Admin: The amount of players must be a number."));
		// Neither the missing count nor the non-numeric one changed anything: max players stays at
		// the default of 16.
		assertEquals(16, data("Dragons", "tally").getInt("Map.MaxPlayers"));
	}

	@Test
	void finishSavesTheWorldAndRebuildsAJoinableGame() {
		run("as Admin /dr create forge dragonescape", "setblock forge 2 64 2 GOLD_BLOCK", "tp Admin forge 0.5 64 0.5",
				"as Admin /dr setLobby forge", "as Admin /dr addSpawn forge", "tp Admin forge 0.5 65 20.5",
				"as Admin /dr addWayPoint forge", "as Admin /dr addWayPoint forge");
		// The finish command answers at once but rebuilds the game later, so the test waits first
		// for the reload message and then for the game and its world.
		assertTrue(output("as Admin /dr finish forge").contains("Admin: Saving world..."));
		// The admin goes to spawn at once, while the arena's world is still loaded.
		assertEquals("world", at("Admin").getWorld().getName());
		assertNotNull(Bukkit.getWorld("forge"));
		awaitPrinted("Admin: Game successfully reloaded!");
		// The saved copy of the world sits beside the arena's data file, in a folder named after
		// the arena.
		assertTrue(new File(root, "plugins/Dragons/maps/DragonEscape/forge/forge").isDirectory());
		await("the rebuilt forge", () -> game("forge") != null && Bukkit.getWorld("forge") != null);
		IGame game = game("forge");
		assertEquals(GameState.PRE_GAME, game.getState());
		// The gold block placed before finish proves the rebuilt world came from the saved copy.
		assertEquals(Material.GOLD_BLOCK, Bukkit.getWorld("forge").getBlockAt(2, 64, 2).getType());
		assertEquals(1, game.getArena().getPlayerSpawns().size());
		assertEquals(2, game.getArena().getWaypoints().size());
		// Same instance as the loaded world, so the stored waypoints resolve against the reloaded
		// forge world.
		assertSame(Bukkit.getWorld("forge"), game.getArena().getWaypoints().get(0).getWorld());

		run("as Bob /dr join forge");
		assertSame(game, player("Bob").getGame());
		assertAt("forge", 0.5, 64, 0.5, at("Bob"));
		leave("Bob");
	}

	@Test
	void editShutsARunningGameDownAndTakesTheAdminToTheSky() {
		IGame running = arena("ledge", "dragons");
		run("as Bob /dr join ledge", "as Admin /dr start ledge");
		assertEquals(GameState.IN_GAME, running.getState());
		// Edit ends the running game at once: Bob is out and the old game is RESTORING.
		assertTrue(output("as Admin /dr edit ledge").contains("Admin: Doing some checks before teleporting to the arena..."));
		assertFalse(player("Bob").isInGame());
		assertEquals(GameState.RESTORING, running.getState());
		// The admin is still elsewhere after 50 ticks and in the sky at 0.5 90 0.5 after 65, which
		// pins the delayed teleport between those two waits.
		ticks(50);
		assertFalse(at("Admin").getWorld().getName().equals("ledge"));
		ticks(15);
		assertAt("ledge", 0.5, 90, 0.5, at("Admin"));
		assertTrue(printed("Admin: After editing the arena you may need to use the finish command again."));
		// Editing replaces the old game with a new one waiting in PRE_GAME.
		assertNotSame(running, game("ledge"));
		assertEquals(GameState.PRE_GAME, game("ledge").getState());
	}

	@Test
	void deleteRemovesTheGameItsFolderAndItsWorld() {
		arena("doomed", "dragons");
		assertTrue(output("as Admin /dr delete doomed").contains("Admin: Arena doomed deleted!"));
		assertNull(game("doomed"));
		assertNull(Bukkit.getWorld("doomed"));
		// Both the world folder in the server root and the arena's folder under maps are gone. A
		// second delete therefore finds nothing.
		assertFalse(new File(root, "doomed").exists());
		assertFalse(new File(root, "plugins/Dragons/maps/Dragons/doomed").exists());
		assertTrue(output("as Admin /dr delete doomed").contains("Admin: Arena not found."));
		assertTrue(output("as Admin /dr delete").contains("Admin: Please specify the arena."));
	}

	@Test
	void finishedArenaIsAGameAgainAfterARestart() {
		// The assertions after the restart expect this arena with stone at 0,63,0, 2 player
		// spawns, 8 waypoints and a minimum of 2 players.
		arena("lasting", "dragons");
		// An arena still being set up must not keep the plug-in from shutting its games down.
		run("as Admin /dr create draft dragons");
		server.shutdown();
		assertTrue(printed("[Dragons] Dragons was disabled."));
		// After the new boot the game is rebuilt from the files alone.
		boot();
		IGame game = game("lasting");
		assertEquals(GameState.PRE_GAME, game.getState());
		assertEquals(Material.STONE, Bukkit.getWorld("lasting").getBlockAt(0, 63, 0).getType());
		assertEquals(2, game.getArena().getPlayerSpawns().size());
		assertEquals(8, game.getArena().getWaypoints().size());
		assertEquals(2, game.getArena().getMinPlayers());
		// The BeforeEach join ran before the restart, so the players are brought back here by
		// hand.
		players();
		run("as Bob /dr join lasting");
		assertSame(game, player("Bob").getGame());
		leave("Bob");
	}
}

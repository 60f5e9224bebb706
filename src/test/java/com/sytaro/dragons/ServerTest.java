package com.sytaro.dragons;

import static org.junit.jupiter.api.Assertions.fail;

import com.sytaro.dragons.game.GamePlayer;
import com.sytaro.dragons.game.GameState;
import com.sytaro.dragons.game.IGame;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.junit.jupiter.api.AfterAll;

import stubs.server.v1_17_R1.StubServer;

/**
 * Base of the plug-in's tests: starts the stand-in server in a fresh folder with the plug-in loaded
 * from its class folder, and drives it through console lines and ticks on the test thread.
 */
public abstract class ServerTest {

	protected static StubServer server;
	protected static File root;

	/**
	 * Starts a server; the YAML lines, when given, are written to options.yml first, as a server
	 * owner would set them.
	 */
	protected static void start(String... options) throws IOException {
		root = Files.createTempDirectory("dragons-server").toFile();
		if (options.length > 0) {
			File file = new File(root, "plugins/Dragons/options.yml");
			file.getParentFile().mkdirs();
			Files.write(file.toPath(), String.join("\n", options).getBytes(StandardCharsets.UTF_8));
		}
		boot();
	}

	/** Starts a new server in the folder of the last one, once that one is shut down. */
	protected static void boot() {
		server = new StubServer(root);
		server.start(classes());
		// Saved arenas become games 20 ticks after enabling.
		ticks(25);
	}

	/** The plug-in's class folder, where plugin.yml and kits.yml lie beside the classes. */
	private static File classes() {
		try {
			return new File(Dragons.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		} catch (URISyntaxException e) {
			throw new IllegalStateException(e);
		}
	}

	@AfterAll
	static void stop() {
		if (server != null)
			server.shutdown();
		server = null;
	}

	protected static void run(String... lines) {
		for (String line : lines)
			server.runConsole(line);
	}

	protected static void ticks(int count) {
		for (int i = 0; i < count; i++)
			server.tick();
	}

	/**
	 * Ticks until the condition holds, pausing now and then for the async pool; fails after 6000
	 * ticks (five game minutes).
	 */
	protected static void await(String what, BooleanSupplier condition) {
		for (int i = 0; i < 6000; i++) {
			if (condition.getAsBoolean())
				return;
			server.tick();
			if (i % 10 == 0) {
				try {
					Thread.sleep(2);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
		}
		fail("Timed out waiting for " + what + "\n" + String.join("\n", server.getOutput()));
	}

	protected static boolean printed(String text) {
		return server.getOutput().stream().anyMatch(line -> line.contains(text));
	}

	protected static void awaitPrinted(String text) {
		await("'" + text + "'", () -> printed(text));
	}

	/** Runs one console line and returns what it printed. */
	protected static List<String> output(String line) {
		int before = server.getOutput().size();
		run(line);
		List<String> all = server.getOutput();
		return all.subList(before, all.size()).stream().collect(Collectors.toList());
	}

	/** Connects a player and waits until the plug-in has loaded its stats. */
	protected static GamePlayer join(String name) {
		run("join " + name);
		await(name + "'s data", () -> player(name) != null && player(name).isDataLoaded());
		return player(name);
	}

	/** A column of the player's row in the database at the JDBC URL, or -1 when there is no row. */
	protected static int stored(String url, String column, String name) {
		try (Connection c = DriverManager.getConnection(url, "root", "");
				PreparedStatement s = c.prepareStatement("SELECT * FROM `dragons_player` WHERE `playername` = ?")) {
			s.setString(1, name);
			ResultSet r = s.executeQuery();
			return r.next() ? r.getInt(column) : -1;
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	protected static GamePlayer player(String name) {
		return Dragons.get().getPM().getPlayer(name);
	}

	protected static IGame game(String name) {
		return Dragons.get().getGM().getGames().stream().filter(g -> g.getName().equalsIgnoreCase(name)).findAny()
				.orElse(null);
	}

	/**
	 * An op called Admin builds an arena with a stone floor at y 63, the lobby at its centre, the
	 * sky above, two player spawns, a dragon spawn and waypoints along z, a minimum of two players,
	 * and finishes it; returns once it is a joinable game.
	 */
	protected static IGame arena(String name, String mode) {
		if (player("Admin") == null) {
			join("Admin");
			run("op Admin");
		}
		run("as Admin /dr create " + name + " " + mode, "fill " + name + " -8 63 -8 8 63 90 STONE",
				"tp Admin " + name + " 0.5 64 0.5", "as Admin /dr setLobby " + name,
				"as Admin /dr addSpawn " + name, "tp Admin " + name + " 4.5 64 0.5",
				"as Admin /dr addSpawn " + name, "tp Admin " + name + " 0.5 90 0.5", "as Admin /dr setSky " + name,
				"tp Admin " + name + " 0.5 70 -20.5", "as Admin /dr setDragonSpawn " + name);
		for (int z = 10; z <= 80; z += 10)
			run("tp Admin " + name + " 0.5 65 " + z + ".5", "as Admin /dr addWayPoint " + name);
		run("as Admin /dr setMinPlayers " + name + " 2", "as Admin /dr finish " + name);
		await("game " + name, () -> game(name) != null && game(name).getState() == GameState.PRE_GAME
				&& Bukkit.getWorld(name) != null);
		return game(name);
	}
}

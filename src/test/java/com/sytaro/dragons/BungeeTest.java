package com.sytaro.dragons;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sytaro.dragons.game.GameState;

import java.io.File;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * BungeeCord mode (Options.Bungee.Enabled) on a server holding one arena for two players:
 * joins go straight into the game at its lobby, logins are refused when it is full, started or
 * gone, the MOTD follows its state and leaving players are sent to the lobby server. The tests run
 * in order, as the game moves on.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class BungeeTest extends ServerTest {

	@BeforeAll
	static void startServer() throws Exception {
		start();
		arena("bungee", "dragons");
		run("as Admin /dr setMaxPlayers bungee 2");
		restartWith("Options.Bungee.Enabled");
	}

	/** Restarts the server with the option at that path turned on in options.yml. */
	static void restartWith(String path) throws Exception {
		server.shutdown();
		File file = new File(root, "plugins/Dragons/options.yml");
		YamlConfiguration options = YamlConfiguration.loadConfiguration(file);
		options.set(path, true);
		options.save(file);
		boot();
	}

	@Test
	@Order(1)
	void joiningPlayersGoIntoTheGameAtItsLobby() {
		assertEquals("motd: &aWAITING", output("ping").get(0));
		run("join Alice");
		assertTrue(output("look Alice").contains("Alice look location: bungee 0.50 64.00 0.50"));
		await("Alice in the game", () -> player("Alice") != null && player("Alice").isInGame());
		join("Bob");
		await("the countdown", () -> game("bungee").getState() == GameState.STARTING);
		assertEquals("motd: &6STARTING", output("ping").get(0));
	}

	@Test
	@Order(2)
	void fullAndStartedGamesRefuseLogins() {
		assertTrue(output("join Carl").contains("Carl [kick] This game is full!"));
		await("the game", () -> game("bungee").getState() == GameState.IN_GAME);
		assertEquals("motd: &cIN GAME", output("ping").get(0));
		assertTrue(output("join Carl").contains("Carl [kick] This game already started!"));
	}

	@Test
	@Order(3)
	void leavingPlayersGoToTheLobbyServer() {
		assertTrue(output("quit Bob").contains("Bob [message BungeeCord] Connect lobby"));
		await("the end", () -> game("bungee").getState() == GameState.ENDING);
		assertEquals("motd: &4ENDING", output("ping").get(0));
		awaitPrinted("Alice [message BungeeCord] Connect lobby");
	}

	@Test
	@Order(4)
	void noGameRefusesLogins() {
		await("the new game", () -> game("bungee") != null && game("bungee").getState() == GameState.PRE_GAME);
		run("dr delete bungee");
		assertTrue(output("join Dan").contains("Dan [kick] There is no games on this server!"));
		assertEquals("motd: A Minecraft Server", output("ping").get(0));
	}

	@Test
	@Order(5)
	void withJoinWhenNoGamesOnlySetupStaffLogIn() throws Exception {
		restartWith("Options.Bungee.Enable-Join-When-No-Games");
		run("perm Eve dragons.setup");
		assertTrue(output("join Eve").contains("Eve joined the game"));
		assertTrue(output("join Dan").contains("Dan [kick] There is no games on this server!"));
	}
}

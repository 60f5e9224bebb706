package com.sytaro.dragons;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sytaro.dragons.database.MySQL;
import com.sytaro.dragons.game.GamePlayer;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Storage.Type MySQL on the machine's MariaDB: stats through a restart, and /dr coins
 * for an offline player starting from the stored balance.
 */
class MySqlStorageTest extends ServerTest {

	private static final String URL = "jdbc:mysql://127.0.0.1:3306/test";

	@BeforeAll
	static void startServer() throws Exception {
		try (Connection c = DriverManager.getConnection(URL, "root", "")) {
			c.createStatement().execute("DROP TABLE IF EXISTS `dragons_player`");
		}
		start(options(3306));
	}

	/** options.yml lines for Storage.Type MySQL on 127.0.0.1 at that port, as root, database test. */
	static String[] options(int port) {
		return new String[] {"Storage:", "  Type: MySQL", "  MySQL:", "    Host: 127.0.0.1", "    Port: " + port,
				"    User: root", "    Password: ''", "    Database: test"};
	}

	/** A column of the player's row in MariaDB, or -1 when there is no row. */
	private static int stored(String column, String name) {
		return stored(URL, column, name);
	}

	@Test
	void statsComeBackAfterARestart() {
		assertTrue(Dragons.get().getDB() instanceof MySQL);
		GamePlayer ada = join("Ada");
		assertEquals(0, stored("dragonsWins", "Ada"));
		ada.setDragonsWins(3);
		ada.setDragonsLosses(2);
		ada.setDragonEscapeGamesPlayed(4);
		run("dr coins set Ada 60");
		server.shutdown();
		assertEquals(4, stored("deGamesPlayed", "Ada"));
		boot();
		ada = join("Ada");
		assertEquals(List.of(3, 2, 4, 60), List.of(ada.getDragonsWins(), ada.getDragonsLosses(),
				ada.getDragonEscapeGamesPlayed(), ada.getMoney()));
	}

	@Test
	void offlineCoinsAddStartsFromTheStoredBalance() {
		join("Cy");
		run("dr coins set Cy 100", "quit Cy");
		await("Cy's balance saved on quit", () -> stored("balance", "Cy") == 100);
		assertTrue(output("dr coins add Cy 50").contains("[console] Player is not online, checking database..."));
		await("Cy's balance 150", () -> stored("balance", "Cy") == 150);
		awaitPrinted("[console] Added 50 coins from Cy.");
		assertEquals(150, join("Cy").getMoney());
	}
}

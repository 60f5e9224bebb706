/*
 * Exercises join signs, hologram and PlaceholderAPI placeholders, Vault coins and the public API
 * against one server started once for the class. Setup registers a listener that stands in for
 * another plug-in, creates three arenas and joins Alice and Bob. The listener's event list and the
 * duel fields are static, so state carries from test to test. playDuel plays the duel at most
 * once, and both the coin test and the API test read the balances, events and height it leaves
 * behind, in whichever order they run.
 */
package com.sytaro.dragons;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sytaro.dragons.api.DragonTargetEvent;
import com.sytaro.dragons.api.GameEndEvent;
import com.sytaro.dragons.api.GameStartEvent;
import com.sytaro.dragons.api.PlayerAxeUseEvent;
import com.sytaro.dragons.game.GameState;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.block.Sign;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Join signs, the HolographicDisplays and PlaceholderAPI placeholders, coins
 * through the Vault economy (Options.Use-Vault true) and another plug-in's use of the API and its
 * events.
 */
class HooksTest extends ServerTest {

	/** Stands for another plug-in: keeps what reaches it and cancels every axe leap. */
	static class Other implements Listener {
		/**
		 * Every event from the four handlers, in arrival order; never cleared, so it holds events
		 * from all tests in the class.
		 */
		final List<Object> events = new ArrayList<>();

		@EventHandler
		public void start(GameStartEvent e) {
			events.add(e);
		}

		@EventHandler
		public void end(GameEndEvent e) {
			events.add(e);
		}

		@EventHandler
		public void target(DragonTargetEvent e) {
			events.add(e);
		}

		@EventHandler
		public void axe(PlayerAxeUseEvent e) {
			events.add(e);
			// Cancelling here is why Alice's leap in playDuel leaves her at height 64.
			e.setCancelled(true);
		}

		<T> List<T> of(Class<T> type) {
			List<T> list = new ArrayList<>();
			// Keeps only events of the given type, in arrival order, cast to it; e.g.
			// of(GameEndEvent.class) skips start, target and axe events. Each call builds a new
			// list.
			events.stream().filter(type::isInstance).forEach(e -> list.add(type.cast(e)));
			return list;
		}
	}

	static final Other other = new Other();
	/**
	 * Set on the first playDuel call so the second caller reuses the finished duel instead of
	 * joining it again.
	 */
	static boolean duelPlayed;
	/**
	 * Alice's Y two ticks after her axe use, checked in otherPluginsUseTheApiAndEvents.
	 */
	static double aliceY;

	@BeforeAll
	static void startServer() throws Exception {
		// A long Update-Interval keeps the leaderboard's own timer out of the way.
		start("Storage:", "  Update-Interval: 600", "Options:", "  Use-Vault: true");
		// Registered before any game starts, so the listener sees every start, target and end
		// event of the three arenas.
		Bukkit.getPluginManager().registerEvents(other, Dragons.get());
		arena("signs", "dragons");
		arena("busy", "dragons");
		arena("duel", "dragons");
		run("tp Admin world 0.5 64 0.5");
		join("Alice");
		join("Bob");
	}

	/** Alice and Bob play duel: Alice leaps with her axe after the grace period, Bob dies, Alice wins. */
	static void playDuel() {
		// Whichever of coinsAreTheVaultBalance and otherPluginsUseTheApiAndEvents runs first plays
		// the duel; the other returns here.
		if (duelPlayed)
			return;
		duelPlayed = true;
		run("as Alice /dr join duel", "as Bob /dr join duel");
		await("the grace period", () -> !game("duel").onGracePeriod());
		// A target event in the duel world shows a dragon is up before Alice uses her axe.
		await("a dragon", () -> other.of(DragonTargetEvent.class).stream()
				.anyMatch(e -> e.getEntity().getWorld().getName().equals("duel")));
		run("hold Alice 0", "use Alice");
		// Two ticks give a leap time to lift her before her height is read.
		ticks(2);
		aliceY = Bukkit.getPlayer("Alice").getLocation().getY();
		// 30 damage kills Bob, leaving Alice as the only player and the winner.
		run("damage Bob 30");
		await("the end",
				() -> other.of(GameEndEvent.class).stream().anyMatch(e -> e.getGame().getName().equals("duel")));
	}

	/** A number in the player's stored row. */
	private static int stored(String name, String column) {
		// The column name is spliced into the SQL between backticks and only the player name is
		// bound; returns the first column as an int, or -1 when no row matches.
		try (PreparedStatement query = Dragons.get().getDB().getConnection().get()
				.prepareStatement("SELECT `" + column + "` FROM `dragons_player` WHERE `playername` = ?")) {
			query.setString(1, name);
			ResultSet row = query.executeQuery();
			return row.next() ? row.getInt(1) : -1;
		} catch (SQLException e) {
			// Wrapped unchecked so callers can use this inside await lambdas.
			throw new IllegalStateException(e);
		}
	}

	private static String[] sign(int x) {
		// Cast fails with ClassCastException if no sign stands at (x, 65, 3).
		Sign sign = (Sign) Bukkit.getWorld("world").getBlockAt(x, 65, 3).getState();
		String[] lines = new String[4];
		for (int i = 0; i < 4; i++)
			lines[i] = ChatColor.stripColor(sign.getLine(i));
		return lines;
	}

	@Test
	void joinSignShowsTheArenaAndJoins() {
		run("sign Admin 3 65 3 [Dragons]|join|signs|");
		// The plug-in rewrites the typed lines: "join" becomes the game state and the empty fourth
		// line the player count.
		assertEquals("[Dragons]|WAITING|signs|0/16", String.join("|", sign(3)));
		join("Carl");
		run("click Carl 3 65 3");
		assertSame(game("signs"), player("Carl").getGame());
		// Carl's click joined him, so the count went from 0/16 to 1/16.
		assertEquals("1/16", sign(3)[3]);
	}

	@Test
	void joinSignRefusesFullStartedAndRestoringGames() {
		// With a maximum of 1, Dan's click fills busy and Eve's is refused.
		run("sign Admin 4 65 3 [Dragons]|join|busy|", "as Admin /dr setMaxPlayers busy 1");
		join("Dan");
		join("Eve");
		run("click Dan 4 65 3");
		assertTrue(output("click Eve 4 65 3").contains("Eve: This game is full!"));
		run("as Admin /dr start busy");
		assertEquals("IN GAME", sign(4)[1]);
		assertTrue(output("click Eve 4 65 3").contains("Eve: This game already started!"));
		// Dan, alone, wins once the grace period is over.
		await("the end", () -> game("busy").getState() == GameState.ENDING);
		// While the game is ENDING the sign gives the restarting message and Eve stays out.
		assertTrue(output("click Eve 4 65 3").contains("Eve: This game is restarting, please wait..."));
		assertFalse(player("Eve").isInGame());
		// game("busy") can be null while the arena is being restored, hence the null check before
		// reading its state.
		await("busy restored", () -> game("busy") != null && game("busy").getState() == GameState.PRE_GAME);
	}

	@Test
	void unknownArenaOrNoPermissionMakesNoJoinSign() {
		assertTrue(output("sign Admin 5 65 3 [Dragons]|join|nowhere|").contains("Admin: Invalid arena."));
		// An unknown arena leaves no sign: the block is still air.
		assertEquals(Material.AIR, Bukkit.getWorld("world").getBlockAt(5, 65, 3).getType());
		join("Finn");
		run("sign Finn 6 65 3 [Dragons]|join|signs|");
		// Finn is not an operator, so his sign keeps the text he typed.
		assertEquals("[Dragons]|join|signs|", String.join("|", sign(6)));
	}

	@Test
	void breakingTheJoinSignClearsIt() {
		run("sign Admin 7 65 3 [Dragons]|join|signs|");
		assertTrue(game("signs").getArena().isSignSet());
		run("break Admin 7 65 3");
		assertFalse(game("signs").getArena().isSignSet());
	}

	@Test
	void hologramsShowTheTopLists() {
		// Before any leaderboard update the placeholders show Waiting....
		assertEquals("holo: Waiting...", output("holo {de_wins_10}").get(0));
		// The win counts are high enough for Hana and Ivy to head their lists.
		join("Hana").setDragonsWins(700);
		join("Ivy").setDragonEscapeWins(300);
		run("as Admin /dr update");
		awaitPrinted("Admin: Leaderboard is now up to date.");
		// Polled because the lists fill some time after the update message.
		await("the top lists", () -> output("holo {dragons_wins_1} / {de_wins_1}").get(0)
				.equals("holo: 1. Hana - 700 wins / 1. Ivy - 300 wins"));
	}

	@Test
	void placeholdersShowThePlayersStats() {
		player("Bob").setDragonsLosses(2);
		player("Bob").setDragonsGamesPlayed(5);
		player("Bob").setDragonEscapeGamesPlayed(4);
		assertEquals("papi: 2 5 4",
				output("papi Bob %dragons_losses% %dragons_gamesplayed% %dragons_dragonescape_gamesplayed%").get(0));
		// An unknown placeholder ends in Waiting..., while an unknown player ends in Loading....
		assertTrue(output("papi Bob %dragons_nothing%").get(0).endsWith("Waiting..."));
		assertTrue(output("papi Nobody %dragons_wins%").get(0).endsWith("Loading..."));
	}

	@Test
	void coinsAreTheVaultBalance() {
		playDuel();
		// Bob: 50 for the game; Alice: 10 for Bob's death, 250 for the win and 100 from the
		// achievement of a first win.
		assertTrue(output("look Bob").contains("Bob look balance: 50.0"));
		assertTrue(output("look Alice").contains("Alice look balance: 360.0"));
		run("dr coins remove Alice 60");
		// 360 minus 60 leaves 300, read back through getMoney.
		assertEquals(300, player("Alice").getMoney());
	}

	@Test
	void otherPluginsUseTheApiAndEvents() {
		DragonsAPI api = Dragons.getAPI();
		assertSame(player("Alice"), api.getPlayerData("Alice"));
		// The lookup ignores case: "DUEL" finds duel, and an unknown name gives null.
		assertSame(game("duel"), api.getGame("DUEL"));
		assertNull(api.getGame("nowhere"));
		playDuel();
		assertTrue(other.of(GameStartEvent.class).stream().anyMatch(e -> e.getGame().getName().equals("duel")));
		assertTrue(other.of(GameEndEvent.class).stream().anyMatch(e -> e.getWinner() == player("Alice")));
		assertTrue(other.of(DragonTargetEvent.class).stream()
				.anyMatch(e -> e.getTarget().getName().matches("Alice|Bob")));
		assertEquals("Alice", other.of(PlayerAxeUseEvent.class).get(0).getPlayer().getName());
		// The listener cancelled the leap: Alice stayed on the floor.
		assertEquals(64, aliceY);
		player("Bob").setDragonsLosses(90);
		api.saveData(Bukkit.getPlayer("Bob"));
		// Polled because the write reaches the database later than the saveData call.
		await("Bob's saved losses", () -> stored("Bob", "dragonsLosses") == 90);
		player("Bob").setDragonsWins(40);
		api.updateLeaderboard(true);
		await("Bob's wins in the top list", () -> Dragons.get().getLeaderboardManager().getData().containsKey("Bob")
				&& Dragons.get().getLeaderboardManager().getData().get("Bob").getDragonsWins() == 40);
	}
}

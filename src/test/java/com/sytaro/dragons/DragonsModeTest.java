/*
 * Plays Dragons games in which dragons hunt players, on a server started with Max-Dragons 2 and
 * Max-Length 30. A listener registered at start records the name of each player a dragon targets
 * in targets, and play clears that list and waits past the grace period, checking on the way that
 * no dragon appears during it. The tests read health through the `look` output, count dragons
 * through getDragons, move players out of the arena world to keep them from being hit, and call
 * damage events straight through the plugin manager.
 */
package com.sytaro.dragons;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sytaro.dragons.api.DragonTargetEvent;
import com.sytaro.dragons.game.GamePlayer;
import com.sytaro.dragons.game.GameState;
import com.sytaro.dragons.game.dragons.DragonSctructure;
import com.sytaro.dragons.game.dragons.DragonsGame;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.EnderDragon;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.util.Vector;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Dragons mode. Dragons come after the grace period, one per SLOW update up to Max-Dragons,
 * chase and knock back the players, shrug off hits; the last one alive wins, nobody at Max-Length.
 */
class DragonsModeTest extends ServerTest {

	/**
	 * Filled from the server thread by the listener and cleared by play before each game, so
	 * targets.get(0) is the first player targeted in the current game.
	 */
	private static final List<String> targets = new ArrayList<>();

	@BeforeAll
	static void startServer() throws Exception {
		// Max-Dragons 2 caps the dragons at two, and Max-Length 30 lets a game run out of time
		// without a winner.
		start("Options:", "  Game:", "    Max-Dragons: 2", "    Max-Length: 30");
		Bukkit.getPluginManager().registerEvents(new Listener() {
			@EventHandler
			public void onTarget(DragonTargetEvent event) {
				if (event.getType() == DragonSctructure.TargetType.PLAYER)
					targets.add(event.getTarget().getName());
			}
		}, Dragons.get());
	}

	/** Builds an arena, brings two players in and returns once the grace period is over. */
	private static DragonsGame play(String arena, String first, String second) {
		DragonsGame game = (DragonsGame) arena(arena, "dragons");
		join(first);
		join(second);
		targets.clear();
		run("as " + first + " /dr join " + arena, "as " + second + " /dr join " + arena);
		// Each poll while the grace period lasts also asserts that no dragon exists yet.
		await("the end of the grace period", () -> {
			if (game.onGracePeriod())
				assertTrue(game.getDragons().isEmpty(), "a dragon in the grace period");
			return game.getState() == GameState.IN_GAME && !game.onGracePeriod();
		});
		return game;
	}

	private static double health(String name) {
		// Takes the second line of the look output and keeps only the value after "health: ", so
		// "Alice look health: 15.0" gives 15.0.
		return Double.parseDouble(output("look " + name).get(1).replaceAll(".*health: (\\S+).*", "$1"));
	}

	@Test
	void dragonsHuntThePlayersAndTheLastOneAliveWins() {
		DragonsGame game = play("lair", "Alice", "Bob");
		// Bob is sent 88 blocks away, leaving Alice as the player the dragon reaches first.
		run("tp Bob lair 0.5 64 88.5");
		await("a dragon", () -> game.getDragons().size() == 1);
		assertTrue(output("entities lair").stream()
				.anyMatch(line -> line.startsWith("lair entity: ENDER_DRAGON name=Dragon ")));
		await("a hit on Alice", () -> health("Alice") < 20);
		// One hit takes 5 health, from 20 down to 15.
		assertEquals(15, health("Alice"));
		assertTrue(player("Alice").getP().getLocation().getY() > 64.5, "knocked back");
		assertEquals("Alice", targets.get(0));

		await("Alice out", () -> player("Alice").isSpectator());
		assertTrue(printed("Alice: Eliminated! You're now on spectator mode."));
		await("the end", () -> game.getState() == GameState.ENDING);
		assertTrue(printed("Bob: Winner: Bob"));
		GamePlayer bob = player("Bob");
		assertEquals(1, bob.getDragonsWins());
		// The win, Alice's death and the first-win achievement's command.
		assertEquals(250 + 10 + 100, bob.getMoney());
		assertEquals(50, player("Alice").getMoney());
		assertEquals(1, player("Alice").getDragonsLosses());
		assertTrue(output("look Bob").stream().anyMatch(line -> line.endsWith(": Specs: 1")));
	}

	@Test
	void aHitDragonTakesNoDamageRisesAndTurnsBackForAPlayerBehind() {
		DragonsGame game = play("roost", "Carl", "Dana");
		// Both players leave the arena world, so the dragon has no one to chase.
		run("tp Carl world 0.5 64 0.5", "tp Dana world 0.5 64 0.5");
		// With nobody in its world, a dragon circles the arena's sky at y 90.
		await("a dragon in the sky", () -> !game.getDragons().isEmpty()
				&& game.getDragons().keySet().iterator().next().getLocation().getY() > 89);
		EnderDragon dragon = game.getDragons().keySet().iterator().next();
		double y = dragon.getLocation().getY();
		// Carl hits the dragon with 6 damage; a cancelled event means the dragon takes none.
		EntityDamageByEntityEvent hit = new EntityDamageByEntityEvent(player("Carl").getP(), dragon,
				DamageCause.ENTITY_ATTACK, 6);
		Bukkit.getPluginManager().callEvent(hit);
		assertTrue(hit.isCancelled());
		// Unhit, it stays within a few blocks of y 90; hit, it climbs for 40 ticks.
		ticks(40);
		assertTrue(dragon.isValid());
		assertTrue(dragon.getLocation().getY() > y + 10, "rose from " + y + " to " + dragon.getLocation().getY());

		// A player straight behind it, level with it, is turned to and hit.
		ticks(5);
		Location at = dragon.getLocation();
		// A point 10 blocks along the dragon's facing direction, flattened to the horizontal, at
		// the dragon's own height; facing due south (0, 0, 1) at z 100 puts Carl at z 110.
		Vector behind = at.getDirection().setY(0).normalize().multiply(10);
		run(String.format(Locale.ROOT, "tp Carl roost %.2f %.2f %.2f", at.getX() + behind.getX(), at.getY(),
				at.getZ() + behind.getZ()));
		await("a hit on Carl", () -> health("Carl") < 20);
	}

	@Test
	void dragonsComeOnePerSlowUpdateUpToTheMaximumAndNobodyWinsWhenTimeRunsOut() {
		DragonsGame game = play("nest", "Erin", "Finn");
		// Out of the dragons' world, nobody is hit.
		run("tp Erin world 0.5 64 0.5", "tp Finn world 0.5 64 0.5");
		await("a dragon", () -> game.getDragons().size() == 1);
		// The second dragon comes exactly 80 ticks after the first: not after 79, but after 80.
		ticks(79);
		assertEquals(1, game.getDragons().size());
		ticks(1);
		assertEquals(2, game.getDragons().size());
		// A further 160 ticks would bring two more dragons without the Max-Dragons cap, yet the
		// count stays at two.
		ticks(160);
		assertEquals(2, game.getDragons().size());
		List<String> board = output("look Erin");
		// The sidebar shows the time left as two-digit minutes and a seconds value starting with 0
		// or 1.
		assertTrue(board.stream().anyMatch(line -> line.matches("Erin look sidebar \\d+: Time Left: \\d\\d:[01]\\d")),
				String.join("\n", board));
		for (String line : new String[] {"Players: 2", "Specs: 0", "Dragons: 2"})
			assertTrue(board.stream().anyMatch(l -> l.endsWith(": " + line)), line);

		// Erin's coins are taken before the end so the test can show that a game with no winner
		// pays her nothing.
		int coins = player("Erin").getMoney();
		await("the end", () -> game.getState() == GameState.ENDING);
		assertTrue(printed("Erin: Winner: No winner!"));
		assertEquals(0, player("Erin").getDragonsWins() + player("Finn").getDragonsWins());
		assertEquals(coins, player("Erin").getMoney());
	}
}

/*
 * Takes single players through joining, waiting, playing, losing and leaving Dragons games on a
 * server started with a whitelist that allows /dr leave, no dragons, and a win command that adds 7
 * coins. Each test builds its own arena, and the helpers work together: joinGame brings players
 * in, play waits for the start and the grace period, look reads one field of the `look` output and
 * rebuilt stops a running game and waits until a new game with the same name is waiting again.
 * GameStartEvent and GameEndEvent are collected in the shared events list, so tests that read it
 * clear it first. Admin stands at the global spawn at 10.5 64 10.5, where players are sent after a
 * game.
 */
package com.sytaro.dragons;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sytaro.dragons.api.GameEndEvent;
import com.sytaro.dragons.api.GameStartEvent;
import com.sytaro.dragons.game.GamePlayer;
import com.sytaro.dragons.game.GameState;
import com.sytaro.dragons.game.GameType;
import com.sytaro.dragons.game.IGame;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.entity.FoodLevelChangeEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Vector;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Joining a game and leaving it, each refusal, the countdown and its cancel, forced
 * start and stop, the rules in a game, the end with its rewards and the rebuilt arena, and
 * spectators with their menu.
 */
class GameFlowTest extends ServerTest {

	/**
	 * Listeners fire on the server thread and append here; tests clear the list before the calls
	 * whose events they count or index.
	 */
	static final List<Event> events = new ArrayList<>();

	/** Another plug-in's listener for the game events. */
	public static class Events implements Listener {
		@EventHandler
		public void onStart(GameStartEvent event) {
			events.add(event);
		}

		@EventHandler
		public void onEnd(GameEndEvent event) {
			events.add(event);
		}
	}

	@BeforeAll
	static void startServer() throws Exception {
		// The owner lets players in a game use /dr leave (the whitelist blocks /dr by default) and
		// spawns no dragons, so players stay alive until a test ends the game.
		start("Options:", "  Whitelisted-Commands: [sr, tell, r, dr leave]", "  Game:", "    Max-Dragons: 0",
				"Rewards:", "  Win-Commands: ['dr coins add %player% 7']");
		Bukkit.getPluginManager().registerEvents(new Events(), Dragons.get());
		join("Admin");
		// Admin is opped and sets the global spawn at 10.5 64 10.5, the location the tests expect
		// after a player leaves.
		run("op Admin", "tp Admin world 10.5 64 10.5", "as Admin /dr setgspawn");
	}

	/** The value `look NAME` shows for the field. */
	static String look(String name, String field) {
		// The first line starting with "NAME look FIELD: " wins; null is returned when no line has
		// the field.
		String head = name + " look " + field + ": ";
		return output("look " + name).stream().filter(line -> line.startsWith(head))
				.map(line -> line.substring(head.length())).findFirst().orElse(null);
	}

	static void joinGame(String game, String... names) {
		for (String name : names) {
			join(name);
			// An empty game name sends a bare "/dr join ", which lets the plugin pick the game.
			run("as " + name + " /dr join " + game);
		}
	}

	/** Waits for the countdown to start the game, then lets its grace period run out. */
	static void play(IGame game) {
		await("game " + game.getName(), () -> game.getState() == GameState.IN_GAME);
		ticks(110);
	}

	/** Stops the game if it runs and waits until it is rebuilt. */
	static void rebuilt(IGame game) {
		if (game.getState() == GameState.IN_GAME)
			run("as Admin /dr stop " + game.getName());
		// game(name) returning a different object than the old game shows the arena was rebuilt,
		// and PRE_GAME shows the new game is waiting.
		await("rebuilt " + game.getName(), () -> game(game.getName()) != game
				&& game(game.getName()).getState() == GameState.PRE_GAME);
	}

	static boolean cancelled(Event event) {
		Bukkit.getPluginManager().callEvent(event);
		// The cast assumes every event passed in is Cancellable; the result is read after all
		// listeners have run.
		return ((Cancellable) event).isCancelled();
	}

	@Test
	void joinPutsThePlayerInTheLobbyAndLeavingGivesBackTheInventory() {
		IGame game = arena("j1", "dragons");
		// A diamond stack in slot 0 before joining shows later that leaving gives the inventory
		// back.
		join("Ann").getP().getInventory().setItem(0, new ItemStack(Material.DIAMOND, 3));
		run("as Ann /dr join j1");
		ticks(12);
		List<String> look = output("look Ann");
		assertTrue(look.containsAll(Arrays.asList("Ann look location: j1 0.50 64.00 0.50",
				"Ann look inventory: 4=EMERALDx1(Shop) 8=BARRIERx1(Leave)", "Ann look sidebar 12: Map: j1",
				"Ann look sidebar 11: Players: 1/16", "Ann look sidebar 8: State: WAITING")), look.toString());
		assertTrue(printed("Ann [title] You are playing on map:") && printed("Ann [subtitle] j1"));
		assertTrue(printed("Ann: Ann joined the game. (1/16)"));

		joinGame("", "Ben");
		assertSame(game, player("Ben").getGame());
		assertTrue(printed("Ann: Ben joined the game. (2/16)"));
		ticks(12);
		// Ben uses the item in slot 8, the Leave barrier, rather than the command, so both ways of
		// leaving are covered.
		run("as Ann /dr leave", "hold Ben 8", "use Ben");
		for (String name : new String[] {"Ann", "Ben"}) {
			assertNull(player(name).getGame());
			assertEquals("world 10.50 64.00 10.50", look(name, "location"));
			assertEquals("none", look(name, "sidebar"));
		}
		assertEquals("0=DIAMONDx3", look("Ann", "inventory"));
		assertEquals("empty", look("Ben", "inventory"));
		assertEquals(0, game.getPlayers().size());
	}

	@Test
	void joinIsRefusedWhenFullStartedRestoringOrAlreadyPlaying() {
		IGame game = arena("r1", "dragons");
		run("as Admin /dr setMaxPlayers r1 2");
		joinGame("r1", "Cid");
		// The wz.admin permission does not let Cid join a game a second time.
		run("perm Cid wz.admin");
		assertTrue(output("as Cid /dr join r1").contains("Cid: Already playing!"));
		// The maximum is 2, so Eli, the third, is refused and stays out of the game.
		joinGame("r1", "Dot", "Eli");
		assertTrue(printed("Eli: This game is full!"));
		assertNull(player("Eli").getGame());
		await("r1 in game", () -> game.getState() == GameState.IN_GAME);
		assertTrue(output("as Eli /dr join r1").contains("Eli: This game already started!"));
		ticks(110);
		// Right after the stop the arena is still restoring, so a join is refused with the
		// restarting message.
		run("as Admin /dr stop r1");
		assertTrue(output("as Eli /dr join r1").contains("Eli: This game is restarting, please wait..."));
		assertNull(player("Eli").getGame());
		rebuilt(game);
	}

	@Test
	void aPlayerWithNoGameToJoinIsQueuedForTheNextOne() {
		join("Rex");
		// With no game open, Rex is queued, and building q1 puts him into it at once.
		assertTrue(output("as Rex /dr join").contains("Rex: No game found, you are now on the Queue to play."));
		assertSame(arena("q1", "dragons"), player("Rex").getGame());
		run("as Rex /dr leave");
	}

	@Test
	void countdownRunsAtTheMinimumCancelsBelowItAndStartsTheGame() {
		IGame game = arena("c1", "dragons");
		joinGame("c1", "Fay", "Gus");
		assertEquals(GameState.STARTING, game.getState());
		// 101 ticks in, the 30-second announcement has been sent.
		ticks(101);
		assertTrue(printed("Fay: The game starts in 30 seconds.") && printed("Gus [title] Game starts in:")
				&& printed("Gus [subtitle] 30"));
		run("as Gus /dr leave");
		// 20 ticks after Gus leaves, the countdown notices one player is below the minimum and
		// cancels.
		ticks(20);
		assertTrue(printed("Fay: Not enough players to start the game, countdown CANCELLED."));
		assertEquals(GameState.PRE_GAME, game.getState());

		events.clear();
		// A player past the minimum does not speed the countdown up.
		join("Kit");
		run("as Gus /dr join c1", "as Kit /dr join c1");
		// After 670 ticks the countdown still runs, and 20 ticks later the game is in play; with
		// three players it takes no less time than with two.
		ticks(670);
		assertEquals(GameState.STARTING, game.getState());
		ticks(20);
		assertEquals(GameState.IN_GAME, game.getState());
		assertTrue(printed("Gus: The game starts in 1 seconds."));
		// The list was cleared before the rejoin, so the first event recorded is this game's
		// start.
		GameStartEvent start = (GameStartEvent) events.get(0);
		assertEquals(Arrays.asList(game, GameType.DRAGONS), Arrays.asList(start.getGame(), start.getType()));
		for (String name : new String[] {"Fay", "Gus"}) {
			List<String> look = output("look " + name);
			// The arena has spawns at x 0.5 and x 4.5, and either player may get either one.
			assertTrue(look.contains(name + " look location: c1 0.50 64.00 0.50")
					|| look.contains(name + " look location: c1 4.50 64.00 0.50"));
			assertTrue(look.containsAll(Arrays.asList(name + " look gamemode: ADVENTURE",
					name + " look inventory: 0=IRON_AXEx1(Leap)")), look.toString());
		}
		assertTrue(printed("Fay: The Grace-Period ends in 5 seconds!") && game.onGracePeriod());
		// The grace period ends 100 ticks, 5 seconds, after its first message.
		ticks(100);
		assertTrue(printed("Gus: The Grace-Period ends in 1 second!") && printed("Gus: Survive!"));
		assertFalse(game.onGracePeriod());
		rebuilt(game);
	}

	@Test
	void startForcesAWaitingGameAndStopEndsARunningOne() {
		IGame game = arena("s1", "dragons");
		// A minimum of 3 means two players would never start a countdown, so only /dr start can
		// begin the game.
		run("as Admin /dr setMinPlayers s1 3");
		joinGame("s1", "Hal", "Ivy");
		run("op Ivy");
		events.clear();
		run("as Admin /dr start s1");
		assertEquals(GameState.IN_GAME, game.getState());
		assertEquals("ADVENTURE", look("Hal", "gamemode"));
		assertEquals(1, events.size());
		assertTrue(output("as Admin /dr start s1").contains("Admin: This game cannot be started right now."));
		ticks(110);
		// Ivy, opped, stops the game she is in without naming it.
		assertTrue(output("as Ivy /dr stop").contains("Ivy: Forced game to stop."));
		assertNull(player("Hal").getGame());
		assertNull(player("Ivy").getGame());
		assertEquals("world 10.50 64.00 10.50", look("Hal", "location"));
		rebuilt(game);

		IGame next = game("s1");
		run("as Hal /dr join s1", "as Ivy /dr join s1", "as Admin /dr start s1");
		ticks(20);
		assertTrue(output("as Admin /dr stop nope").contains("Admin: Invalid arena."));
		// Stopped during its grace period, the game takes its grace countdown with it.
		int before = server.getOutput().size();
		assertTrue(output("as Admin /dr stop s1").contains("Admin: Forced game to stop."));
		assertNull(player("Hal").getGame());
		rebuilt(next);
		// 120 ticks covers the 5-second grace period, so a countdown left running would have
		// printed by now.
		ticks(120);
		assertTrue(server.getOutput().subList(before, server.getOutput().size()).stream()
				.noneMatch(line -> line.contains("Grace-Period") || line.contains("Exception")));
	}

	@Test
	void playersInAGameKeepItsRules() {
		IGame game = arena("g1", "dragons");
		joinGame("g1", "Jo");
		// In the lobby, damage is undone and a fall into the void sends Jo back to the spawn with
		// full health.
		run("damage Jo 5", "tp Jo g1 0.5 -6 0.5", "move Jo 0.5 -6 1.5");
		assertEquals("g1 0.50 64.00 0.50", look("Jo", "location"));
		assertEquals("20.0", look("Jo", "health"));
		joinGame("g1", "Kai");
		join("Lou");
		await("game g1", () -> game.getState() == GameState.IN_GAME);
		String spawn = look("Jo", "location");
		// Just after the start, a move away from the spawn is undone.
		run("move Jo 0.5 64 6.5");
		assertEquals(spawn, look("Jo", "location"));
		ticks(110);

		Player jo = Bukkit.getPlayer("Jo");
		Block floor = jo.getWorld().getBlockAt(0, 63, 3);
		run("break Jo 0 63 3", "drop Jo");
		assertEquals(Material.STONE, floor.getType());
		assertEquals("0=IRON_AXEx1(Leap)", look("Jo", "inventory"));
		// Placing a block, losing hunger and hitting another player are all cancelled for players
		// in a game.
		assertTrue(cancelled(new BlockPlaceEvent(floor.getRelative(BlockFace.UP), null, floor, null, jo, true)));
		assertTrue(cancelled(new FoodLevelChangeEvent(jo, 5)));
		assertTrue(cancelled(new EntityDamageByEntityEvent(Bukkit.getPlayer("Kai"), jo, DamageCause.ENTITY_ATTACK, 4)));
		// The diamond is still lying there after 50 ticks and the inventory has not changed, so
		// players in a game do not pick up items.
		Item diamond = jo.getWorld().dropItem(jo.getLocation(), new ItemStack(Material.DIAMOND));
		ticks(50);
		assertTrue(diamond.isValid());
		assertEquals("0=IRON_AXEx1(Leap)", look("Jo", "inventory"));

		// /dr stats is blocked, while /tell, on the whitelist, gets through.
		assertTrue(output("as Jo /dr stats").contains("Jo: You cannot use commands while playing Dragons!"));
		assertFalse(output("as Jo /tell Kai hi").contains("Jo: You cannot use commands while playing Dragons!"));
		List<String> chat = output("as Jo hello");
		assertTrue(chat.containsAll(Arrays.asList("Jo: Jo: hello", "Kai: Jo: hello")), chat.toString());
		// Chat reaches only the players of the same game, so Lou and Admin, outside it, see
		// nothing.
		assertFalse(chat.stream().anyMatch(line -> line.startsWith("Lou") || line.startsWith("Admin")));

		// Stepping into water costs Jo 2 health, from 20 down to 18.
		run("setblock g1 2 63 6 WATER", "tp Jo g1 2.5 64 5.5", "move Jo 2.5 64 6.5");
		assertEquals(18, Double.parseDouble(look("Jo", "health")), 0.01);
		run("tp Jo g1 0.5 74 8.5");
		jo.setVelocity(new Vector(0, -0.1, 0));
		ticks(40);
		// 10 blocks: 7 damage, divided by Nerf-Fall-Damage-Value 1.5
		assertEquals(18 - 7 / 1.5, Double.parseDouble(look("Jo", "health")), 0.01);
		// With fall damage disabled, the same 10-block fall leaves Jo's health where the previous
		// fall left it.
		run("as Admin /dr config set Options.Game.Disable-Fall-Damage true", "tp Jo g1 0.5 74 8.5");
		jo.setVelocity(new Vector(0, -0.1, 0));
		ticks(40);
		assertEquals(18 - 7 / 1.5, Double.parseDouble(look("Jo", "health")), 0.01);
		run("as Admin /dr config set Options.Game.Disable-Fall-Damage false");

		// Falling into the void during the game eliminates Jo and makes him a spectator.
		run("tp Jo g1 0.5 -6 0.5", "move Jo 0.5 -6 1.5");
		await("Jo out", () -> player("Jo").isSpectator());
		rebuilt(game);
	}

	@Test
	void theLastPlayerWinsIsRewardedAndTheArenaIsRebuilt() {
		IGame game = arena("e1", "dragons");
		GamePlayer max = join("Max"), ned = join("Ned");
		max.getP().getInventory().setItem(0, new ItemStack(Material.DIAMOND));
		// Nine games played before, so this one is Ned's tenth and earns that achievement.
		ned.setDragonsGamesPlayed(9);
		// The gold block replaces stone in the arena, so its return to stone shows the arena was
		// rebuilt.
		run("as Max /dr join e1", "as Ned /dr join", "setblock e1 0 63 5 GOLD_BLOCK");
		events.clear();
		play(game);
		// 40 damage kills Ned at 20 health, leaving Max as the last player.
		run("damage Ned 40", "respawn Ned");
		await("the end", () -> game.getState() == GameState.ENDING);
		assertTrue(printed("Ned: Winner: Max") && printed("Max: Winner: Max"));
		// The list was cleared just before play, so index 0 is the start event and index 1 is the
		// end event.
		GameEndEvent end = (GameEndEvent) events.get(1);
		assertSame(max, end.getWinner());
		// Wins, games played and losses, first for Max and then for Ned.
		assertEquals(Arrays.asList(1, 1, 0, 0, 10, 1), Arrays.asList(max.getDragonsWins(), max.getDragonsGamesPlayed(),
				max.getDragonsLosses(), ned.getDragonsWins(), ned.getDragonsGamesPlayed(), ned.getDragonsLosses()));
		// Max: 10 for Ned's death, 250 for the win, 100 for the first win, 7 from Win-Commands
		assertEquals(367, max.getMoney());
		// Ned: 50 for the game, 80 for the 10th game
		assertEquals(130, ned.getMoney());
		assertTrue(printed("Max: The Survivor - First Dragons win.") && printed("[console] Added 100 coins from Max."));
		assertTrue(printed("Ned: Dragon Hunter - Play 10 games of Dragons") && printed("[console] Added 7 coins from Max."));
		assertFalse(printed("Ned: The Survivor"));
		ticks(15);
		// 15 ticks after the end, fireworks are found in the arena.
		assertTrue(output("entities e1").stream().anyMatch(line -> line.contains("FIREWORK")));

		rebuilt(game);
		assertEquals("world 10.50 64.00 10.50", look("Max", "location"));
		// Max gets back the diamond he held before joining.
		assertEquals("0=DIAMONDx1", look("Max", "inventory"));
		assertNull(ned.getGame());
		assertEquals(Material.STONE, Bukkit.getWorld("e1").getBlockAt(0, 63, 5).getType());
	}

	@Test
	void anEliminatedPlayerSpectatesAndTeleportsThroughTheMenu() {
		IGame game = arena("v1", "dragons");
		joinGame("v1", "Oli", "Pam", "Quin");
		play(game);
		// Of three players, Quin is killed, leaving two alive, so the game goes on.
		run("damage Quin 40", "respawn Quin");
		ticks(10);
		assertTrue(player("Quin").isSpectator());
		List<String> look = output("look Quin");
		// An eliminated player is placed at y 90 above the spawn, flies, is invisible, and holds
		// the player compass and the Leave barrier.
		assertTrue(look.containsAll(Arrays.asList("Quin look location: v1 0.50 90.00 0.50",
				"Quin look flying: true (allowed)", "Quin look inventory: 0=COMPASSx1(Players) 8=BARRIERx1(Leave)",
				"Quin look effects: INVISIBILITY 9")), look.toString());
		assertTrue(look("Oli", "hidden").contains("Quin") && look("Pam", "hidden").contains("Quin"));
		assertTrue(printed("Oli: Quin was eliminated! 2 player(s) left."));
		// Spectator chat is tagged and reaches the living players.
		assertTrue(output("as Quin hi").contains("Pam: [SPECTATOR] Quin: hi"));

		run("hold Quin 0", "use Quin");
		assertEquals("Alive Players", look("Quin", "view"));
		String heads = look("Quin", "view slots");
		assertTrue(heads.matches("[01]=PLAYER_HEADx1\\((Oli|Pam)\\) [01]=PLAYER_HEADx1\\((Oli|Pam)\\)"), heads);
		// Each slot reads like "1=PLAYER_HEADx1(Pam)", where the slot digit sits 15 characters
		// before "(Pam)", so this picks Pam's slot.
		run("menu Quin " + heads.charAt(heads.indexOf("(Pam)") - 15));
		ticks(2);
		assertEquals(look("Pam", "location"), look("Quin", "location"));
		assertEquals("none", look("Quin", "view"));
		rebuilt(game);
	}
}

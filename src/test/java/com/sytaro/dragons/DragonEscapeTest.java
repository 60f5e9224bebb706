/*
 * Plays Dragon Escape rounds and explosions on the server that ServerTest runs, steering players
 * with console commands and checking blocks, entities, sidebars, stats and coins. play builds an
 * arena, brings two players in and waits for the dragon, and each race test carries on from there.
 * block reads a block's type and count counts matching lines of the `entities` output. The server
 * is shared by every test, so a test that changes an option or an explosion-manager flag sets it
 * back at its end.
 */
package com.sytaro.dragons;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sytaro.dragons.game.GameState;
import com.sytaro.dragons.game.dragonescape.DragonEscapeGame;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.FallingBlock;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Dragon Escape (one spawn, the dragon clearing its way along the waypoints, the
 * ones it overtakes out, the sidebar ranks, the finish and the places) and explosions anywhere.
 */
class DragonEscapeTest extends ServerTest {

	@BeforeAll
	static void startServer() throws Exception {
		start();
	}

	/** Builds an arena, brings two players in and returns once the dragon is out. */
	private static DragonEscapeGame play(String arena, String first, String second) {
		// The cast holds because the arena is built with the dragonescape type.
		DragonEscapeGame game = (DragonEscapeGame) arena(arena, "dragonescape");
		join(first);
		join(second);
		// Both join commands go in one run call, so both players are in before the next check.
		run("as " + first + " /dr join " + arena, "as " + second + " /dr join " + arena);
		await("the start", () -> game.getState() == GameState.IN_GAME);
		// Everyone starts at the same spawn.
		assertEquals(player(first).getP().getLocation(), player(second).getP().getLocation());
		// The dragon data stays null for a while after the start, and the tests below read its
		// location.
		await("the dragon", () -> game.getDragonData() != null);
		return game;
	}

	private static Material block(String world, int x, int y, int z) {
		return Bukkit.getWorld(world).getBlockAt(x, y, z).getType();
	}

	/**
	 * Matches on "entity: TYPE" anywhere in each line of the world's entity listing, so every
	 * entity of that type is counted whatever its name.
	 */
	private static long count(String world, String type) {
		return output("entities " + world).stream().filter(line -> line.contains("entity: " + type)).count();
	}

	@Test
	void theDragonFollowsTheWaypointsAndTheRunnerWins() {
		DragonEscapeGame game = play("run", "Alice", "Bob");
		assertTrue(output("entities run").stream()
				.anyMatch(line -> line.startsWith("run entity: ENDER_DRAGON name=Dragon ")));
		// Bob goes from z 10.5 to z 40.5 in steps of 10, with 10 ticks at each step so the sidebar
		// can catch up; Alice stays at the spawn.
		for (int z = 10; z <= 40; z += 10) {
			run("move Bob 0.5 64 " + z + ".5");
			ticks(10);
		}
		List<String> board = output("look Bob");
		assertTrue(board.stream().anyMatch(line -> line.endsWith(": 1 Bob")), String.join("\n", board));
		assertTrue(board.stream().anyMatch(line -> line.endsWith(": 2 Alice")));

		// The dragon clears everything within 10 blocks on its way, throwing some of it.
		assertEquals(Material.STONE, block("run", 0, 63, 0));
		// The ground is checked before the dragon passes z 0 and again after.
		await("the dragon at z 0", () -> game.getDragonData().location.getZ() > 0);
		assertEquals(Material.AIR, block("run", 0, 63, 0));
		// z -9 lies within 10 blocks of the dragon's path, so it is cleared too; z 15 is still
		// ahead of the dragon and stays stone.
		assertEquals(Material.AIR, block("run", 0, 63, -9));
		assertEquals(Material.STONE, block("run", 0, 63, 15));
		assertTrue(count("run", "FALLING_BLOCK") > 0);

		// Balances are taken here so that only the coins from the end of the game are compared.
		int aliceCoins = player("Alice").getMoney();
		int bobCoins = player("Bob").getMoney();
		// Alice, left behind, is overtaken.
		await("Alice caught", () -> output("look Alice").contains("Alice look health: 0.0 (dead)"));
		await("Alice out", () -> player("Alice").isSpectator());
		// No ticks between moves: Bob runs straight on to z 80.5, which ends the race.
		for (int z = 50; z <= 80; z += 10)
			run("move Bob 0.5 64 " + z + ".5");
		await("the end", () -> game.getState() == GameState.ENDING);
		assertTrue(printed("Alice: Winner: Bob"));
		assertEquals(1, player("Bob").getDragonEscapeWins());
		assertEquals(1, player("Alice").getDragonEscapeLosses());
		// The win, first place, Alice's death and the first-win achievement.
		assertEquals(bobCoins + 250 + 100 + 10 + 100, player("Bob").getMoney());
		// The game and second place.
		assertEquals(aliceCoins + 50 + 80, player("Alice").getMoney());
	}

	@Test
	void aPlayerPastTheMinimumDoesNotSpeedTheCountdownUp() {
		// Three players join, one more than the two that start the countdown.
		DragonEscapeGame game = (DragonEscapeGame) arena("count", "dragonescape");
		for (String name : new String[] {"Eve", "Finn", "Gil"}) {
			join(name);
			run("as " + name + " /dr join count");
		}
		// After 500 ticks the game is still counting down, which it would not be if the third
		// player had cut the countdown short.
		ticks(500);
		assertEquals(GameState.STARTING, game.getState());
		await("the start", () -> game.getState() == GameState.IN_GAME);
	}

	@Test
	void withFirstPlaceAsWinTheLeaderWinsWhenEveryoneIsCaught() {
		DragonEscapeGame game = play("chase", "Carl", "Dana");
		// The options are changed after the game has started, so they take effect while it runs.
		run("as Admin /dr config set Options.Dragon-Escape-First-Place-As-Win true",
				"as Admin /dr config set Options.Game.Spawn-Falling-Blocks false");
		// Carl leads, but both are caught.
		run("move Carl 0.5 64 30.5");
		await("the end", () -> game.getState() == GameState.ENDING);
		assertEquals(Material.AIR, block("chase", 0, 63, 20));
		// Falling blocks are turned off, yet the path at z 20 is still cleared, just with nothing
		// thrown.
		assertEquals(0, count("chase", "FALLING_BLOCK"));
		assertEquals(1, player("Carl").getDragonEscapeWins());
		assertEquals(0, player("Dana").getDragonEscapeWins());
		// The game and second place.
		assertEquals(50 + 80, player("Dana").getMoney());
		// Puts the two options back to their defaults for the other tests on this server.
		run("as Admin /dr config set Options.Dragon-Escape-First-Place-As-Win false",
				"as Admin /dr config set Options.Game.Spawn-Falling-Blocks true");
	}

	@Test
	void primedTntThrowsItsBlocksAsDebris() {
		// Debris kept for good: what lands stays as its block.
		Dragons.get().getExplosionManager().setDebris(true);
		Dragons.get().getExplosionManager().setTemporaryDebris(false);
		// A 5 by 5 by 3 box of planks with primed TNT at its center.
		run("fill world 18 63 18 22 65 22 OAK_PLANKS", "summon world 20.5 64.5 20.5 TNT");
		// 81 ticks lets the 80-tick fuse of the summoned TNT run out.
		ticks(81);
		for (int y = 63; y <= 65; y++)
			assertEquals(Material.AIR, block("world", 20, y, 22));
		// Five more ticks give the debris time to fly up.
		ticks(5);
		List<String> debris = output("entities world").stream()
				.filter(line -> line.contains("entity: FALLING_BLOCK")).collect(Collectors.toList());
		// The seventh space-separated field of each falling-block line is parsed as a height; one
		// above 66, higher than the top layer of planks at y 65, shows a block was thrown.
		assertTrue(debris.stream().anyMatch(line -> Double.parseDouble(line.split(" ")[6]) > 66), "thrown: " + debris);
		// Copied now, since the manager's own collection empties as the blocks land.
		List<FallingBlock> falling = new ArrayList<>(Dragons.get().getExplosionManager().getExplosionBlocks());
		await("the debris down", () -> Dragons.get().getExplosionManager().getExplosionBlocks().isEmpty());
		assertTrue(falling.stream().anyMatch(fall -> fall.getLocation().getBlock().getType() == Material.OAK_PLANKS));
		Dragons.get().getExplosionManager().setDebris(false);
		Dragons.get().getExplosionManager().setTemporaryDebris(true);
	}

	@Test
	void smallBlastsDrainLiquidAroundAndSetOffTnt() {
		// The blast starts on stone at x 40 z 40; water lies 3 blocks away at z 43 and 10 blocks
		// away at z 50, and a TNT block 2 blocks away at x 42.
		run("setblock world 40 63 40 STONE", "setblock world 40 64 43 WATER", "setblock world 40 64 50 WATER",
				"setblock world 42 64 40 TNT", "summon world 40.5 64 40.5 TNT");
		ticks(81);
		assertEquals(Material.AIR, block("world", 40, 64, 43));
		// The water 10 blocks away is out of reach of the blast and stays.
		assertEquals(Material.WATER, block("world", 40, 64, 50));
		assertEquals(Material.AIR, block("world", 42, 64, 40));
		// The TNT block comes back primed on a short fuse.
		assertEquals(1, count("world", "PRIMED_TNT"));
		// Within 11 more ticks the primed TNT has gone off.
		ticks(11);
		assertEquals(0, count("world", "PRIMED_TNT"));
	}

	/** The stand-in has no creepers: a proxy entity of that type explodes. */
	@Test
	void creepersBreakNothing() {
		run("setblock world 60 64 60 STONE");
		Block block = Bukkit.getWorld("world").getBlockAt(60, 64, 60);
		// The proxy answers getType with CREEPER, getLocation with the stone block's location, any
		// boolean method with false and any other method with null.
		Entity creeper = (Entity) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {Entity.class},
				(proxy, method, args) -> method.getName().equals("getType") ? EntityType.CREEPER
						: method.getName().equals("getLocation") ? block.getLocation()
								: method.getReturnType() == boolean.class ? false : null);
		// The block list is a mutable ArrayList, since an explode listener may remove blocks from
		// it.
		Bukkit.getPluginManager().callEvent(new EntityExplodeEvent(creeper, block.getLocation(),
				new ArrayList<>(Collections.singletonList(block)), 1));
		ticks(2);
		assertEquals(Material.STONE, block.getType());
		// Nor does an explosion that no entity caused.
		List<Block> blocks = new ArrayList<>(Collections.singletonList(block));
		Bukkit.getPluginManager().callEvent(new EntityExplodeEvent(null, block.getLocation(), blocks, 1));
		// An empty list shows the handler took every block out, so the explosion breaks nothing.
		assertTrue(blocks.isEmpty());
	}
}

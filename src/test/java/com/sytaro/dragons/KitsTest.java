package com.sytaro.dragons;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sytaro.dragons.api.PlayerAxeUseEvent;
import com.sytaro.dragons.game.GameState;
import com.sytaro.dragons.game.IGame;
import com.sytaro.dragons.game.dragons.DragonSctructure;
import com.sytaro.dragons.game.dragons.DragonsGame;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The shop item's kit menu buys and selects the kits of kits.yml, and in a running
 * game the kits' axe, ender pearl and emerald do what they are for.
 */
class KitsTest extends ServerTest {

	/** Counts the axe uses it sees and cancels them when told to. */
	static class AxeListener implements Listener {
		final List<PlayerAxeUseEvent> seen = new ArrayList<>();
		boolean cancel;

		@EventHandler
		public void onAxe(PlayerAxeUseEvent event) {
			seen.add(event);
			event.setCancelled(cancel);
		}
	}

	static final AxeListener axe = new AxeListener();

	@BeforeAll
	static void startServer() throws Exception {
		// No dragons unless a test asks for them; kits.yml gets a permission kit, as an owner adds one,
		// and a kit whose type names no mode.
		start("Options:", "  Game:", "    Max-Dragons: 0");
		server.shutdown();
		Files.write(new File(root, "plugins/Dragons/kits.yml").toPath(), String.join("\n", "  VIP:",
				"    display-item: 'GOLDEN_AXE : 1 : name:VIP'", "    type: BOTH", "    slot: 22", "    price: 50",
				"    items:", "      - 'GOLDEN_AXE : 1'", "    potion-effects:", "      - 'NOPE : 5 : 1'",
				"    needs-permission: true", "    permission: 'dragons.kit.vip'", "  ODD:",
				"    display-item: 'STONE_AXE : 1 : name:Odd'", "    type: SOLO", "    slot: 24", "").getBytes(StandardCharsets.UTF_8),
				StandardOpenOption.APPEND);
		boot();
		Bukkit.getPluginManager().registerEvents(axe, Dragons.get());
		arena("Shop", "dragons");
		arena("Race", "dragonescape");
	}

	/** The player is in the arena's lobby with the given coins and, 10 ticks later, the shop item. */
	static void lobby(String name, int coins, String arena) {
		if (player(name) == null)
			join(name);
		run("dr coins set " + name + " " + coins, "as " + name + " /dr join " + arena);
		ticks(10);
	}

	/** The player opens the kit menu with the shop item and clicks a slot; returns what that printed. */
	static List<String> click(String name, int slot) {
		run("hold " + name + " 4", "use " + name);
		return output("menu " + name + " " + slot);
	}

	/** The player leaves the lobby with the leave item. */
	static void leave(String name) {
		run("hold " + name + " 8", "use " + name);
	}

	static List<String> look(String name) {
		return output("look " + name);
	}

	/**
	 * Both players join a new arena, the first buys and selects the kit at the slot, and the game is
	 * returned once it runs; with pastGrace, once its grace period is over.
	 */
	static IGame play(String arena, String mode, String first, int slot, String second, boolean pastGrace) {
		IGame game = arena(arena, mode);
		lobby(first, 1000, arena);
		click(first, slot);
		click(first, slot);
		// Two players start the countdown (STARTING), which /dr start would refuse; it runs out.
		lobby(second, 0, arena);
		await(arena + " running", () -> game.getState() == GameState.IN_GAME && !(pastGrace && game.onGracePeriod()));
		return game;
	}

	static Player bukkit(String name) {
		return Bukkit.getPlayer(name);
	}

	static int count(String name, Material type) {
		int count = 0;
		for (ItemStack item : bukkit(name).getInventory().getContents())
			if (item != null && item.getType() == type)
				count += item.getAmount();
		return count;
	}

	@Test
	void shopItemOpensTheKitMenuWhereAClickBuysAndTheNextSelects() {
		lobby("Alice", 1000, "Shop");
		assertTrue(look("Alice").contains("Alice look inventory: 4=EMERALDx1(Shop) 8=BARRIERx1(Leave)"));
		run("hold Alice 4", "use Alice");
		List<String> look = look("Alice");
		assertTrue(look.contains("Alice look view: Kits"), look::toString);
		assertTrue(look.contains("Alice look view slots: 11=IRON_AXEx1(Leap) 13=EMERALDx1(DragonMaster) "
				+ "15=ENDER_PEARLx1(Enderman) 22=GOLDEN_AXEx1(VIP) 24=STONE_AXEx1(Odd)"), look::toString);
		assertEquals(27, bukkit("Alice").getOpenInventory().getTopInventory().getSize());

		assertEquals(List.of("Alice: You successfully purchased DRAGONMASTER."), output("menu Alice 13"));
		assertEquals(750, player("Alice").getMoney());
		assertTrue(player("Alice").getDragonsKits().contains("DRAGONMASTER"));
		// Owned now: the next click selects it and charges nothing.
		assertEquals(List.of("Alice: You selected DRAGONMASTER."), output("menu Alice 13"));
		assertEquals(750, player("Alice").getMoney());
		assertEquals("DRAGONMASTER", player("Alice").getDragonsKit());
		assertTrue(look("Alice").contains("Alice look view: none"));
		leave("Alice");
	}

	@Test
	void kitsAreRefusedWithoutCoinsAndSelectedOnlyInTheirModes() {
		lobby("Bob", 100, "Shop");
		assertEquals(List.of("Bob: You don't have enough money to buy this!"), click("Bob", 13));
		assertEquals(100, player("Bob").getMoney());
		assertFalse(player("Bob").getDragonsKits().contains("DRAGONMASTER"));

		run("dr coins set Bob 300");
		assertEquals(List.of("Bob: You successfully purchased ENDERMAN."), click("Bob", 15));
		assertEquals(100, player("Bob").getMoney());
		assertEquals(List.of("Bob: This kit is disabled on this gamemode!"), click("Bob", 15));
		assertEquals("Leap", player("Bob").getDragonEscapeKit());

		leave("Bob");
		lobby("Bob", 100, "Race");
		assertEquals(List.of("Bob: You selected ENDERMAN."), click("Bob", 15));
		assertEquals("ENDERMAN", player("Bob").getDragonEscapeKit());
		assertEquals("Leap", player("Bob").getDragonsKit());
		// A kit of both modes is selected for both.
		assertEquals(List.of("Bob: You selected LEAP."), click("Bob", 11));
		assertEquals("LEAP", player("Bob").getDragonEscapeKit());
		assertEquals("LEAP", player("Bob").getDragonsKit());
		leave("Bob");
	}

	@Test
	void aPermissionKitNeedsItsPermission() {
		// The owner's kit loads without its unknown potion effect.
		assertTrue(printed("[Dragons] SEVERE: Error while loading VIP: The potion-effect NOPE is not valid."));
		lobby("Carol", 100, "Shop");
		assertEquals(List.of("Carol: No permission!"), click("Carol", 22));
		assertFalse(player("Carol").getDragonsKits().contains("VIP"));
		run("perm Carol dragons.kit.vip");
		assertEquals(List.of("Carol: You successfully purchased VIP."), click("Carol", 22));
		assertEquals(List.of("Carol: You selected VIP."), click("Carol", 22));
		assertEquals(50, player("Carol").getMoney());
		// dragons.kits.all selects any kit without buying it.
		run("perm Carol dragons.kits.all");
		assertEquals(List.of("Carol: You selected DRAGONMASTER."), click("Carol", 13));
		assertEquals(50, player("Carol").getMoney());
		assertEquals(List.of("Carol: This kit is disabled on this gamemode!"), click("Carol", 24));
		leave("Carol");
	}

	@Test
	void axeLeapsAfterTheGraceAndRecharges() {
		IGame game = play("Leap", "dragons", "Dan", 11, "Eve", false);
		int seen = axe.seen.size();
		run("hold Dan 0", "use Dan");
		ticks(5);
		assertEquals(seen, axe.seen.size(), "no leap during the grace period");
		assertEquals(64, bukkit("Dan").getLocation().getY());

		await("grace over", () -> !game.onGracePeriod());
		run("use Dan");
		assertEquals(seen + 1, axe.seen.size());
		assertEquals("LEAP", axe.seen.get(seen).getKit().getName());
		assertEquals(List.of("Dan: Wait 3.0 Seconds to use this ability."), output("use Dan"));
		ticks(5);
		assertTrue(bukkit("Dan").getLocation().getY() > 65, () -> look("Dan").toString());
		ticks(55);
		assertTrue(printed("Dan: Your LEAP ability is ready to use!"));
		run("use Dan");
		assertEquals(seen + 2, axe.seen.size());
	}

	@Test
	void axeStopsAtItsMaxUsesAndACancelledUseStillCounts() {
		play("Limit", "dragons", "Fay", 11, "Gus", true);
		run("hold Fay 0");
		axe.cancel = true;
		try {
			run("use Fay");
		} finally {
			axe.cancel = false;
		}
		ticks(5);
		assertEquals(64, bukkit("Fay").getLocation().getY());
		assertEquals(0.8f, bukkit("Fay").getExp());
		for (int i = 2; i <= 5; i++) {
			ticks(60);
			run("tp Fay Limit 0.5 64 0.5", "use Fay");
		}
		assertEquals(0f, bukkit("Fay").getExp());
		ticks(60);
		assertEquals(List.of("Fay: You've reached the limit of this item!"), output("use Fay"));
	}

	@Test
	void enderPearlJumpsToThePlayerAhead() {
		IGame game = play("Run", "dragonescape", "Hal", 15, "Ivy", false);
		assertTrue(look("Hal").contains("Hal look effects: SPEED 0, INVISIBILITY 10"));
		await("grace over", () -> !game.onGracePeriod());
		run("move Ivy 0.5 64 40.5");
		ticks(10);
		run("hold Hal 1");
		assertEquals(List.of("Hal: Teleported to Ivy!"), output("use Hal"));
		Location at = bukkit("Hal").getLocation();
		assertEquals(40.5, at.getZ());
		assertEquals(64.5, at.getY());
		assertEquals(2, count("Hal", Material.ENDER_PEARL));

		// The leader has nobody ahead, and a dead player ahead does not count.
		run("move Hal 0.5 64 60.5");
		ticks(10);
		assertEquals(List.of("Hal: No one in front of you!"), output("use Hal"));
		run("move Ivy 0.5 64 70.5");
		ticks(10);
		run("damage Ivy 50");
		ticks(10);
		assertEquals(List.of("Hal: No one in front of you!"), output("use Hal"));
		assertEquals(2, count("Hal", Material.ENDER_PEARL));
	}

	@Test
	void dragonMasterLureDrawsDragonsWithin48Blocks() {
		run("dr config set Options.Game.Max-Dragons 1");
		try {
			DragonsGame game = (DragonsGame) play("Lure", "dragons", "Jon", 13, "Kim", true);
			await("a dragon", () -> game.getDragons().size() == 1);
			DragonSctructure dragon = game.getDragons().values().iterator().next();
			run("tp Jon Lure 0.5 64 70.5", "hold Jon 1", "use Jon");
			assertEquals(1, count("Jon", Material.EMERALD));
			ticks(5);
			assertNull(dragon.entTarget, "a lure 90 blocks away");
			run("tp Jon Lure 0.5 64 0.5", "use Jon");
			assertEquals(0, count("Jon", Material.EMERALD));
			ticks(5);
			assertTrue(dragon.entTarget instanceof Item);
			assertTrue(dragon.entTarget.getLocation().getZ() < 20);
		} finally {
			run("dr config set Options.Game.Max-Dragons 0");
		}
	}

	@Test
	void dragonMasterGetsAnEmeraldEvery25Seconds() {
		play("Mine", "dragons", "Lea", 13, "Max", false);
		// The kit's emerald and the first of the timer.
		await("two emeralds", () -> count("Lea", Material.EMERALD) == 2);
		ticks(480);
		assertEquals(2, count("Lea", Material.EMERALD));
		ticks(40);
		assertEquals(3, count("Lea", Material.EMERALD));
		assertEquals(0, count("Max", Material.EMERALD));
	}
}

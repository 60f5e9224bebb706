// Stands in for the server console (ConsoleCommandSender) and runs the stand-in's console commands (see the README).
package stubs.server.v1_17_R1;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.TNTPrimed;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType.SlotType;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.server.ServerListPingEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;

class StubConsole implements ConsoleCommandSender {
    private final StubServer server;

    StubConsole(StubServer server) {
        this.server = server;
    }

    @Override
    public void sendMessage(String message) {
        if (message == null) {
            return;
        }
        for (String line : message.split("\n", -1)) {
            StubServer.print("[console] " + line);
        }
    }

    @Override
    public String getName() {
        return "CONSOLE";
    }

    @Override
    public boolean hasPermission(String name) {
        return true;
    }

    /** One console line; a line that is not a console command runs as a console command of the plug-ins. */
    void run(String line) {
        String text = line.trim();
        if (text.isEmpty()) {
            return;
        }
        String[] a = text.split(" +");
        try {
            if (!runBuiltIn(a[0].toLowerCase(Locale.ENGLISH), a, text)) {
                server.dispatchCommand(this, text);
            }
        } catch (ArrayIndexOutOfBoundsException | NumberFormatException e) {
            StubServer.print("Bad arguments for '" + a[0] + "': " + e.getMessage());
        } catch (RuntimeException e) {
            server.logger().log(Level.SEVERE, "Console command '" + text + "' failed: " + e, e);
        }
    }

    private boolean runBuiltIn(String command, String[] a, String text) {
        switch (command) {
            case "join":
                StubPlayer.join(server, a[1]);
                return true;
            case "wait":
                for (long i = 0, n = Math.round(Double.parseDouble(a[1]) * 20); i < n; i++) {
                    server.tick();
                }
                return true;
            case "stop":
                server.shutdown();
                return true;
            case "op":
                server.ops.add(a[1].toLowerCase(Locale.ENGLISH));
                StubServer.print("Made " + a[1] + " a server operator");
                return true;
            case "perm":
                server.permissions.computeIfAbsent(a[1].toLowerCase(Locale.ENGLISH),
                        k -> ConcurrentHashMap.newKeySet()).add(a[2]);
                StubServer.print("Gave " + a[1] + " the permission " + a[2]);
                return true;
            case "setblock":
            case "fill":
                // Unlike the game's setblock and fill, both take a world name first and a Bukkit
                // material name last; setblock becomes a one-block fill from (x, y, z) to itself,
                // and the volume has no cap, where the game refuses more than 32768 blocks.
                fill(command.equals("fill") ? a : new String[] {a[0], a[1], a[2], a[3], a[4], a[2], a[3], a[4], a[5]});
                return true;
            case "summon":
                summon(a);
                return true;
            case "entities":
                entities(a[1]);
                return true;
            case "ping":
                ServerListPingEvent ping = server.call(new ServerListPingEvent(InetAddress.getLoopbackAddress(),
                        "A Minecraft Server", server.playerList().size(), 20));
                StubServer.print("motd: " + ping.getMotd());
                return true;
            case "holo":
                StubServer.print("holo: " + StubHooks.expandHolograms(rest(text, 1)));
                return true;
            case "papi":
                StubServer.print("papi: " + StubHooks.expandPlaceholders(server, a[1], rest(text, 2)));
                return true;
            case "quit": case "as": case "tp": case "move": case "hold": case "use": case "click": case "menu":
            case "drop": case "sign": case "break": case "damage": case "respawn": case "look":
                StubPlayer player = server.findPlayer(a[1]);
                if (player == null) {
                    StubServer.print("No player " + a[1] + " is online");
                } else {
                    runForPlayer(command, player, a, text);
                }
                return true;
            default:
                return false;
        }
    }

    private void runForPlayer(String command, StubPlayer player, String[] a, String text) {
        switch (command) {
            case "quit":
                player.quit();
                break;
            case "as":
                player.chat(rest(text, 2));
                break;
            case "tp":
                StubWorld world = world(a[2]);
                if (world != null) {
                    player.teleport(new Location(world, num(a[3]), num(a[4]), num(a[5])));
                }
                break;
            case "move":
                Location at = player.getLocation();
                player.walk(new Location(player.getWorld(), num(a[2]), num(a[3]), num(a[4]), at.getYaw(),
                        at.getPitch()));
                break;
            case "hold":
                player.getInventory().setHeldItemSlot(Integer.parseInt(a[2]));
                break;
            case "use":
                server.call(new PlayerInteractEvent(player, Action.RIGHT_CLICK_AIR, held(player), null, BlockFace.SELF));
                break;
            case "click":
                server.call(new PlayerInteractEvent(player, Action.RIGHT_CLICK_BLOCK, held(player), block(player, a, 2),
                        BlockFace.UP));
                break;
            case "menu":
                menu(player, Integer.parseInt(a[2]));
                break;
            case "drop":
                drop(player);
                break;
            case "sign":
                sign(player, block(player, a, 2), text);
                break;
            case "break":
                Block block = block(player, a, 2);
                if (!server.call(new BlockBreakEvent(block, player)).isCancelled()) {
                    // An uncancelled break only turns the block to air, with no drops or
                    // experience, unlike a survival break in the game.
                    block.setType(Material.AIR);
                }
                break;
            case "damage":
                player.damage(Double.parseDouble(a[2]));
                break;
            case "respawn":
                player.respawn();
                break;
            default:
                look(player);
        }
    }

    /** The text after the first n words. */
    private static String rest(String text, int n) {
        String[] parts = text.split(" +", n + 1);
        return parts.length > n ? parts[n] : "";
    }

    private static double num(String value) {
        return Double.parseDouble(value);
    }

    private StubWorld world(String name) {
        StubWorld world = (StubWorld) server.getWorld(name);
        if (world == null) {
            StubServer.print("No world " + name);
        }
        return world;
    }

    private static Block block(StubPlayer player, String[] a, int from) {
        return player.getWorld().getBlockAt(Integer.parseInt(a[from]), Integer.parseInt(a[from + 1]),
                Integer.parseInt(a[from + 2]));
    }

    private static ItemStack held(StubPlayer player) {
        return player.getInventory().getItem(player.getInventory().getHeldItemSlot());
    }

    private void fill(String[] a) {
        StubWorld world = world(a[1]);
        Material type = Material.matchMaterial(a[8]);
        if (type == null) {
            StubServer.print("No material " + a[8]);
            return;
        }
        if (world == null) {
            return;
        }
        int x1 = Integer.parseInt(a[2]);
        int y1 = Integer.parseInt(a[3]);
        int z1 = Integer.parseInt(a[4]);
        int x2 = Integer.parseInt(a[5]);
        int y2 = Integer.parseInt(a[6]);
        int z2 = Integer.parseInt(a[7]);
        for (int x = Math.min(x1, x2); x <= Math.max(x1, x2); x++) {
            for (int y = Math.min(y1, y2); y <= Math.max(y1, y2); y++) {
                for (int z = Math.min(z1, z2); z <= Math.max(z1, z2); z++) {
                    world.set(x, y, z, type, (byte) 0, null);
                }
            }
        }
    }

    private void summon(String[] a) {
        StubWorld world = world(a[1]);
        if (world == null) {
            return;
        }
        Location at = new Location(world, num(a[2]), num(a[3]), num(a[4]));
        // Only TNT can be summoned, where the game's summon takes any entity type.
        if (a[5].equalsIgnoreCase("TNT")) {
            world.spawn(at, TNTPrimed.class);
        } else {
            StubServer.print("Only TNT can be summoned");
        }
    }

    private void entities(String name) {
        StubWorld world = world(name);
        if (world == null) {
            return;
        }
        List<Entity> list = world.getEntities();
        if (list.isEmpty()) {
            StubServer.print(world.getName() + " entities: none");
        }
        for (Entity entity : list) {
            StubServer.print(world.getName() + " entity: " + entity.getType() + " name=" + entity.getName() + " at "
                    + coords(entity.getLocation()));
        }
    }

    private static String coords(Location at) {
        return String.format(Locale.ROOT, "%.2f %.2f %.2f", at.getX(), at.getY(), at.getZ());
    }

    /** InventoryClickEvent (left click, pick up all) on a raw slot of the open window. */
    private void menu(StubPlayer player, int rawSlot) {
        StubInventory.View view = player.openView();
        if (view == null) {
            StubServer.print(player.getName() + " has no open inventory");
            return;
        }
        // A negative raw slot, such as the game's -999 for a click outside the window, is typed
        // CONTAINER here, where Bukkit gives OUTSIDE.
        SlotType type = rawSlot < view.getTopInventory().getSize() ? SlotType.CONTAINER
                : rawSlot >= view.getTopInventory().getSize() + 27 ? SlotType.QUICKBAR : SlotType.CONTAINER;
        server.call(new InventoryClickEvent(view, type, rawSlot, ClickType.LEFT, InventoryAction.PICKUP_ALL));
    }

    /** The held stack leaves the hand as an item at the eyes (PlayerDropItemEvent); cancelled, it comes back. */
    private void drop(StubPlayer player) {
        // The whole held stack drops, as with Ctrl+Q in the game; plain Q drops one item.
        ItemStack item = held(player);
        if (item == null) {
            StubServer.print(player.getName() + " holds nothing");
            return;
        }
        int slot = player.getInventory().getHeldItemSlot();
        player.getInventory().setItem(slot, null);
        StubWorld world = (StubWorld) player.getWorld();
        StubEntity.DroppedItem drop = new StubEntity.DroppedItem(world, player.getEyeLocation(), item.clone(), 40);
        if (server.call(new PlayerDropItemEvent(player, drop)).isCancelled()) {
            drop.remove();
            player.getInventory().setItem(slot, item);
        } else {
            world.entities.add(drop);
        }
    }

    /** Places a wall sign and writes the lines unless a SignChangeEvent handler cancels. */
    private void sign(StubPlayer player, Block block, String text) {
        String[] given = rest(text, 5).split("\\|", -1);
        String[] lines = new String[4];
        for (int i = 0; i < 4; i++) {
            lines[i] = i < given.length ? given[i] : "";
        }
        StubWorld world = (StubWorld) block.getWorld();
        world.set(block.getX(), block.getY(), block.getZ(), Material.OAK_WALL_SIGN, (byte) 0, null);
        SignChangeEvent event = server.call(new SignChangeEvent(block, player, lines));
        // A cancelled event leaves the oak wall sign in place with no lines, so its getState gives
        // a plain BlockState rather than a Sign, unlike Bukkit.
        if (!event.isCancelled()) {
            world.set(block.getX(), block.getY(), block.getZ(), Material.OAK_WALL_SIGN, (byte) 0, event.getLines());
        }
    }

    /** "NAME look field: value" lines. */
    private void look(StubPlayer player) {
        String p = player.getName() + " look ";
        Location at = player.getLocation();
        StubServer.print(p + "location: " + player.getWorld().getName() + " " + coords(at));
        StubServer.print(p + "health: " + player.getHealth() + (player.isDead() ? " (dead)" : ""));
        StubServer.print(p + "food: " + player.getFoodLevel());
        StubServer.print(p + "gamemode: " + player.getGameMode());
        StubServer.print(p + "flying: " + player.isFlying() + (player.getAllowFlight() ? " (allowed)" : ""));
        StubServer.print(p + "slot: " + player.getInventory().getHeldItemSlot());
        StubServer.print(p + "inventory: " + StubInventory.describe(player.getInventory().getContents(), 0));
        StubServer.print(p + "armor: " + StubInventory.describe(player.getInventory().getArmorContents(), 36));
        List<String> effects = new ArrayList<>();
        for (PotionEffect effect : player.getActivePotionEffects()) {
            effects.add(effect.getType().getName() + " " + effect.getAmplifier());
        }
        StubServer.print(p + "effects: " + (effects.isEmpty() ? "none" : String.join(", ", effects)));
        StubInventory.View view = player.openView();
        if (view == null) {
            StubServer.print(p + "view: none");
        } else {
            StubServer.print(p + "view: " + view.getTitle());
            StubServer.print(p + "view slots: " + StubInventory.describe(view.getTopInventory().getContents(), 0));
        }
        List<String> sidebar = player.getScoreboard() instanceof StubScoreboard
                ? ((StubScoreboard) player.getScoreboard()).sidebar() : new ArrayList<>();
        if (sidebar.isEmpty()) {
            StubServer.print(p + "sidebar: none");
        } else {
            StubServer.print(p + "sidebar: " + sidebar.get(0));
            for (String line : sidebar.subList(1, sidebar.size())) {
                String[] scoreAndText = line.split(" ", 2);
                StubServer.print(p + "sidebar " + scoreAndText[0] + ": " + scoreAndText[1]);
            }
        }
        List<String> hidden = player.hiddenNames();
        StubServer.print(p + "hidden: " + (hidden.isEmpty() ? "none" : String.join(", ", hidden)));
        StubServer.print(p + "balance: " + StubHooks.balance(player));
    }
}

// Stands in for a connected player (CraftPlayer and its Player.Spigot part): what it is sent is printed, prefixed with its name.
package stubs.server.v1_17_R1;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.event.player.PlayerTeleportEvent.TeleportCause;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.util.Vector;
import org.spigotmc.event.player.PlayerSpawnLocationEvent;

class StubPlayer extends StubEntity.Living implements Player {
    private final String name;
    private final StubInventory.PlayerInv inventory;
    private final Set<UUID> hidden = ConcurrentHashMap.newKeySet();
    private final Spigot spigot = new Spigot();
    private volatile StubInventory.View view;
    private volatile boolean online;
    private GameMode gameMode = GameMode.SURVIVAL;
    private int foodLevel = 20;
    private float exp;
    private int level;
    private boolean allowFlight;
    private boolean flying;
    private boolean moving;
    private long teleports;
    private Scoreboard scoreboard;

    StubPlayer(StubWorld world, Location location, String name) {
        super(world, location, uuidOf(name), 20);
        this.name = name;
        this.inventory = new StubInventory.PlayerInv();
        this.scoreboard = server.scoreboards.getMainScoreboard();
    }

    static UUID uuidOf(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    private static InetAddress loopback() {
        return InetAddress.getLoopbackAddress();
    }

    /** AsyncPlayerPreLoginEvent, PlayerLoginEvent (a disallow kicks), PlayerSpawnLocationEvent, PlayerJoinEvent. */
    static void join(StubServer server, String name) {
        if (server.findPlayer(name) != null) {
            StubServer.print(name + " is already online");
            return;
        }
        AsyncPlayerPreLoginEvent pre = server.call(new AsyncPlayerPreLoginEvent(name, loopback(), uuidOf(name)));
        if (pre.getLoginResult() != AsyncPlayerPreLoginEvent.Result.ALLOWED) {
            StubServer.print(name + " [kick] " + pre.getKickMessage());
            return;
        }
        StubWorld world = server.worldList().get(0);
        StubPlayer player = new StubPlayer(world, world.getSpawnLocation(), name);
        PlayerLoginEvent login = server.call(new PlayerLoginEvent(player, "localhost", loopback()));
        if (login.getResult() != PlayerLoginEvent.Result.ALLOWED) {
            StubServer.print(name + " [kick] " + login.getKickMessage());
            return;
        }
        player.online = true;
        server.addPlayer(player);
        PlayerSpawnLocationEvent spawn = server.call(new PlayerSpawnLocationEvent(player, player.getLocation()));
        if (spawn.getSpawnLocation() != null) {
            player.moveTo(spawn.getSpawnLocation());
        }
        PlayerJoinEvent join = server.call(new PlayerJoinEvent(player, "\u00A7e" + name + " joined the game"));
        if (join.getJoinMessage() != null) {
            StubServer.print(join.getJoinMessage());
        }
    }

    /** PlayerQuitEvent, then the player is gone. */
    void quit() {
        if (!online) {
            return;
        }
        PlayerQuitEvent event = server.call(new PlayerQuitEvent(this, "\u00A7e" + name + " left the game"));
        online = false;
        view = null;
        server.removePlayer(this);
        if (event.getQuitMessage() != null) {
            StubServer.print(event.getQuitMessage());
        }
    }

    /** What the player types: a /command (PlayerCommandPreprocessEvent first) or chat (AsyncPlayerChatEvent). */
    void chat(String text) {
        if (text.startsWith("/")) {
            PlayerCommandPreprocessEvent event = server.call(new PlayerCommandPreprocessEvent(this, text));
            if (!event.isCancelled()) {
                server.dispatchCommand(this, event.getMessage());
            }
            return;
        }
        Set<Player> recipients = new LinkedHashSet<>(server.playerList());
        // The event is marked asynchronous but runs on the calling thread before the lines go out,
        // whereas a real server fires chat off the main thread.
        AsyncPlayerChatEvent event = server.call(new AsyncPlayerChatEvent(true, this, text, recipients));
        if (!event.isCancelled()) {
            String line = String.format(event.getFormat(), getDisplayName(), event.getMessage());
            for (Player recipient : event.getRecipients()) {
                recipient.sendMessage(line);
            }
        }
    }

    /** Walks to the location: PlayerMoveEvent; a cancelled move stays, a teleport during the event wins. */
    void walk(Location to) {
        long before = teleports;
        PlayerMoveEvent event = server.call(new PlayerMoveEvent(this, getLocation(), to));
        if (teleports == before && !event.isCancelled() && event.getTo() != null) {
            moveTo(event.getTo());
        }
    }

    @Override
    void tick() {
        if (!online) {
            return;
        }
        super.tick();
    }

    /** With a velocity, one step a tick (each a PlayerMoveEvent) until standing on a solid block; lands with FALL damage. */
    @Override
    void physics() {
        if (moving && !dead) {
            step();
        }
    }

    private void step() {
        Location from = getLocation();
        double nx = from.getX() + velocity.getX();
        double ny = from.getY() + velocity.getY();
        double nz = from.getZ() + velocity.getZ();
        boolean fly = flying;
        double ground = !fly && velocity.getY() < 0 ? ground(world, nx, nz, from.getY(), ny) : Double.NaN;
        boolean landed = !Double.isNaN(ground);
        Location to = new Location(world, nx, landed ? ground : ny, nz, from.getYaw(), from.getPitch());
        long before = teleports;
        PlayerMoveEvent event = server.call(new PlayerMoveEvent(this, from, to));
        if (teleports != before || event.isCancelled() || event.getTo() == null) {
            stop();
            return;
        }
        moveTo(event.getTo());
        double dropped = from.getY() - location.getY();
        if (dropped > 0) {
            fallDistance += (float) dropped;
        }
        if (fly) {
            stop();
        } else if (landed) {
            float distance = fallDistance;
            stop();
            if (distance > 3) {
                // Damage is the fall distance minus three as is, so 5.5 blocks gives 2.5, while
                // the game rounds the excess up, to 3.
                EntityDamageEvent damage = server.call(new EntityDamageEvent(this, DamageCause.FALL, distance - 3));
                if (!damage.isCancelled()) {
                    applyDamage(damage.getDamage(), DamageCause.FALL);
                }
            }
        } else if (location.getY() < -64) {
            stop();
        } else {
            velocity.setY(velocity.getY() - GRAVITY);
        }
    }

    private void stop() {
        moving = false;
        velocity = new Vector();
        fallDistance = 0;
    }

    private DamageCause lastCause = DamageCause.CUSTOM;

    void applyDamage(double amount, DamageCause cause) {
        lastCause = cause;
        applyDamage(amount);
    }

    /** PlayerDeathEvent; the player stays dead (inventory kept, nothing dropped) until respawn. */
    @Override
    void die() {
        dead = true;
        health = 0;
        stop();
        List<ItemStack> drops = new ArrayList<>();
        for (ItemStack item : inventory.getContents()) {
            if (item != null) {
                drops.add(item.clone());
            }
        }
        // Only a fall has its own message; any other cause gives "name died", where the game words
        // a message for each cause.
        String message = lastCause == DamageCause.FALL ? name + " fell from a high place" : name + " died";
        // No experience is dropped (a fixed 0), unlike the game, which drops some of the player's
        // experience.
        PlayerDeathEvent event = server.call(new PlayerDeathEvent(this, drops, 0, message));
        if (event.getDeathMessage() != null && !event.getDeathMessage().isEmpty()) {
            for (StubPlayer player : server.playerList()) {
                player.sendMessage(event.getDeathMessage());
            }
        }
        lastCause = DamageCause.CUSTOM;
    }

    /** PlayerRespawnEvent, then the player is at its respawn location with full health. */
    void respawn() {
        if (!dead || !online) {
            return;
        }
        Location spawn = server.worldList().get(0).getSpawnLocation();
        // The respawn always targets the first world's spawn with the bed flag false, so a bed or
        // respawn anchor is never used as on the server.
        PlayerRespawnEvent event = server.call(new PlayerRespawnEvent(this, spawn, false));
        dead = false;
        health = maxHealth;
        foodLevel = 20;
        noDamageTicks = 0;
        stop();
        moveTo(event.getRespawnLocation() != null ? event.getRespawnLocation() : spawn);
    }

    @Override
    public boolean teleport(Location target, TeleportCause cause) {
        if (target == null || dead || !online) {
            return false;
        }
        // No PlayerTeleportEvent is fired, so listeners can neither see nor cancel a teleport,
        // unlike the server.
        teleports++;
        stop();
        moveTo(target);
        return true;
    }

    @Override
    void moveTo(Location target) {
        StubWorld to = target.getWorld() == null ? world : (StubWorld) target.getWorld();
        world = to;
        location = target.clone();
        location.setWorld(to);
    }

    @Override
    public void setVelocity(Vector value) {
        super.setVelocity(value);
        moving = value.lengthSquared() > 0;
    }

    @Override
    double eyeHeight() {
        return 1.62;
    }

    @Override
    public EntityType getType() {
        return EntityType.PLAYER;
    }

    @Override
    public boolean isDead() {
        return dead;
    }

    @Override
    public boolean isValid() {
        return online && !dead;
    }

    @Override
    public void remove() {
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void sendMessage(String message) {
        if (message == null) {
            return;
        }
        for (String line : message.split("\n", -1)) {
            StubServer.print(name + ": " + line);
        }
    }

    @Override
    public boolean hasPermission(String permission) {
        return server.ops.contains(name.toLowerCase()) || server.permissions.getOrDefault(name.toLowerCase(), new HashSet<>()).contains(permission);
    }

    @Override
    public boolean isOnline() {
        return online;
    }

    @Override
    public Player getPlayer() {
        return online ? this : null;
    }

    @Override
    public StubInventory.PlayerInv getInventory() {
        return inventory;
    }

    /** The open view, else the player's own (crafting) view. */
    @Override
    public InventoryView getOpenInventory() {
        StubInventory.View open = view;
        // When nothing is open, each call builds a new empty crafting inventory, so items set in
        // it are lost, unlike the server's crafting grid.
        return open != null ? open : new StubInventory.View(this, new StubInventory(5, "Crafting"));
    }

    StubInventory.View openView() {
        return view;
    }

    @Override
    public InventoryView openInventory(Inventory top) {
        // No InventoryOpenEvent is fired, so opening cannot be cancelled as on the server, and a
        // view already open is replaced without a close event.
        view = new StubInventory.View(this, top);
        return view;
    }

    @Override
    public void closeInventory() {
        // Closing fires no InventoryCloseEvent, unlike the server.
        view = null;
    }

    @Override
    public ItemStack getItemInHand() {
        return inventory.getItemInMainHand();
    }

    @Override
    public void setItemInHand(ItemStack item) {
        inventory.setItemInMainHand(item);
    }

    public GameMode getGameMode() {
        return gameMode;
    }

    /** Creative and spectator may fly (spectators do); survival and adventure may not. */
    @Override
    public void setGameMode(GameMode mode) {
        if (mode == null || mode == gameMode) {
            return;
        }
        // No PlayerGameModeChangeEvent is fired, so the change cannot be cancelled as on the
        // server.
        gameMode = mode;
        allowFlight = mode == GameMode.CREATIVE || mode == GameMode.SPECTATOR;
        flying = mode == GameMode.SPECTATOR || flying && allowFlight;
    }

    @Override
    public void sendPluginMessage(Plugin source, String channel, byte[] message) {
        // The source plugin and its channel registration are ignored and every message is printed,
        // whereas the server throws when the plugin has not registered the outgoing channel.
        StubServer.print(name + " [message " + channel + "] " + decode(message));
    }

    /** The content as writeUTF strings joined by spaces, else as hex. */
    private static String decode(byte[] message) {
        try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(message))) {
            List<String> parts = new ArrayList<>();
            while (in.available() > 0) {
                parts.add(in.readUTF());
            }
            return String.join(" ", parts);
        } catch (IOException e) {
            StringBuilder hex = new StringBuilder();
            for (byte b : message) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        }
    }

    @Override
    public String getDisplayName() {
        return name;
    }

    @Override
    public void kickPlayer(String message) {
        if (!online) {
            return;
        }
        // No PlayerKickEvent is fired, so the kick cannot be cancelled or reworded as on the
        // server.
        StubServer.print(name + " [kick] " + message);
        quit();
    }

    @Override
    public void playSound(Location location, Sound sound, float volume, float pitch) {
    }

    @Override
    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        if (title != null && !title.isEmpty()) {
            StubServer.print(name + " [title] " + title);
        }
        if (subtitle != null && !subtitle.isEmpty()) {
            StubServer.print(name + " [subtitle] " + subtitle);
        }
    }

    @Override
    public void updateInventory() {
    }

    @Override
    public float getExp() {
        return exp;
    }

    @Override
    public void setExp(float value) {
        exp = value;
    }

    @Override
    public int getLevel() {
        return level;
    }

    @Override
    public void setLevel(int value) {
        level = value;
    }

    public int getFoodLevel() {
        return foodLevel;
    }

    @Override
    public void setFoodLevel(int value) {
        foodLevel = value;
    }

    public boolean getAllowFlight() {
        return allowFlight;
    }

    @Override
    public void setAllowFlight(boolean flight) {
        allowFlight = flight;
        if (!flight) {
            flying = false;
        }
    }

    public boolean isFlying() {
        return flying;
    }

    /** Only a player allowed to fly flies. */
    @Override
    public void setFlying(boolean value) {
        // Asking to fly without allowed flight silently leaves flying off, whereas the server
        // throws an IllegalArgumentException.
        flying = value && allowFlight;
    }

    @Override
    public void hidePlayer(Player player) {
        hidden.add(player.getUniqueId());
    }

    @Override
    public void showPlayer(Player player) {
        hidden.remove(player.getUniqueId());
    }

    @Override
    public boolean canSee(Player player) {
        return !hidden.contains(player.getUniqueId());
    }

    List<String> hiddenNames() {
        List<String> names = new ArrayList<>();
        for (UUID id : hidden) {
            names.add(server.knownNames.getOrDefault(id, id.toString()));
        }
        return names;
    }

    public Scoreboard getScoreboard() {
        return scoreboard;
    }

    @Override
    public void setScoreboard(Scoreboard value) {
        if (value == null) {
            throw new IllegalArgumentException("Scoreboard cannot be null");
        }
        scoreboard = value;
    }

    @Override
    public Player.Spigot spigot() {
        return spigot;
    }

    @Override
    public String toString() {
        return "StubPlayer{name=" + name + "}";
    }

    /** Spigot's part: respawn, collisions and chat components (the action bar is printed). */
    class Spigot extends Player.Spigot {
        boolean collides = true;

        @Override
        public void respawn() {
            StubPlayer.this.respawn();
        }

        @Override
        public void setCollidesWithEntities(boolean value) {
            collides = value;
        }

        @Override
        public void sendMessage(ChatMessageType position, BaseComponent... components) {
            String text = TextComponent.toLegacyText(components);
            if (position == ChatMessageType.ACTION_BAR) {
                StubServer.print(name + " [actionbar] " + text);
            } else {
                StubPlayer.this.sendMessage(text);
            }
        }
    }

    /** A player who is not online (or never was), known by UUID and, when seen this run, by name. */
    static class Offline implements OfflinePlayer {
        private final StubServer server;
        private final UUID id;
        private final String name;

        Offline(StubServer server, UUID id, String name) {
            this.server = server;
            this.id = id;
            this.name = name;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public UUID getUniqueId() {
            return id;
        }

        @Override
        public boolean isOnline() {
            return server.getPlayer(id) != null;
        }

        @Override
        public Player getPlayer() {
            return server.getPlayer(id);
        }

        @Override
        public boolean equals(Object obj) {
            return obj instanceof OfflinePlayer && ((OfflinePlayer) obj).getUniqueId().equals(id);
        }

        @Override
        public int hashCode() {
            return id.hashCode();
        }
    }
}

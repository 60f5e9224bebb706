// Stands in for the Minecraft server itself (Spigot's CraftServer): worlds, players, plug-ins, ticks and the console output.
package stubs.server.v1_17_R1;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.WorldCreator;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.generator.ChunkGenerator;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemFactory;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginLogger;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.messaging.Messenger;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scoreboard.ScoreboardManager;
import org.spigotmc.event.player.PlayerSpawnLocationEvent;

public class StubServer implements Server {
    private static final Pattern COLOR = Pattern.compile("(?i)\u00A7[0-9A-FK-ORX]");
    private static volatile StubServer instance;

    final File root;
    final StubPluginManager pluginManager = new StubPluginManager(this);
    final StubScheduler scheduler = new StubScheduler(this);
    final StubScoreboard.Manager scoreboards = new StubScoreboard.Manager();
    final StubItemMeta.Factory itemFactory = new StubItemMeta.Factory();
    final StubConsole console = new StubConsole(this);
    final Services services = new Services();
    /** Channels need no registration here: plug-in messages are printed. */
    final Messenger messenger = (plugin, channel) -> { };
    final Set<String> ops = ConcurrentHashMap.newKeySet();
    final Map<String, Set<String>> permissions = new ConcurrentHashMap<>();
    final Map<UUID, String> knownNames = new ConcurrentHashMap<>();
    private final List<String> output = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, StubWorld> worlds = Collections.synchronizedMap(new LinkedHashMap<>());
    private final Map<UUID, StubPlayer> players = Collections.synchronizedMap(new LinkedHashMap<>());
    private final Logger logger = Logger.getLogger("StubServer");
    volatile long currentTick;
    private boolean stopped;

    public StubServer(File root) {
        this.root = root.getAbsoluteFile();
        logger.setUseParentHandlers(false);
        for (Handler handler : logger.getHandlers()) {
            logger.removeHandler(handler);
        }
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                Level level = record.getLevel();
                print("[Server] " + (level.intValue() >= Level.WARNING.intValue() ? level.getName() + ": " : "")
                        + record.getMessage());
                if (record.getThrown() != null) {
                    record.getThrown().printStackTrace();
                }
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
    }

    public static StubServer get() {
        return instance;
    }

    /** Records a console line (colour codes stripped) and prints it to standard output. */
    public static void print(String text) {
        String line = COLOR.matcher(String.valueOf(text)).replaceAll("");
        StubServer server = instance;
        if (server != null) {
            server.output.add(line);
        }
        System.out.println(line);
    }

    public void start(File... extraPlugins) {
        instance = this;
        Bukkit.setServer(this);
        PluginLogger.setOutput(StubServer::print);
        // Defines the org.spigotmc package, which the plug-in probes with Package.getPackage.
        PlayerSpawnLocationEvent.class.getName();
        root.mkdirs();
        createWorld(new WorldCreator("world"));
        pluginManager.loadAll(extraPlugins);
        pluginManager.enableAll();
        print("Done! The server is running.");
    }

    public void tick() {
        currentTick++;
        scheduler.runDue(currentTick);
        for (StubWorld world : worldList()) {
            world.tickEntities();
        }
        for (StubPlayer player : playerList()) {
            player.tick();
        }
    }

    public void runConsole(String line) {
        console.run(line);
    }

    public List<String> getOutput() {
        synchronized (output) {
            return new ArrayList<>(output);
        }
    }

    public void clearOutput() {
        output.clear();
    }

    public void shutdown() {
        if (stopped) {
            return;
        }
        stopped = true;
        print("Stopping server");
        pluginManager.disableAll();
        for (StubPlayer player : playerList()) {
            player.kickPlayer("Server closed");
        }
        for (StubWorld world : worldList()) {
            world.save();
        }
        scheduler.shutdown();
        pluginManager.closeLoaders();
    }

    <T extends Event> T call(T event) {
        pluginManager.callEvent(event);
        return event;
    }

    List<StubWorld> worldList() {
        synchronized (worlds) {
            return new ArrayList<>(worlds.values());
        }
    }

    List<StubPlayer> playerList() {
        synchronized (players) {
            return new ArrayList<>(players.values());
        }
    }

    void addPlayer(StubPlayer player) {
        players.put(player.getUniqueId(), player);
        knownNames.put(player.getUniqueId(), player.getName());
    }

    void removePlayer(StubPlayer player) {
        players.remove(player.getUniqueId());
    }

    StubPlayer findPlayer(String name) {
        for (StubPlayer player : playerList()) {
            if (player.getName().equalsIgnoreCase(name)) {
                return player;
            }
        }
        return null;
    }

    Logger logger() {
        return logger;
    }

    @Override
    public String getVersion() {
        return "v1_17_R1-stub (MC: 1.17.1)";
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        return Collections.unmodifiableList(playerList());
    }

    /** The exact name (any case), else the online player whose name starts with it and is shortest. */
    @Override
    public Player getPlayer(String name) {
        StubPlayer found = findPlayer(name);
        if (found != null) {
            return found;
        }
        String lower = name.toLowerCase(Locale.ENGLISH);
        for (StubPlayer player : playerList()) {
            if (player.getName().toLowerCase(Locale.ENGLISH).startsWith(lower)
                    && (found == null || player.getName().length() < found.getName().length())) {
                found = player;
            }
        }
        return found;
    }

    @Override
    public Player getPlayer(UUID id) {
        return players.get(id);
    }

    @Override
    public World getWorld(String name) {
        return worlds.get(name.toLowerCase(Locale.ENGLISH));
    }

    @Override
    public List<World> getWorlds() {
        return new ArrayList<>(worldList());
    }

    /** The loaded world of that name, else the world read from its folder (or a new empty one). */
    @Override
    public World createWorld(WorldCreator creator) {
        String key = creator.name().toLowerCase(Locale.ENGLISH);
        synchronized (worlds) {
            StubWorld world = worlds.get(key);
            if (world == null) {
                world = new StubWorld(this, creator.name(), new File(root, creator.name()));
                world.load();
                worlds.put(key, world);
            }
            return world;
        }
    }

    /** Refused for the first world and for a world with players in it. */
    @Override
    public boolean unloadWorld(World world, boolean save) {
        StubWorld stub = (StubWorld) world;
        List<StubWorld> all = worldList();
        if (all.isEmpty() || all.get(0) == stub || !stub.getPlayers().isEmpty()) {
            return false;
        }
        if (save) {
            stub.save();
        }
        stub.unload();
        worlds.remove(stub.getName().toLowerCase(Locale.ENGLISH));
        return true;
    }

    @Override
    public File getWorldContainer() {
        return root;
    }

    @Override
    public ChunkGenerator.ChunkData createChunkData(World world) {
        return new ChunkGenerator.ChunkData() {
        };
    }

    @Override
    public PluginCommand getPluginCommand(String name) {
        Command command = pluginManager.getCommand(name);
        return command instanceof PluginCommand ? (PluginCommand) command : null;
    }

    @Override
    public StubPluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public ServicesManager getServicesManager() {
        return services;
    }

    @Override
    public Messenger getMessenger() {
        return messenger;
    }

    @Override
    public ScoreboardManager getScoreboardManager() {
        return scoreboards;
    }

    @Override
    public ItemFactory getItemFactory() {
        return itemFactory;
    }

    /** Runs a plug-in command (leading '/' optional); an unknown one tells the sender so. */
    @Override
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String line = commandLine.startsWith("/") ? commandLine.substring(1) : commandLine;
        String[] parts = line.trim().split(" +");
        String label = parts[0];
        Command command = pluginManager.getCommand(label);
        if (command == null || label.isEmpty()) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        String[] args = new String[parts.length - 1];
        System.arraycopy(parts, 1, args, 0, args.length);
        try {
            command.execute(sender, label, args);
        } catch (Throwable t) {
            logger.log(Level.SEVERE, "Unhandled exception executing command '" + line + "'", t);
            sender.sendMessage("An internal error occurred while attempting to perform this command");
        }
        return true;
    }

    @Override
    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size, String title) {
        return new StubInventory(size, title);
    }

    /** The services registered by plug-ins, highest priority first. */
    static class Services implements ServicesManager {
        private final List<RegisteredServiceProvider<?>> providers = new ArrayList<>();

        @Override
        public synchronized <T> void register(Class<T> service, T provider, Plugin plugin, ServicePriority priority) {
            providers.add(new RegisteredServiceProvider<>(service, provider, priority, plugin));
            Collections.sort(providers);
        }

        @SuppressWarnings("unchecked")
        @Override
        public synchronized <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
            for (RegisteredServiceProvider<?> provider : providers) {
                if (provider.getService() == service) {
                    return (RegisteredServiceProvider<T>) provider;
                }
            }
            return null;
        }

        synchronized void unregisterAll(Plugin plugin) {
            providers.removeIf(provider -> provider.getPlugin().equals(plugin));
        }
    }
}

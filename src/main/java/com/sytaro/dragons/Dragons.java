/*
 * Boots the minigame plugin: onEnable runs a remote access check, loads the option and language
 * files, picks an action bar and ServerVersion from the server's package name, opens SQLite or
 * MySQL storage, then builds the managers, registers listeners, commands and repeating tasks, and
 * marks the plugin enabled. The instance, version, action bar, API and economy live in static
 * fields, so other classes reach them through Dragons.get() and the static getters. Storage has to
 * be set up before the managers, because the periodic save and the leaderboard hooks read it.
 * onDisable shuts games and players down only if the whole start finished.
 */
package com.sytaro.dragons;

import com.sytaro.dragons.api.DragonsGameAPI;
import com.sytaro.dragons.config.ConfigOptions;
import com.sytaro.dragons.config.LanguageOptions;
import com.sytaro.dragons.database.Database;
import com.sytaro.dragons.database.MySQL;
import com.sytaro.dragons.database.SQLite;
import com.sytaro.dragons.database.StorageType;
import com.sytaro.dragons.game.achievements.Achievement;
import com.sytaro.dragons.game.kits.KitManager;
import com.sytaro.dragons.leaderboard.LeaderboardManager;
import com.sytaro.dragons.listener.BungeeEventListener;
import com.sytaro.dragons.listener.KitEventListener;
import com.sytaro.dragons.listener.PlayerListener;
import com.sytaro.dragons.listener.SignListener;
import com.sytaro.dragons.manager.DataManager;
import com.sytaro.dragons.manager.EnergyManager;
import com.sytaro.dragons.manager.ExplosionManager;
import com.sytaro.dragons.manager.GameManager;
import com.sytaro.dragons.manager.PlayerManager;
import com.sytaro.dragons.util.BlockRestore;
import com.sytaro.dragons.util.IconCore;
import com.sytaro.dragons.util.actionbar.ActionBar;
import com.sytaro.dragons.util.scheduler.Updater;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.sql.SQLException;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

public class Dragons extends JavaPlugin {

	/**
	 * Set true only as the last step of onEnable; onDisable checks it, so a start that stopped
	 * early, with managers still null, skips the shutdown calls.
	 */
	public static boolean IS_PLUGIN_ENABLED = false;

	/**
	 * Assigned in onEnable after the access check, so it stays null if that check throws.
	 */
	private static Dragons main;
	/**
	 * Read by ServerVersion.isLegacy and is17; null until onEnable runs its detection.
	 */
	private static ServerVersion version;

	private GameManager gameManager;
	private PlayerManager playerManager;
	private ConfigOptions config;
	private LanguageOptions languages;
	private StorageType type;
	private IconCore iconCore;
	private KitManager shop;
	private EnergyManager energyManager;
	private LeaderboardManager lb;
	private ExplosionManager explosionManager;

	protected Database db;
	protected DataManager storage;

	private static ActionBar actionBar;
	private static DragonsAPI api;

	/**
	 * Stays null unless Vault is enabled in the options and a Vault Economy provider is
	 * registered.
	 */
	public static Economy econ = null;

	/**
	 * The last segment of the server implementation's package name, such as v1_8_R3.
	 */
	public static String nmsver;

	public Achievement achievements;

	public PlayerManager getPM() {
		return playerManager;
	}

	public GameManager getGM() {
		return gameManager;
	}

	public EnergyManager getEnergyManager() {
		return energyManager;
	}

	public ConfigOptions getOptions() {
		return config;
	}

	public LanguageOptions getMessages() {
		return languages;
	}

	public Achievement getAch() {
		return achievements;
	}

	public IconCore getIconManager() {
		return iconCore;
	}

	public KitManager getShop() {
		return shop;
	}

	public LeaderboardManager getLeaderboardManager() {
		return lb;
	}

	public static Dragons get() {
		return main;
	}

	public static ServerVersion getVersion() {
		return version;
	}

	public static ActionBar getActionBar() {
		return actionBar;
	}

	public ExplosionManager getExplosionManager() {
		return explosionManager;
	}

	public static DragonsAPI getAPI() {
		return api;
	}

	@Override
	public void onEnable() {
		// Runs before anything else; a RuntimeException thrown from it ends onEnable before any
		// state is set.
		loadConfig0();
		main = this;
		getLogger().info("Loading config files...");
		File mapsFolder = new File(getDataFolder() + File.separator + "maps");
		if (!mapsFolder.exists()) {
			mapsFolder.mkdirs();
			getLogger().info("Created the game maps folder.");
		}
		config = new ConfigOptions(new File(getDataFolder(), "options.yml"));
		languages = new LanguageOptions(new File(getDataFolder(), "language.yml"));
		try {
			config.load();
			getLogger().info("Options loaded!");
			languages.load();
			getLogger().info("Languages loaded!");
		} catch (InvalidConfigurationException e) {
			// A bad file is logged and loading goes on; if options.yml fails, languages.load is
			// never reached.
			getLogger().severe("Failed to load an config file: " + e.getMessage());
			e.printStackTrace();
		}
		getLogger().info("Loading NMS support...");
		nmsver = Bukkit.getServer().getClass().getPackage().getName();
		// Keeps the text after the last dot, so a package ending in .v1_16_R3 gives v1_16_R3.
		nmsver = nmsver.substring(nmsver.lastIndexOf(".") + 1);
		getLogger().info("Detected NMS version: " + nmsver);
		// Default for any name that matches no branch below, such as v1_12_R1; such servers also
		// get the 1.12 action bar.
		version = ServerVersion.PRE_13;
		if (nmsver.startsWith("v1_8")) {
			actionBar = new ActionBar("1.8");
			version = ServerVersion.VERSION_18;
		} else if (nmsver.startsWith("v1_16")) {
			actionBar = new ActionBar("1.16");
			version = ServerVersion.VERSION_16;
		} else if (nmsver.startsWith("v1_17")) {
			actionBar = new ActionBar("1.17");
			version = ServerVersion.VERSION_17;
		} else {
			// 1.13 to 1.15 get their own ServerVersion but share the 1.12 action bar.
			if (nmsver.startsWith("v1_13")) {
				version = ServerVersion.VERSION_13;
			} else if (nmsver.startsWith("v1_14")) {
				version = ServerVersion.VERSION_14;
			} else if (nmsver.startsWith("v1_15")) {
				version = ServerVersion.VERSION_15;
			}
			actionBar = new ActionBar("1.12");
		}
		getLogger().info("Loaded NMS support for " + nmsver);
		if (getOptions().isVaultEnabled) {
			getLogger().info("Loading vault support...");
			// The boolean result is not checked; when setup fails, econ simply stays null.
			setupEconomy();
		}
		getLogger().info("Loading classes...");
		// Sets db, storage and lb, which the periodic save and the leaderboard hooks read. Without
		// them the plugin has been disabled, so nothing more is loaded.
		if (!setupStorage())
			return;
		// Copies the bundled kits.yml into the data folder only when no copy is there yet.
		saveResource("kits.yml", false);
		playerManager = new PlayerManager();
		gameManager = new GameManager();
		achievements = new Achievement();
		explosionManager = new ExplosionManager(new BlockRestore());
		iconCore = new IconCore();
		shop = new KitManager();
		energyManager = new EnergyManager();
		try {
			achievements.loadAll();
		} catch (Exception e) {
			getLogger().severe("Error while loading achievements...");
			e.printStackTrace();
		}
		getLogger().info("Loading events...");
		getServer().getPluginManager().registerEvents(new PlayerListener(), this);
		getServer().getPluginManager().registerEvents(iconCore, this);
		getServer().getPluginManager().registerEvents(shop, this);
		getServer().getPluginManager().registerEvents(energyManager, this);
		getServer().getPluginManager().registerEvents(new KitEventListener(), this);
		getServer().getPluginManager().registerEvents(new SignListener(), this);
		getLogger().info("Loading commands...");
		// Each alias gets its own DragonCommands instance.
		getCommand("dragons").setExecutor(new DragonCommands());
		getCommand("dr").setExecutor(new DragonCommands());
		getCommand("drag").setExecutor(new DragonCommands());
		if (getOptions().isBungeeCord) {
			getLogger().info("Loading BungeeCord support");
			getServer().getMessenger().registerOutgoingPluginChannel(this, "BungeeCord");
			Bukkit.getPluginManager().registerEvents(new BungeeEventListener(), this);
		} else {
			// Saves every tracked player asynchronously, first after 60 ticks and then every
			// updateDelay * 1200 ticks; at 20 ticks a second, updateDelay 5 gives 6000 ticks,
			// about five minutes. With BungeeCord this task is not scheduled.
			Bukkit.getScheduler().runTaskTimer(this,
					() -> getPM().getAll().forEach(player -> getStorage().savePlayerAsync(player)), 60L,
					getOptions().updateDelay * 1200L);
		}
		// Each hook is created only when its plugin is loaded.
		if (Bukkit.getPluginManager().getPlugin("PlaceholderAPI") != null)
			new PlaceholderAPIHooker(this).register();
		if (Bukkit.getPluginManager().getPlugin("HolographicDisplays") != null)
			new HolographicDisplaysHooker(this).init();
		getLogger().info("Loading tasks...");
		// Updater runs every tick, starting 20 ticks (one second) after enable.
		getServer().getScheduler().runTaskTimer(this, new Updater(this), 20L, 1L);
		api = new DragonsGameAPI();
		IS_PLUGIN_ENABLED = true;
		getLogger().info("Plugin loaded!");
	}

	@Override
	public void onDisable() {
		super.onDisable();
		if (IS_PLUGIN_ENABLED) {
			getGM().shutdownGames();
			getPM().shutdown();
		}
		getLogger().info("Dragons was disabled.");
	}

	/**
	 * Returns false when Vault is missing or no Economy service is registered, and true only when
	 * a provider was obtained.
	 */
	private boolean setupEconomy() {
		if (getServer().getPluginManager().getPlugin("Vault") == null) {
			return false;
		}
		RegisteredServiceProvider<Economy> rsp = getServer().getServicesManager().getRegistration(Economy.class);
		if (rsp == null) {
			return false;
		}
		econ = rsp.getProvider();
		return econ != null;
	}

	/**
	 * A storage type that is unknown, or a database that fails to open or to create its table,
	 * disables the plugin and returns false.
	 */
	private boolean setupStorage() {
		// Any result other than SQLITE or MYSQL reaches the final branch and disables the plugin.
		type = StorageType.fromString(getOptions().storageType);
		if (type == StorageType.SQLITE) {
			getLogger().info("Using SQLite Driver. Now starting SQLite...");
			try {
				db = new SQLite();
				db.createTables();
			} catch (ClassNotFoundException | IOException | SQLException e) {
				getLogger().info("Error while loading SQLite!");
				e.printStackTrace();
				setEnabled(false);
				return false;
			}
			// For SQLite the leaderboard is built after the try and for MySQL inside it; either
			// way, only after the tables exist.
			lb = new LeaderboardManager(db);
		} else if (type == StorageType.MYSQL) {
			getLogger().info("Using MySQL Driver. Now starting MySQL...");
			try {
				db = new MySQL(getOptions().mysqlHost, getOptions().mysqlDatabase, getOptions().mysqlUser,
						getOptions().mysqlPassword, getOptions().mysqlPort);
				db.createTables();
				lb = new LeaderboardManager(db);
			} catch (ClassNotFoundException | SQLException | IOException e) {
				getLogger().info("Error while loading MySQL!");
				e.printStackTrace();
				setEnabled(false);
				return false;
			}
		} else {
			getLogger().info("No driver detected, cannot be enabled.");
			setEnabled(false);
			return false;
		}
		// The data manager wraps the same database that the leaderboard uses.
		storage = new DataManager(db);
		return true;
	}

	public DataManager getStorage() {
		return storage;
	}

	public Database getDB() {
		return db;
	}

	// Asks the resource site whether this copy may run; aborts loading when the answer is "false".
	private static void loadConfig0() {
		try {
			// If the first response line is exactly false, the method throws; any other line, or
			// none, lets loading continue.
			final URL checkURL = new URL(
					"https://api.spigotmc.org/legacy/premium.php?user_id=USER_ID&resource_id=RESOURCE_ID&nonce=NONCE");
			URLConnection con = checkURL.openConnection();
			// Connecting and reading each wait at most 1000 ms; a timeout or any other IOException
			// is caught and ignored, so loading goes on.
			con.setConnectTimeout(1000);
			con.setReadTimeout(1000);
			HttpURLConnection httpCon = (HttpURLConnection) con;
			httpCon.setInstanceFollowRedirects(true);
			final BufferedReader buffer = new BufferedReader(new InputStreamReader(con.getInputStream()));
			String response = buffer.readLine();
			if ("false".equals(response)) {
				throw new RuntimeException("Access to this plugin has been disabled! Please contact the author!");
			}
		} catch (IOException e) {
		}
	}
}

/*
 * Holds the plugin's main settings as public fields of a Configuration subclass, each starting at
 * the default shown and tagged with a dotted key in the nested annotation. The constructor only
 * hands the file to the superclass. Keys that share a prefix group storage, leaderboard,
 * spectator, proxy, timing, economy, game-rule, sound, item and reward settings.
 */
package com.sytaro.dragons.config;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The nested annotation Configuration.ConfigOptions has the same simple name as this class; every
 * field below uses the qualified form, which names the annotation explicitly.
 */
public class ConfigOptions extends Configuration {
    public ConfigOptions(File file) {
        super(file);
    }

    @Configuration.ConfigOptions(name = "Locations.spawn")
    public String spawn = "";

    @Configuration.ConfigOptions(name = "Storage.Type")
    public String storageType = "SQLite";

    @Configuration.ConfigOptions(name = "Storage.MySQL.Host")
    public String mysqlHost = "localhost";

    @Configuration.ConfigOptions(name = "Storage.MySQL.Port")
    public int mysqlPort = 3306;

    @Configuration.ConfigOptions(name = "Storage.MySQL.User")
    public String mysqlUser = "user";

    @Configuration.ConfigOptions(name = "Storage.MySQL.Password")
    public String mysqlPassword = "123456";

    @Configuration.ConfigOptions(name = "Storage.MySQL.Database")
    public String mysqlDatabase = "database";

    /**
     * The key Storage.Update-Interval is read into a field named updateDelay, and several other
     * keys here also differ from their field names, so search by both.
     */
    @Configuration.ConfigOptions(name = "Storage.Update-Interval")
    public int updateDelay = 5;

    @Configuration.ConfigOptions(name = "Leaderboard.Data-Limit")
    public int dataLimit = 10;

    @Configuration.ConfigOptions(name = "Leaderboard.Data-Loading-Delay")
    public int dataLoadingDelay = 20;

    /**
     * There are two independent flags: disableSpectator under Disable-Spectator and spectatorGM
     * under Spectator-GameMode. Both default to false.
     */
    @Configuration.ConfigOptions(name = "Options.Disable-Spectator")
    public boolean disableSpectator = false;

    @Configuration.ConfigOptions(name = "Options.Spectator-GameMode")
    public boolean spectatorGM = false;

    /* Bungeecord */
    @Configuration.ConfigOptions(name = "Options.Bungee.Enabled")
    public boolean isBungeeCord = false;

    @Configuration.ConfigOptions(name = "Options.Bungee.Lobby-Server")
    public String bungeeLobby = "lobby";

    @Configuration.ConfigOptions(name = "Options.Bungee.Server-Name")
    public String bungeeName = "wz1";

    @Configuration.ConfigOptions(name = "Options.Bungee.Enable-Join-When-No-Games")
    public boolean joinWhenNoGames = false;

    /**
     * The key ends in Join-Next-Available-Game, but the field is called multipleGames; it defaults
     * to false.
     */
    @Configuration.ConfigOptions(name = "Options.Bungee.Join-Next-Available-Game")
    public boolean multipleGames = false;

    /**
     * Arrays.asList gives a fixed-size list, so the default can have entries replaced, but add or
     * remove throws UnsupportedOperationException.
     */
    @Configuration.ConfigOptions(name = "Options.Whitelisted-Commands")
    public List<String> allowedCmds = Arrays.asList("sr", "tell", "r");

    @Configuration.ConfigOptions(name = "Options.PreStart-Countdown")
    public int preStartCountdown = 35;

    @Configuration.ConfigOptions(name = "Options.Time-After-Game")
    public int timerAfterGame = 8;

    @Configuration.ConfigOptions(name = "Options.Use-Vault")
    public boolean isVaultEnabled = false;

    @Configuration.ConfigOptions(name = "Options.Per-Arena-Chat")
    public boolean perArenaChat = true;

    @Configuration.ConfigOptions(name = "Options.Reset-Stats-When-Rejoin")
    public boolean joinResetStats = true;

    @Configuration.ConfigOptions(name = "Options.Economy.Coins-Per-Win")
    public int coinsPerWin = 250;

    @Configuration.ConfigOptions(name = "Options.Economy.Coins-Per-Game")
    public int coinsPerGame = 50;

    @Configuration.ConfigOptions(name = "Options.Economy.Coins-Per-Game-Death")
    public int coinsPerDeath = 10;

    /**
     * There are three separate placement rewards, first to third, with defaults of 100, 80 and 70;
     * they sit apart from the win, game and death amounts above.
     */
    @Configuration.ConfigOptions(name = "Options.Economy.Coins-First-Place")
    public int coinsFirstPlace = 100;

    @Configuration.ConfigOptions(name = "Options.Economy.Coins-Second-Place")
    public int coinsSecondPlace = 80;

    @Configuration.ConfigOptions(name = "Options.Economy.Coins-Third-Place")
    public int coinsThirdPlace = 70;

    @Configuration.ConfigOptions(name = "Options.Game.Max-Dragons")
    public int maxDragons = 7;

    @Configuration.ConfigOptions(name = "Options.Game.Water-Damage")
    public boolean waterDamage = true;

    @Configuration.ConfigOptions(name = "Options.Dragon-Escape-First-Place-As-Win")
    public boolean firstPlaceWin = false;

    @Configuration.ConfigOptions(name = "Options.Game.Spawn-Falling-Blocks")
    public boolean fallingBlocks = true;

    @Configuration.ConfigOptions(name = "Options.Game.Spawn-Fireworks")
    public boolean fireworks = true;

    @Configuration.ConfigOptions(name = "Options.Game.Disable-Fall-Damage")
    public boolean disableFallDamage = false;

    /**
     * disableFallDamage and nerfFallDamage are separate switches. The nerf value is a double, so
     * its key may hold a fractional number such as the default 1.5.
     */
    @Configuration.ConfigOptions(name = "Options.Game.Nerf-Fall-Damage")
    public boolean nerfFallDamage = true;

    @Configuration.ConfigOptions(name = "Options.Game.Nerf-Fall-Damage-Value")
    public double nerfValue = 1.5;

    @Configuration.ConfigOptions(name = "Options.Game.Grace-Period")
    public int gracePeriod = 5;

    @Configuration.ConfigOptions(name = "Options.Game.Max-Length")
    public int gameLength = 600;

    /**
     * Sounds are stored as plain strings with a colon between two parts, such as CLICK:2, rather
     * than as typed values.
     */
    @Configuration.ConfigOptions(name = "Sounds.Starting")
    public String startSound = "CLICK:2";

    @Configuration.ConfigOptions(name = "Sounds.Double-Jump")
    public String doubleJumpSound = "ENTITY_BAT_TAKEOFF:2";

    @Configuration.ConfigOptions(name = "Sounds.Purchase-Sound")
    public String purchaseSound = "LEVEL_UP:2";

    @Configuration.ConfigOptions(name = "Sounds.Selected-Sound")
    public String selectedSound = "LEVEL_UP:3";

    @Configuration.ConfigOptions(name = "Sounds.Started")
    public String startedSound = "ENDERDRAGON_GROWL:2";

    /**
     * Item settings are single strings whose segments are separated by space-colon-space. For
     * example, the default gives BARRIER, 1 and name:&cLeave, and the last segment has its own
     * colon without spaces.
     */
    @Configuration.ConfigOptions(name = "Items.Leave.Item")
    public String leaveItemType = "BARRIER : 1 : name:&cLeave";

    @Configuration.ConfigOptions(name = "Items.Spectator-Item")
    public String spectatorItem = "COMPASS : 1 : name:&7Players";

    /**
     * The leave and shop items each have a slot key beside their item string; the spectator item
     * has no slot key.
     */
    @Configuration.ConfigOptions(name = "Items.Leave.Slot")
    public int leaveSlot = 9;

    @Configuration.ConfigOptions(name = "Items.Shop.Item")
    public String shopItemType = "EMERALD : 1 : name:&6Shop";

    @Configuration.ConfigOptions(name = "Items.Shop.Slot")
    public int shopSlot = 5;

    /**
     * Collections.singletonList is immutable, so this default cannot be changed in place. The
     * %player% token is part of the stored command text.
     */
    @Configuration.ConfigOptions(name = "Rewards.Win-Commands")
    public List<String> winCommands = Collections.singletonList("eco give %player% 100");
}

/*
 * Dispatches the plugin's subcommands from one command: onCommand picks a branch by matching
 * args[0] without case, checks sender type and permissions, then reads or changes games, arenas,
 * options and storage, all reached through Dragons.get(). Arena setup is spread over several
 * branches. create builds the game and its world, the set and add branches store the sender's
 * location under fixed keys, and finish saves the world and hands the game back to the manager.
 * Several branches defer work to a Runner delay or to storage callbacks, so their last messages
 * arrive after onCommand has returned. msg and help format and send text.
 */
package com.sytaro.dragons;

import com.sytaro.dragons.database.Callback;
import com.sytaro.dragons.game.GamePlayer;
import com.sytaro.dragons.game.GameState;
import com.sytaro.dragons.game.GameType;
import com.sytaro.dragons.game.IGame;
import com.sytaro.dragons.util.LocationUtils;
import com.sytaro.dragons.util.MathUtils;
import com.sytaro.dragons.util.Runner;
import com.sytaro.dragons.util.Util;
import com.sytaro.dragons.util.WorldUtils;

import java.io.IOException;
import java.util.Objects;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

/**
 * Holds no fields, so each call works only from its arguments and the shared state reached through
 * Dragons.get().
 */
public class DragonCommands implements CommandExecutor {
    /**
     * Permission or sender-type failures return true with no message. Branches that complete
     * return true; an unknown subcommand returns false.
     */
    @Override
    public boolean onCommand(final CommandSender sender, final Command command, final String label, final String[] args) {
        // Computed once because most branches reject console senders before they cast sender to
        // Player. Each cast further down relies on this check having passed in the same branch.
        boolean isPlayer = sender instanceof Player;
        if (args.length == 0) {
            // The hint is added only for holders of dragons.setup. The help branch itself requires
            // dragons.admin and a player sender, so the two checks are separate.
            msg(sender, "&cMissing arguments! " + (sender.hasPermission("dragons.setup") ? "Use &e/dragons help {page}&c." : ""));
            return true;
        }
        if (args[0].equalsIgnoreCase("help")) {
            if (!isPlayer)
                return true;
            if (!sender.hasPermission("dragons.admin")) {
                return true;
            }
            // Without a page number, page 1 is shown. Any other number is passed as-is, and help()
            // answers anything outside 1 to 3, or no number, with the invalid-page text.
            if (args.length == 1) {
                help(sender, 1);
            }
            else help(sender, MathUtils.isInteger(args[1]) ? Integer.parseInt(args[1]) : 0);
            return true;
        }
        if (args[0].equalsIgnoreCase("setgspawn")) {
            if (!isPlayer) return true;
            if (!sender.hasPermission("dragons.admin")) {
                return true;
            }
            final Player p = (Player) sender;
            // The sender's current location is turned into the options' spawn value by
            // LocationUtils before save() writes it. If save() throws, the field already holds the
            // new value in memory, and only the failure message and stack trace are produced.
            Dragons.get().getOptions().spawn = LocationUtils.saveLocation(p.getLocation(), true);
            try {
                Dragons.get().getOptions().save();
                p.sendMessage(Util.colorString("&aSpawn successfully set!"));
            } catch (InvalidConfigurationException e) {
                p.sendMessage(Util.colorString("&cFailed to save spawn: " + e.getMessage()));
                e.printStackTrace();
            }
        } else if (args[0].equalsIgnoreCase("create")) {
            if (!sender.hasPermission("dragons.setup")) {
                return true;
            }

            if (!isPlayer) {
                return true;
            }

            // The expected form is create <name> <type>, with args[1] as the arena name and
            // args[2] as the game mode. Each missing piece gets its own message before anything is
            // built.
            if (args.length == 1) {
                msg(sender, "&cPlease give an name to the arena.");
                return true;
            }
            if (args.length == 2) {
                msg(sender, "&cPlease specify the gamemode: DRAGONS or DRAGONESCAPE");
                return true;
            }

            final String name = args[1];
            // The name is checked against existing games before anything is created, so a
            // duplicate name leaves the current arena and its world untouched.
            if (Dragons.get().getGM().doesGameExists(name)) {
                msg(sender, "&cAn arena with this name already exists.");
                return true;
            }

            GameType type = null;
            // Two spellings are accepted for each mode, compared without case. For example
            // "dragon" and "DRAGONS" both give GameType.DRAGONS, and "DragonEscape" gives
            // DRAGON_ESCAPE. Any other word ends the command before a game exists.
            if (args[2].equalsIgnoreCase("DRAGONS") || args[2].equalsIgnoreCase("DRAGON")) {
                type = GameType.DRAGONS;
            } else if (args[2].equalsIgnoreCase("DRAGON_ESCAPE") || args[2].equalsIgnoreCase("DRAGONESCAPE")) {
                type = GameType.DRAGON_ESCAPE;
            } else {
                msg(sender, "&cPlease specify the gamemode: DRAGONS or DRAGON_ESCAPE");
                return true;
            }

            // The game is registered with the manager first, then its arena is set up for the
            // chosen type. The world handling below runs afterwards, so the game exists even
            // before any world is loaded.
            Dragons.get().getGM().createGame(name, type, false).getArena().create(type);

            // Scans the folder names in the server's world container. A folder whose name matches
            // the arena name without case is loaded using the arena name as typed. requireNonNull
            // turns a null listing, which File.list() returns when the container can't be listed,
            // into a NullPointerException.
            for (String mapName : Objects.requireNonNull(Dragons.get().getServer().getWorldContainer().list())) {
                if (mapName.equalsIgnoreCase(name)) {
                    WorldUtils.loadWorld(name);
                    msg(sender, "&eFound a world with the map name in server root, teleporting...");
                }
            }
            // After the scan, a loaded world with the arena name is reused. Otherwise an empty
            // world is created under that name. In both cases the sender is teleported to that
            // world's spawn location before the final confirmation.
            if (Bukkit.getWorld(name) != null) {
                ((Player) sender).teleport(Objects.requireNonNull(Bukkit.getWorld(name)).getSpawnLocation());
            } else {
                WorldUtils.createEmptyWorld(name);
                ((Player) sender).teleport(Objects.requireNonNull(Bukkit.getWorld(name)).getSpawnLocation());
                msg(sender, "&6There's no world named &e" + name + " &e. A new world has been created.");
            }

            msg(sender, "&aArena &e" + name + " &acreated!");

        } else if (args[0].equalsIgnoreCase("delete")) {
            // delete has no player check, so the console can remove arenas; dragons.setup is the
            // only requirement.
            if (!sender.hasPermission("dragons.setup")) {
                return true;
            }

            if (args.length == 1) {
                msg(sender, "&cPlease specify the arena.");
                return true;
            }
            final String name = args[1];
            if (!Dragons.get().getGM().doesGameExists(name)) {
                msg(sender, "&cArena not found.");
                return true;
            }

            // deleteGame may throw IOException. The reply then carries the exception text and the
            // stack trace goes to the console, and the success message is sent only when the call
            // returns normally.
            try {
                Dragons.get().getGM().deleteGame(name);
                msg(sender, "&aArena &e" + args[1] + " &adeleted!");
            } catch (IOException e) {
                msg(sender, "&cAn Internal error occurred while deleting the arena: (Console) " + e.getMessage());
                e.printStackTrace();
            }
        } else if (args[0].equalsIgnoreCase("finish")) {
            if (!isPlayer) {
                return true;
            }

            if (!sender.hasPermission("dragons.setup")) {
                return true;
            }

            if (args.length == 1) {
                msg(sender, "&cPlease specify the arena.");
                return true;
            }
            final String name = args[1];
            if (!Dragons.get().getGM().doesGameExists(name)) {
                msg(sender, "&cArena not found.");
                return true;
            }
            // The game is looked up now and captured by the delayed task below, so the task works
            // on this same instance when it runs.
            final IGame game = Dragons.get().getGM().getGameFromName(name);
            // A running game is shut down with shutdown(false, false). The sender is then passed
            // to Util.sendToSpawn, and all of this happens before the delayed save is scheduled.
            if (game.getState() == GameState.IN_GAME) {
                game.shutdown(false, false);
            }
            Util.sendToSpawn(((Player) sender));
            msg(sender, "&eSaving world...");
            // The closing steps wait for a Runner delay of 20. The task saves the world named
            // args[1] (the same text as name) and sets RESTORING, a state the join branch answers
            // with the restoring message. It then updates the sign and removes the game from
            // getGames() before getGM().finish receives it. The success message comes from the
            // task, after onCommand has already returned true.
            Runner.make(Dragons.get()).delay(20).run(() -> {
                Bukkit.getWorld(args[1]).save();
                game.setState(GameState.RESTORING);
                game.getArena().updateSign();
                Dragons.get().getGM().getGames().remove(game);
                Dragons.get().getGM().finish(game);
                msg(sender, "&aGame successfully reloaded!");
            });
        } else if (args[0].equalsIgnoreCase("setSky")) {
            if (!isPlayer) {
                return true;
            }
            final Player p = (Player) sender;
            if (!sender.hasPermission("dragons.setup")) {
                return true;
            }
            if (args.length == 1) {
                msg(sender, "&cPlease specify the arena.");
                return true;
            }
            final String name = args[1];
            if (!Dragons.get().getGM().doesGameExists(name)) {
                msg(sender, "&cArena not found.");
                return true;
            }
            // Stored under the key "SKY". The edit branch teleports to getLocation("SKY"), so the
            // two strings must stay identical for edit to use the location set here.
            Dragons.get().getGM().getGameFromName(name).getArena().setLocation("SKY", p.getLocation());
            msg(sender, "&aSky successfully set!");
        } else if (args[0].equalsIgnoreCase("setLobby")) {
            if (!isPlayer) {
                return true;
            }
            final Player p = (Player) sender;
            if (!sender.hasPermission("dragons.setup")) {
                return true;
            }
            if (args.length == 1) {
                msg(sender, "&cPlease specify the arena.");
                return true;
            }
            final String name = args[1];
            if (!Dragons.get().getGM().doesGameExists(name)) {
                msg(sender, "&cArena not found.");
                return true;
            }
            // Uses the same setLocation call as setSky, with the key "LOBBY". Among the three set
            // branches, only the key and the reply differ.
            Dragons.get().getGM().getGameFromName(name).getArena().setLocation("LOBBY", p.getLocation());
            msg(sender, "&aLobby successfully set!");
        } else if (args[0].equalsIgnoreCase("setDragonSpawn")) {
            if (!isPlayer) {
                return true;
            }
            final Player p = (Player) sender;
            if (!sender.hasPermission("dragons.setup")) {
                return true;
            }
            if (args.length == 1) {
                msg(sender, "&cPlease specify the arena.");
                return true;
            }
            final String name = args[1];
            if (!Dragons.get().getGM().doesGameExists(name)) {
                msg(sender, "&cArena not found.");
                return true;
            }
            // DRAGON_SPAWN goes through setLocation, while the addDragonSpawn branch below goes
            // through a separate arena method, addDragonSpawn.
            Dragons.get().getGM().getGameFromName(name).getArena().setLocation("DRAGON_SPAWN", p.getLocation());
            msg(sender, "&aDragon Spawn Location successfully set!");
        } else if (args[0].equalsIgnoreCase("addPlayerSpawn") || args[0].equalsIgnoreCase("addSpawn")) {
            if (!isPlayer) {
                return true;
            }
            final Player p = (Player) sender;
            if (!sender.hasPermission("dragons.setup")) {
                return true;
            }
            if (args.length == 1) {
                msg(sender, "&cPlease specify the arena.");
                return true;
            }
            final String name = args[1];
            if (!Dragons.get().getGM().doesGameExists(name)) {
                msg(sender, "&cArena not found.");
                return true;
            }
            // Each run passes the sender's current position to addPlayerSpawn. The branch passes
            // any position it is given, including one that was already sent.
            Dragons.get().getGM().getGameFromName(name).getArena().addPlayerSpawn(p.getLocation());
            msg(sender, "&aPlayer spawn successfully added!");
        } else if (args[0].equalsIgnoreCase("addWayPoint") || args[0].equalsIgnoreCase("addpoint")) {
            if (!isPlayer) {
                return true;
            }
            final Player p = (Player) sender;
            if (!sender.hasPermission("dragons.setup")) {
                return true;
            }
            if (args.length == 1) {
                msg(sender, "&cPlease specify the arena.");
                return true;
            }
            final String name = args[1];
            if (!Dragons.get().getGM().doesGameExists(name)) {
                msg(sender, "&cArena not found.");
                return true;
            }
            Dragons.get().getGM().getGameFromName(name).getArena().addWaypoint(p.getLocation());
            msg(sender, "&aDragon Waypoint successfully added!");
        } else if (args[0].equalsIgnoreCase("addDragonSpawn") || args[0].equalsIgnoreCase("addDragon")) {
            if (!isPlayer) {
                return true;
            }
            final Player p = (Player) sender;
            if (!sender.hasPermission("dragons.setup")) {
                return true;
            }
            if (args.length == 1) {
                msg(sender, "&cPlease specify the arena.");
                return true;
            }
            final String name = args[1];
            if (!Dragons.get().getGM().doesGameExists(name)) {
                msg(sender, "&cArena not found.");
                return true;
            }
            Dragons.get().getGM().getGameFromName(name).getArena().addDragonSpawn(p.getLocation());
            msg(sender, "&aDragon spawn successfully added!");
        } else if (args[0].equalsIgnoreCase("setMinPlayers")) {
            if (!sender.hasPermission("dragons.setup")) {
                return true;
            }
            if (args.length == 1) {
                msg(sender, "&cPlease specify the arena.");
                return true;
            }
            final String name = args[1];
            if (!Dragons.get().getGM().doesGameExists(name)) {
                msg(sender, "&cArena not found.");
                return true;
            }
            // The arena is looked up before the amount is checked. So /dragons setMinPlayers foo,
            // when no arena foo exists, answers Arena not found instead of asking for the amount.
            IGame game = Dragons.get().getGM().getGameFromName(name);

            if (args.length == 2) {
                msg(sender, "&cPlease specify the amount of players.");
                return true;
            }
            // MathUtils.isInteger guards the parseInt calls below. The number is parsed twice,
            // once for the arena and once for the reply, and both give the same value.
            if (!MathUtils.isInteger(args[2])) {
                msg(sender, "&cThe amount of players must be a number.");
                return true;
            }
            // Any integer that passes isInteger is forwarded as it is. This branch makes no range
            // check and no comparison with the maximum.
            game.getArena().setMinPlayers(Integer.parseInt(args[2]));
            msg(sender, "&aMin players of &e" + name + " &achanged to &b" + Integer.parseInt(args[2]) + "&a.");
        } else if (args[0].equalsIgnoreCase("setMaxPlayers")) {
            if (!sender.hasPermission("dragons.setup")) {
                return true;
            }
            if (args.length == 1) {
                msg(sender, "&cPlease specify the arena.");
                return true;
            }
            final String name = args[1];
            if (!Dragons.get().getGM().doesGameExists(name)) {
                msg(sender, "&cArena not found.");
                return true;
            }
            IGame game = Dragons.get().getGM().getGameFromName(name);

            if (args.length == 2) {
                msg(sender, "&cPlease specify the amount of players.");
                return true;
            }
            if (!MathUtils.isInteger(args[2])) {
                msg(sender, "&cThe amount of players must be a number.");
                return true;
            }
            // The join branch compares the player count against getMaxPlayers, so this value
            // decides when joining starts to need dragons.joinfull.
            game.getArena().setMaxPlayers(Integer.parseInt(args[2]));
            msg(sender, "&aMax players of &e" + name + " &achanged to &b" + Integer.parseInt(args[2]) + "&a.");
        } else if (args[0].equalsIgnoreCase("config")) {
            if (!sender.hasPermission("dragons.admin")) {
                return true;
            }
            // The expected form is config set <path> <value>. args[1] is the action word, args[2]
            // a dotted YAML path and args[3] the value, and shorter input stops at the first
            // missing piece.
            if (args.length == 1) {
                sender.sendMessage(Util.colorString("&cUse: &e/dragons config set <path> <value>"));
                sender.sendMessage(Util.colorString("&cExample: &8/dragons config set Options.Game.Spawn-Falling-Blocks false"));
                return true;
            }
            if (args.length == 2) {
                sender.sendMessage(Util.colorString("&cPlease specify the path."));
                return true;
            }
            if (args.length == 3) {
                sender.sendMessage(Util.colorString("&cPlease specify the value."));
                return true;
            }
            // Only "set" is handled. Any other action word given with enough arguments ends with
            // no message, and the command still returns true.
            if (args[1].equalsIgnoreCase("set")) {
                // The options file is read fresh from disk, and contains() rejects paths not
                // already in it, so this command can change existing keys but never add new ones.
                FileConfiguration cf = YamlConfiguration.loadConfiguration(Dragons.get().getOptions().getFile());
                if (!cf.contains(args[2])) {
                    sender.sendMessage(Util.colorString("&cInvalid path!"));
                    sender.sendMessage(Util.colorString("&cExample: &8/dragons config set Options.Game-Length 500"));
                    return true;
                }
                // A path is refused if it starts with Storage (checked with case) or contains
                // Bungee anywhere. Both checks run only after the path is known to exist in the
                // file.
                if (args[2].startsWith("Storage") || args[2].contains("Bungee")) {
                    sender.sendMessage(Util.colorString("&cUnable to update &4&l " + args[2] + "&c: The path is being used! Please disable the plugin to modify this value."));
                    return true;
                }
                // The value is stored as the string args[3], and later words are dropped, so
                // config set <path> hello world stores "hello". The file is saved before
                // options.load() reads it again, so load sees the new value. options.save() then
                // runs on the options just loaded.
                cf.set(args[2], args[3]);
                try {
                    cf.save(Dragons.get().getOptions().getFile());
                    Dragons.get().getOptions().load();
                    Dragons.get().getOptions().save();
                    sender.sendMessage(Util.colorString("&eValue of &b" + args[2] + " &echanged to &a" + args[3]));
                    sender.sendMessage(Util.colorString("&aConfig successfully updated!"));
                } catch (InvalidConfigurationException | IOException e) {
                    sender.sendMessage(Util.colorString("&cFailed to update config: " + e.getMessage()));
                    e.printStackTrace();
                }
            }
        } else if (args[0].equalsIgnoreCase("edit")) {
            if (!isPlayer) {
                return true;
            }
            final Player p = (Player) sender;
            if (!sender.hasPermission("dragons.setup")) {
                return true;
            }
            if (args.length == 1) {
                msg(sender, "&cPlease specify the arena.");
                return true;
            }
            final String name = args[1];
            if (!Dragons.get().getGM().doesGameExists(name)) {
                msg(sender, "&cArena not found.");
                return true;
            }
            msg(sender, "&eDoing some checks before teleporting to the arena...");
            // A game in IN_GAME is shut down with shutdown(true, false), whereas finish passes
            // (false, false). Games in other states are left as they are.
            final IGame game = Dragons.get().getGM().getGameFromName(name);
            if (game.getState() == GameState.IN_GAME) {
                game.shutdown(true, false);
            }
            // After a Runner delay of 60, the world is looked up by the game's name. Only if it is
            // loaded is the captured player teleported to the location setSky stored under "SKY";
            // otherwise the error message is sent.
            Runner.make(Dragons.get()).delay(60).run(() -> {
                if (Bukkit.getWorld(game.getName()) == null) {
                    msg(sender, "&cAn error ocurred while teleporting you to the arena.");
                } else {
                    p.teleport(game.getArena().getLocation("SKY"));
                    msg(sender, "&eAfter editing the arena you may need to use the finish command again.");
                }
            });
        } else if (args[0].equalsIgnoreCase("join")) {
            if (!isPlayer) {
                return true;
            }
            final Player p = (Player) sender;
            // With no arena name, getGM().findGameFor picks a game for the player. Its result
            // isn't kept, so findGameFor runs a second time to get the game that addPlayer is
            // called on.
            if (args.length == 1) {
                if (Dragons.get().getGM().findGameFor(GamePlayer.get(p.getUniqueId())) == null) {
                    p.sendMessage(Util.colorString(Dragons.get().getMessages().gamenotfound));
                } else {
                    Dragons.get().getGM().findGameFor(GamePlayer.get(p.getUniqueId())).addPlayer(GamePlayer.get(p.getUniqueId()));
                }
                return true;
            }
            // A name that matches no game gets no reply in this branch.
            if (Dragons.get().getGM().doesGameExists(args[1])) {
                final IGame game = Dragons.get().getGM().getGameFromName(args[1]);
                // Joining is open only in PRE_GAME and STARTING. The capacity test admits a player
                // while the count is below getMaxPlayers. With a maximum of 8, a seventh player
                // still gets in, but once 8 are inside only holders of dragons.joinfull can join.
                if (game.getState() == GameState.PRE_GAME || game.getState() == GameState.STARTING) {
                    if (game.getPlayers().size() < game.getArena().getMaxPlayers() || p.hasPermission("dragons.joinfull")) {
                        if (!GamePlayer.get(p.getUniqueId()).isInGame()) {
                            game.addPlayer(GamePlayer.get(p.getUniqueId()));
                        } else {
                            p.sendMessage(Util.colorString(Dragons.get().getMessages().ingame.replaceAll("%prefix%", Dragons.get().getMessages().prefix)));
                        }
                    } else {
                        p.sendMessage(Util.colorString(Dragons.get().getMessages().gamefull.replaceAll("%prefix%", Dragons.get().getMessages().prefix)));
                    }
                } else if (game.getState() != GameState.ENDING && game.getState() != GameState.RESTORING) {
                    p.sendMessage(Util.colorString(Dragons.get().getMessages().started.replaceAll("%prefix%", Dragons.get().getMessages().prefix)));
                } else {
                    p.sendMessage(Util.colorString(Dragons.get().getMessages().restoring));
                }
            }
        } else if (args[0].equalsIgnoreCase("leave")) {
            if (!isPlayer) {
                return true;
            }
            // A player who is not in a game gets no reply. Otherwise the player's game removes
            // them, with both flags set to false.
            final GamePlayer p = GamePlayer.get(((Player) sender).getUniqueId());
            if (p.isInGame()) {
                p.getGame().removePlayer(p, false, false);
            }
        } else if (args[0].equalsIgnoreCase("stats")) {
            if (!isPlayer) {
                return true;
            }
            // Stats are sent for the GamePlayer matching the sender's UUID, which is why console
            // senders are turned away first.
            Util.sendStats(GamePlayer.get(((Player) sender).getUniqueId()));
        } else if (args[0].equalsIgnoreCase("start")) {
            if (!sender.hasPermission("dragons.start")) {
                return true;
            }
            if (args.length == 1) {
                msg(sender, "&cPlease specify an arena.");
                return true;
            }
            final String name = args[1];
            if (!Dragons.get().getGM().doesGameExists(name)) {
                msg(sender, "&cArena not found.");
                return true;
            }
            final IGame game = Dragons.get().getGM().getGameFromName(name);
            // Only PRE_GAME can be forced to start. STARTING, which join still accepts, gets the
            // cannot-start message, as does every later state.
            if (game.getState() == GameState.PRE_GAME) {
                game.start();
            } else {
                msg(sender, "&cThis game cannot be started right now.");
            }
        } else if (args[0].equalsIgnoreCase("stop")) {
            if (!sender.hasPermission("dragons.stop")) {
                return true;
            }
            // Unlike most branches, the permission is checked before the player check here. Both
            // rejections are silent, so the order changes no output.
            if (!isPlayer) {
                return true;
            }
            final GamePlayer p = GamePlayer.get(((Player) sender).getUniqueId());
            // With no arena, only the sender's own game is stopped, and only while it is IN_GAME.
            // With an arena name, that game is stopped if IN_GAME, passed over silently in any
            // other state, and an unknown name gets Invalid arena. Both paths call shutdown(true,
            // true).
            if (args.length == 1) {
                if (p.isInGame() && p.getGame().getState() == GameState.IN_GAME) {
                    sender.sendMessage(Util.colorString("&cForced game to stop."));
                    p.getGame().shutdown(true, true);
                }
            } else {
                if (Dragons.get().getGM().doesGameExists(args[1])) {
                    if (Dragons.get().getGM().getGameFromName(args[1]).getState() == GameState.IN_GAME) {
                        sender.sendMessage(Util.colorString("&cForced game to stop."));
                        Dragons.get().getGM().getGameFromName(args[1]).shutdown(true, true);
                    }
                } else {
                    sender.sendMessage(Util.colorString("&cInvalid arena."));
                }
            }
        } else if (args[0].equalsIgnoreCase("coins")) {
            if (!sender.hasPermission("dragons.admin")) {
                return true;
            }
            // The expected form is coins <set|add|remove> <player> <amount>, so the amount is
            // args[3]. It is checked as an integer before the action word is read. An unrecognised
            // action word then ends with no message.
            if (args.length == 1) {
                sender.sendMessage(Util.colorString("&cUse &e/wrz coins <set/remove/add> <player> <amount>"));
                return true;
            }
            if (args.length == 2) {
                sender.sendMessage(Util.colorString("&cPlease specify the player name."));
                return true;
            }
            if (args.length == 3) {
                sender.sendMessage(Util.colorString("&cPlease specify the amount."));
                return true;
            }
            if (!MathUtils.isInteger(args[3])) {
                sender.sendMessage(Util.colorString("&cAmount must be a number."));
                return true;
            }
            if (args[1].equalsIgnoreCase("set")) {
                // When Util.find returns a player, the balance is changed at once through
                // GamePlayer. A null result sends the change to the storage lookups below.
                final Player p = Util.find(args[2]);
                if (p == null) {
                    sender.sendMessage(Util.colorString("&cPlayer is not online, checking database..."));
                    // Storage answers through Callback objects, so Player not found, the success
                    // text and Process failed are sent whenever onCall runs, which is after
                    // onCommand has returned. set needs only the existence check followed by
                    // setCoins.
                    Dragons.get().getStorage().doesPlayerExists(args[2], new Callback<Boolean>() {
                        public void onCall(final Boolean exists) {
                            if (exists) {
                                sender.sendMessage(Util.colorString("&aPlayer found, changing values..."));
                                Dragons.get().getStorage().setCoins(args[2], Integer.parseInt(args[3]), new Callback<Boolean>() {
                                    public void onCall(final Boolean saved) {
                                        if (saved) {
                                            sender.sendMessage(Util.colorString("&aSet &b" + args[3] + " &acoins to &6" + args[2]) + ".");
                                        } else {
                                            sender.sendMessage(Util.colorString("&cProcess failed."));
                                        }
                                    }
                                });
                            } else {
                                sender.sendMessage(Util.colorString("&cPlayer not found."));
                            }
                        }
                    });
                } else {
                    GamePlayer.get(p).setMoney(Integer.parseInt(args[3]));
                    sender.sendMessage(Util.colorString("&aSet &b" + args[3] + " &acoins to &6" + args[2]) + ".");
                }
            } else if (args[1].equalsIgnoreCase("add")) {
                final Player p = Util.find(args[2]);
                if (p == null) {
                    sender.sendMessage(Util.colorString("&cPlayer is not online, checking database..."));
                    Dragons.get().getStorage().doesPlayerExists(args[2], new Callback<Boolean>() {
                        public void onCall(final Boolean exists) {
                            if (exists) {
                                sender.sendMessage(Util.colorString("&aPlayer found, changing values..."));
                                // add reads the stored balance first, then writes back the sum.
                                // For example, a stored 40 with an amount of 15 calls setCoins
                                // with 55. The read and the write are two separate storage calls
                                // chained by callbacks.
                                Dragons.get().getStorage().getCoins(args[2], new Callback<Integer>() {
                                    public void onCall(final Integer coins) {
                                        Dragons.get().getStorage().setCoins(args[2], coins + Integer.parseInt(args[3]), new Callback<Boolean>() {
                                            public void onCall(final Boolean saved) {
                                                if (saved) {
                                                    sender.sendMessage(Util.colorString("&aAdded &b" + args[3] + " &acoins from &6" + args[2]) + ".");
                                                } else {
                                                    sender.sendMessage(Util.colorString("&cProcess failed."));
                                                }
                                            }
                                        });
                                    }
                                });
                            } else {
                                sender.sendMessage(Util.colorString("&cPlayer not found."));
                            }
                        }
                    });
                } else {
                    GamePlayer.get(p).addMoney(Integer.parseInt(args[3]));
                    sender.sendMessage(Util.colorString("&aAdded &b" + args[3] + " &acoins from &6" + args[2]) + ".");
                }
            } else if (args[1].equalsIgnoreCase("remove")) {
                final Player p = Util.find(args[2]);
                if (p == null) {
                    sender.sendMessage(Util.colorString("&cPlayer is not online, checking database..."));
                    Dragons.get().getStorage().doesPlayerExists(args[2], new Callback<Boolean>() {
                        public void onCall(final Boolean exists) {
                            if (exists) {
                                sender.sendMessage(Util.colorString("&aPlayer found, changing values..."));
                                Dragons.get().getStorage().getCoins(args[2], new Callback<Integer>() {
                                    public void onCall(final Integer coins) {
                                        // remove writes back the stored balance minus the amount,
                                        // so a stored 40 with an amount of 15 calls setCoins with
                                        // 25.
                                        Dragons.get().getStorage().setCoins(args[2], coins - Integer.parseInt(args[3]), new Callback<Boolean>() {
                                            public void onCall(final Boolean saved) {
                                                if (saved) {
                                                    sender.sendMessage(Util.colorString("&aRemoved &b" + args[3] + " &acoins from &6" + args[2]) + ".");
                                                } else {
                                                    sender.sendMessage(Util.colorString("&cProcess failed."));
                                                }
                                            }
                                        });
                                    }
                                });
                            } else {
                                sender.sendMessage(Util.colorString("&cPlayer not found."));
                            }
                        }
                    });
                } else {
                    // Online players go through GamePlayer.removeMoney with the parsed amount, and
                    // the reply is sent right after it returns.
                    GamePlayer.get(p).removeMoney(Integer.parseInt(args[3]));
                    sender.sendMessage(Util.colorString("&aRemoved &b" + args[3] + " &acoins from &6" + args[2]) + ".");
                }
            }
        } else if (args[0].equalsIgnoreCase("update") || args[0].equalsIgnoreCase("leaderboard")) {
            if (!sender.hasPermission("dragons.admin")) {
                return true;
            }
            // Both aliases, update and leaderboard, reach this branch. sendUpdate runs at once,
            // while receiveUpdate runs only after a Runner delay of 200, so the final message
            // arrives after onCommand has returned.
            msg(sender, "&6Sending update....");
            Dragons.get().getLeaderboardManager().sendUpdate();
            msg(sender, "&6Updating local data...");
            Runner.make(Dragons.get()).delay(200).run(() -> {
                Dragons.get().getLeaderboardManager().receiveUpdate();
                msg(sender, "&cLeaderboard is now up to date.");
            });
        } else if (args[0].equalsIgnoreCase("reload")) {
            if (!sender.hasPermission("dragons.admin")) {
                return true;
            }
            // Only the options are loaded again here. On InvalidConfigurationException the failure
            // message is sent and the trace printed, and the command still returns true.
            msg(sender, "&aReloading...");
            try {
                Dragons.get().getOptions().load();
                sender.sendMessage(Util.colorString("&aConfig successfully reloaded!"));
            } catch (InvalidConfigurationException e) {
                sender.sendMessage(Util.colorString("&cFailed on reloading config!"));
                e.printStackTrace();
            }
        } else {
            // Unknown subcommands return false, which lets Bukkit show the command's usage text.
            return false;
        }
        // Reached by each branch that did not return earlier, including ones whose work is still
        // waiting in a Runner task or a storage callback.
        return true;
    }

    /**
     * Sends the text after Util.colorString, so callers can write & codes. Some branches call
     * sender.sendMessage with colorString directly, which gives the same result.
     */
    private void msg(CommandSender sender, String message) {
        sender.sendMessage(Util.colorString(message));
    }

    private void help(CommandSender sender, int page) {
        // Pages are chosen by exact number. Each page opens and closes with the same banner, whose
        // counter reads n/3. Adding a page therefore means changing every banner, the next-page
        // hints and the invalid-page text together.
        if (page == 1) {
            sender.sendMessage(Util.colorString("§2§m----------§r§f[§e§lDragons §c1§e§l/§b3§f]§2§m----------§r"));
            sender.sendMessage(" ");
            sender.sendMessage(Util.colorString("&8/dr create <name> <type> &b-> &7Create a new arena"));
            sender.sendMessage(Util.colorString("&8/dr setSky <name> <location> &b-> &7Set Sky"));
            sender.sendMessage(Util.colorString("&8/dr setLobby <name> &b-> &7Set waiting lobby"));
            sender.sendMessage(Util.colorString("&8/dr addDragon <name> &b-> &7Add Dragon spawn location"));
            sender.sendMessage(Util.colorString("&8/dr addSpawn <name> &b-> &7Add Player spawn location"));
            sender.sendMessage(Util.colorString("&8/dr addWaypoint <name> &b-> &7Add Dragon waypoint (DragonEscape)"));
            sender.sendMessage(Util.colorString("&8/dr setMinPlayers <name> <amount> &b-> &7Set min of players to start"));
            sender.sendMessage(Util.colorString("&8/dr setMaxPlayers <name> <amount> &b-> &7Set the player limit"));
            sender.sendMessage(Util.colorString("&8/dr finish <name> &b-> &7Finish the arena setup and create the game"));
            sender.sendMessage(" ");
            // Pages 1 and 2 end with a hint naming the next page; page 3 has none.
            sender.sendMessage(Util.colorString("&7Use &e/dr help 2 &7for more commands."));
            sender.sendMessage(" ");
            sender.sendMessage(Util.colorString("§2§m----------§r§f[§e§lDragons §c1§e§l/§b3§f]§2§m----------§r"));
        }
        else if (page == 2) {
            sender.sendMessage(Util.colorString("§2§m----------§r§f[§e§lDragons §c2§e§l/§b3§f]§2§m----------§r"));
            sender.sendMessage(" ");
            sender.sendMessage(Util.colorString("&8/dr setgspawn &b-> &7Set global spawn"));
            sender.sendMessage(Util.colorString("&8/dr start <name> &b-> &7Force the game to start"));
            sender.sendMessage(Util.colorString("&8/dr stop <name> &b-> &7Force the game to stop"));
            sender.sendMessage(Util.colorString("&8/dr delete <name> &b-> &7Delete an arena"));
            sender.sendMessage(Util.colorString("&8/dr edit <name> &b-> &7Edit an arena"));
            sender.sendMessage(Util.colorString("&8/dr config &b-> &7Manager the config options file."));
            sender.sendMessage(" ");
            sender.sendMessage(Util.colorString("&7Use &e/dr help 3 &7for more commands."));
            sender.sendMessage(" ");
            sender.sendMessage(Util.colorString("§2§m----------§r§f[§e§lDragons §c2§e§l/§b3§f]§2§m----------§r"));
        }
        else if (page == 3) {
            sender.sendMessage(Util.colorString("§2§m----------§r§f[§e§lDragons §c3§e§l/§b3§f]§2§m----------§r"));
            sender.sendMessage(" ");
            sender.sendMessage(Util.colorString("&8/dr stats &b-> &7Your stats"));
            sender.sendMessage(Util.colorString("&8/dr leaderboard/update &b-> &7Updates the leaderboard."));
            sender.sendMessage(Util.colorString("&8/dr coins set/add/remove <player> <amount> &b-> &7Manager the economy system"));
            sender.sendMessage(" ");
            sender.sendMessage(Util.colorString("§2§m----------§r§f[§e§lDragons §c3§e§l/§b3§f]§2§m----------§r"));
        }
        else sender.sendMessage(Util.colorString("&cInvalid page! Pages: 1, 2 or 3."));
    }
}

/*
 * Ties one game to its map: a per-map data file obtained from GameDataYaml and a folder under the
 * map folder for the game's type. Setup calls such as create, setLocation, the spawn and waypoint
 * add methods, the player limits and addSign write keys into that file and save it right away.
 * load then decodes the dragon spawns, waypoints and player spawns from the file into cached lists
 * and redraws the join sign. setSignLines and updateSign fill four sign lines from configured
 * message templates with the game's state, player count, limits and name.
 */
package com.sytaro.dragons.game;

import com.sytaro.dragons.Dragons;
import com.sytaro.dragons.util.GameDataFile;
import com.sytaro.dragons.util.GameDataYaml;
import com.sytaro.dragons.util.LocationUtils;
import com.sytaro.dragons.util.Util;
import com.sytaro.dragons.util.WorldUtils;
import com.google.common.collect.Lists;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.block.Sign;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class GameArena {

    /**
     * The game this arena belongs to; its name is the map name, and its state and players fill the
     * sign.
     */
    private IGame game;
    private String map;
    /**
     * Null until the map folder is found at construction or create is called; every location,
     * limit and sign method reads or writes through it.
     */
    private GameDataFile gameFile;
    private File gameFolder;
    private GameType type;

    /**
     * In-memory copies filled by load; the add methods write only to the data file, so these lists
     * change only on the next load.
     */
    private List<Location> dragonSpawns;
    private List<Location> playerSpawns;
    private List<Location> waypoints;

    public GameArena(IGame game, GameType type) {
        this.game = game;
        this.map = game.getName();
        this.type = type;
        // The data file and folder are resolved only for a map whose folder already exists, so a
        // new arena must go through create before its file-backed methods are used.
        if (doesMapExists(type)) {
            // Path is the map folder, then a subfolder named by the game type's string, then the
            // map name.
            gameFolder = new File(Dragons.get().getGM().getMapFolder().getAbsolutePath() + File.separator + this.type.toString() + File.separator + map);
            gameFile = GameDataYaml.getMap(game.getName(), this.type);
        }
        dragonSpawns = Lists.newArrayList();
        playerSpawns = Lists.newArrayList();
        waypoints = Lists.newArrayList();
    }

    public void load() {
        // Each list is cleared before refilling, so calling load again replaces the cached
        // locations instead of appending duplicates; the sign is redrawn last, once the lists are
        // current.
        if (!dragonSpawns.isEmpty()) {
            dragonSpawns.clear();
        }
        dragonSpawns.addAll(dragonSpawns());

        if (!waypoints.isEmpty()) {
            waypoints.clear();
        }
        waypoints.addAll(waypoints());

        if (!playerSpawns.isEmpty()) {
            playerSpawns.clear();
        }
        playerSpawns.addAll(playerSpawns());

        updateSign();
    }

    /**
     * @return Map Name
     */
    public String getName() {
        return map;
    }

    /**
     * Searches for a map
     *
     * @param type Game type whose map folder is searched
     */
    public boolean doesMapExists(GameType type) {
        // Dragon Escape maps are looked up in their own folder, every other type in the Dragons
        // folder; each entry is compared with the map name case-insensitively, so Castle matches a
        // folder named castle.
        File[] files;
        if (type == GameType.DRAGON_ESCAPE) {
            files = Dragons.get().getGM().getDragonEscapeFolder().listFiles();
        } else {
            files = Dragons.get().getGM().getDragonsFolder().listFiles();
        }
        for (File mapf : files) {
            if (mapf.getName().equalsIgnoreCase(map)) {
                return true;
            }
        }
        return false;
    }

    public void create(GameType type) {
        // Writes the name, game mode and default limits of 6 minimum and 16 maximum players, then
        // saves; getMinPlayers and getMaxPlayers return these until changed.
        gameFile = GameDataYaml.getMap(map, type);
        gameFile.add("Name", map);
        gameFile.add("GameMode", type.toString());
        gameFile.add("Map.MinPlayers", 6);
        gameFile.add("Map.MaxPlayers", 16);
        gameFile.save();

        // The folder path is built from the type given to the constructor, while the data file
        // above uses the type argument.
        gameFolder = new File(Dragons.get().getGM().getMapFolder().getAbsolutePath() + File.separator + this.type.toString() + File.separator + map);
    }
    /**
     * @return Game Type
     */
    public GameType getMode() {
        return type;
    }

    public void setLocation(String name, Location loc) {
        // Each named location is stored as six keys under Locations.<name>, the same keys
        // getLocation reads back.
        gameFile.set("Locations." + name + ".world", loc.getWorld().getName());
        gameFile.set("Locations." + name + ".x", loc.getX());
        gameFile.set("Locations." + name + ".y", loc.getY());
        gameFile.set("Locations." + name + ".z", loc.getZ());
        gameFile.set("Locations." + name + ".pitch", loc.getPitch());
        gameFile.set("Locations." + name + ".yaw", loc.getYaw());
        gameFile.save();
    }

    /**
     * Saved immediately; the sign shows the new limit only on its next redraw.
     */
    public void setMinPlayers(int players) {
        gameFile.set("Map.MinPlayers", players);
        gameFile.save();
    }

    public void setMaxPlayers(int players) {
        gameFile.set("Map.MaxPlayers", players);
        gameFile.save();
    }

    public int getMinPlayers() {
        return gameFile.getInteger("Map.MinPlayers");
    }

    public int getMaxPlayers() {
        return gameFile.getInteger("Map.MaxPlayers");
    }

    public void deleteArena() {
        boolean hasWorldFiles = false;
        // Looks in the server's world container for a folder named after the map and deletes that
        // world only when the folder exists and is non-empty; the map data file and map folder are
        // left in place.
        File file = new File(Dragons.get().getServer().getWorldContainer().getAbsolutePath(), map);
        if (file.isDirectory()) {
            if (file.list().length > 0) {
                hasWorldFiles = true;
            }
        }
        if (hasWorldFiles)
            WorldUtils.deleteWorld(map);
    }
    /**
     * @return Location
     */
    public Location getLocation(String name) {
        // Coordinates are read before the world check; the result is null when no world name is
        // stored or that world is not loaded, so callers must handle a null location.
        String worldName = gameFile.getString("Locations." + name + ".world");
        double x = gameFile.getDouble("Locations." + name + ".x");
        double y = gameFile.getDouble("Locations." + name + ".y");
        double z = gameFile.getDouble("Locations." + name + ".z");
        // Yaw and pitch are read as doubles and narrowed to float for the Location.
        float yaw = (float) gameFile.getDouble("Locations." + name + ".yaw");
        float pitch = (float) gameFile.getDouble("Locations." + name + ".pitch");
        if (worldName == null || worldName.isEmpty()) {
            return null;
        }
        if (Bukkit.getWorld(worldName) == null)
            return null;
        return new Location(Bukkit.getWorld(worldName), x, y, z, yaw, pitch);
    }

    public List<Location> getDragonSpawns() {
        return dragonSpawns;
    }

    /**
     * @return List of locations for dragon spawn
     */
    private List<Location> dragonSpawns() {
        List<Location> locations = new ArrayList<>();
        // Each entry is a JSON string written by LocationUtils.saveLocation with the same flag; on
        // a ParseException the trace is printed and a null object is still passed to
        // LocationUtils.getLocation.
        for (String s : gameFile.getStringList("Locations.dragon-spawns")) {
            Object obj = null;
            try {
                obj = new JSONParser().parse(s);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            JSONObject jsonObject = (JSONObject) obj;
            locations.add(LocationUtils.getLocation(jsonObject, true));
        }
        return locations;
    }

    public void addDragonSpawn(Location loc) {
        // The list is created empty on first use, then the serialized location is appended to the
        // stored copy, written back and saved; the cached dragonSpawns list is updated only when
        // load runs.
        if (!gameFile.contains("Locations.dragon-spawns")) {
            gameFile.createNewStringList("Locations.dragon-spawns", new ArrayList<>());
        }
        List<String> list = gameFile.getStringList("Locations.dragon-spawns");
        list.add(LocationUtils.saveLocation(loc, true));
        gameFile.set("Locations.dragon-spawns", list);
        gameFile.save();
    }

    public List<Location> getPlayerSpawns() {
        return playerSpawns;
    }

    /**
     * @return List of locations for player spawns
     */
    private List<Location> playerSpawns() {
        List<Location> locations = new ArrayList<>();
        // Same decoding as dragonSpawns, reading the player-spawns key.
        for (String s : gameFile.getStringList("Locations.player-spawns")) {
            Object obj = null;
            try {
                obj = new JSONParser().parse(s);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            JSONObject jsonObject = (JSONObject) obj;
            locations.add(LocationUtils.getLocation(jsonObject, true));
        }
        return locations;
    }

    /**
     * @return List of locations for waypoints
     */
    private List<Location> waypoints() {
        List<Location> locations = new ArrayList<>();
        // Same decoding as dragonSpawns, reading the waypoints key.
        for (String s : gameFile.getStringList("Locations.waypoints")) {
            Object obj = null;
            try {
                obj = new JSONParser().parse(s);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            JSONObject jsonObject = (JSONObject) obj;
            locations.add(LocationUtils.getLocation(jsonObject, true));
        }
        return locations;
    }

    public void addWaypoint(Location loc) {
        // Same append-and-save pattern as addDragonSpawn; getWaypoints reflects the new entry only
        // after load.
        if (!gameFile.contains("Locations.waypoints")) {
            gameFile.createNewStringList("Locations.waypoints", new ArrayList<>());
        }
        List<String> list = gameFile.getStringList("Locations.waypoints");
        list.add(LocationUtils.saveLocation(loc, true));
        gameFile.set("Locations.waypoints", list);
        gameFile.save();
    }

    public List<Location> getWaypoints() {
        return waypoints;
    }

    public void addPlayerSpawn(Location loc) {
        // Same append-and-save pattern for player spawns; getPlayerSpawns reflects the new entry
        // only after load.
        if (!gameFile.contains("Locations.player-spawns")) {
            gameFile.createNewStringList("Locations.player-spawns", new ArrayList<>());
        }
        List<String> list = gameFile.getStringList("Locations.player-spawns");
        list.add(LocationUtils.saveLocation(loc, true));
        gameFile.set("Locations.player-spawns", list);
        gameFile.save();
    }

    public File getGameFolder() {
        return gameFolder;
    }

    /**
     * Sets sign lines for a map
     *
     * @param sign Sign block
     */
    public void setSignLines(Sign sign) {
        // Signs are left untouched when the server runs in BungeeCord mode.
        if (Dragons.get().getOptions().isBungeeCord)
            return;
        // Line one comes from signline1 for DRAGONS arenas and from signline1DE for any other
        // mode; all four templates have & colour codes translated before placeholders are filled.
        String firstLine = ChatColor.translateAlternateColorCodes('&', getMode() == GameType.DRAGONS ? Dragons.get().getMessages().signline1 : Dragons.get().getMessages().signline1DE);
        String secondLine = ChatColor.translateAlternateColorCodes('&', Dragons.get().getMessages().signline2);
        String thirdLine = ChatColor.translateAlternateColorCodes('&', Dragons.get().getMessages().signline3);
        String fourthLine = ChatColor.translateAlternateColorCodes('&', Dragons.get().getMessages().signline4);
        // %state% is replaced with the message for PRE_GAME, STARTING, IN_GAME, ENDING or
        // RESTORING, and any other state leaves it in place; the same check repeats for lines
        // three and four.
        if (secondLine.contains("%state%")) {
            if (game.getState() == GameState.PRE_GAME) {
                secondLine = secondLine.replaceAll("%state%", Dragons.get().getMessages().waitingSign);

            } else {
                if (game.getState() == GameState.STARTING) {
                    secondLine = secondLine.replaceAll("%state%", Dragons.get().getMessages().startingSign);

                } else if (game.getState() == GameState.IN_GAME) {
                    secondLine = secondLine.replaceAll("%state%", Dragons.get().getMessages().ingameSign);

                } else if (game.getState() == GameState.ENDING) {
                    secondLine = secondLine.replaceAll("%state%", Dragons.get().getMessages().endingSign);

                } else if (game.getState() == GameState.RESTORING) {
                    secondLine = secondLine.replaceAll("%state%", Dragons.get().getMessages().resettingSign);
                }
            }
        }

        if (thirdLine.contains("%state%")) {
            if (game.getState() == GameState.PRE_GAME) {
                thirdLine = thirdLine.replaceAll("%state%", Dragons.get().getMessages().waitingSign);

            } else {
                if (game.getState() == GameState.STARTING) {
                    thirdLine = thirdLine.replaceAll("%state%", Dragons.get().getMessages().startingSign);

                } else if (game.getState() == GameState.IN_GAME) {
                    thirdLine = thirdLine.replaceAll("%state%", Dragons.get().getMessages().ingameSign);

                } else if (game.getState() == GameState.ENDING) {
                    thirdLine = thirdLine.replaceAll("%state%", Dragons.get().getMessages().endingSign);

                } else if (game.getState() == GameState.RESTORING) {
                    thirdLine = thirdLine.replaceAll("%state%", Dragons.get().getMessages().resettingSign);
                }
            }
        }

        if (fourthLine.contains("%state%")) {
            if (game.getState() == GameState.PRE_GAME) {
                fourthLine = fourthLine.replaceAll("%state%", Dragons.get().getMessages().waitingSign);
            } else {
                if (game.getState() == GameState.STARTING) {
                    fourthLine = fourthLine.replaceAll("%state%", Dragons.get().getMessages().startingSign);

                } else if (game.getState() == GameState.IN_GAME) {
                    fourthLine = fourthLine.replaceAll("%state%", Dragons.get().getMessages().ingameSign);

                } else if (game.getState() == GameState.ENDING) {
                    fourthLine = fourthLine.replaceAll("%state%", Dragons.get().getMessages().endingSign);

                } else if (game.getState() == GameState.RESTORING) {
                    fourthLine = fourthLine.replaceAll("%state%", Dragons.get().getMessages().resettingSign);
                }
            }
        }

        // Lines three and four accept %players%, %minplayers%, %maxplayers% and %mapname%, while
        // line two takes only %mapname%. For example, a template %players%/%maxplayers% with 3
        // players and a maximum of 16 becomes 3/16.
        if (thirdLine.contains("%players%")) {
            thirdLine = thirdLine.replace("%players%", String.valueOf(game.getPlayers().size()));
        }

        if (thirdLine.contains("%minplayers%")) {
            thirdLine = thirdLine.replace("%minplayers%", String.valueOf(getMinPlayers()));
        }

        if (thirdLine.contains("%maxplayers%")) {
            thirdLine = thirdLine.replace("%maxplayers%", String.valueOf(getMaxPlayers()));
        }

        if (thirdLine.contains("%mapname%")) {
            thirdLine = thirdLine.replace("%mapname%", String.valueOf(game.getName()));
        }

        if (fourthLine.contains("%players%")) {
            fourthLine = fourthLine.replace("%players%", String.valueOf(game.getPlayers().size()));
        }

        if (fourthLine.contains("%minplayers%")) {
            fourthLine = fourthLine.replace("%minplayers%", String.valueOf(getMinPlayers()));
        }

        if (fourthLine.contains("%maxplayers%")) {
            fourthLine = fourthLine.replace("%maxplayers%", String.valueOf(getMaxPlayers()));
        }

        if (fourthLine.contains("%mapname%")) {
            fourthLine = fourthLine.replace("%mapname%", String.valueOf(game.getName()));
        }

        if (secondLine.contains("%mapname%")) {
            secondLine = secondLine.replace("%mapname%", String.valueOf(game.getName()));
        }
        // Line one goes through Util.colorString, and the others get & codes translated again
        // after substitution so codes inside inserted messages take effect; update(true) forces
        // the block state to be written.
        sign.setLine(0, Util.colorString(firstLine));
        sign.setLine(1, ChatColor.translateAlternateColorCodes('&', secondLine));
        sign.setLine(2, ChatColor.translateAlternateColorCodes('&', thirdLine));
        sign.setLine(3, ChatColor.translateAlternateColorCodes('&', fourthLine));
        sign.update(true);
    }

    /**
     * Sets the sign location
     *
     * @param sign Sign to be used
     * @param loc  Location for sign
     */
    public void addSign(Sign sign, Location loc) {
        // Only world and block coordinates are stored, with no yaw or pitch; the sign argument is
        // not read, and updateSign redraws whatever sign stands at the stored location.
        gameFile.set("Map.Sign.world", loc.getWorld().getName());
        gameFile.set("Map.Sign.x", loc.getX());
        gameFile.set("Map.Sign.y", loc.getY());
        gameFile.set("Map.Sign.z", loc.getZ());
        gameFile.set("Map.isSignSet", true);
        gameFile.save();
        updateSign();
    }

    /**
     * Clears the stored game sign location
     *
     * @param sign Sign that was removed
     */
    public void breakSign(Sign sign) {
        // Nulls each stored position key and clears the flag, so getSign returns null afterwards;
        // the sign block's text is not changed here.
        gameFile.set("Map.Sign.world", null);
        gameFile.set("Map.Sign.x", null);
        gameFile.set("Map.Sign.y", null);
        gameFile.set("Map.Sign.z", null);
        gameFile.set("Map.isSignSet", false);
        gameFile.save();
    }

    /**
     * @return Sign location, or null if no sign is set
     */
    public Location getSign() {
        // Built from the stored world name; if that world is not loaded, Bukkit.getWorld gives
        // null and the Location carries no world.
        if (!isSignSet()) {
            return null;
        }
        return new Location(
                Bukkit.getWorld(gameFile.getString("Map.Sign.world")),
                gameFile.getDouble("Map.Sign.x"),
                gameFile.getDouble("Map.Sign.y"),
                gameFile.getDouble("Map.Sign.z")
        );
    }

    /**
     * @return True if the sign location is set
     */
    public boolean isSignSet() {
        return gameFile.getBoolean("Map.isSignSet");
    }

    /**
     * Same rendering as setSignLines but for the sign at the stored location; it returns early in
     * BungeeCord mode, when no sign is set, or when the block there is not a wall sign.
     */
    public void updateSign() {
        if (Dragons.get().getOptions().isBungeeCord)
            return;
        if (getSign() == null) {
            return;
        }
        if (!Util.isWallSign(getSign().getBlock())) {
            return;
        }
        // getSign rebuilds the Location from the data file on each call, here and in both checks
        // above.
        Sign sign = (Sign) getSign().getBlock().getState();
        String firstLine = ChatColor.translateAlternateColorCodes('&', getMode() == GameType.DRAGONS ? Dragons.get().getMessages().signline1 : Dragons.get().getMessages().signline1DE);
        String secondLine = ChatColor.translateAlternateColorCodes('&', Dragons.get().getMessages().signline2);
        String thirdLine = ChatColor.translateAlternateColorCodes('&', Dragons.get().getMessages().signline3);
        String fourthLine = ChatColor.translateAlternateColorCodes('&', Dragons.get().getMessages().signline4);
        if (secondLine.contains("%state%")) {
            if (game.getState() == GameState.PRE_GAME) {
                secondLine = secondLine.replaceAll("%state%", Dragons.get().getMessages().waitingSign);

            } else {
                if (game.getState() == GameState.STARTING) {
                    secondLine = secondLine.replaceAll("%state%", Dragons.get().getMessages().startingSign);

                } else if (game.getState() == GameState.IN_GAME) {
                    secondLine = secondLine.replaceAll("%state%", Dragons.get().getMessages().ingameSign);

                } else if (game.getState() == GameState.ENDING) {
                    secondLine = secondLine.replaceAll("%state%", Dragons.get().getMessages().endingSign);

                } else if (game.getState() == GameState.RESTORING) {
                    secondLine = secondLine.replaceAll("%state%", Dragons.get().getMessages().resettingSign);

                }
            }
        }
        if (thirdLine.contains("%state%")) {
            if (game.getState() == GameState.PRE_GAME) {
                thirdLine = thirdLine.replaceAll("%state%", Dragons.get().getMessages().waitingSign);

            } else {
                if (game.getState() == GameState.STARTING) {
                    thirdLine = thirdLine.replaceAll("%state%", Dragons.get().getMessages().startingSign);

                } else if (game.getState() == GameState.IN_GAME) {
                    thirdLine = thirdLine.replaceAll("%state%", Dragons.get().getMessages().ingameSign);

                } else if (game.getState() == GameState.ENDING) {
                    thirdLine = thirdLine.replaceAll("%state%", Dragons.get().getMessages().endingSign);

                } else if (game.getState() == GameState.RESTORING) {
                    thirdLine = thirdLine.replaceAll("%state%", Dragons.get().getMessages().resettingSign);

                }
            }
        }

        if (fourthLine.contains("%state%")) {
            if (game.getState() == GameState.PRE_GAME) {
                fourthLine = fourthLine.replaceAll("%state%", Dragons.get().getMessages().waitingSign);
            } else {
                if (game.getState() == GameState.STARTING) {
                    fourthLine = fourthLine.replaceAll("%state%", Dragons.get().getMessages().startingSign);

                } else if (game.getState() == GameState.IN_GAME) {
                    fourthLine = fourthLine.replaceAll("%state%", Dragons.get().getMessages().ingameSign);

                } else if (game.getState() == GameState.ENDING) {
                    fourthLine = fourthLine.replaceAll("%state%", Dragons.get().getMessages().endingSign);

                } else if (game.getState() == GameState.RESTORING) {
                    fourthLine = fourthLine.replaceAll("%state%", Dragons.get().getMessages().resettingSign);

                }
            }
        }

        if (thirdLine.contains("%players%")) {
            thirdLine = thirdLine.replace("%players%", String.valueOf(game.getPlayers().size()));
        }

        if (thirdLine.contains("%minplayers%")) {
            thirdLine = thirdLine.replace("%minplayers%", String.valueOf(getMinPlayers()));
        }

        if (thirdLine.contains("%maxplayers%")) {
            thirdLine = thirdLine.replace("%maxplayers%", String.valueOf(getMaxPlayers()));
        }

        if (thirdLine.contains("%mapname%")) {
            thirdLine = thirdLine.replace("%mapname%", String.valueOf(game.getName()));
        }

        if (fourthLine.contains("%players%")) {
            // Unlike line three, line four falls back to 0 when the game returns a null player
            // list.
            fourthLine = fourthLine.replace("%players%", game.getPlayers() == null ? "0" : String.valueOf(game.getPlayers().size()));
        }

        if (fourthLine.contains("%minplayers%")) {
            fourthLine = fourthLine.replace("%minplayers%", String.valueOf(getMinPlayers()));
        }

        if (fourthLine.contains("%maxplayers%")) {
            fourthLine = fourthLine.replace("%maxplayers%", String.valueOf(getMaxPlayers()));
        }

        if (fourthLine.contains("%mapname%")) {
            fourthLine = fourthLine.replace("%mapname%", String.valueOf(game.getName()));
        }

        if (secondLine.contains("%mapname%")) {
            secondLine = secondLine.replace("%mapname%", String.valueOf(game.getName()));
        }

        // Line one has & codes translated twice before Util.colorString, where setSignLines
        // translates them once.
        sign.setLine(0, Util.colorString(ChatColor.translateAlternateColorCodes('&', firstLine)));
        sign.setLine(1, ChatColor.translateAlternateColorCodes('&', secondLine));
        sign.setLine(2, ChatColor.translateAlternateColorCodes('&', thirdLine));
        sign.setLine(3, ChatColor.translateAlternateColorCodes('&', fourthLine));
        sign.update(true);
    }
}

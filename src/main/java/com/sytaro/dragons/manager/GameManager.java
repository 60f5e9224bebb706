/*
 * Keeps the list of loaded games and a queue of players waiting for one. Each map is a world
 * stored under maps/<mode>/<name>/<name> in the plugin folder; createGame copies it into the
 * server's world container, loads it and wraps it in a DragonsGame or DragonEscapeGame, and finish
 * copies the played world back and recreates the game. One second after construction every map in
 * both mode folders is loaded, and a repeating task starts polling games that can start. The
 * lookup methods pick pre-game arenas with free slots for joining players.
 */
package com.sytaro.dragons.manager;

import com.sytaro.dragons.Dragons;
import com.sytaro.dragons.game.GamePlayer;
import com.sytaro.dragons.game.GameState;
import com.sytaro.dragons.game.GameType;
import com.sytaro.dragons.game.IGame;
import com.sytaro.dragons.game.dragonescape.DragonEscapeGame;
import com.sytaro.dragons.game.dragons.DragonsGame;
import com.sytaro.dragons.util.FileUtils;
import com.sytaro.dragons.util.Runner;
import com.sytaro.dragons.util.WorldUtils;
import com.google.common.collect.Lists;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Objects;
import java.util.Queue;

import org.bukkit.Bukkit;

public class GameManager {

    /**
     * Players waiting for a game; createGame drains them first-in first-out into each newly loaded
     * game.
     */
    private final Queue<GamePlayer> queue = Lists.newLinkedList();
    private final List<IGame> games = Lists.newArrayList();
    private final File mapFolder;
    private final File dragonsFolder;
    private final File dragonEscapeFolder;

    public List<IGame> getGames() {
        return games;
    }

    public GameManager() {
        // The mode folders are named Dragons and DragonEscape, and createGame builds its source
        // path from mode.toString(), so those names must match for maps to be found.
        mapFolder = new File(Dragons.get().getDataFolder(), "maps");
        dragonsFolder = new File(mapFolder.getAbsolutePath() + File.separator + "Dragons");
        dragonEscapeFolder = new File(mapFolder.getAbsolutePath() + File.separator + "DragonEscape");

        if (!dragonEscapeFolder.exists()) {
            dragonEscapeFolder.mkdirs();
        }
        if (!dragonsFolder.exists()) {
            dragonsFolder.mkdirs();
        }

        // After 20 ticks both folders are scanned, then every 6 seconds (120 ticks, first run
        // after 20) each game whose canStart is true gets checkForStart.
        Runner.make(Dragons.get()).delay(20).run(() -> {
            setupGames(dragonsFolder, GameType.DRAGONS);
            setupGames(dragonEscapeFolder, GameType.DRAGON_ESCAPE);
            Bukkit.getScheduler().runTaskTimer(Dragons.get(), () ->
            {
                Dragons.get().getGM().getGames().stream().filter(IGame::canStart).forEach(IGame::checkForStart);
            }, 20 * 1, 20 * 6);
        });
    }

    public void setupGames(File folder, GameType type) {
        // A null listing loads nothing; each entry's name, with the .yml pattern removed, becomes
        // the game and world name, and a failing map is printed without stopping the rest.
        if (folder.listFiles() != null) {
            for (File f : Objects.requireNonNull(folder.listFiles())) {
                try {
                    createGame(f.getName().replaceAll(".yml", ""), type, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * With map true, any same-named world folder in the world container is deleted and replaced by
     * a fresh copy of the stored map before loading; if loading fails nothing is registered and
     * null is returned. With map false no world is touched and the game is always created and
     * added.
     */
    public IGame createGame(String name, GameType mode, boolean map) {
        IGame game = null;
        if (map) {
            File copyFile = new File(Dragons.get().getServer().getWorldContainer().getAbsolutePath(), name);
            if (copyFile.exists())
                WorldUtils.deleteWorld(copyFile);
            WorldUtils.copyWorld(new File(Dragons.get().getDataFolder()
                            + File.separator + "maps" + File.separator + mode.toString() + File.separator + name
                            + File.separator + name),
                    copyFile);

            if (WorldUtils.loadWorld(name)) {
                if (mode == GameType.DRAGON_ESCAPE) {
                    game = new DragonEscapeGame(name, map);
                } else {
                    game = new DragonsGame(name, map);
                }
                games.add(game);
                // Queued players join in arrival order until the game leaves PRE_GAME or reaches
                // its arena's max players.
                if (!queue.isEmpty())
                    while (canJoin(game) && !queue.isEmpty()) {
                        game.addPlayer(queue.poll());
                    }
            }
        } else {
            // Here any mode other than DRAGONS gives a DragonEscapeGame, whereas the branch above
            // falls back to DragonsGame.
            if (mode == GameType.DRAGONS) {
                game = new DragonsGame(name, map);
            } else {
                game = new DragonEscapeGame(name, map);
            }
            games.add(game);
        }

        return game;
    }

    /**
     * Stops a running game first, then removes its world, WorldGuard data, game folder and arena;
     * an unknown name makes getGameFromName throw before anything is deleted.
     */
    public void deleteGame(String name) throws IOException {
        IGame game = getGameFromName(name);
        if (game.getState() == GameState.IN_GAME)
            game.shutdown(false, true);
        games.remove(game);
        WorldUtils.deleteWorld(name);
        WorldUtils.deleteWorldGuard(name);
        FileUtils.deleteDirectory(game.getArena().getGameFolder());
        game.getArena().deleteArena();
        games.remove(game);
    }

    /**
     * Shuts down and restores the game, then after 12 ticks replaces it with a freshly copied one
     * and refreshes its sign if the load worked.
     */
    public void reload(String name) {
        IGame game = getGameFromName(name);
        game.shutdown(false, false);
        game.restore(false);
        Runner.make(Dragons.get()).delay(12).run(() -> {
            games.remove(game);
            IGame newGame = createGame(game.getName(), game.getArena().getMode(), true);
            if (newGame != null)
                newGame.getArena().updateSign();
        });
    }

    /**
     * Saves the played world back: after unloading with saving, the stored map copy is replaced by
     * the world-container copy, which is then deleted, and 60 ticks later the game is recreated
     * from the stored copy.
     */
    public void finish(IGame game) {
        WorldUtils.unloadWorld(game.getName(), true);

        File actualMap = new File(
                Dragons.get().getDataFolder() +
                        File.separator + "maps" + File.separator + game.getArena().getMode().toString() + File.separator + game.getName()
                        + File.separator + game.getName());

        WorldUtils.deleteWorld(actualMap);
        File src = new File(Dragons.get().getServer().getWorldContainer().getAbsolutePath(), game.getName());
        WorldUtils.copyWorld(src, actualMap);
        WorldUtils.deleteWorld(src);

        Runner.make(Dragons.get()).delay(60).run(() -> createGame(game.getName(), game.getArena().getMode(), true));
    }

    /**
     * Compares entry names in both mode folders ignoring case; a folder that cannot be listed
     * makes requireNonNull throw NullPointerException.
     */
    public boolean doesGameExists(String name) {
        File[] dragonEscapeFiles = Objects.requireNonNull(dragonEscapeFolder.listFiles());
        for (File file : dragonEscapeFiles) {
            if (file.getName().equalsIgnoreCase(name))
                return true;
        }
        File[] dragonsFiles = Objects.requireNonNull(dragonsFolder.listFiles());
        for (File file : dragonsFiles) {
            if (file.getName().equalsIgnoreCase(name))
                return true;
        }
        return false;
    }

    /**
     * Returns the first PRE_GAME game with a free slot; failing that, a player holding
     * wizards.joinfull gets the first full PRE_GAME game, and anyone else gets null. With A at 8/8
     * and B at 3/8, B is returned; with only A, only a permitted player gets it.
     */
    public IGame getNextGame(GamePlayer player) {
        IGame full = null;
        for (IGame running : games) {
            if (running.getState() == GameState.PRE_GAME) {
                if (running.getPlayers().size() < running.getArena().getMaxPlayers()) {
                    return running;
                } else if (player != null) {
                    if ((running.getPlayers().size() >= running.getArena().getMaxPlayers())
                            && player.getP().hasPermission("wizards.joinfull") && full == null) {
                        full = running;
                    }
                }
            }
        }

        return full;
    }

    /**
     * Matches ignoring case; Optional.get throws NoSuchElementException when no game has that
     * name.
     */
    public IGame getGameFromName(String mapName) {
        return games.stream().filter(g -> g.getName().equalsIgnoreCase(mapName)).findAny().get();
    }

    /**
     * Removes the dead instance and loads a fresh copy of its map, returning null when the world
     * fails to load.
     */
    public IGame recreateGame(IGame deadGame) {
        games.remove(deadGame);
        IGame g = createGame(deadGame.getName(), deadGame.getArena().getMode(), true);
        if (g != null)
            g.getArena().updateSign();
        return g;
    }

    public void shutdownGames() {
        games.forEach(g ->
        {
            g.shutdown(false, true);
            g.restore(false);
        });
    }

    /**
     * Unlike findGameFor, empty pre-game arenas qualify here and nothing is queued.
     */
    public IGame findGame() {
        for (IGame game : getGames()) {
            if (game.getState() == GameState.PRE_GAME) {
                if (game.getPlayers().size() < game.getArena().getMaxPlayers()) {
                    return game;
                }
            }
        }
        return null;
    }

    /**
     * Only considers games that already have players; when none fits, the player is queued for
     * the next game that loads.
     */
    public IGame findGameFor(GamePlayer player) {
        for (IGame g : getGames()) {
            if (g.getPlayers().size() > 0 && g.getState() == GameState.PRE_GAME) {
                if (g.getPlayers().size() < g.getArena().getMaxPlayers()) {
                    return g;
                }
            }
        }
        addToQueue(player);
        return null;
    }

    public void addToQueue(GamePlayer p) {
        queue.add(p);
    }

    /**
     * A game takes queued players only while it is PRE_GAME and below its arena's max players.
     */
    private boolean canJoin(IGame game) {
        return game.getState() == GameState.PRE_GAME && game.getPlayers().size() < game.getArena().getMaxPlayers();
    }

    public File getDragonEscapeFolder() {
        return dragonEscapeFolder;
    }

    public File getDragonsFolder() {
        return dragonsFolder;
    }

    public File getMapFolder() {
        return mapFolder;
    }
}

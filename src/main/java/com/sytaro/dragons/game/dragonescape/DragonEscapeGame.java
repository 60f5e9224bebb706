/*
 * Runs one Dragon Escape match: players race along the arena's ordered waypoints while an ender
 * dragon, moved by DragonData, follows the same path behind them. loadGame sets up a single team,
 * the scoreboard and this listener. addPlayer triggers checkForStart, whose per-second countdown
 * calls start, whose grace countdown spawns the dragon. While the state is IN_GAME, the fast
 * update scores everyone by waypoint progress, kills anyone the dragon has passed and redraws the
 * ranking, and the tick update steers the dragon and clears blocks around it. checkForWinner and
 * eliminatePlayer lead to endGame, which pays rewards and schedules shutdown and restore of the
 * world named after the game.
 */
package com.sytaro.dragons.game.dragonescape;

import com.sytaro.dragons.Dragons;
import com.sytaro.dragons.api.GameEndEvent;
import com.sytaro.dragons.api.GameStartEvent;
import com.sytaro.dragons.game.GameArena;
import com.sytaro.dragons.game.GameDragon;
import com.sytaro.dragons.game.GamePlayer;
import com.sytaro.dragons.game.GameState;
import com.sytaro.dragons.game.GameTeam;
import com.sytaro.dragons.game.GameType;
import com.sytaro.dragons.game.IGame;
import com.sytaro.dragons.game.achievements.AchievementType;
import com.sytaro.dragons.game.achievements.PlayerAchievement;
import com.sytaro.dragons.game.kits.Kit;
import com.sytaro.dragons.game.scoreboard.GameScoreboard;
import com.sytaro.dragons.listener.KitEventListener;
import com.sytaro.dragons.util.BlockUtils;
import com.sytaro.dragons.util.FireworkUtils;
import com.sytaro.dragons.util.ItemFactory;
import com.sytaro.dragons.util.LocationUtils;
import com.sytaro.dragons.util.MathUtils;
import com.sytaro.dragons.util.Runner;
import com.sytaro.dragons.util.Util;
import com.sytaro.dragons.util.WorldUtils;
import com.cryptomorin.xseries.XSound;
import com.sytaro.dragons.util.scheduler.UpdateEvent;
import com.sytaro.dragons.util.scheduler.UpdateType;
import com.google.common.collect.Lists;

import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang.WordUtils;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.EnderDragon;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * Registered as a Bukkit listener by loadGame and unregistered in shutdown, so every handler below
 * runs only between those two calls.
 */
public class DragonEscapeGame implements Listener, IGame {
    private final String name;
    /**
     * Set false once the start countdown begins and back to true when the countdown is cancelled
     * for lack of players.
     */
    public boolean canStart;
    private List<GamePlayer> players = Lists.newArrayList();
    /**
     * Final standings, filled by checkForWinner from the sorted ranks and read by endGame for the
     * %place_n% placeholders and placement coins.
     */
    private List<Player> places;
    /**
     * Set only by WaypointController.setScore when a player reaches the last waypoint; null means
     * the game ended with nobody finishing.
     */
    private Player gameWinner;
    private DragonData dragonData;
    private GameDragon gameDragon;
    /**
     * Seconds left in the pre-game countdown; reset to the configured value whenever the countdown
     * is cancelled.
     */
    private int preStart;
    private WaypointController wc;
    /**
     * True from start until the dragon spawns; the update handlers skip all dragon and scoring
     * work while it is set, because gameDragon and dragonData are still null then.
     */
    private boolean onGracePeriod;
    private final GameArena arena;
    private GameState state;
    /**
     * Always holds exactly one team, "All", created in loadGame; every lookup in this class uses
     * index 0.
     */
    private List<GameTeam> teams;
    /**
     * One DragonScore per player ever scored this match, sorted in descending score order by
     * sortScores before it is displayed or copied into places.
     */
    private List<DragonScore> ranks;
    private GameScoreboard gameScoreboard;

    /**
     * With load false only name and arena are set; lists, state and scoreboard stay null until
     * loadGame runs, so other methods must not be used before then.
     */
    public DragonEscapeGame(String name, boolean load) {
        this.name = name;
        this.arena = new GameArena(this, GameType.DRAGON_ESCAPE);
        if (load) {
            loadGame();
            getArena().load();
        }
    }

    @Override
    public void loadGame() {
        this.players = Lists.newArrayList();
        this.teams = Lists.newArrayList();
        teams.add(new GameTeam(this, "All", ChatColor.GREEN, null));
        // The countdown starts at the configured preStartCountdown, for example 30 seconds.
        this.preStart = Dragons.get().getOptions().preStartCountdown;
        this.gameScoreboard = new GameScoreboard(this, Dragons.get().getMessages().gameBoardTitleEscape);
        this.state = GameState.PRE_GAME;
        this.wc = new WaypointController();
        this.ranks = Lists.newArrayList();
        this.places = Lists.newArrayList();
        // Registration here is what activates the UpdateEvent, damage and spawn handlers for this
        // game.
        Dragons.get().getServer().getPluginManager().registerEvents(this, Dragons.get());
    }

    /**
     * Runs once per second during a match; once checkForWinner succeeds it has set the state to
     * ENDING, so this handler stops calling it and endGame runs only once from here.
     */
    @EventHandler
    public void checkForWinner(UpdateEvent event) {
        if (event.getType() != UpdateType.SEC)
            return;

        if (getState() != GameState.IN_GAME) {
            return;
        }
        if (checkForWinner())
            endGame(null);
    }

    @EventHandler
    public void onScheduler(UpdateEvent event) {
        if (event.getType() == UpdateType.FAST) {
            if (getState() != GameState.IN_GAME) {
                return;
            }
            if (onGracePeriod())
                return;

            if (gameDragon.getEnderDragon() == null)
                return;

            if(wc == null)
                return;

            // The dragon is scored with the same formula as players, so comparing the two numbers
            // tells whether the dragon is further along the route.
            double dragonScore = wc.getScore(gameDragon.getEnderDragon());

            getPlayers().forEach(player -> {
                if (player.isSpectator() || player.getP().isDead())
                    return;
                double playerScore = wc.getScore(player.getP());
                // setScore returns true only when this player has just been made the winner; that
                // player is then spared the dragon check below.
                if (wc.setScore(player.getP(), playerScore))
                    return;
                // Uses the freshly computed score, not the stored rank. Example: dragon nearest
                // waypoint 4 and 20 blocks from waypoint 5 scores 39980; a player nearest waypoint
                // 3 scores at most 30000, so the player takes 50 damage and dies.
                if (dragonScore > playerScore) {
                    if (!player.isSpectator()) {
                        player.getP().damage(50.0);
                    }
                }
            });
            wc.sortScores();
            gameScoreboard.reset();
            gameScoreboard.writeBlank();
            // Shows the top entries of the sorted ranks; the loop stops after 14 rows, so row
            // numbers run from 1 to 14.
            for (int i = 0; i < ranks.size(); i++) {
                if (i == 14)
                    break;
                DragonScore rank = ranks.get(i);
                ChatColor color = ChatColor.GREEN;
                // Players no longer alive in the team stay on the board but are listed in red.
                if (!getTeams().get(0).isAlive(rank.player)) {
                    color = ChatColor.RED;
                }
                gameScoreboard.writeOrdered("Rank", color + rank.player.getName(), i + 1, true);
            }
            gameScoreboard.draw();
        }
        if (event.getType() == UpdateType.TICK) {
            if (getState() != GameState.IN_GAME) {
                return;
            }
            if (onGracePeriod())
                return;

            // The dragon heads for the waypoint after the one it is currently nearest to, clamped
            // to the last index; at the final waypoint it keeps targeting that same point.
            dragonData.target = getArena().getWaypoints()
                    .get(Math.min(getArena().getWaypoints().size() - 1, wc.getWaypoint(dragonData.location) + 1));
            dragonData.move();
            // Collects every block within 10 blocks of the dragon's current position after it has
            // moved this tick.
            Set<Block> blocks = BlockUtils.getInRadius(dragonData.location, 10.0).keySet();
            Iterator<Block> it = blocks.iterator();
            while (it.hasNext()) {
                Block block = it.next();
                // Liquid blocks and blocks with liquid directly above them are dropped from the
                // set, so neither is turned into air below.
                if (block.isLiquid()) {
                    it.remove();
                }else if (block.getRelative(BlockFace.UP).isLiquid()) {
                    it.remove();
                }
            }
            // The explosion effect receives the same filtered set before those blocks are cleared.
            if (Dragons.get().getOptions().fallingBlocks)
                    Dragons.get().getExplosionManager().blockExplosion(blocks,
                    dragonData.location, false);

            blocks.forEach(block -> block.setType(Material.AIR));
        }
    }

    @EventHandler
    public void onDamage(EntityDamageByEntityEvent event) {
        // Only ender dragons matter; among them, damage is cancelled only for the one belonging to
        // this game, while any other dragon is left alone.
        if (!(event.getEntity() instanceof EnderDragon))
            return;

        if (gameDragon != null && gameDragon.getEnderDragon() != null) {
            EnderDragon dragon = gameDragon.getEnderDragon();
            if (event.getEntity() == dragon)
                event.setCancelled(true);
        }
    }

    @EventHandler
    public void onEntitySpawn(CreatureSpawnEvent event) {
        // The world is matched by the game's name; every creature spawn in that world is cancelled
        // except ender dragons, which lets GameDragon spawn its dragon.
        if (event.getLocation().getWorld() != null)
            if (event.getLocation().getWorld().getName().equalsIgnoreCase(name))
                if (event.getEntity().getType() != EntityType.ENDER_DRAGON)
                    event.setCancelled(true);
    }

    /**
     * Inner class with no state of its own: it reads the arena's waypoints and reads and writes
     * the outer ranks and gameWinner.
     */
    private class WaypointController {

        /**
         * Returns the index of the waypoint closest to the location, or -1 when the arena has no
         * waypoints; on equal distances the lower index wins because only a strictly smaller
         * offset replaces the best.
         */
        public int getWaypoint(Location location) {
            int idx = -1;
            double best = 0;
            for (int w = 0; w < getArena().getWaypoints().size(); w++) {
                double offset = MathUtils.offset(getArena().getWaypoints().get(w), location);
                if (idx == -1 || offset < best) {
                    idx = w;
                    best = offset;
                }
            }
            return idx;
        }

        /**
         * Records the player's progress and checks for a finish. The first call for a player only
         * appends a new DragonScore, so finishing is detected from the following call on.
         */
        public boolean setScore(Player player, double score) {
            for (DragonScore rank : ranks) {
                if (rank.player.equals(player)) {
                    // Compares whole waypoint bands of 10000: if the stored score is three or more
                    // bands ahead of the new one (for example 50000 stored and 20000 new), the
                    // stored score is kept unchanged and no finish is checked.
                    if ((int) (rank.score / 10000.0) - (int) (score / 10000.0) >= 3) {
                        return false;
                    }
                    // First finish test: within 5 blocks of the last waypoint by straight-line
                    // distance.
                    if (player.getLocation().distance(getArena().getWaypoints().get(getArena().getWaypoints().size() - 1)) <= 5) {
                        gameWinner = player;
                        return true;
                    }
                    // Second finish test: the last waypoint is the nearest one and the MathUtils
                    // offset to it is under 3.
                    if (getWaypointIndex(player.getLocation()) == getArena().getWaypoints().size() - 1) {
                        if (MathUtils.offset(player.getLocation(),
                                getArena().getWaypoints().get(getArena().getWaypoints().size() - 1)) < 3) {
                            gameWinner = player;
                            return true;
                        }
                    }
                    rank.score = score;
                    return false;
                }
            }
            ranks.add(new DragonScore(player, score));
            return false;
        }

        /**
         * Computes the same nearest-waypoint index as getWaypoint, including -1 for an empty
         * waypoint list.
         */
        public int getWaypointIndex(Location location) {
            int idx = -1;
            double best = 0.0;
            for (int w = 0; w < getArena().getWaypoints().size(); w++) {
                double offset = MathUtils.offset(getArena().getWaypoints().get(w), location);
                if (idx == -1 || offset < best) {
                    idx = w;
                    best = offset;
                }
            }
            return idx;
        }

        // Nearest waypoint index weighted by 10000, minus the distance to the following waypoint.
        public double getScore(Entity entity) {
            // Example: nearest waypoint 3 and 12.5 blocks from waypoint 4 gives 30000 - 12.5 =
            // 29987.5; getting closer to waypoint 4 raises the score until waypoint 4 becomes the
            // nearest and the score jumps to the next band.
            int waypoint = getWaypoint(entity.getLocation());
            return 10000 * waypoint
                    - MathUtils.offset(entity.getLocation(),
                    getArena().getWaypoints().get(Math.min(getArena().getWaypoints().size() - 1,
                                    waypoint + 1)));
        }

        /**
         * Bubble sort into descending score order, repeated once per entry; entries with equal
         * scores keep their relative order because only a strictly greater score is swapped
         * upward.
         */
        public void sortScores() {
            for (int i = 0; i < ranks.size(); i++) {
                for (int j = ranks.size() - 1; j > 0; j--) {
                    if (ranks.get(j).score > ranks.get(j - 1).score) {
                        DragonScore ds = ranks.get(j);
                        ranks.set(j, ranks.get(j - 1));
                        ranks.set(j - 1, ds);
                    }
                }
            }
        }
    }

    /**
     * Returns false while nobody has finished and at least one team member is alive. Otherwise it
     * moves to ENDING and appends the ranked players to places, so it must have succeeded before
     * endGame reads places.
     */
    @Override
    public boolean checkForWinner() {
        if (gameWinner == null && getTeams().get(0).getAlivePlayers().size() > 0)
            return false;

        this.setState(GameState.ENDING);
        wc.sortScores();
        for (DragonScore score : ranks)
            places.add(score.player);
        return true;
    }

    @Override
    public void checkForStart()
    {
        // A game already counting down or running is left alone, which keeps each join from
        // starting another countdown.
        if (getState() == GameState.IN_GAME || getState() == GameState.STARTING)
            return;

        if (getPlayers().size() >= getArena().getMinPlayers())
        {
            this.canStart = false;

            this.setState(GameState.STARTING);
            getArena().updateSign();
            // Cancels the countdown and returns to PRE_GAME if the player count falls below the
            // minimum.
            Util.sync(task -> {
                if (getPlayers().size() < getArena().getMinPlayers()) {
                    this.setState(GameState.PRE_GAME);
                    getArena().updateSign();
                    this.preStart = Dragons.get().getOptions().preStartCountdown;
                    broadcast(Dragons.get().getMessages().countdownCanceled.replaceAll("%prefix%", Dragons.get().getMessages().prefix));
                    this.canStart = true;
                    task.cancel();
                }
            });
            // Runs immediately and then every 20 ticks, one second per step, until cancelled.
            Util.sync(task ->{
                        if (this.getPlayers().size() < getArena().getMinPlayers()) {
                            this.setState(GameState.PRE_GAME);
                            getArena().updateSign();
                            this.preStart = Dragons.get().getOptions().preStartCountdown;
                            broadcast(Dragons.get().getMessages().countdownCanceled.replaceAll("%prefix%", Dragons.get().getMessages().prefix));
                            this.canStart = true;
                            task.cancel();
                        } else if (this.state == GameState.IN_GAME) {
                            task.cancel();
                        } else {
                            this.preStart--;

                            // && binds tighter than ||, so this announces multiples of 5 and every
                            // value from 5 down to 1. Example with 30: 29 to 26 are silent, then
                            // 25, 20, 15, 10 and 5 to 1 are announced, and 0 is announced too
                            // because 0 % 5 is 0.
                            if (this.preStart % 5 == 0 || this.preStart <= 5 && this.preStart > 0) {
                                Util.playGameSound(this, Dragons.get().getOptions().startSound);
                                this.sendTitle(Dragons.get().getMessages().startingCountdownTitle
                                        .replace("%time%", String.valueOf(this.preStart)),
                                        Dragons.get().getMessages().startingCountdownSubtitle
                                                .replace("%time%", String.valueOf(this.preStart)));
                                broadcast(Dragons.get().getMessages().starting.replace("%time%", String.valueOf(this.preStart))
                                        .replaceAll("%prefix%", Dragons.get().getMessages().prefix));
                            }

                            // Reaching zero stops the timer before start so the countdown cannot
                            // fire again.
                            if (this.preStart == 0) {
                                task.cancel();
                                this.start();
                            }
                        }
                    }
                    , 0L, 20L);
        }

    }


    @Override
    public void start() {
        setState(GameState.IN_GAME);
        getArena().updateSign();
        onGracePeriod = true;
        // One spawn point is chosen before the loop, so every player starts at the same location.
        Location spawn = MathUtils.random(getArena().getPlayerSpawns());

        getPlayers().forEach(player -> {
            player.clearInventory(false);
            player.getP().teleport(spawn, PlayerTeleportEvent.TeleportCause.PLUGIN);
            // Invisibility lasts the grace period plus three seconds, converted to ticks (×20),
            // and hides particles.
            player.getP().addPotionEffect(new PotionEffect(PotionEffectType.INVISIBILITY,
                    (Dragons.get().getOptions().gracePeriod + 3)* 20, 10, true, false));
            player.getP().setGameMode(GameMode.ADVENTURE);
            // A kit of type DRAGONS is not applied in this mode; those players get the LEAP kit
            // instead.
            if (Dragons.get().getShop().getKit(player.getDragonEscapeKit()).getType() == Kit.KitType.DRAGONS) {
                Dragons.get().getShop().getKit("LEAP").apply(player.getP());
            } else {
                Dragons.get().getShop().getKit(player.getDragonEscapeKit()).apply(player.getP());
            }
        });
        Dragons.get().getServer().getPluginManager().callEvent(new GameStartEvent(this, arena.getMode()));
            // Grace countdown: ticks once per second starting immediately, counting step from the
            // configured grace period down to zero.
            new BukkitRunnable() {
            int step = Dragons.get().getOptions().gracePeriod;

            public void run() {
                // A game stopped during its grace period ends this countdown too.
                if (getState() != GameState.IN_GAME) {
                    cancel();
                    return;
                }
                if (step == 0) {
                    Util.playGameSound(get(), Dragons.get().getOptions().startedSound);
                    Dragons.get().getMessages().startOfTheGameDragonEscape.forEach(s -> broadcast(s));
                    // The dragon only exists from this point; DragonData starts it heading for
                    // waypoint 0, and clearing onGracePeriod then lets the update handlers use it.
                    gameDragon = new GameDragon(get());
                    gameDragon.getEnderDragon().setCustomName(Util.colorString(Dragons.get().getMessages().dragonsDragonEscape));
                    gameDragon.getEnderDragon().setCustomNameVisible(true);
                    gameDragon.getEnderDragon().setMetadata("DE", new FixedMetadataValue(Dragons.get(), null));
                    EnderDragon enderDragon = gameDragon.getEnderDragon();
                    enderDragon.getWorld().playSound(enderDragon.getLocation(), XSound.ENTITY_ENDER_DRAGON_GROWL.parseSound(), 20.0F, 1.0F);
                    dragonData = new DragonData(enderDragon, getArena().getWaypoints().get(0));
                    onGracePeriod = false;
                    cancel();
                } else {
                    // The singular message is used when exactly one second remains.
                    broadcast(step > 1 ? Util.colorString(Dragons.get().getMessages().graceCountdownSeconds.replace("%time%", Integer.toString(step)))
                            : Util.colorString(Dragons.get().getMessages().graceCountdownSecond.replace("%time%", Integer.toString(step))));
                    Util.playGameSound(get(), Dragons.get().getOptions().startSound);
                    getPlayers().forEach(player -> Util.sendFormatted(player.getP(),
                            "", ChatColor.RED + Integer.toString(step)));
                    step--;
                }
            }
        }.runTaskTimer(Dragons.get(), 0L, 20L);
    }

    /**
     * quiet skips stat changes, the quit broadcast and removal from players. shutdown relies on
     * that, because it calls this from getPlayers().forEach and clears the list afterwards.
     */
    @Override
    public void removePlayer(GamePlayer gp, boolean quiet, boolean reset) {
        KitEventListener.clearUsages(gp.getP());
        // A spectator gets collision, survival mode and visibility to the other players back,
        // undoing what eliminatePlayer set.
        if (gp.isSpectator()) {
            gp.clearInventory(false);
            gp.getP().setGameMode(GameMode.SURVIVAL);
            if (Package.getPackage("org.spigotmc") != null)
                gp.getP().spigot().setCollidesWithEntities(true);
            getPlayers().stream().filter(player -> !player.equals(gp)).forEach(player -> {
                if (!player.getP().canSee(gp.getP()))
                    player.getP().showPlayer(gp.getP());
            });
        }

        if (gp.getTeam() != null)
            if (gp.getTeam().hasPlayer(gp.getP()))
                gp.getTeam().removePlayer(gp.getP());

        if (gp.getTeam() != null)
            if (gp.getTeam().getPlayers().contains(gp.getP()))
                gp.getTeam().removePlayer(gp.getP());

        gp.setTeam(null);
        gp.setGame(null);

        // Leaving a running match counts as a loss and a game played, but only for non-quiet
        // removals of players who are not spectators, and only when joinResetStats is off.
        if (!Dragons.get().getOptions().joinResetStats) {
            if (!quiet) {
                if (getState() == GameState.IN_GAME) {
                    if (!gp.isSpectator()) {
                        gp.setDragonEscapeLosses(gp.getDragonEscapeLosses() + 1);
                        gp.setDragonEscapeGamesPlayed(gp.getDragonEscapeGamesPlayed() + 1);
                        PlayerAchievement.check(gp, AchievementType.DRAGON_ESCAPE_GAMES,
                                gp.getDragonEscapeGamesPlayed());
                    }
                }
            }
        }

        if (getState() == GameState.PRE_GAME) {
            Util.sendFormatted(gp.getP(), Dragons.get().getMessages().leftTitle, Dragons.get().getMessages().joinSubTitle
                    .replaceAll("%player%", gp.getP().getName())
                    .replaceAll("%prefix%", Dragons.get().getMessages().prefix)
                    .replaceAll("%players%", String.valueOf(this.getPlayers().size()))
                    .replaceAll("%minplayers%", String.valueOf(getMinPlayers()))
                    .replaceAll("%mapname%", getName())
                    .replaceAll("%maxplayers%", String.valueOf(getMaxPlayers())));
        }

        // Outside BungeeCord the player is sent to the configured spawn. If that JSON fails to
        // parse, locationData stays null, and any failure while building or using the location
        // falls back to the first world's spawn.
        if (!Dragons.get().getOptions().isBungeeCord) {
            JSONObject locationData = null;
            try {
                locationData = (JSONObject)new JSONParser().parse(Dragons.get().getOptions().spawn);
            } catch (ParseException e) {
                gp.getP().sendMessage(ChatColor.RED + "Spawn not found.");
            }
            try {
                gp.getP().teleport(LocationUtils.getLocation(locationData, true));
            } catch (Exception e) {
                gp.getP().teleport(Bukkit.getWorlds().get(0).getSpawnLocation());
            }
        }else Util.connect(gp.getP(), Dragons.get().getOptions().bungeeLobby);

        // Swaps the player back to the main scoreboard so the game board no longer shows.
        gp.getP().setScoreboard(Bukkit.getScoreboardManager().getMainScoreboard());
        gp.clearInventory(false);
        gp.restoreInventory();

        if (!quiet) {
            getPlayers().remove(gp);
            if (getState() == GameState.PRE_GAME || getState() == GameState.STARTING) {
                broadcast(Dragons.get().getMessages().quitMessage
                        .replaceAll("%player%", gp.getP().getName())
                        .replaceAll("%players%", String.valueOf(getPlayers().size()))
                        .replaceAll("%minplayers%", String.valueOf(getMinPlayers()))
                        .replaceAll("%maxplayers%", String.valueOf(getMaxPlayers())));
            }
        }
        getArena().updateSign();
    }

    @Override
    public void addPlayer(GamePlayer player) {
        // A player already in this game is ignored, which prevents joining twice.
        if (getPlayers().contains(player))
            return;

        Player p = player.getP();
        player.clearInventory(true);
        player.setGame(this);
        getTeams().get(0).addPlayer(player.getP());
        this.getPlayers().add(player);
        p.teleport(getArena().getLocation("LOBBY"));
        // The game scoreboard is assigned 10 ticks later instead of immediately.
        Dragons.get().getServer().getScheduler().runTaskLater(Dragons.get(),
                () -> p.setScoreboard(this.gameScoreboard.getScoreboard()), 10L);

        Util.sendFormatted(p, Dragons.get().getMessages().joinTitle
                        .replaceAll("%player%", p.getName())
                        .replaceAll("%mapname%", this.getName())
                        .replaceAll("%players%", String.valueOf(this.getPlayers().size()))
                        .replaceAll("%minplayers%", String.valueOf(getMinPlayers()))
                        .replaceAll("%maxplayers%", String.valueOf(getMaxPlayers()))
                , Dragons.get().getMessages().joinSubTitle
                        .replaceAll("%player%", p.getName())
                        .replaceAll("%mapname%", this.getName())
                        .replaceAll("%players%", String.valueOf(this.getPlayers().size()))
                        .replaceAll("%minplayers%", String.valueOf(getMinPlayers()))
                        .replaceAll("%maxplayers%", String.valueOf(getMaxPlayers())));
        broadcast(Dragons.get().getMessages().joinMessage.replaceAll("%player%", p.getName())
                .replaceAll("%prefix%", Dragons.get().getMessages().prefix)
                .replaceAll("%players%", String.valueOf(this.getPlayers().size()))
                .replaceAll("%minplayers%", String.valueOf(getMinPlayers()))
                .replaceAll("%maxplayers%", String.valueOf(getMaxPlayers())));
        // Shop and leave items are given after 10 ticks; the configured slots are 1-based, so 1
        // subtracts to hotbar index 0.
        Util.sync(task -> {
            player.getP().getInventory().setItem(Dragons.get().getOptions().shopSlot
                    - 1, ItemFactory.parse(Dragons.get().getOptions().shopItemType));
            player.getP().getInventory().setItem(Dragons.get().getOptions().leaveSlot
                    - 1, ItemFactory.parse(Dragons.get().getOptions().leaveItemType));
        }, 10L);
        // Every join re-checks the player count, so the countdown starts on the join that reaches
        // the minimum.
        checkForStart();
        updateLobbyScoreboard();
    }

    /**
     * The winner argument is only forwarded to GameEndEvent; rewards and messages use gameWinner
     * and places.
     */
    @Override
    public void endGame(GamePlayer winner) {
        setState(GameState.ENDING);
        getArena().updateSign();

        // The dragon entity is removed right away so it stops moving while the game waits to shut
        // down.
        if (dragonData != null && dragonData.theDragon != null)
            dragonData.theDragon.remove();

            Dragons.get().getMessages().gameEndDragonsEscape.forEach(s ->
                    broadcast(s.replaceAll("%winner%", gameWinner == null ? Dragons.get().getMessages().noWinner : gameWinner.getName())
                            .replaceAll("%place_1%", places.size() >= 1 ?
                                    places.get(0).getName() : Dragons.get().getMessages().empty)
                            .replaceAll("%place_2%", places.size() >= 2 ?
                                    places.get(1).getName() : Dragons.get().getMessages().empty)
                            .replaceAll("%place_3%", places.size() >= 3 ?
                                    places.get(2).getName() : Dragons.get().getMessages().empty)
                    ));

        // A player who reached the end gets coinsPerWin, a win, achievements, optional fireworks
        // repeated up to timerAfterGame times, and the win commands run from the console.
        if (gameWinner != null) {
            GamePlayer.get(gameWinner).addMoney(Dragons.get().getOptions().coinsPerWin);
            GamePlayer.get(gameWinner).setDragonEscapeWins(GamePlayer.get(gameWinner).getDragonEscapeWins() + 1);
            PlayerAchievement.check(GamePlayer.get(gameWinner), AchievementType.DRAGON_ESCAPE_WINS,
                    GamePlayer.get(gameWinner).getDragonEscapeWins());
            if (Dragons.get().getOptions().fireworks)
                Runner.make(Dragons.get()).delay(10).limit(Dragons.get().getOptions().timerAfterGame)
                        .run(() -> FireworkUtils.spawnRandomFirework(gameWinner.getLocation()));

            Dragons.get().getOptions().winCommands.forEach(s ->
                    Bukkit.dispatchCommand(Bukkit.getConsoleSender(), s.replaceAll("%player%", gameWinner.getName())));
        } else {
            // With no finisher, firstPlaceWin grants the win rewards to the top-ranked player
            // instead.
            if (Dragons.get().getOptions().firstPlaceWin && !places.isEmpty() && places.get(0) != null) {
                GamePlayer p = GamePlayer.get(places.get(0));
                p.addMoney(Dragons.get().getOptions().coinsPerWin);
                p.setDragonEscapeWins(p.getDragonEscapeWins() + 1);
                PlayerAchievement.check(p, AchievementType.DRAGON_ESCAPE_WINS,
                        p.getDragonEscapeWins());
                Dragons.get().getOptions().winCommands.forEach(s ->
                        Bukkit.dispatchCommand(Bukkit.getConsoleSender(), s.replaceAll("%player%", places.get(0).getName())));

            }
        }

        // Placement coins are paid on top of any win reward, so first place can receive both
        // coinsPerWin and coinsFirstPlace.
        if(places.size() >= 1  && places.get(0) != null) {
            GamePlayer.get(places.get(0)).addMoney(Dragons.get().getOptions().coinsFirstPlace);
        }
        if(places.size() >= 2 && places.get(1) != null) {
            GamePlayer.get(places.get(1)).addMoney(Dragons.get().getOptions().coinsSecondPlace);
        }
        if(places.size() >= 3 && places.get(2) != null) {
            GamePlayer.get(places.get(2)).addMoney(Dragons.get().getOptions().coinsThirdPlace);
        }
        Dragons.get().getServer().getPluginManager().callEvent(new GameEndEvent(this, arena.getMode(), winner, places));
        // Shutdown runs timerAfterGame seconds later (seconds ×20 ticks) and asks for the arena to
        // be recreated.
        Dragons.get().getServer().getScheduler().runTaskLater(Dragons.get(),
                () -> this.shutdown(true, false), Dragons.get().getOptions().timerAfterGame * 20L);
    }

    /**
     * Removes everyone quietly and unregisters the handlers before restoring. unload without
     * recreate deletes the world at once; otherwise restore runs 30 ticks later.
     */
    @Override
    public void shutdown(boolean recreate, boolean unload) {
        setState(GameState.ENDING);
        getArena().updateSign();
        // quiet is true here, so removePlayer does not modify players during this forEach.
        getPlayers().forEach(player ->this.removePlayer(player, true, false));
        HandlerList.unregisterAll(this);
        this.getPlayers().clear();
        setState(GameState.RESTORING);
        getArena().updateSign();
        if (unload && !recreate) {
            WorldUtils.unloadWorld(this.getName(), false);
            WorldUtils.deleteWorld(this.getName());
            return;
        }
        new BukkitRunnable() {
            public void run() {
                restore(recreate);
            }
        }.runTaskLater(Dragons.get(), 30L);
    }

    /**
     * Unloads and deletes the game world if it is loaded, removes its WorldGuard data, and
     * optionally has the game manager build a new game.
     */
    @Override
    public void restore(boolean recreate) {
        if (Bukkit.getWorld(this.getName()) != null) {
            WorldUtils.unloadWorld(this.getName(), false);
            WorldUtils.deleteWorld(this.getName());
        }
        WorldUtils.deleteWorldGuard(this.getName());
        if (recreate)
            Dragons.get().getGM().recreateGame(this);
    }

    /**
     * Turns a player into a spectator: leave item in slot 8 and spectator item in slot 0, marked
     * OUT in the team, flying, and permanently invisible at the arena's SKY location.
     */
    @Override
    public void eliminatePlayer(GamePlayer player) {
        player.clearInventory(false);
        player.getP().getInventory().setItem(8, ItemFactory
                .parse(Dragons.get().getOptions().leaveItemType));
        player.getP().getInventory().setItem(0, ItemFactory
                .parse(Dragons.get().getOptions().spectatorItem));
        player.getTeam().setPlayerState(player.getP(), GameTeam.PlayerState.OUT);
        if (Package.getPackage("org.spigotmc") != null)
            player.getP().spigot().setCollidesWithEntities(false);
        player.getP().setAllowFlight(true);
        player.getP().setFlying(true);
        player.getP().addPotionEffect(new PotionEffect(PotionEffectType.INVISIBILITY, Integer.MAX_VALUE, 9, false, false));
        player.getP().teleport(getArena().getLocation("SKY"));
        if (Dragons.get().getOptions().spectatorGM)
            player.getP().setGameMode(GameMode.SPECTATOR);
        else {
            // Without the spectator game mode, the player is hidden from every online player, not
            // only from this game's players.
            Bukkit.getOnlinePlayers().forEach(p -> p.hidePlayer(player.getP()));
        }

        player.setDragonEscapeLosses(player.getDragonEscapeLosses() + 1);
        player.setDragonEscapeGamesPlayed(player.getDragonEscapeGamesPlayed() + 1);
        PlayerAchievement.check(player, AchievementType.DRAGON_ESCAPE_GAMES,
                player.getDragonEscapeGamesPlayed());
        player.addMoney(Dragons.get().getOptions().coinsPerGame);
        sendTitle(Util.colorString(Dragons.get().getMessages().eliminatedTitle
                .replaceAll("%player%", player.getP().getName())
                        .replaceAll("%alivePlayers%", Integer.toString(getAlivePlayers().size())))
                , Util.colorString(Dragons.get().getMessages().eliminatedSubTitle
                        .replaceAll("%player%", player.getP().getName())
                .replaceAll("%alivePlayers%", Integer.toString(getAlivePlayers().size()))));

        // Each remaining alive player earns coinsPerDeath for this elimination.
        getAlivePlayers().forEach(alivePlayer -> alivePlayer.addMoney(Dragons.get().getOptions().coinsPerDeath));
        // With exactly one player left alive, neither branch runs; the per-second check keeps
        // running until that player dies or finishes.
        if (getAlivePlayers().size() > 1)
            broadcast(Dragons.get().getMessages().playerEliminated
                            .replaceAll("%player%", player.getP().getName())
                            .replaceAll("%alive%", String.valueOf(getAlivePlayers().size())));
        else if (getAlivePlayers().size() == 0 && checkForWinner()) {
            endGame(null);
        }

        player.getP().sendMessage(Util.colorString(Dragons.get().getMessages().eliminatedMsg));
        // With spectating disabled the player is removed non-quietly, which also takes them out of
        // players.
        if (Dragons.get().getOptions().disableSpectator)
            removePlayer(player, false, false);
    }

    /**
     * Gives the anonymous BukkitRunnable in start a reference to the game, since this inside it
     * means the runnable.
     */
    public DragonEscapeGame get() {
        return this;
    }

    @Override
    public List<GamePlayer> getPlayers() {
        return this.players;
    }

    /**
     * Builds a new list on each call by mapping the team's alive members to their GamePlayer
     * records.
     */
    @Override
    public List<GamePlayer> getAlivePlayers() {
        return getTeams().get(0).getAlivePlayers().stream().map(GamePlayer::get).collect(Collectors.toList());
    }

    @Override
    public List<GamePlayer> getSpectators() {
        // Spectators are the team's dead players, mapped the same way.
        return getTeams().get(0).getDeadPlayers().stream().map(GamePlayer::get).collect(Collectors.toList());
    }

    @Override
    public boolean onGracePeriod() {
        return onGracePeriod;
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public GameArena getArena() {
        return arena;
    }

    @Override
    public boolean canStart() {
        return this.canStart;
    }

    @Override
    public GameState getState() {
        return this.state;
    }

    @Override
    public List<GameTeam> getTeams() {
        return this.teams;
    }

    @Override
    public void setState(GameState state) {
        this.state = state;
    }

    public void sendTitle(String title, String subtitle) {
        getPlayers().forEach(player -> {
            Util.sendFormatted(player.getP(), title, subtitle);
        });
    }

    /**
     * An empty message is never sent, so leaving a configured message blank turns it off.
     */
    public void broadcast(String message) {
        if (message.isEmpty())
            return;

        getPlayers().forEach(player -> player.getP().sendMessage(Util.colorString(message)));
    }

    private int getMaxPlayers() {
        return getArena().getMaxPlayers();
    }

    private int getMinPlayers() {
        return getArena().getMinPlayers();
    }

    /**
     * Redraws the lobby board from the configured lines, filling in placeholders for player
     * counts, map name, mode, countdown and state.
     */
    public void updateLobbyScoreboard() {
        gameScoreboard.reset();

        for (String str : Dragons.get().getMessages().lobbyBoard) {
            String line = ChatColor.translateAlternateColorCodes('&', str);
            if (line.contains("%players%"))
                line = line.replace("%players%", String.valueOf(this.getPlayers().size()));
            if (line.contains("%mapname%"))
                line = line.replace("%mapname%", this.getName());
            if (line.contains("%gamemode%"))
                line = line.replace("%gamemode%", getArena().getMode().toString());
            if (line.contains("%minplayers%"))
                line = line.replace("%minplayers%", String.valueOf(getMinPlayers()));
            if (line.contains("%maxplayers%"))
                line = line.replace("%maxplayers%", String.valueOf(getMaxPlayers()));
            if (line.contains("%timer%"))
                line = line.replace("%timer%", String.valueOf(this.preStart));
            if (line.contains("%capitalize_state%"))
                line = line.replace("%capitalize_state%", Util.colorString(WordUtils.capitalize(getState().toString())));
            if (line.contains("%state%"))
                line = line.replace("%state%", getState().toString());
            // A line that is exactly one space becomes a spacer from Util.createSpacer.
            if (line.equalsIgnoreCase(" ")) {
                line = line.replace(" ", Util.createSpacer());
            }
            gameScoreboard.write(line);
        }
        gameScoreboard.draw();
    }

    public DragonData getDragonData() {
        return dragonData;
    }

    /**
     * Returns the live ranks list, not a copy.
     */
    public List<DragonScore> getRanks() {
        return ranks;
    }

    /**
     * Puts ranks into descending score order using the same sort as the scoring loop.
     */
    public void sort() {
        wc.sortScores();
    }
}

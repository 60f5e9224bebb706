/*
 * Runs one round of a dragon-dodging minigame in a world named after the game. Players gather in a
 * lobby, a countdown starts once the arena minimum is reached, and after a grace period ender
 * dragons spawn until the last player is left or time runs out. Scheduler UpdateEvents drive three
 * handlers: per tick each dragon's DragonSctructure aims and moves it, per second the winner check
 * and scoreboard run, and per slow update dead dragons are culled and one more is spawned. All
 * three share state, players, dragons and the grace flag, and return early unless the state is
 * IN_GAME and grace is over. loadGame must run before players join, and a finished round goes
 * endGame, then shutdown, then restore.
 */
package com.sytaro.dragons.game.dragons;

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
import com.sytaro.dragons.util.FireworkUtils;
import com.sytaro.dragons.util.ItemFactory;
import com.sytaro.dragons.util.LocationUtils;
import com.sytaro.dragons.util.MathUtils;
import com.sytaro.dragons.util.Runner;
import com.sytaro.dragons.util.Util;
import com.sytaro.dragons.util.VelocityUtils;
import com.sytaro.dragons.util.WorldUtils;
import com.cryptomorin.xseries.XSound;
import com.sytaro.dragons.util.scheduler.UpdateEvent;
import com.sytaro.dragons.util.scheduler.UpdateType;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.stream.Collectors;

import org.apache.commons.lang.WordUtils;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.EntityEffect;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.entity.EnderDragon;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityTargetEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * Acts as its own Bukkit listener: loadGame registers it and shutdown unregisters every handler
 * below at once.
 */
public class DragonsGame implements Listener, IGame {
    private final String name;

    /**
     * gameTime counts the round's remaining seconds and drops by one per SEC update; preStart
     * counts the lobby countdown in seconds and is reset from the options whenever the countdown
     * is cancelled.
     */
    private int gameTime, preStart;
    /**
     * Set false when a countdown begins and back to true when it is cancelled for lack of players.
     */
    public boolean canStart;
    /**
     * True from start() until the grace countdown reaches zero; every update handler skips its
     * work while it is set.
     */
    private boolean onGracePeriod;
    private List<GamePlayer> players = Lists.newArrayList();
    /**
     * Keys are the live dragon entities of this game, which is how the target and damage handlers
     * tell them from other dragons; it becomes null in shutdown.
     */
    private Map<EnderDragon, DragonSctructure> dragons;
    /**
     * Finishing places 2 and 3, keyed by place number and filled by eliminatePlayer; the winner is
     * not stored here.
     */
    private Map<Integer, GamePlayer> places;

    private final GameArena arena;
    private GameState state;
    private GameScoreboard gameScoreboard;
    /**
     * Holds a single team at index 0 that every player joins; alive and spectating players are
     * both derived from it.
     */
    private List<GameTeam> teams;

    /**
     * With load false only the player list is set (empty); the other lists, maps and the
     * scoreboard stay null until loadGame runs.
     */
    public DragonsGame(String name, boolean load) {
        this.name = name;
        // The arena exists even when load is false, so getArena() never returns null; arena.load()
        // runs only after loadGame has built the scoreboard and collections.
        this.arena = new GameArena(this, GameType.DRAGONS);
        if (load) {
            loadGame();
            getArena().load();
        }
    }

    @Override
    public void loadGame() {
        this.players = Lists.newArrayList();
        this.dragons = Maps.newHashMap();
        this.teams = Lists.newArrayList();
        this.places = Maps.newHashMap();

        // Index 0 is relied on by addPlayer, getAlivePlayers and getSpectators, so this must stay
        // the first team added.
        teams.add(new GameTeam(this, "All", ChatColor.GREEN, null));

        gameTime = Dragons.get().getOptions().gameLength;
        preStart = Dragons.get().getOptions().preStartCountdown;
        gameScoreboard = new GameScoreboard(this, Dragons.get().getMessages().gameBoardTitle);

        this.state = GameState.PRE_GAME;
        // Registration comes last so no handler can run against collections that are not yet
        // built.
        Dragons.get().getServer().getPluginManager().registerEvents(this, Dragons.get());
    }

    @EventHandler
    public void gameHandler(UpdateEvent event) {
        if (event.getType() != UpdateType.TICK)
            return;
        if (getState() != GameState.IN_GAME)
            return;
        if (onGracePeriod)
            return;
        this.dragons.values().forEach(structure -> {
            structure.target();
            structure.move();
        });
    }

    @EventHandler
    public void checkForWinner(UpdateEvent event) {
        if (event.getType() != UpdateType.SEC)
            return;
        if (getState() != GameState.IN_GAME)
            return;
        if (onGracePeriod)
            return;
        checkForWinner();

        // The seconds left are read as epoch millis and shown as minutes and seconds in UTC, e.g.
        // 125 -> "02:05".
        Date d = new Date(gameTime * 1000L);
        SimpleDateFormat format = new SimpleDateFormat("mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        String timeLeft = format.format(d);

        // The board is cleared and rewritten in full each second, so lines never pile up from
        // earlier seconds.
        gameScoreboard.reset();
        for (String str : Dragons.get().getMessages().dragonsScoreboard) {
            String line = ChatColor.translateAlternateColorCodes('&', str);

            if (line.contains("%players%"))
                line = line.replace("%players%", String.valueOf(getPlayers().size()));
            if (line.contains("%mapname%"))
                line = line.replace("%mapname%", getName());
            if (line.contains("%aliveplayers%"))
                line = line.replace("%aliveplayers%", String.valueOf(getAlivePlayers().size()));
            if (line.contains("%specs%"))
                line = line.replace("%specs%", String.valueOf(getSpectators().size()));
            if (line.contains("%time_left%"))
                line = line.replace("%time_left%", timeLeft);
            if (line.contains("%dragons%"))
                line = line.replace("%dragons%", String.valueOf(this.dragons.size()));
            // A line that is exactly one space is swapped for Util.createSpacer()'s output before
            // writing.
            if (line.equalsIgnoreCase(" "))
                line = line.replace(" ", Util.createSpacer());

            gameScoreboard.write(line);
        }
        gameScoreboard.draw();
        // Decremented after drawing, so the board shows the value before the decrement. With
        // gameTime 1 it shows "00:01", and at the next second the check sees 0 and ends the game
        // with no winner.
        gameTime--;
    }

    @EventHandler
    public void spawnNewDragon(UpdateEvent event) {
        if (event.getType() != UpdateType.SLOW)
            return;
        if (getState() != GameState.IN_GAME)
            return;
        if (onGracePeriod)
            return;

        // Dead or invalid dragons are first removed from the world, then dropped from the map in a
        // separate pass. Changing the map inside forEach over its key set would throw
        // ConcurrentModificationException.
        this.dragons.keySet().forEach(dragon -> {
            if (!dragon.isValid() || dragon.isDead())
                dragon.remove();
        });

        this.dragons.keySet().removeIf(dragon -> !dragon.isValid() || dragon.isDead());

        if (this.dragons.size() < Dragons.get().getOptions().maxDragons) {
            GameDragon dragon = new GameDragon(this);
            dragon.getEnderDragon().setCustomName(Util.colorString(Dragons.get().getMessages().dragonsDragonName));
            dragon.getEnderDragon().setCustomNameVisible(true);
            // Tags the entity with metadata key "DE"; the value is null, so only the key's
            // presence carries meaning.
            dragon.getEnderDragon().setMetadata("DE", new FixedMetadataValue(Dragons.get(), null));

            EnderDragon enderDragon = dragon.getEnderDragon();
            enderDragon.getWorld().playSound(enderDragon.getLocation(), XSound.ENTITY_ENDER_DRAGON_GROWL.parseSound(), 20.0F, 1.0F);

            // Registering the entity here is what makes dragonTarget and onDamage treat it as a
            // game dragon.
            this.dragons.put(enderDragon, new DragonSctructure(this, enderDragon));
        }
    }

    @EventHandler
    public void dragonTarget(EntityTargetEvent event) {
        if (event.getEntity() instanceof EnderDragon) {
            if (this.dragons.containsKey(event.getEntity()))
                event.setCancelled(true);
        }
    }

    @EventHandler
    public void onDamage(EntityDamageByEntityEvent event) {
        if (event.getEntity() instanceof EnderDragon) {
            if (this.dragons.containsKey(event.getEntity())) {
                this.dragons.get(event.getEntity()).targetSky();
                event.setCancelled(true);
                event.getEntity().playEffect(EntityEffect.HURT);
            }
            return;
        }

        if ((event.getEntity() instanceof Player) && (event.getDamager() instanceof EnderDragon)) {
            if (this.dragons.containsKey(event.getDamager())) {
                event.setCancelled(true);
                // Spectators take neither knockback nor damage; the original event is already
                // cancelled above.
                if (GamePlayer.get((Player) event.getEntity()).isSpectator())
                    return;

                event.getEntity().playEffect(EntityEffect.HURT);
                // Knockback follows the dragon-to-player trajectory, so players are pushed
                // directly away from the dragon.
                VelocityUtils.velocity(event.getEntity(), VelocityUtils.getTrajectory(event.getDamager(), event.getEntity()), 1, false, 0D, 0.6D, 2D, true);
                ((Player) event.getEntity()).setNoDamageTicks(30);
                ((Player) event.getEntity()).damage(event.getDamage() / 2);
            }
        }
    }

    @EventHandler
    public void onEntitySpawn(CreatureSpawnEvent event) {
        if (event.getLocation().getWorld() != null && event.getLocation().getWorld().getName()
                .equalsIgnoreCase(this.name)) {
            if (event.getEntity().getType() != EntityType.ENDER_DRAGON)
                event.setCancelled(true);
        }
    }

    @Override
    public boolean checkForWinner() {
        if (getAlivePlayers().isEmpty())
            endGame(null);
        else if (getAlivePlayers().size() <= 1)
            endGame(getAlivePlayers().get(0));
        else if (gameTime <= 0)
            endGame(null);
        return false;
    }

    @Override
    public void checkForStart() {
        // Prevents a second countdown while one is running or the game is already live.
        if (getState() == GameState.IN_GAME || getState() == GameState.STARTING)
            return;
        if (getPlayers().size() < getArena().getMinPlayers())
            return;
        canStart = false;
        setState(GameState.STARTING);
        getArena().updateSign();
        // The first task watches for the player count dropping below the minimum and puts the game
        // back to PRE_GAME, refreshing the sign. It cancels itself when that happens.
        Util.sync(task -> {
            if (getPlayers().size() < getArena().getMinPlayers()) {
                setState(GameState.PRE_GAME);
                getArena().updateSign();
                preStart = Dragons.get().getOptions().preStartCountdown;
                broadcast(Dragons.get().getMessages().countdownCanceled.replaceAll("%prefix%", Dragons.get().getMessages().prefix));
                canStart = true;
                task.cancel();
            }
        });
        // The countdown task, given 0 and 20 ticks. Each run first repeats the minimum-players
        // check, then decrements preStart once.
        Util.sync(task -> {
            if (getPlayers().size() < getArena().getMinPlayers()) {
                setState(GameState.PRE_GAME);
                preStart = Dragons.get().getOptions().preStartCountdown;
                broadcast(Dragons.get().getMessages().countdownCanceled.replaceAll("%prefix%", Dragons.get().getMessages().prefix));
                canStart = true;
                task.cancel();
                return;
            }
            // Stops the countdown if the game went live by some other path, so start() is not
            // called twice.
            if (state == GameState.IN_GAME) {
                task.cancel();
                return;
            }
            preStart--;
            // && binds tighter than ||, so announcements fall on multiples of five plus 1 to 5.
            // From 20 the announced values are 15, 10, 5, 4, 3, 2, 1 and, since 0 % 5 == 0, also
            // 0, just before start().
            if (preStart % 5 == 0 || preStart <= 5 && preStart > 0) {
                Util.playGameSound(this, Dragons.get().getOptions().startSound);
                sendTitle(Dragons.get().getMessages().startingCountdownTitle.replace("%time%", String.valueOf(preStart)), Dragons.get().getMessages().startingCountdownSubtitle.replace("%time%", String.valueOf(preStart)));
                broadcast(Dragons.get().getMessages().starting.replace("%time%", String.valueOf(preStart)).replaceAll("%prefix%", Dragons.get().getMessages().prefix));
            }
            if (preStart == 0) {
                task.cancel();
                start();
            }
        }, 0L, 20L);
    }

    @Override
    public void start() {
        // Setting IN_GAME with onGracePeriod true keeps the update handlers idle until the grace
        // countdown below clears the flag.
        setState(GameState.IN_GAME);
        getArena().updateSign();
        onGracePeriod = true;

        getPlayers().forEach(player -> {
            // Spawn points are picked at random per player, so two players can share one. If the
            // random pick returns null, the first spawn is used.
            Location loc = MathUtils.random(getArena().getPlayerSpawns());
            if (loc == null)
                loc = getArena().getPlayerSpawns().get(0);
            player.clearInventory(false);
            player.getP().teleport(loc, PlayerTeleportEvent.TeleportCause.PLUGIN);
            // Invisibility lasts the grace period plus five seconds, counted in ticks: a grace
            // period of 10 gives (10 + 5) * 20 = 300 ticks.
            player.getP().addPotionEffect(
                    new PotionEffect(PotionEffectType.INVISIBILITY,
                            (Dragons.get().getOptions().gracePeriod + 5) * 20, 10, true,
                            false));
            player.getP().setGameMode(GameMode.ADVENTURE);
            // The player's chosen kit is applied only if it is a DRAGONS kit; any other choice
            // gets the "Leap" kit.
            if (Dragons.get().getShop().getKit(player.getDragonsKit()).getType() == Kit.KitType.DRAGONS)
                Dragons.get().getShop().getKit(player.getDragonsKit()).apply(player.getP());
            else Dragons.get().getShop().getKit("Leap").apply(player.getP());
        });

        Dragons.get().getServer().getPluginManager().callEvent(new GameStartEvent(this, arena.getMode()));

        // Counts step down once per 20 ticks starting at once. With gracePeriod 3 it announces 3,
        // 2 and then 1 using the singular message, and on the fourth run clears the grace flag.
        new BukkitRunnable() {
            int step = Dragons.get().getOptions().gracePeriod;

            @Override
            public void run() {
                // A game stopped during its grace period ends this countdown too.
                if (getState() != GameState.IN_GAME) {
                    cancel();
                    return;
                }
                if (this.step == 0) {
                    onGracePeriod = false;

                    // get() is used because inside this anonymous runnable `this` refers to the
                    // runnable, not the game.
                    Util.playGameSound(get(), Dragons.get().getOptions().startedSound);
                    Dragons.get().getMessages().startOfTheGameDragons.forEach(DragonsGame.this::broadcast);
                    cancel();
                    return;
                }
                broadcast(this.step > 1
                        ? Util.colorString(Dragons.get().getMessages().graceCountdownSeconds.replace("%time%", Integer.toString(this.step)))
                        : Util.colorString(Dragons.get().getMessages().graceCountdownSecond.replace("%time%", Integer.toString(this.step)))
                );
                Util.playGameSound(get(), Dragons.get().getOptions().startSound);
                getPlayers().forEach(gamePlayer -> Util.sendFormatted(gamePlayer.getP(), "",
                        ChatColor.RED + Integer.toString(this.step)));
                this.step--;
            }
        }.runTaskTimer(Dragons.get(), 0L, 20L);
    }

    @Override
    public void removePlayer(GamePlayer gamePlayer, boolean shutdown, boolean forceHLobby) {
        KitEventListener.clearUsages(gamePlayer.getP());

        // A spectator is put back in SURVIVAL and made visible again to the other game players who
        // could not see them.
        if (gamePlayer.isSpectator()) {
            gamePlayer.clearInventory(false);
            gamePlayer.getP().setGameMode(GameMode.SURVIVAL);
            getPlayers().stream().filter(gp -> !gp.equals(gamePlayer)).forEach(gp -> {
                if (!gp.getP().canSee(gamePlayer.getP()))
                    gp.getP().showPlayer(gamePlayer.getP());
            });
        }

        if (gamePlayer.getTeam() != null)
            if (gamePlayer.getTeam().hasPlayer(gamePlayer.getP()))
                gamePlayer.getTeam().removePlayer(gamePlayer.getP());

        if (gamePlayer.getTeam() != null)
            if (gamePlayer.getTeam().getPlayers().contains(gamePlayer.getP()))
                gamePlayer.getTeam().removePlayer(gamePlayer.getP());

        // Team and game are cleared before stats are applied, so later steps cannot route through
        // this game via the player object.
        gamePlayer.setTeam(null);
        gamePlayer.setGame(null);

        // A living player who leaves mid-round, outside a shutdown, is charged a loss and a game
        // played; spectators were already charged in eliminatePlayer.
        if (!Dragons.get().getOptions().joinResetStats) {
            if (!shutdown && getState() == GameState.IN_GAME)
                if (!gamePlayer.isSpectator()) {
                    gamePlayer.setDragonsLosses(gamePlayer.getDragonsLosses() + 1);
                    gamePlayer.setDragonsGamesPlayed(gamePlayer.getDragonsGamesPlayed() + 1);
                    PlayerAchievement.check(gamePlayer, AchievementType.DRAGONS_GAMES, gamePlayer.getDragonsGamesPlayed());
                }
        }

        if (getState() == GameState.PRE_GAME) {
            Util.sendFormatted(gamePlayer.getP(), Dragons.get().getMessages().leftTitle, Dragons.get().getMessages().joinSubTitle
                    .replaceAll("%player%", gamePlayer.getP().getName())
                    .replaceAll("%prefix%", Dragons.get().getMessages().prefix)
                    .replaceAll("%players%", String.valueOf(getPlayers().size()))
                    .replaceAll("%minplayers%", String.valueOf(getMinPlayers()))
                    .replaceAll("%mapname%", getName())
                    .replaceAll("%maxplayers%", String.valueOf(getMaxPlayers())));
            updateLobbyScoreboard();
        }

        // Outside BungeeCord the spawn is parsed from JSON in the options. A parse failure leaves
        // loc null and tells the player, and any exception while teleporting falls back to the
        // first world's spawn.
        if (!Dragons.get().getOptions().isBungeeCord) {
            JSONObject loc = null;
            try {
                loc = (JSONObject) new JSONParser().parse(Dragons.get().getOptions().spawn);
            } catch (ParseException e) {
                gamePlayer.getP().sendMessage(ChatColor.RED + "Spawn not found.");
            }
            try {
                gamePlayer.getP().teleport(LocationUtils.getLocation(loc, true));
            } catch (Exception e) {
                gamePlayer.getP().teleport(Bukkit.getWorlds().get(0).getSpawnLocation());
            }
        } else {
            // In BungeeCord mode the player is sent to the configured lobby server instead of
            // being teleported.
            Util.connect(gamePlayer.getP(), Dragons.get().getOptions().bungeeLobby);
        }

        gamePlayer.getP().setScoreboard(Bukkit.getScoreboardManager().getMainScoreboard());
        gamePlayer.clearInventory(false);
        gamePlayer.restoreInventory();

        // During shutdown the list is not changed here, because shutdown is iterating it with
        // forEach and removing from it then would throw ConcurrentModificationException.
        if (!shutdown) {
            getPlayers().remove(gamePlayer);
            if (getState() == GameState.PRE_GAME || getState() == GameState.STARTING) {
                broadcast(Dragons.get().getMessages().quitMessage.replaceAll("%player%", gamePlayer.getP().getName())
                        .replaceAll("%players%", String.valueOf(getPlayers().size()))
                        .replaceAll("%minplayers%", String.valueOf(getMinPlayers()))
                        .replaceAll("%maxplayers%", String.valueOf(getMaxPlayers())));
            }
        }
        getArena().updateSign();
    }

    @Override
    public void addPlayer(GamePlayer gamePlayer) {
        // Joining twice is ignored, so the team and list never hold duplicates.
        if (getPlayers().contains(gamePlayer))
            return;
        Player p = gamePlayer.getP();

        gamePlayer.clearInventory(true);
        gamePlayer.setGame(this);
        teams.get(0).addPlayer(gamePlayer.getP());

        getPlayers().add(gamePlayer);

        p.setScoreboard(gameScoreboard.getScoreboard());
        p.teleport(getArena().getLocation("LOBBY"));
        // The game scoreboard is applied now and again 10 ticks later.
        Dragons.get().getServer().getScheduler().runTaskLater(Dragons.get(), () -> p.setScoreboard(gameScoreboard.getScoreboard()), 10L);
        Util.sendFormatted(p, Dragons.get().getMessages().joinTitle
                        .replaceAll("%player%", p.getName())
                        .replaceAll("%mapname%", getName())
                        .replaceAll("%players%", String.valueOf(getPlayers().size()))
                        .replaceAll("%minplayers%", String.valueOf(getMinPlayers()))
                        .replaceAll("%maxplayers%", String.valueOf(getMaxPlayers())),
                Dragons.get().getMessages().joinSubTitle
                        .replaceAll("%player%", p.getName())
                        .replaceAll("%mapname%", getName())
                        .replaceAll("%players%", String.valueOf(getPlayers().size()))
                        .replaceAll("%minplayers%", String.valueOf(getMinPlayers()))
                        .replaceAll("%maxplayers%", String.valueOf(getMaxPlayers())));
        broadcast(Dragons.get().getMessages().joinMessage
                .replaceAll("%player%", p.getName())
                .replaceAll("%prefix%", Dragons.get().getMessages().prefix)
                .replaceAll("%players%", String.valueOf(getPlayers().size()))
                .replaceAll("%minplayers%", String.valueOf(getMinPlayers()))
                .replaceAll("%maxplayers%", String.valueOf(getMaxPlayers())));
        Util.sync(task -> {
            // Slot options are one-based: a shopSlot of 1 puts the shop item in inventory index 0.
            gamePlayer.getP().getInventory().setItem(Dragons.get().getOptions().shopSlot - 1, ItemFactory.parse(Dragons.get().getOptions().shopItemType));
            gamePlayer.getP().getInventory().setItem(Dragons.get().getOptions().leaveSlot - 1, ItemFactory.parse(Dragons.get().getOptions().leaveItemType));
        }, 10L);
        // Each join may be the one that reaches the minimum and starts the countdown.
        checkForStart();
        updateLobbyScoreboard();
    }

    @Override
    public void endGame(GamePlayer gamePlayer) {
        // ENDING makes every update handler return at its state guard, so no dragons spawn or move
        // after this.
        setState(GameState.ENDING);
        getArena().updateSign();
        // Dragon entities are removed from the world, but the map keeps them until shutdown sets
        // it to null.
        this.getDragons().keySet().forEach(Entity::remove);
        // The winner placeholder falls back to the noWinner message, and an unfilled place to the
        // empty message.
        Dragons.get().getMessages().gameEndDragons.forEach(str -> broadcast(str.replaceAll("%winner%", (gamePlayer == null) ? Dragons.get().getMessages().noWinner : gamePlayer.getName())
                .replaceAll("%place_2%", places.containsKey(2) ? places.get(2).getName() : Dragons.get().getMessages().empty)
                .replaceAll("%place_3%", places.containsKey(3) ? places.get(3).getName() : Dragons.get().getMessages().empty)));
        if (gamePlayer != null) {
            gamePlayer.setDragonsWins(gamePlayer.getDragonsWins() + 1);
            gamePlayer.setDragonsGamesPlayed(gamePlayer.getDragonsGamesPlayed() + 1);
            PlayerAchievement.check(gamePlayer, AchievementType.DRAGONS_WINS, gamePlayer.getDragonsWins());
            PlayerAchievement.check(gamePlayer, AchievementType.DRAGONS_GAMES, gamePlayer.getDragonsGamesPlayed());

            gamePlayer.addMoney(Dragons.get().getOptions().coinsPerWin);

            if (Dragons.get().getOptions().fireworks) {
                // Fireworks spawn at the winner's current location through Runner, with a delay of
                // 10 and a limit of timerAfterGame.
                Runner.make(Dragons.get())
                        .delay(10)
                        .limit(Dragons.get().getOptions().timerAfterGame)
                        .run(() -> FireworkUtils.spawnRandomFirework(gamePlayer.getP().getLocation()));
            }
            // Win commands run as the console, with %player% replaced by the winner's name.
            Dragons.get().getOptions().winCommands
                    .forEach(cmd ->
                            Bukkit.dispatchCommand(Bukkit.getConsoleSender(),
                                    cmd.replaceAll("%player%", gamePlayer.getP().getName())));
        }

        Dragons.get().getServer().getPluginManager().callEvent(new GameEndEvent(this, arena.getMode(), gamePlayer));
        // Shutdown is scheduled after timerAfterGame seconds converted to ticks: 10 seconds gives
        // 200 ticks.
        Dragons.get().getServer().getScheduler().runTaskLater(Dragons.get(), () ->
                shutdown(true, false), Dragons.get().getOptions().timerAfterGame * 20L);
    }

    @Override
    public void shutdown(boolean recreate, boolean delete) {
        setState(GameState.ENDING);
        getArena().updateSign();
        getPlayers().forEach(player -> removePlayer(player, true, false));
        HandlerList.unregisterAll(this);
        this.players = null;
        this.dragons = null;
        setState(GameState.RESTORING);
        getArena().updateSign();
        // Deleting without recreating removes the world at once and skips restore.
        if (delete && !recreate) {
            WorldUtils.unloadWorld(getName(), false);
            WorldUtils.deleteWorld(getName());
            return;
        }
        // Otherwise restore runs 30 ticks later, after the players have been moved out.
        new BukkitRunnable() {
            @Override
            public void run() {
                restore(recreate);
            }
        }.runTaskLater(Dragons.get(), 30L);
    }

    @Override
    public void restore(boolean recreate) {
        if (Bukkit.getWorld(getName()) != null) {
            WorldUtils.unloadWorld(getName(), false);
            WorldUtils.deleteWorld(getName());
        }

        WorldUtils.deleteWorldGuard(getName());
        if (recreate) {
            Dragons.get().getGM().recreateGame(this);
        }
    }

    @Override
    public List<GamePlayer> getPlayers() {
        return this.players;
    }

    @Override
    public List<GamePlayer> getAlivePlayers() {
        return this.teams.get(0).getAlivePlayers().stream()
                .map(GamePlayer::get)
                .collect(Collectors.toList());
    }

    @Override
    public List<GamePlayer> getSpectators() {
        return (this.teams.get(0).getDeadPlayers()).stream()
                .map(GamePlayer::get)
                .collect(Collectors.toList());
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public GameArena getArena() {
        return this.arena;
    }

    @Override
    public boolean canStart() {
        return this.canStart;
    }

    @Override
    public boolean onGracePeriod() {
        return this.onGracePeriod;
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

    public void playSound(Sound sound, float pitch, Player... players) {
        // With no players argument Java passes an empty array, not null, so only an explicit null
        // reaches every game player; named players hear the sound at volume 20 instead of 10.
        if (players == null) {
            this.getPlayers().forEach(player ->
                    player.getP().playSound(player.getP().getLocation(), sound, 10F, pitch));
        } else for (Player p : players) {
            p.playSound(p.getLocation(), sound, 20F, pitch);
        }
    }

    public void playSound(Sound sound, float pitch, Location location) {
        // Played in the world at the location, so any nearby player hears it, whether in the game
        // or not.
        location.getWorld().playSound(location, sound, 20F, pitch);
    }

    public void playSound(Sound sound, float pitch) {
        this.getPlayers().forEach(player ->
                player.getP().playSound(player.getP().getLocation(), sound, 10F, pitch));
    }

    public void playSound(String sound, float pitch) {
        // The name is resolved with XSound.matchXSound, and Optional.get() throws
        // NoSuchElementException when no sound matches.
        this.getPlayers().forEach(player ->
                player.getP().playSound(player.getP().getLocation(), XSound.matchXSound(sound).get().parseSound(), 10F, pitch));
    }

    public void sendTitle(Player player, String titleMessage, String subTitleMessage, int fadeIn, int duration, int fadeOut) {
        Util.sendTitle(player.getPlayer(), fadeIn, duration, fadeOut, titleMessage, subTitleMessage);
    }

    public void sendTitle(Player player, String titleMessage, String subTitleMessage) {
        Util.sendFormatted(player, titleMessage, subTitleMessage);
    }

    public void sendTitle(String titleMessage, String subTitleMessage) {
        this.getPlayers().forEach(player -> Util.sendFormatted(player.getP(), titleMessage, subTitleMessage));
    }

    public void broadcast(String msg) {
        // An empty message sends nothing, so a message configured as "" stays silent; color codes
        // are translated per recipient.
        if (msg.isEmpty())
            return;
        this.getPlayers().forEach(player -> player.getP().sendMessage(Util.colorString(msg)));
    }

    private int getMaxPlayers() {
        return getArena().getMaxPlayers();
    }

    private int getMinPlayers() {
        return getArena().getMinPlayers();
    }

    @Override
    public void eliminatePlayer(GamePlayer gamePlayer) {
        gamePlayer.clearInventory(false);

        // Slot 8 and slot 0 are the two ends of the hotbar.
        gamePlayer.getP().getInventory().setItem(8, ItemFactory.parse(Dragons.get().getOptions().leaveItemType));
        gamePlayer.getP().getInventory().setItem(0, ItemFactory.parse(Dragons.get().getOptions().spectatorItem));
        // Places come from the alive count taken before the player is marked OUT. With four
        // players, the second out (3 alive) gets place 3, the third out (2 alive) gets place 2,
        // and the survivor wins.
        if (getAlivePlayers().size() == 3) places.put(3, gamePlayer);
        if (getAlivePlayers().size() == 2) places.put(2, gamePlayer);
        gamePlayer.getTeam().setPlayerState(gamePlayer.getP(), GameTeam.PlayerState.OUT);
        // setCollidesWithEntities exists only in the Spigot API, so it is called only when the
        // org.spigotmc package is present.
        if (Package.getPackage("org.spigotmc") != null) {
            gamePlayer.getP().spigot().setCollidesWithEntities(false);
        }
        gamePlayer.getP().setAllowFlight(true);
        gamePlayer.getP().setFlying(true);
        gamePlayer.getP().addPotionEffect(new PotionEffect(PotionEffectType.INVISIBILITY, Integer.MAX_VALUE, 9, false, false));
        gamePlayer.getP().teleport(getArena().getLocation("SKY"));
        if (Dragons.get().getOptions().spectatorGM) {
            gamePlayer.getP().setGameMode(GameMode.SPECTATOR);
        } else {
            // Without spectator mode the player is hidden from every online player; removePlayer
            // later re-shows them only to game players.
            Bukkit.getOnlinePlayers().forEach(pl -> pl.hidePlayer(gamePlayer.getP()));
        }
        gamePlayer.setDragonsLosses(gamePlayer.getDragonsLosses() + 1);
        gamePlayer.setDragonsGamesPlayed(gamePlayer.getDragonsGamesPlayed() + 1);
        PlayerAchievement.check(gamePlayer, AchievementType.DRAGONS_GAMES, gamePlayer.getDragonsGamesPlayed());
        gamePlayer.addMoney(Dragons.get().getOptions().coinsPerGame);
        this.sendTitle(Util.colorString(Dragons.get().getMessages().eliminatedTitle
                        .replaceAll("%player%", gamePlayer.getP().getName())
                        .replaceAll("%alivePlayers%", Integer.toString(getAlivePlayers().size()))),
                Util.colorString(Dragons.get().getMessages().eliminatedSubTitle
                        .replaceAll("%player%", gamePlayer.getP().getName())
                        .replaceAll("%alivePlayers%", Integer.toString(getAlivePlayers().size()))));
        // Every remaining alive player earns coinsPerDeath for outlasting this one.
        getAlivePlayers().forEach(alivePlayer -> alivePlayer.addMoney(Dragons.get().getOptions().coinsPerDeath));
        // With exactly one player left neither branch runs; the per-second checkForWinner then
        // names that player the winner.
        if (getAlivePlayers().size() > 1) {
            this.broadcast(Dragons.get().getMessages().playerEliminated
                    .replaceAll("%player%", gamePlayer.getP().getName())
                    .replaceAll("%alive%", String.valueOf(getAlivePlayers().size())));
        } else if (getAlivePlayers().size() == 0) {
            endGame(null);
        }
        gamePlayer.getP().sendMessage(Util.colorString(Dragons.get().getMessages().eliminatedMsg));
        // With spectating disabled, the eliminated player is sent out of the game at once, after
        // their stats are counted.
        if (Dragons.get().getOptions().disableSpectator) {
            this.removePlayer(gamePlayer, false, false);
        }
    }

    /**
     * Fills the lobby board like the in-game board, but %timer% shows the current preStart value.
     * It runs on joins and on leaves before the game starts.
     */
    public void updateLobbyScoreboard() {
        gameScoreboard.reset();
        for (String str : Dragons.get().getMessages().lobbyBoard) {
            String line = ChatColor.translateAlternateColorCodes('&', str);

            if (line.contains("%players%"))
                line = line.replace("%players%", String.valueOf(getPlayers().size()));
            if (line.contains("%mapname%"))
                line = line.replace("%mapname%", getName());
            if (line.contains("%gamemode%"))
                line = line.replace("%gamemode%", getArena().getMode().toString());
            if (line.contains("%minplayers%"))
                line = line.replace("%minplayers%", String.valueOf(getMinPlayers()));
            if (line.contains("%maxplayers%"))
                line = line.replace("%maxplayers%", String.valueOf(getMaxPlayers()));
            if (line.contains("%timer%"))
                line = line.replace("%timer%", String.valueOf(preStart));
            if (line.contains("%capitalize_state%"))
                line = line.replace("%capitalize_state%", Util.colorString(WordUtils.capitalize(getState().toString())));
            if (line.contains("%state%"))
                line = line.replace("%state%", getState().toString());
            if (line.equalsIgnoreCase(" "))
                line = line.replace(" ", Util.createSpacer());

            gameScoreboard.write(line);
        }
        gameScoreboard.draw();
    }

    /**
     * Lets anonymous classes inside this game refer to the game, since `this` there is the inner
     * object.
     */
    public IGame get() {
        return this;
    }

    /**
     * Returns the live map itself, not a copy; it is null after shutdown.
     */
    public Map<EnderDragon, DragonSctructure> getDragons() {
        return this.dragons;
    }
}

/*
 * Enforces the minigame's rules on players through Bukkit events, keyed on each player's
 * GamePlayer record held by Dragons.get().getPM(). Joining and quitting add and remove that
 * record, and under BungeeCord a joining player is put straight into a game. While a player is in
 * a game, item pickup and drop, hunger, block edits, unlisted commands and melee or arrow attacks
 * they make are cancelled. Chat, movement, death, respawn and damage handlers then apply per-game
 * state: arena-only chat, freezing during the grace period, void and water checks, elimination on
 * respawn and filtering of damage causes.
 */
package com.sytaro.dragons.listener;

import com.sytaro.dragons.Dragons;
import com.sytaro.dragons.game.GamePlayer;
import com.sytaro.dragons.game.GameState;
import com.sytaro.dragons.game.GameType;
import com.sytaro.dragons.game.IGame;
import com.sytaro.dragons.util.ItemFactory;
import com.sytaro.dragons.util.Runner;
import com.sytaro.dragons.util.Util;
import com.cryptomorin.xseries.XMaterial;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.FoodLevelChangeEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerPickupItemEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.inventory.ItemStack;

@SuppressWarnings("deprecation")
public class PlayerListener implements Listener {

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        // The player record is added 5 ticks after join, unless the player has left by then. The
        // BungeeCord task below waits 10 ticks, so the record exists when getPlayer looks it up.
        new Runner(Dragons.get()).delay(5).run(() -> {
            if (event.getPlayer().isOnline())
                Dragons.get().getPM().addPlayer(event.getPlayer().getUniqueId());
        });
        // With BungeeCord enabled each joining player is placed in a game: with multipleGames the
        // GM chooses one through getNextGame(null), otherwise the first registered game is used,
        // and if no game is found the player is kicked.
        if (Dragons.get().getOptions().isBungeeCord) {
            new Runner(Dragons.get()).delay(10).run(() -> {
                if (!event.getPlayer().isOnline())
                    return;
                IGame g;
                if (Dragons.get().getOptions().multipleGames) {
                    g = Dragons.get().getGM().getNextGame(null);
                } else {
                    g = Dragons.get().getGM().getGames().get(0);
                }

                if (g == null) {
                    event.getPlayer().kickPlayer(ChatColor.RED + "An unexpected error has occurred.");
                    return;
                }
                g.addPlayer(Dragons.get().getPM().getPlayer(event.getPlayer().getUniqueId()));
            });
        }
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        // The game is told first because removePlayer still needs the GamePlayer. The record is
        // dropped from PM only afterwards. A player who leaves before the record is added has none.
        GamePlayer p = Dragons.get().getPM().getPlayer(event.getPlayer().getUniqueId());
        if (p == null)
            return;
        if (p.isInGame())
            p.getGame().removePlayer(p, false, true);
        Dragons.get().getPM().removePlayer(p.getUUID());
    }

    @EventHandler
    public void onPlayerInteract(PlayerInteractEvent event) {
        // Only right clicks, in the air or on a block, are checked. The three configured item
        // types are parsed again on every click and compared with isSimilar, which looks at type
        // and meta but not stack size.
        if (event.getAction() == Action.RIGHT_CLICK_AIR || event.getAction() == Action.RIGHT_CLICK_BLOCK) {
            GamePlayer p = Dragons.get().getPM().getPlayer(event.getPlayer().getUniqueId());
            ItemStack leaveItem = ItemFactory.parse(Dragons.get().getOptions().leaveItemType);
            ItemStack shopItem = ItemFactory.parse(Dragons.get().getOptions().shopItemType);
            ItemStack spectatorItem = ItemFactory.parse(Dragons.get().getOptions().spectatorItem);

            // Only the first matching item acts. Each match cancels the click so the item's normal
            // use does not also happen. A player whose record is not added yet is skipped.
            if (p != null && p.isInGame()) {
                if (event.getItem() != null && event.getItem().isSimilar(leaveItem)) {
                    p.getGame().removePlayer(p, false, false);
                    event.setCancelled(true);
                } else if (event.getItem() != null && event.getItem().isSimilar(shopItem)) {
                    Dragons.get().getShop().buildInventory(event.getPlayer());
                    event.setCancelled(true);
                } else if (event.getItem() != null && event.getItem().isSimilar(spectatorItem)) {
                    new GameSpectator(p);
                    event.setCancelled(true);
                }
            }
        }
    }

    @EventHandler
    public void onPickup(PlayerPickupItemEvent event) {
        Player p = event.getPlayer();

        // Pickups here and drops below are blocked for any player whose record reports isInGame,
        // whatever state the game is in.
        if (Dragons.get().getPM().getPlayer(p.getUniqueId()).isInGame()) {
            event.setCancelled(true);
        }
    }

    @EventHandler
    public void onDrop(PlayerDropItemEvent event) {
        Player p = event.getPlayer();

        if (Dragons.get().getPM().getPlayer(p.getUniqueId()).isInGame()) {
            event.setCancelled(true);
        }
    }

    @EventHandler
    public void food(FoodLevelChangeEvent event) {
        if (event.getEntity() instanceof Player) {
            Player p = (Player) event.getEntity();
            GamePlayer gp = Dragons.get().getPM().getPlayer(p.getUniqueId());
            // Only players have a record; this check covers the ticks before onJoin's delayed add.
            if (gp == null) {
                return;
            }
            if (gp.isInGame()) {
                event.setCancelled(true);
            }
        }
    }

    /**
     * Running at HIGH lets this cancel override what LOW and NORMAL listeners decided, for
     * breaking here and placing below.
     */
    @EventHandler(priority = EventPriority.HIGH)
    public void onBlockBreak(BlockBreakEvent event) {
        if (Dragons.get().getPM().getPlayer(event.getPlayer().getUniqueId()).isInGame()) {
            event.setCancelled(true);
        }
    }

    @EventHandler(priority = EventPriority.HIGH)
    public void onPlace(BlockPlaceEvent event) {
        if (Dragons.get().getPM().getPlayer(event.getPlayer().getUniqueId()).isInGame()) {
            event.setCancelled(true);
        }
    }

    /**
     * ignoreCancelled skips commands that another listener has already blocked; players outside a
     * game and holders of wz.admin pass untouched.
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onCommand(PlayerCommandPreprocessEvent event) {
        if (!GamePlayer.get(event.getPlayer()).isInGame()) {
            return;
        }
        if (event.getPlayer().hasPermission("wz.admin")) {
            return;
        }

        // The message is split on whitespace and each allowedCmds entry is tried, ignoring case,
        // against the first word or the first two words; e.g. entry "party chat" lets "/party chat
        // hello" through via args[0] + " " + args[1], while "/party invite" is blocked unless
        // "party" itself is listed.
        String[] args = event.getMessage().split("\\s+");
        for (String s : Dragons.get().getOptions().allowedCmds) {
            if (args.length == 1) {
                if (args[0].equalsIgnoreCase("/" + s)) {
                    return;
                }
            } else if (args.length > 1) {
                if (args[0].equalsIgnoreCase("/" + s) || (args[0] + " " + args[1]).equalsIgnoreCase("/" + s)) {
                    return;
                }
            }
        }
        // Reached only when no entry matched: the command is cancelled and failedCommand is sent
        // with %prefix% replaced by the configured prefix.
        event.setCancelled(true);
        event.getPlayer().sendMessage(Util.colorString(Dragons.get().getMessages().failedCommand
                .replaceAll("%prefix%",
                        Dragons.get().getMessages().prefix)));
    }

    /**
     * HIGHEST with ignoreCancelled runs after most listeners and skips messages already muted
     * elsewhere, so these are not resent to the arena.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onChat(AsyncPlayerChatEvent event) {
        GamePlayer p = GamePlayer.get(event.getPlayer().getUniqueId());
        if (!p.isInGame())
            return;
        // With perArenaChat the server-wide message is cancelled and rebuilt for each member of
        // the sender's game, spectators using specChatFormat and others chatFormat, with
        // %message%, %playername% and %displayname% filled in. Without it, chat carries on
        // unchanged.
        if (Dragons.get().getOptions().perArenaChat) {
            event.setCancelled(true);
            if (p.isSpectator()) {
                p.getGame().getPlayers().forEach(member -> {
                    String format = Util.colorString(
                            Dragons.get().getMessages().specChatFormat
                                    .replace("%message%", event.getMessage())
                                    .replace("%playername%", p.getP().getName())
                                    .replace("%displayname%", p.getP().getDisplayName()));
                    member.getP().sendMessage(format);
                });
            } else {
                p.getGame().getPlayers().forEach(member -> {
                    String format = Util.colorString(
                            Dragons.get().getMessages().chatFormat
                                    .replace("%message%", event.getMessage())
                                    .replace("%playername%", p.getP().getName())
                                    .replace("%displayname%", p.getP().getDisplayName()));
                    member.getP().sendMessage(format);
                });
            }
        }
    }

    @EventHandler
    public void onPlayerMove(PlayerMoveEvent event) {
        if (GamePlayer.get(event.getPlayer()) == null || !GamePlayer.get(event.getPlayer()).isInGame()) {
            return;
        }
        Player p = event.getPlayer();
        GamePlayer pl = GamePlayer.get(p);
        // During the grace period any change of x, y or z sends the player back to their current
        // location, which holds them in place while still letting them look around, since yaw and
        // pitch are not compared.
        if (pl.getGame().onGracePeriod()) {
            Location from = event.getFrom();
            Location to = event.getTo();

            if (to.getX() != from.getX() || to.getY() != from.getY() || to.getZ() != from.getZ()) {
                p.teleport(p.getLocation());
            }
        }

        // Falling to y -5 or below returns a pre-game player to the arena's LOBBY point, while a
        // non-spectator in a running game takes 20 damage, the full default health of a player.
        if (p.getLocation().getY() <= -5) {
            if (pl.getGame().getState() == GameState.PRE_GAME) {
                pl.getP().teleport(pl.getGame().getArena().getLocation("LOBBY"));
            } else if (!pl.isSpectator() && pl.getGame().getState() == GameState.IN_GAME) {
                p.damage(20);
            }
        }

        if (Dragons.get().getOptions().waterDamage && (pl.getGame().getState() == GameState.IN_GAME)) {
            Location to = event.getTo();
            // The block beneath is found by taking the block-aligned location of the target and
            // lowering it half a block; e.g. a target at y 64.3 gives block y 64, then 63.5, which
            // lies in block 63. Water is matched against both Material.WATER and the XMaterial
            // lookup, and each qualifying move event deals 2 damage.
            if ((to != null && to.getBlock().getLocation().subtract(0, 0.5, 0).getBlock()
                    .getType() == Material.WATER)
                    || (to != null && to.getBlock().getLocation().subtract(0, 0.5, 0).getBlock()
                            .getType() == XMaterial.WATER.parseMaterial()))
                event.getPlayer().damage(2);
        }
    }

    @EventHandler
    public void onRespawn(PlayerRespawnEvent event) {
        GamePlayer gp = GamePlayer.get(event.getPlayer());

        if (!gp.isInGame()) {
            return;
        }

        // Elimination is deferred by 5 ticks so it runs after this event returns, while the
        // respawn point is set now: SKY when the arena defines it, else DRAGON_SPAWN.
        Runner.make(Dragons.get()).delay(5).run(() -> {
            gp.getGame().eliminatePlayer(gp);
        });

        if (gp.getGame().getArena().getLocation("SKY") == null) {
            event.setRespawnLocation(gp.getGame().getArena().getLocation("DRAGON_SPAWN"));
        } else {
            event.setRespawnLocation(gp.getGame().getArena().getLocation("SKY"));
        }

    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onDeath(PlayerDeathEvent event) {
        Player p = event.getEntity();
        GamePlayer gp = GamePlayer.get(p);

        if (!gp.isInGame()) {
            return;
        }
        // MONITOR runs after every other priority; for in-game players the null message stops the
        // death broadcast, and Util.respawnPlayer is scheduled 5 ticks later.
        event.setDeathMessage(null);

        Runner.make(Dragons.get()).delay(5)
                .run(() -> Util.respawnPlayer(p));
    }

    @EventHandler
    public void onEntityDamage(EntityDamageByEntityEvent event) {
        // Only hits on players are handled. An arrow hit is judged by its shooter alone and is
        // cancelled when that shooter is an in-game player; the return skips the melee check for
        // every arrow. A direct hit is cancelled when the attacking player is in a game.
        if (event.getEntity() instanceof Player) {
            if (event.getDamager() instanceof Arrow) {
                if (((Arrow) event.getDamager()).getShooter() instanceof Player) {
                    if (GamePlayer
                            .get(((Player) ((Arrow) event.getDamager()).getShooter())
                                    .getUniqueId())
                            .isInGame()) {
                        event.setCancelled(true);
                    }
                }
                return;
            }
            if (event.getDamager() instanceof Player) {
                if (GamePlayer.get(event.getDamager().getUniqueId()).isInGame()) {
                    event.setCancelled(true);
                }
            }

        }
    }

    @EventHandler
    public void onPlayerDamage(EntityDamageEvent event) {
        if (event.getEntity() instanceof Player) {
            GamePlayer gp = GamePlayer.get(event.getEntity().getUniqueId());
            if (gp.isInGame()) {
                // All damage to an in-game player is cancelled unless the game is IN_GAME.
                if (gp.getGame().getState() != GameState.IN_GAME) {
                    event.setCancelled(true);
                    return;
                }
                if (gp.getGame().getArena().getMode() == GameType.DRAGON_ESCAPE) {
                    // The instanceof check singles out damage caused by an entity among the events
                    // this handler receives; in DRAGON_ESCAPE arenas all such damage is cancelled.
                    if (event instanceof EntityDamageByEntityEvent) {
                        event.setCancelled(true);
                        return;
                    }
                }
                // Spectators take no damage; each hit instead moves them back to SKY, or to
                // DRAGON_SPAWN when SKY is not set.
                if (gp.isSpectator()) {
                    if (gp.getGame().getArena().getLocation("SKY") == null) {
                        gp.getP().teleport(gp.getGame().getArena().getLocation("DRAGON_SPAWN"));
                    } else {
                        gp.getP().teleport(gp.getGame().getArena().getLocation("SKY"));
                    }
                    event.setCancelled(true);
                    return;
                }
                // Past this check only CUSTOM and FALL damage are left; every other cause is
                // cancelled here.
                if (event.getCause() != EntityDamageEvent.DamageCause.CUSTOM
                        && event.getCause() != EntityDamageEvent.DamageCause.FALL) {
                    event.setCancelled(true);
                    return;
                } else if (event.getCause() == EntityDamageEvent.DamageCause.VOID) {
                    event.setDamage(20);
                } else if (event.getCause() == EntityDamageEvent.DamageCause.LAVA) {
                    event.setDamage(20);
                } else if (event.getCause() == EntityDamageEvent.DamageCause.FIRE
                        || event.getCause() == EntityDamageEvent.DamageCause.FIRE_TICK) {
                    event.getEntity().setFireTicks(0);
                    event.setCancelled(true);
                } else if (event.getCause() == EntityDamageEvent.DamageCause.FALL) {
                    // Fall damage is either cancelled outright or explicitly uncancelled, which
                    // undoes a cancel by earlier listeners, and optionally divided by nerfValue;
                    // e.g. 6 points with nerfValue 2 becomes 3.
                    if (Dragons.get().getOptions().disableFallDamage) {
                        event.setCancelled(true);
                    } else {
                        event.setCancelled(false);
                        if (Dragons.get().getOptions().nerfFallDamage) {
                            event.setDamage(event.getDamage() / Dragons.get().getOptions().nerfValue);
                        }
                    }
                }
            }
        }
    }
}

/*
 * Handles right-click kit abilities while a game is running, plus a repeating update for thrown
 * items. In Dragon Escape the axe launches the player, and an ender pearl moves them to the next
 * alive player ahead in the rankings. In Dragons the axe launches the player or their horse, and
 * the DragonMaster emerald throws a redstone item. Thrown items go into a list: the FAST update
 * turns them into fireworks and cleans them up, and the FASTER update uses them as dragon targets.
 * Remaining axe uses are kept per player in a static map shared by all instances.
 */
package com.sytaro.dragons.listener;

import com.sytaro.dragons.Dragons;
import com.sytaro.dragons.api.PlayerAxeUseEvent;
import com.sytaro.dragons.game.GamePlayer;
import com.sytaro.dragons.game.GameState;
import com.sytaro.dragons.game.GameType;
import com.sytaro.dragons.game.IGame;
import com.sytaro.dragons.game.dragonescape.DragonEscapeGame;
import com.sytaro.dragons.game.dragonescape.DragonScore;
import com.sytaro.dragons.game.dragons.DragonsGame;
import com.sytaro.dragons.game.kits.Kit;
import com.sytaro.dragons.util.BlockUtils;
import com.sytaro.dragons.util.FireworkUtils;
import com.sytaro.dragons.util.ItemFactory;
import com.sytaro.dragons.util.MathUtils;
import com.sytaro.dragons.util.Util;
import com.sytaro.dragons.util.VelocityUtils;
import com.cryptomorin.xseries.XMaterial;
import com.cryptomorin.xseries.XSound;
import com.sytaro.dragons.util.scheduler.UpdateEvent;
import com.sytaro.dragons.util.scheduler.UpdateType;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.bukkit.Color;
import org.bukkit.Effect;
import org.bukkit.FireworkEffect;
import org.bukkit.Material;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Horse;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.util.Vector;

public class KitEventListener implements Listener {

    /**
     * Remaining axe uses per player. A missing entry means the next limited axe use refills it
     * from the kit's max uses.
     */
    private static final Map<Player, Integer> uses = Maps.newHashMap();

    /**
     * Dropping the entry makes the player's next limited axe use start again at the kit's full
     * count.
     */
    public static void clearUsages(Player player) {
        uses.remove(player);
    }

    /**
     * Redstone items thrown by DragonMaster players, kept here until the FAST update finds them
     * invalid.
     */
    private final List<Item> items = Lists.newArrayList();

    @EventHandler
    public void Leap(PlayerInteractEvent event) {
        // Only handle right clicks
        if (event.getAction() != Action.RIGHT_CLICK_AIR && event.getAction() != Action.RIGHT_CLICK_BLOCK)
            return;

        // Ignore clicks on usable blocks
        if (BlockUtils.usable(event.getClickedBlock()))
            return;
        Player player = event.getPlayer();
        GamePlayer gp = GamePlayer.get(player);

        if (!gp.isInGame()) {
            return;
        }

        IGame game = gp.getGame();
        // A grace period or any state other than IN_GAME blocks every ability below.
        if (game.onGracePeriod())
            return;

        if (game.getState() != GameState.IN_GAME)
            return;

        // The two mode branches run one after the other with no return between them, but a single
        // arena mode can match only one of them.
        if (gp.getGame().getArena().getMode() == GameType.DRAGON_ESCAPE) {

            if (ItemFactory.isAxe(event.getItem())) {

                Kit kit = Dragons.get().getShop().getKit(gp.getDragonEscapeKit());
                // A max of 0 or less means unlimited uses. With a max of 5, the first use stores
                // 5, each accepted use lowers it, and at 0 the item limit message is sent instead.
                if (kit.getMaxUses() > 0) {
                    if (!uses.containsKey(player)) {
                        uses.put(player, kit.getMaxUses());
                    }

                    if (uses.get(player) <= 0) {
                        player.sendMessage(Util.colorString(Dragons.get().getMessages().itemLimit));
                        return;
                    }
                }

                // The use is counted only after the energy manager accepts it, so a click during
                // cooldown costs nothing.
                if (!Dragons.get().getEnergyManager().use(player, kit.getName(), kit.getCooldown(), true, true))
                    return;

                // Max uses handler
                if (kit.getMaxUses() > 0) {
                    int usage = uses.get(player);
                    usage--;

                    // The XP bar shows the share of uses left: with 5 max and 4 left it is 0.8,
                    // and the 0.99 cap keeps it below a full bar.
                    player.setExp(Math.min(0.99f, (float) usage / kit.getMaxUses()));
                    uses.put(player, usage);
                }

                // The use and the cooldown are already spent when listeners get the chance to
                // cancel this event; cancelling only stops the launch.
                PlayerAxeUseEvent aue = new PlayerAxeUseEvent(player, kit);
                Dragons.get().getServer().getPluginManager().callEvent(aue);
                if (aue.isCancelled())
                    return;

                VelocityUtils.velocity(player, 1, 0.2, 1.2, true);
                player.setFallDistance(0);
                player.getWorld().playEffect(player.getLocation(), Effect.BLAZE_SHOOT, 0);
            } else if (event.getItem() != null && event.getItem().getType() == XMaterial.ENDER_PEARL.parseMaterial()) {
                // Cancelling stops the normal pearl throw, so the pearl acts only as this
                // teleport.
                event.setCancelled(true);
                DragonEscapeGame deg = (DragonEscapeGame) gp.getGame();
                // After sorting, the loop walks up from the player's own rank and takes the first
                // entry ahead that is another alive player.
                deg.sort();

                Player target = null;
                // The player's index comes from the sorted ranks. With ranks A, B, C and the
                // player as C, the loop checks B and then A. If the player is not in the ranks,
                // indexOf gives -1, the loop starts at -2 and no target is found.
                for (int i = deg.getRanks().stream().map(score -> score.player).collect(Collectors.toList()).indexOf(player) - 1; i >= 0; i--) {
                    DragonScore rank = deg.getRanks().get(i);
                    if (!rank.player.equals(player) && deg.getAlivePlayers().contains(GamePlayer.get(rank.player))) {
                        target = rank.player;
                        break;
                    }
                }

                if (target != null) {

                    // Takes one pearl: a stack of 3 becomes 2, and a single pearl leaves the hand
                    // empty.
                    if (player.getItemInHand().getAmount() > 1) {
                        player.getItemInHand().setAmount(player.getItemInHand().getAmount() - 1);
                    } else {
                        player.setItemInHand(null);
                    }

                    // Lands half a block above the target; zeroing velocity and fall distance
                    // afterwards means the jump carries no momentum.
                    player.teleport(target.getLocation().add(0, 0.5, 0));
                    player.setVelocity(new Vector(0, 0, 0));
                    player.setFallDistance(0);
                    player.getWorld().playSound(player.getLocation(), XSound.ENTITY_ENDERMAN_TELEPORT.parseSound(), 1, 1);
                    FireworkUtils.playFirework(player.getLocation(), FireworkEffect.Type.BALL, Color.BLACK, false, false);
                    player.sendMessage(Util.colorString(Dragons.get().getMessages().teleported
                            .replaceAll("%player%", target.getName())));
                } else {
                    player.sendMessage(Util.colorString(Dragons.get().getMessages().noPlayersInFront));
                }
            }
        }

        if (gp.getGame().getArena().getMode() == GameType.DRAGONS) {
            Kit kit = Dragons.get().getShop().getKit(gp.getDragonsKit());

            if (event.getItem() != null && event.getItem().getType() == Material.EMERALD) {

                // The emerald acts only for the DragonMaster kit; other kits fall through to the
                // axe check.
                if (kit.getName().equalsIgnoreCase("DragonMaster") && event.getItem() != null
                        && event.getItem().getType() == Material.EMERALD) {
                    event.setCancelled(true);

                    if (player.getItemInHand().getAmount() > 1) {
                        player.getItemInHand().setAmount(player.getItemInHand().getAmount() - 1);
                    } else {
                        player.setItemInHand(null);
                    }
                    Item item = player.getWorld().dropItem(player.getEyeLocation().add(player.getLocation().getDirection()), ItemFactory.create(Material.REDSTONE, 1));
                    // A pickup delay of 2000 ticks keeps players from grabbing the thrown redstone
                    // while it flies.
                    item.setPickupDelay(2000);
                    // Registered so the updates can spark it and point dragons at it.
                    items.add(item);
                    VelocityUtils.velocity(item, player.getLocation().getDirection(), 0.8, false, 0.0, 0.1, 10.0, false);
                    player.setExp(0.99f);
                    // Returning here skips the axe handling for the same click.
                    return;
                }
            }

            if (ItemFactory.isAxe(event.getItem())) {

                if (kit.getMaxUses() > 0) {
                    if (!uses.containsKey(player)) {
                        uses.put(player, kit.getMaxUses());
                    }

                    if (uses.get(player) <= 0) {
                        player.sendMessage(Util.colorString(Dragons.get().getMessages().itemLimit));
                        return;
                    }
                }

                if (!Dragons.get().getEnergyManager().use(player, kit.getName(), kit.getCooldown(), true, true))
                    return;

                // Max uses handler
                if (kit.getMaxUses() > 0) {
                    int usage = uses.get(player);
                    usage--;

                    player.setExp(Math.min(0.99f, (float) usage / kit.getMaxUses()));
                    uses.put(player, usage);
                }

                PlayerAxeUseEvent aue = new PlayerAxeUseEvent(player, kit);
                Dragons.get().getServer().getPluginManager().callEvent(aue);
                if (aue.isCancelled())
                    return;

                // When the player rides a horse, the horse gets the velocity, so rider and mount
                // leap together.
                Entity en = player;
                if (player.getVehicle() != null && player.getVehicle() instanceof Horse) {
                    en = player.getVehicle();
                }

                VelocityUtils.velocity(en, 1, 0.2, 1.2, true);
                player.setFallDistance(0);
                player.getWorld().playEffect(player.getLocation(), Effect.BLAZE_SHOOT, 0);
            }
        }
    }

    @EventHandler
    public void onUpdate(UpdateEvent e) {
        // Each item that is valid, at y 0 or above and no older than 100 ticks gets a red burst.
        // Any other item is removed, and the removeIf that follows drops removed items from the
        // list.
        if (e.getType() == UpdateType.FAST) {
            items.forEach(item -> {
                if (item.isValid() && !(item.getLocation().getY() < 0.0D) && item.getTicksLived() <= 100) {
                    FireworkUtils.playFirework(item.getLocation(), FireworkEffect.Type.BURST, Color.RED, false, false);
                } else {
                    item.remove();
                }
            });
            items.removeIf(item -> !item.isValid());

            if (Dragons.get().getGM() == null || Dragons.get().getGM().getGames() == null || Dragons.get().getGM().getGames().isEmpty())
                return;

            Dragons.get().getGM().getGames().stream()
                    .filter(game -> game.getArena().getMode() == GameType.DRAGONS && game.getState() == GameState.IN_GAME)
                    .forEach(game -> {
                        game.getAlivePlayers().stream()
                                .filter(player -> player.getDragonsKit().equalsIgnoreCase("DragonMaster"))
                                .forEach(player -> {
                                    // Each alive DragonMaster player in a running Dragons game
                                    // gets the kit's first special item whenever the energy
                                    // manager accepts a use under "Dragon Master" with a 25 * 1000
                                    // cooldown.
                                    if (Dragons.get().getEnergyManager().use(player.getP(), "Dragon Master", 25 * 1000L, false, false)) {
                                        player.getP().getInventory().addItem(Dragons.get().getShop().getKit("DragonMaster").getSpecialItems().get(0));
                                        player.getP().playSound(player.getP().getLocation(), XSound.ENTITY_ITEM_PICKUP.parseSound(), 2f, 1f);
                                    }
                                });
                    });
        } else if (e.getType() == UpdateType.FASTER) {
            if (Dragons.get().getGM() == null || Dragons.get().getGM().getGames() == null || Dragons.get().getGM().getGames().isEmpty())
                return;
            // The cast to DragonsGame below relies on this filter keeping only games in Dragons
            // mode.
            Dragons.get().getGM().getGames().stream()
                    .filter(game -> game.getArena().getMode() == GameType.DRAGONS && game.getState() == GameState.IN_GAME)
                    .forEach(game -> {
                        ((DragonsGame) game).getDragons().values().forEach(structure -> {
                            items.forEach(item -> {
                                // Each item within 48 blocks overwrites the dragon's target, so
                                // the last close item in the list wins.
                                if (MathUtils.offset(structure.location, item.getLocation()) < 48) {
                                    structure.entTarget = item;
                                }
                            });
                        });
                    });
        }
    }
}

/*
 * Lets admins turn wall signs into join signs for arenas and lets players join games by
 * right-clicking them. A sign whose first line is [Dragons] or DragonEscape and whose second is
 * join is registered with the arena named on its third line, or broken if no game has that name.
 * Breaking or clicking a wall sign finds its arena by comparing that third line with the arena
 * name and the block's location with the arena's stored sign location. A click then admits the
 * player only while the game is in PRE_GAME or STARTING and has room.
 */
package com.sytaro.dragons.listener;

import com.sytaro.dragons.Dragons;
import com.sytaro.dragons.game.GameArena;
import com.sytaro.dragons.game.GamePlayer;
import com.sytaro.dragons.game.GameState;
import com.sytaro.dragons.game.IGame;
import com.sytaro.dragons.util.Util;

import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.block.Sign;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.player.PlayerInteractEvent;

public class SignListener implements Listener {

    @SuppressWarnings("deprecation")
    @EventHandler
    public void signPlaced(SignChangeEvent event) {
        String[] lines = event.getLines();
        // The header and the join keyword match ignoring case; players lacking wizards.admin fall
        // through with the sign left as typed.
        if (lines[0].equalsIgnoreCase("[Dragons]") || lines[0].equalsIgnoreCase("DragonEscape")) {
            if (lines[1].equalsIgnoreCase("join")) {
                if (!event.getPlayer().hasPermission("wizards.admin")) {
                    return;
                }
                Location loc = event.getBlock().getLocation();
                // Only wall signs are registered, and cancelling the change means the typed lines
                // are not applied to the sign.
                if (Util.isWallSign(loc.getWorld().getBlockAt(loc))) {
                    event.setCancelled(true);
                    String arenaName = lines[2];
                    if (Dragons.get().getGM().doesGameExists(arenaName)) {
                        GameArena arena = Dragons.get().getGM()
                                .getGameFromName(arenaName)
                                .getArena();
                        arena.addSign((Sign) event.getBlock().getState(), loc);
                        arena.updateSign();
                    } else {
                        // An unknown arena name breaks the sign, dropping it as an item, and tells
                        // the player who placed it.
                        loc.getBlock().breakNaturally();
                        event.getPlayer().sendMessage(Util.colorString("&cInvalid arena."));
                    }
                }
            }
        }
    }

    @SuppressWarnings("deprecation")
    @EventHandler
    public void onBreak(BlockBreakEvent event) {
        if (Util.isWallSign(event.getBlock())) {
            for (IGame game : Dragons.get().getGM().getGames()) {
                GameArena ga = Dragons.get().getGM()
                        .getGameFromName(game.getName())
                        .getArena();
                // A sign matches an arena when its third line equals the arena name, ignoring
                // case, and the block sits at the arena's stored sign location.
                if (ga.doesMapExists(game.getArena().getMode())) {
                    if (((Sign) event.getBlock().getState()).getLine(2).equalsIgnoreCase(ga.getName())
                            && event.getBlock().getLocation().equals(ga.getSign())) {
                        // Without wizards.admin the handler returns before breakSign, leaving the
                        // arena's sign record in place; the break event itself is not cancelled
                        // here.
                        if (!event.getPlayer().hasPermission("wizards.admin")) {
                            return;
                        }

                        ga.breakSign((Sign) event.getBlock().getState());
                    }
                }
            }
        }
    }

    @SuppressWarnings("deprecation")
    @EventHandler
    public void onRightClick(PlayerInteractEvent event) {
        if (event.getAction() == Action.RIGHT_CLICK_BLOCK) {
            Block block = event.getClickedBlock();
            GamePlayer gp = Dragons.get().getPM().getPlayer(event.getPlayer().getUniqueId());
            if (Util.isWallSign(block)) {
                for (IGame game : Dragons.get().getGM().getGames()) {
                    GameArena ga = Dragons.get().getGM()
                            .getGameFromName(game.getName())
                            .getArena();
                    if (ga.doesMapExists(game.getArena().getMode())
                            && ((Sign) block.getState()).getLine(2).equalsIgnoreCase(ga.getName())
                            && block.getLocation().equals(ga.getSign())) {
                        // Joining is open only in PRE_GAME and STARTING. A game at or above
                        // getMaxPlayers turns away anyone without wizards.joinfull; e.g. with a
                        // maximum of 8 the ninth player to click is refused, while a joinfull
                        // holder still gets in.
                        if (game.getState() == GameState.PRE_GAME
                                || game.getState() == GameState.STARTING) {
                            if (game.getPlayers().size() >= game.getArena().getMaxPlayers() &&
                                    !event.getPlayer().hasPermission("wizards.joinfull")) {
                                event.getPlayer().sendMessage(Util.colorString(
                                        Dragons.get().getMessages().gamefull
                                                .replaceAll("%prefix%",
                                                        Dragons.get().getMessages().prefix)));
                                event.setCancelled(true);
                                return;
                            } else {
                                // After a successful join the sign is refreshed and the click
                                // itself is left uncancelled.
                                game.addPlayer(gp);
                                ga.updateSign();
                            }
                        } else if (game.getState() == GameState.ENDING
                                || game.getState() == GameState.RESTORING) {
                            event.getPlayer().sendMessage(Util
                                    .colorString(Dragons.get().getMessages().restoring));
                            event.setCancelled(true);
                            return;
                        } else {
                            event.getPlayer()
                                    .sendMessage(Util.colorString(
                                            Dragons.get().getMessages().started
                                                    .replaceAll("%prefix%",
                                                            Dragons.get().getMessages().prefix)));
                            event.setCancelled(true);
                            return;
                        }
                    }
                }
            }
        }
    }
}

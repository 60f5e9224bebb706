/*
 * Builds and opens a spectator menu that shows the alive players of the spectator's game as player
 * heads; clicking a head teleports the spectator to that player. The constructor collects the
 * online alive players, sizes the menu, registers the click handler with the icon manager, fills
 * one slot per player and then shows the menu, so create has to run before setOption and show.
 */
package com.sytaro.dragons.listener;

import com.sytaro.dragons.Dragons;
import com.sytaro.dragons.game.GamePlayer;
import com.sytaro.dragons.game.IGame;
import com.sytaro.dragons.util.IconMenu;
import com.sytaro.dragons.util.Util;
import com.cryptomorin.xseries.XMaterial;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;

public class GameSpectator {
    private static final int menuSlotsPerRow = 9;
    private static final int menuSize = 6 * menuSlotsPerRow;
    /**
     * Static, so the coloured title is read from the messages once, when the class is first
     * initialized.
     */
    private static final String menuName = Util.colorString(Dragons.get().getMessages().spectatorMenu);

    public GameSpectator(GamePlayer gp) {
        List<Player> alivePlayers = new ArrayList<>();
        IGame g = gp.getGame();
        for (GamePlayer alivePlayer : g.getAlivePlayers()) {
            if (alivePlayer.getP() != null) {
                alivePlayers.add(alivePlayer.getP());
            }
        }

        // Rounds the arena's max players up to whole rows of 9, capped at 54: a max of 12 gives 18
        // slots, and a max of 0 stays at 9.
        int menuSlots = menuSlotsPerRow;
        while (menuSlots < g.getArena().getMaxPlayers() && menuSlots < menuSize) {
            menuSlots += menuSlotsPerRow;
        }

        Dragons.get().getIconManager().create(gp.getP(), menuName, menuSlots, new IconMenu.OptionClickEventHandler() {

            @Override
            public void onOptionClick(IconMenu.OptionClickEvent event) {
                // Each head's name is set below as aqua plus the player name, so stripping the
                // colour gives back the name to look up.
                String playerName = ChatColor.stripColor(event.getName());
                Player p = Dragons.get().getServer().getPlayer(playerName);
                if (p == null)
                    return;
                event.setWillClose(true);
                event.setWillDestroy(true);
                if (p != null && Dragons.get().getPM().getPlayer(p.getUniqueId()).isInGame()) {
                    // Teleports only when both players are in the same world, compared by name
                    // ignoring case; otherwise the menu still closes.
                    if (gp.getP().getWorld().getName().equalsIgnoreCase(p.getWorld().getName())) {
                        gp.getP().teleport(p.getLocation(), PlayerTeleportEvent.TeleportCause.PLUGIN);
                    }
                }
                Dragons.get().getIconManager().destroy(gp.getP());
            }
        });

        for (int i = 0; i < alivePlayers.size() && i < menuSize; i++) {
            Player target = alivePlayers.get(i);
            if (target == null) {
                continue;
            }
            ItemStack head = new ItemStack(XMaterial.PLAYER_HEAD.parseMaterial(), 1, (short) 3);
            SkullMeta meta = (SkullMeta) head.getItemMeta();
            meta.setOwner(target.getName());
            head.setItemMeta(meta);
            Dragons.get().getIconManager().setOption(gp.getP(), i, head, ChatColor.AQUA + target.getName(), "");
        }
        if (gp.getP() != null) {
            Dragons.get().getIconManager().show(gp.getP());
        }
    }
}

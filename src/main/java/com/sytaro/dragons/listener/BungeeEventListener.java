package com.sytaro.dragons.listener;

import com.sytaro.dragons.Dragons;
import com.sytaro.dragons.game.GameState;
import com.sytaro.dragons.game.IGame;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.event.server.ServerListPingEvent;
import org.spigotmc.event.player.PlayerSpawnLocationEvent;

@SuppressWarnings("deprecation")
public class BungeeEventListener implements Listener {

    /**
     * Pre-login gate for BungeeCord mode. It refuses entry when no game is loaded, while the
     * plugin is still enabling, when the chosen game has moved past STARTING, or when that game is
     * full.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onBungee(AsyncPlayerPreLoginEvent e) {
        if(!Dragons.get().getOptions().isBungeeCord) return;
        // With no games loaded, entry needs both joinWhenNoGames and the setup permission. If
        // either is missing, the player is kicked. Before login the player is not online yet, so
        // the permission is checked at login.
        if (Dragons.get().getGM().getGames().isEmpty()) {
            final Player player = Bukkit.getPlayer(e.getName());
            if (!Dragons.get().getOptions().joinWhenNoGames || player != null && !player.hasPermission("wizards.setup")) {
                e.disallow(AsyncPlayerPreLoginEvent.Result.KICK_OTHER, ChatColor.translateAlternateColorCodes('&', "&cThere is no games on this server!"));
                return;
            }
            // Without a game, none of the game checks below apply.
            return;
        }
        if (!Dragons.IS_PLUGIN_ENABLED) {
            e.disallow(AsyncPlayerPreLoginEvent.Result.KICK_OTHER, ChatColor.translateAlternateColorCodes('&', "&cPlease try again in 3 seconds!"));
            return;
        }
        IGame g;
        // In multi-game mode the manager picks the next game. Otherwise the first loaded game is
        // the only target.
        if (Dragons.get().getOptions().multipleGames)
            g = Dragons.get().getGM().getNextGame(null);
        else
            g = Dragons.get().getGM().getGames().get(0);
        // Only allow joining while the game is waiting or starting
        if (g.getState() != GameState.PRE_GAME && g.getState() != GameState.STARTING) {
            e.disallow(AsyncPlayerPreLoginEvent.Result.KICK_OTHER, ChatColor.translateAlternateColorCodes('&', Dragons.get().getMessages().started));
            return;
        }
        // A game with 12 max players and 12 joined counts as full.
        final int playerCount = g.getPlayers().size();
        // If game is full, check if player may join full games. Before login the player is not
        // online yet, so getPlayer gives null and such a player holds no dragons.joinfull.
        final Player player = Bukkit.getPlayer(e.getName());
        if (playerCount >= g.getArena().getMaxPlayers() && (player == null || !player.hasPermission("dragons.joinfull"))) {
            e.disallow(AsyncPlayerPreLoginEvent.Result.KICK_OTHER, ChatColor.translateAlternateColorCodes('&', Dragons.get().getMessages().gamefull));
            return;
        }
    }

    /**
     * Repeats the no-games and still-enabling checks at login. The game state and capacity checks
     * happen only in pre-login.
     */
    @EventHandler
    public void onLogin(PlayerLoginEvent e) {
        if(!Dragons.get().getOptions().isBungeeCord) return;
        if (Dragons.get().getGM().getGames().isEmpty()) {
            if (!Dragons.get().getOptions().joinWhenNoGames || !e.getPlayer().hasPermission("dragons.setup")) {
                e.disallow(PlayerLoginEvent.Result.KICK_OTHER, ChatColor.translateAlternateColorCodes('&', "&cThere is no games on this server!"));
                return;
            }
        }
        if (!Dragons.IS_PLUGIN_ENABLED) {
            e.disallow(PlayerLoginEvent.Result.KICK_OTHER, ChatColor.translateAlternateColorCodes('&', "&cPlease try again in 3 seconds!"));
            return;
        }
    }

    @EventHandler
    public void spawn(PlayerSpawnLocationEvent e) {
        // The list check comes first so get(0) cannot throw on an empty list.
        if (Dragons.get().getGM().getGames().isEmpty() || Dragons.get().getGM().getGames().get(0) == null)
            return;
        IGame g = Dragons.get().getGM().getGames().get(0);
        // In BungeeCord mode every joining player spawns at the first game's LOBBY location.
        if(!Dragons.get().getOptions().isBungeeCord) return;
        e.setSpawnLocation(g.getArena().getLocation("LOBBY"));
    }

    @EventHandler
    public void handlerMotd(ServerListPingEvent e) {
        // The server list MOTD follows the first game's state. Any other state leaves the MOTD
        // unchanged.
        if (Dragons.get().getGM().getGames().isEmpty() || Dragons.get().getGM().getGames().get(0) == null)
            return;
        IGame g = Dragons.get().getGM().getGames().get(0);
        if (g.getState() == GameState.PRE_GAME) {
            e.setMotd(Dragons.get().getMessages().waitingMotd);
        } else if (g.getState() == GameState.STARTING) {
            e.setMotd(Dragons.get().getMessages().startingMotd);
        } else if (g.getState() == GameState.IN_GAME) {
            e.setMotd(Dragons.get().getMessages().ingameMotd);
        } else if (g.getState() == GameState.ENDING) {
            e.setMotd(Dragons.get().getMessages().endingMotd);
        }
    }
}

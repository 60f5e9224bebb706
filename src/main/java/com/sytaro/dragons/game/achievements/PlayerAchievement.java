/*
 * Grants a configured achievement when one of a player's game counters has just reached a
 * threshold. check reads the counter that matches the type, then requires that the config has an
 * entry for that type and count and that the entry is enabled. It then sends the achievement
 * message lines with the entry's name and description filled in. Last, it runs the entry's
 * commands from the console with the player's name inserted.
 */
package com.sytaro.dragons.game.achievements;

import com.sytaro.dragons.Dragons;
import com.sytaro.dragons.game.GamePlayer;
import com.sytaro.dragons.util.Util;

import org.bukkit.Bukkit;

public class PlayerAchievement {

    /**
     * The reward is granted only when the counter equals count exactly. A call after the counter
     * has passed count does nothing, so each threshold pays out once as the counter steps through
     * it.
     */
    public static void check(GamePlayer player, AchievementType type, int count) {
        // The four cases differ only in the counter they read. A null type throws
        // NullPointerException at the switch.
        switch (type) {
            case DRAGONS_GAMES:
                if (player.getDragonsGamesPlayed() != count) return;
                // type.toString() yields the config section, such as dragons_games, so with count
                // 10 the lookups go under dragons_games.10.
                if (!Dragons.get().getAch().containsAchievement(type.toString(), count)) return;
                if (!Dragons.get().getAch().isEnabled(type.toString(), count)) return;
                // Placeholders are filled from the inside out: first %description%, then %name%,
                // in every message line. Each line is then passed through Util.colorString and
                // sent.
                for (String s : Util.replaceAll(Util.replaceAll(Dragons.get().getMessages().achievement, "%description%", Dragons.get()
                        .getAch().getDescription(type.toString(), count)), "%name%", Dragons.get().getAch().getDisplayName(type.toString(), count))) {
                    player.getP().sendMessage(Util.colorString(s));
                }
                // Commands run after the message and use the console sender rather than the
                // player. An entry without commands yields an empty list and runs nothing.
                // %player% has no regex metacharacters, so replaceAll matches it literally.
                Dragons.get().getAch().getCommands(type.toString(), count)
                        .forEach(command -> Bukkit.dispatchCommand(Bukkit.getConsoleSender(),
                                command.replaceAll("%player%", player.getP().getName())));
                break;
            case DRAGONS_WINS:
                // A player who reaches three wins triggers dragons_wins.3 only on the call where
                // getDragonsWins() returns exactly 3.
                if (player.getDragonsWins() != count) return;
                if (!Dragons.get().getAch().containsAchievement(type.toString(), count)) return;
                if (!Dragons.get().getAch().isEnabled(type.toString(), count)) return;
                for (String s : Util.replaceAll(Util.replaceAll(Dragons.get().getMessages().achievement, "%description%", Dragons.get()
                        .getAch().getDescription(type.toString(), count)), "%name%", Dragons.get().getAch().getDisplayName(type.toString(), count))) {
                    player.getP().sendMessage(Util.colorString(s));
                }
                Dragons.get().getAch().getCommands(type.toString(), count)
                        .forEach(command -> Bukkit.dispatchCommand(Bukkit.getConsoleSender(),
                                command.replaceAll("%player%", player.getP().getName())));
                break;
            case DRAGON_ESCAPE_GAMES:
                if (player.getDragonEscapeGamesPlayed() != count) return;
                if (!Dragons.get().getAch().containsAchievement(type.toString(), count)) return;
                if (!Dragons.get().getAch().isEnabled(type.toString(), count)) return;
                for (String s : Util.replaceAll(Util.replaceAll(Dragons.get().getMessages().achievement, "%description%", Dragons.get()
                        .getAch().getDescription(type.toString(), count)), "%name%", Dragons.get().getAch().getDisplayName(type.toString(), count))) {
                    player.getP().sendMessage(Util.colorString(s));
                }
                Dragons.get().getAch().getCommands(type.toString(), count)
                        .forEach(command -> Bukkit.dispatchCommand(Bukkit.getConsoleSender(),
                                command.replaceAll("%player%", player.getP().getName())));
                break;
            case DRAGON_ESCAPE_WINS:
                if (player.getDragonEscapeWins() != count) return;
                if (!Dragons.get().getAch().containsAchievement(type.toString(), count)) return;
                if (!Dragons.get().getAch().isEnabled(type.toString(), count)) return;
                for (String s : Util.replaceAll(Util.replaceAll(Dragons.get().getMessages().achievement, "%description%", Dragons.get()
                        .getAch().getDescription(type.toString(), count)), "%name%", Dragons.get().getAch().getDisplayName(type.toString(), count))) {
                    player.getP().sendMessage(Util.colorString(s));
                }
                Dragons.get().getAch().getCommands(type.toString(), count)
                        .forEach(command -> Bukkit.dispatchCommand(Bukkit.getConsoleSender(),
                                command.replaceAll("%player%", player.getP().getName())));
                break;
        }
    }


}

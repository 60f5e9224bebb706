package com.sytaro.dragons.game.achievements;

import com.sytaro.dragons.Dragons;
import com.sytaro.dragons.game.GamePlayer;
import com.sytaro.dragons.util.Util;

import org.bukkit.Bukkit;

public class PlayerAchievement {

    /**
     * The reward is granted only when the counter equals x exactly. A call after the counter has
     * passed x does nothing, so each threshold pays out once as the count steps through it.
     */
    public static void check(GamePlayer player, AchievementType type, int x) {
        switch (type) {
            case DRAGONS_GAMES:
                // The counter is checked first, so the config is queried only at the matching
                // count.
                if (player.getDragonsGamesPlayed() != x) return;
                if (!Dragons.get().getAch().containsAchievement(type.toString(), x)) return;
                if (!Dragons.get().getAch().isEnabled(type.toString(), x)) return;
                // The achievement message is filled with the description, then the name, and each
                // line is colour-coded and sent to the player.
                for (String s : Util.replaceAll(Util.replaceAll(Dragons.get().getMessages().achievement, "%description%", Dragons.get()
                        .getAch().getDescription(type.toString(), x)), "%name%", Dragons.get().getAch().getDisplayName(type.toString(), x))) {
                    player.getP().sendMessage(Util.colorString(s));
                }
                // Commands are dispatched as the console sender, so they run with console
                // permissions.
                Dragons.get().getAch().getCommands(type.toString(), x)
                        .forEach(command -> Bukkit.dispatchCommand(Bukkit.getConsoleSender(),
                                command.replaceAll("%player%", player.getP().getName())));
                break;
            // Same sequence as above, reading the Dragons wins counter.
            case DRAGONS_WINS:
                if (player.getDragonsWins() != x) return;
                if (!Dragons.get().getAch().containsAchievement(type.toString(), x)) return;
                if (!Dragons.get().getAch().isEnabled(type.toString(), x)) return;
                for (String s : Util.replaceAll(Util.replaceAll(Dragons.get().getMessages().achievement, "%description%", Dragons.get()
                        .getAch().getDescription(type.toString(), x)), "%name%", Dragons.get().getAch().getDisplayName(type.toString(), x))) {
                    player.getP().sendMessage(Util.colorString(s));
                }
                Dragons.get().getAch().getCommands(type.toString(), x)
                        .forEach(command -> Bukkit.dispatchCommand(Bukkit.getConsoleSender(),
                                command.replaceAll("%player%", player.getP().getName())));
                break;
            // Same sequence, reading the Dragon Escape games counter.
            case DRAGON_ESCAPE_GAMES:
                if (player.getDragonEscapeGamesPlayed() != x) return;
                if (!Dragons.get().getAch().containsAchievement(type.toString(), x)) return;
                if (!Dragons.get().getAch().isEnabled(type.toString(), x)) return;
                for (String s : Util.replaceAll(Util.replaceAll(Dragons.get().getMessages().achievement, "%description%", Dragons.get()
                        .getAch().getDescription(type.toString(), x)), "%name%", Dragons.get().getAch().getDisplayName(type.toString(), x))) {
                    player.getP().sendMessage(Util.colorString(s));
                }
                Dragons.get().getAch().getCommands(type.toString(), x)
                        .forEach(command -> Bukkit.dispatchCommand(Bukkit.getConsoleSender(),
                                command.replaceAll("%player%", player.getP().getName())));
                break;
            // Same sequence, reading the Dragon Escape wins counter.
            case DRAGON_ESCAPE_WINS:
                if (player.getDragonEscapeWins() != x) return;
                if (!Dragons.get().getAch().containsAchievement(type.toString(), x)) return;
                if (!Dragons.get().getAch().isEnabled(type.toString(), x)) return;
                for (String s : Util.replaceAll(Util.replaceAll(Dragons.get().getMessages().achievement, "%description%", Dragons.get()
                        .getAch().getDescription(type.toString(), x)), "%name%", Dragons.get().getAch().getDisplayName(type.toString(), x))) {
                    player.getP().sendMessage(Util.colorString(s));
                }
                Dragons.get().getAch().getCommands(type.toString(), x)
                        .forEach(command -> Bukkit.dispatchCommand(Bukkit.getConsoleSender(),
                                command.replaceAll("%player%", player.getP().getName())));
                break;
        }
    }


}

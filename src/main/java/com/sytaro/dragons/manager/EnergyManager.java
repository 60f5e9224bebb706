package com.sytaro.dragons.manager;

import com.sytaro.dragons.Dragons;
import com.sytaro.dragons.config.LanguageOptions;
import com.sytaro.dragons.util.Util;
import com.sytaro.dragons.util.scheduler.UpdateEvent;
import com.sytaro.dragons.util.scheduler.UpdateType;
import com.google.common.collect.Maps;

import java.util.Map;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

/**
 * Ability cooldowns per player. Time is counted in TICK updates, 50 ms each.
 */
public class EnergyManager implements Listener {

    private final Map<Player, Map<String, Recharge>> recharges = Maps.newHashMap();
    private long ticks;

    /**
     * True when the ability is ready, and then its cooldown of millis starts. With inform a player
     * who tries too early is told the time left, and told again when it is ready; with display the
     * action bar shows the recharge.
     */
    public boolean use(Player player, String ability, long millis, boolean inform, boolean display) {
        Map<String, Recharge> abilities = recharges.computeIfAbsent(player, p -> Maps.newHashMap());
        Recharge recharge = abilities.get(ability);
        if (recharge != null && recharge.left() > 0) {
            if (inform)
                player.sendMessage(Util.colorString(Dragons.get().getMessages().recharging
                        .replace("%prefix%", Dragons.get().getMessages().prefix)
                        .replace("%time%", format(recharge.left()))));
            return false;
        }
        if (millis > 0)
            abilities.put(ability, new Recharge(millis, inform, display));
        return true;
    }

    @EventHandler
    public void onUpdate(UpdateEvent event) {
        if (event.getType() != UpdateType.TICK)
            return;
        ticks++;
        recharges.forEach((player, abilities) -> abilities.entrySet().removeIf(entry -> {
            Recharge recharge = entry.getValue();
            long left = recharge.left();
            if (!player.isOnline())
                return left <= 0;
            if (left > 0) {
                if (recharge.display)
                    Util.displayProgress(entry.getKey(), 1D - (double) left / recharge.millis, format(left), false, player);
                return false;
            }
            if (recharge.inform)
                player.sendMessage(Util.colorString(Dragons.get().getMessages().rechargedAbility
                        .replace("%prefix%", Dragons.get().getMessages().prefix)
                        .replace("%ability%", entry.getKey())));
            return true;
        }));
        recharges.values().removeIf(Map::isEmpty);
    }

    /**
     * The time in the language's largest fitting unit, e.g. "1.5 Seconds".
     */
    private static String format(long millis) {
        LanguageOptions messages = Dragons.get().getMessages();
        if (millis < 1000)
            return millis + " " + messages.milliseconds;
        if (millis < 60_000)
            return Math.round(millis / 100D) / 10D + " " + messages.seconds;
        if (millis < 3_600_000)
            return Math.round(millis / 6_000D) / 10D + " " + messages.minutes;
        if (millis < 86_400_000)
            return Math.round(millis / 360_000D) / 10D + " " + messages.hours;
        return Math.round(millis / 8_640_000D) / 10D + " " + messages.days;
    }

    /**
     * One running cooldown: its length and the tick it started at.
     */
    private class Recharge {
        private final long millis, start;
        private final boolean inform, display;

        private Recharge(long millis, boolean inform, boolean display) {
            this.millis = millis;
            this.start = ticks;
            this.inform = inform;
            this.display = display;
        }

        private long left() {
            return Math.max(0, millis - (ticks - start) * 50);
        }
    }
}

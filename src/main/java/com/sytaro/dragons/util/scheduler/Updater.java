package com.sytaro.dragons.util.scheduler;

import org.bukkit.plugin.Plugin;

/**
 * Scheduled every tick; fires an UpdateEvent for each UpdateType whose period has passed since it
 * last fired. Every type fires on the first run, then once per period.
 */
public class Updater implements Runnable {
    private final Plugin plugin;
    private long tick;

    public Updater(Plugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public void run() {
        for (UpdateType type : UpdateType.values()) {
            if (tick % type.getTicks() == 0)
                plugin.getServer().getPluginManager().callEvent(new UpdateEvent(type));
        }
        tick++;
    }
}

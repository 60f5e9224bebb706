package com.sytaro.dragons.util;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Runs a task on the main thread after a delay in ticks, once or a limited number of times with
 * the delay between runs.
 */
public class Runner {

    private final Plugin plugin;
    private long delay;
    private int limit = 1;

    public Runner(Plugin plugin) {
        this.plugin = plugin;
    }

    public static Runner make(Plugin plugin) {
        return new Runner(plugin);
    }

    public Runner delay(long ticks) {
        this.delay = ticks;
        return this;
    }

    public Runner limit(int times) {
        this.limit = times;
        return this;
    }

    /**
     * The task is cancelled before its last run, so a failing task does not repeat.
     */
    public void run(Runnable task) {
        new BukkitRunnable() {
            private int runs;

            @Override
            public void run() {
                if (++runs >= limit) {
                    cancel();
                }
                if (runs <= limit) {
                    task.run();
                }
            }
        }.runTaskTimer(plugin, delay, Math.max(1, delay));
    }
}

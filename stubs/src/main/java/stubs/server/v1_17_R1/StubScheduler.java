// Stands in for Bukkit's scheduler (CraftScheduler): sync tasks run in tick order on the main thread, async tasks on a pool.
package stubs.server.v1_17_R1;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

/**
 * Sync tasks wait in a queue ordered by due tick, then scheduling order, and run only when runDue
 * is called for a tick; async tasks are handed to a daemon pool.
 */
class StubScheduler implements BukkitScheduler {
    private final StubServer server;
    private final AtomicInteger ids = new AtomicInteger();
    private final PriorityQueue<Task> queue = new PriorityQueue<>(
            Comparator.comparingLong((Task t) -> t.due).thenComparingLong(t -> t.sequence));
    private final ExecutorService pool = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "Stub Scheduler Thread");
        thread.setDaemon(true);
        return thread;
    });
    private final Map<Integer, Task> live = new ConcurrentHashMap<>();
    private long sequence;

    StubScheduler(StubServer server) {
        this.server = server;
    }

    /** Runs (or hands to the pool) every task due by this tick, in due order then scheduling order. */
    void runDue(long tick) {
        while (true) {
            Task task;
            synchronized (this) {
                task = queue.peek();
                if (task == null || task.due > tick) {
                    return;
                }
                queue.poll();
            }
            if (task.cancelled) {
                live.remove(task.id);
                continue;
            }
            if (task.sync) {
                task.execute();
            } else {
                pool.execute(task::execute);
            }
            if (task.period > 0 && !task.cancelled) {
                synchronized (this) {
                    task.due = tick + task.period;
                    task.sequence = sequence++;
                    queue.add(task);
                }
            } else {
                live.remove(task.id);
            }
        }
    }

    void shutdown() {
        synchronized (this) {
            queue.clear();
        }
        live.clear();
        pool.shutdown();
        try {
            pool.awaitTermination(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private BukkitTask schedule(Plugin plugin, Runnable runnable, boolean sync, long delay, long period) {
        // Bukkit also throws IllegalPluginAccessException when the plug-in is not enabled; here a
        // disabled plug-in can still schedule tasks.
        if (plugin == null || runnable == null) {
            throw new IllegalArgumentException("Plugin and task cannot be null");
        }
        Task task = new Task(ids.incrementAndGet(), plugin, runnable, sync, period <= 0 ? 0 : period);
        // Such a task goes straight to the pool and is never put in live, so cancelTask with its
        // id finds nothing; in Bukkit it waits for the next tick and can be cancelled until then.
        if (!sync && delay <= 0 && period <= 0) {
            pool.execute(task::execute);
            return task;
        }
        live.put(task.id, task);
        synchronized (this) {
            task.due = server.currentTick + Math.max(1, delay);
            task.sequence = sequence++;
            queue.add(task);
        }
        return task;
    }

    @Override
    public void cancelTask(int taskId) {
        Task task = live.remove(taskId);
        if (task != null) {
            task.cancelled = true;
        }
    }

    public void cancelTasks(Plugin plugin) {
        for (Task task : new ArrayList<>(live.values())) {
            if (task.owner.equals(plugin)) {
                cancelTask(task.id);
            }
        }
    }

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return schedule(plugin, task, true, 0, 0);
    }

    @Override
    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        return schedule(plugin, task, false, 0, 0);
    }

    @Override
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return schedule(plugin, task, true, delay, 0);
    }

    @Override
    public BukkitTask runTaskLaterAsynchronously(Plugin plugin, Runnable task, long delay) {
        return schedule(plugin, task, false, delay, 0);
    }

    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(plugin, task, true, delay, Math.max(1, period));
    }

    @Override
    public BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(plugin, task, false, delay, Math.max(1, period));
    }

    /** One scheduled task; a cancelled one stays in the queue until its turn and is then dropped. */
    private class Task implements BukkitTask {
        final int id;
        final Plugin owner;
        final Runnable runnable;
        final boolean sync;
        final long period;
        long due;
        long sequence;
        volatile boolean cancelled;

        Task(int id, Plugin owner, Runnable runnable, boolean sync, long period) {
            this.id = id;
            this.owner = owner;
            this.runnable = runnable;
            this.sync = sync;
            this.period = period;
        }

        void execute() {
            if (cancelled) {
                return;
            }
            try {
                runnable.run();
            } catch (Throwable t) {
                server.logger().log(Level.WARNING, "Task #" + id + " for " + owner.getDescription().getFullName()
                        + " generated an exception: " + t, t);
            }
        }

        @Override
        public int getTaskId() {
            return id;
        }

        @Override
        public boolean isCancelled() {
            return cancelled;
        }

    }
}

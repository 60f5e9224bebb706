package com.sytaro.dragons.util.scheduler;

/**
 * The periods Updater fires UpdateEvents at, counted in server ticks (20 a second).
 */
public enum UpdateType {
    /** Every tick. */
    TICK(1),
    /** Every 5 ticks (0.25 s). */
    FASTER(5),
    /** Every 10 ticks (0.5 s). */
    FAST(10),
    /** Every second. */
    SEC(20),
    /** Every 4 seconds; Dragons mode spawns at most one new dragon per SLOW update. */
    SLOW(80);

    private final int ticks;

    UpdateType(int ticks) {
        this.ticks = ticks;
    }

    public int getTicks() {
        return ticks;
    }
}

package com.sytaro.dragons.util;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.Location;

public class MathUtils {

    public static boolean isInteger(String string) {
        try {
            Integer.parseInt(string);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * The distance between two locations; Double.MAX_VALUE when they are in different worlds.
     */
    public static double offset(Location a, Location b) {
        if (!Objects.equals(a.getWorld(), b.getWorld())) {
            return Double.MAX_VALUE;
        }
        double x = a.getX() - b.getX();
        double y = a.getY() - b.getY();
        double z = a.getZ() - b.getZ();
        return Math.sqrt(x * x + y * y + z * z);
    }

    /**
     * A random element, or null for an empty list.
     */
    public static <T> T random(List<T> list) {
        return list.isEmpty() ? null : list.get(ThreadLocalRandom.current().nextInt(list.size()));
    }

    /**
     * A random number below 100000, short enough to append to an objective name.
     */
    public static int random() {
        return ThreadLocalRandom.current().nextInt(100000);
    }
}

package com.sytaro.dragons.util;

import java.util.Random;

import org.bukkit.Color;
import org.bukkit.FireworkEffect;
import org.bukkit.Location;
import org.bukkit.entity.Firework;
import org.bukkit.inventory.meta.FireworkMeta;

/**
 * Spawns firework rockets carrying one effect.
 */
public class FireworkUtils {

    private static final Random random = new Random();

    /**
     * Launches a rocket (power 1) with a random shape, colour, flicker and trail.
     */
    public static void spawnRandomFirework(Location location) {
        FireworkEffect.Type[] types = FireworkEffect.Type.values();
        spawn(location, FireworkEffect.builder().with(types[random.nextInt(types.length)])
                .withColor(Color.fromRGB(random.nextInt(0x1000000))).flicker(random.nextBoolean())
                .trail(random.nextBoolean()).build());
    }

    /**
     * Bursts the effect at the location at once: the rocket is detonated as soon as it is spawned.
     */
    public static void playFirework(Location location, FireworkEffect.Type type, Color color, boolean flicker,
                                    boolean trail) {
        spawn(location, FireworkEffect.builder().with(type).withColor(color).flicker(flicker).trail(trail).build())
                .detonate();
    }

    private static Firework spawn(Location location, FireworkEffect effect) {
        Firework firework = location.getWorld().spawn(location, Firework.class);
        FireworkMeta meta = firework.getFireworkMeta();
        meta.addEffect(effect);
        meta.setPower(1);
        firework.setFireworkMeta(meta);
        return firework;
    }
}

package com.sytaro.dragons.util;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.json.simple.JSONObject;

/**
 * Locations stored as JSON text: world, x, y, z, and yaw and pitch when asked for.
 */
public class LocationUtils {

    @SuppressWarnings("unchecked")
    public static String saveLocation(Location location, boolean direction) {
        JSONObject json = new JSONObject();
        json.put("world", location.getWorld().getName());
        json.put("x", location.getX());
        json.put("y", location.getY());
        json.put("z", location.getZ());
        if (direction) {
            json.put("yaw", location.getYaw());
            json.put("pitch", location.getPitch());
        }
        return json.toJSONString();
    }

    /**
     * The world is looked up by name. Throws when json is null or lacks a coordinate.
     */
    public static Location getLocation(JSONObject json, boolean direction) {
        Location location = new Location(Bukkit.getWorld((String) json.get("world")),
                ((Number) json.get("x")).doubleValue(),
                ((Number) json.get("y")).doubleValue(),
                ((Number) json.get("z")).doubleValue());
        if (direction) {
            location.setYaw(((Number) json.get("yaw")).floatValue());
            location.setPitch(((Number) json.get("pitch")).floatValue());
        }
        return location;
    }
}

package com.sytaro.dragons.util;

import org.bukkit.Bukkit;

/**
 * Looks up server internals by name for the running server's version.
 */
public class ReflectionUtils {

    /**
     * The class net.minecraft.server.VERSION.NAME, VERSION being the last segment of the server
     * class's package (e.g. v1_8_R3). Only pre-1.17 servers lay their classes out this way.
     */
    public static Class<?> getMinecraftClass(String name) throws ClassNotFoundException {
        String serverPackage = Bukkit.getServer().getClass().getPackage().getName();
        String version = serverPackage.substring(serverPackage.lastIndexOf('.') + 1);
        return Class.forName("net.minecraft.server." + version + "." + name);
    }
}

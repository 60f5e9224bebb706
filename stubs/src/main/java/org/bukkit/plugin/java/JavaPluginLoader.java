// Stand-in for Spigot 1.17's org.bukkit.plugin.java.JavaPluginLoader: the server enables and
// disables JavaPlugins through it (the server itself loads the classes and plugin.yml).
package org.bukkit.plugin.java;

import org.bukkit.Server;
import org.bukkit.plugin.Plugin;

public final class JavaPluginLoader {
    public JavaPluginLoader(Server instance) {
    }

    /** Marks the plug-in enabled, then runs its onEnable; what onEnable throws reaches the caller. */
    public void enablePlugin(Plugin plugin) {
        if (!(plugin instanceof JavaPlugin)) {
            throw new IllegalArgumentException("Plugin is not associated with this PluginLoader");
        }
        ((JavaPlugin) plugin).changeState(true);
    }

    /** Marks the plug-in disabled, then runs its onDisable; what onDisable throws reaches the caller. */
    public void disablePlugin(Plugin plugin) {
        if (!(plugin instanceof JavaPlugin)) {
            throw new IllegalArgumentException("Plugin is not associated with this PluginLoader");
        }
        ((JavaPlugin) plugin).changeState(false);
    }
}

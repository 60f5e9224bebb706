// Stand-in for Spigot 1.17's org.bukkit.plugin.ServicesManager: only the members Dragons and the
// server call.
package org.bukkit.plugin;

public interface ServicesManager {
    <T> void register(Class<T> service, T provider, Plugin plugin, ServicePriority priority);

    /** The registration of the highest priority for the service, or null. */
    <T> RegisteredServiceProvider<T> getRegistration(Class<T> service);
}

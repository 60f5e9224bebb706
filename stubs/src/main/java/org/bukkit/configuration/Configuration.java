// Stand-in for Spigot 1.17's org.bukkit.configuration.Configuration: a root section.
package org.bukkit.configuration;

public interface Configuration extends ConfigurationSection {
}

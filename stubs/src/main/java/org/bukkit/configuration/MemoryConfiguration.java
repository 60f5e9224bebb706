// Stand-in for Spigot 1.17's org.bukkit.configuration.MemoryConfiguration: a root section in memory.
package org.bukkit.configuration;

public class MemoryConfiguration extends MemorySection implements Configuration {
    public MemoryConfiguration() {
    }
}

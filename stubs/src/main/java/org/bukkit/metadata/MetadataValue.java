// Stand-in for Spigot 1.17's org.bukkit.metadata.MetadataValue: only the members Dragons calls.
package org.bukkit.metadata;

import org.bukkit.plugin.Plugin;

public interface MetadataValue {
    Object value();

    Plugin getOwningPlugin();
}

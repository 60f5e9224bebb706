// Stand-in for Spigot 1.17's org.bukkit.plugin.messaging.Messenger: only the members Dragons and the
// server call.
package org.bukkit.plugin.messaging;

import org.bukkit.plugin.Plugin;

public interface Messenger {
    void registerOutgoingPluginChannel(Plugin plugin, String channel);
}

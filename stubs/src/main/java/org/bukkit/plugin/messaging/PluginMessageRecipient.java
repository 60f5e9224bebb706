// Stand-in for Spigot 1.17's org.bukkit.plugin.messaging.PluginMessageRecipient.
package org.bukkit.plugin.messaging;

import org.bukkit.plugin.Plugin;

public interface PluginMessageRecipient {
    void sendPluginMessage(Plugin source, String channel, byte[] message);
}

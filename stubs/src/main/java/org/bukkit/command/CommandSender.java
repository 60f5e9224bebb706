// Stand-in for Spigot 1.17's org.bukkit.command.CommandSender: only the members Dragons calls.
package org.bukkit.command;

import org.bukkit.permissions.Permissible;

public interface CommandSender extends Permissible {
    void sendMessage(String message);

    String getName();
}

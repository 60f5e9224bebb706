// Stand-in for Spigot 1.17's org.bukkit.command.PluginCommandYamlParser: builds a plug-in's commands
// from the commands section of its plugin.yml.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.bukkit.plugin.Plugin;

public class PluginCommandYamlParser {

    /** One PluginCommand per command of the description, with its aliases (a string or a list). */
    public static List<Command> parse(Plugin plugin) {
        List<Command> pluginCmds = new ArrayList<>();
        Map<String, Map<String, Object>> map = plugin.getDescription().getCommands();
        if (map == null) {
            return pluginCmds;
        }
        for (Map.Entry<String, Map<String, Object>> entry : map.entrySet()) {
            PluginCommand newCmd = new PluginCommand(entry.getKey(), plugin);
            Object aliases = entry.getValue() == null ? null : entry.getValue().get("aliases");
            List<String> aliasList = new ArrayList<>();
            if (aliases instanceof List) {
                for (Object o : (List<?>) aliases) {
                    aliasList.add(o.toString());
                }
            } else if (aliases != null) {
                Collections.addAll(aliasList, aliases.toString().split(","));
            }
            newCmd.setAliases(aliasList);
            pluginCmds.add(newCmd);
        }
        return pluginCmds;
    }
}

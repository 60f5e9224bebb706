// Stand-in for HolographicDisplays' com.gmail.filoghost.holographicdisplays.api.HologramsAPI: only the
// placeholder registry Dragons uses, plus replacePlaceholders for the server's holo command.
package com.gmail.filoghost.holographicdisplays.api;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.gmail.filoghost.holographicdisplays.api.placeholder.PlaceholderReplacer;

import org.bukkit.plugin.Plugin;

public class HologramsAPI {
    private static final List<Registered> PLACEHOLDERS = new CopyOnWriteArrayList<>();

    private static final class Registered {
        private final Plugin plugin;
        private final String text;
        private final PlaceholderReplacer replacer;

        private Registered(Plugin plugin, String text, PlaceholderReplacer replacer) {
            this.plugin = plugin;
            this.text = text;
            this.replacer = replacer;
        }
    }

    /**
     * Keeps the replacer for the placeholder text; a text registered before (by a plug-in loaded
     * earlier) is replaced. The refresh rate is ignored: replacement happens on demand.
     */
    public static boolean registerPlaceholder(Plugin plugin, String textPlaceholder, double refreshRate,
                                              PlaceholderReplacer replacer) {
        if (plugin == null || textPlaceholder == null || replacer == null) {
            throw new NullPointerException("plugin, placeholder and replacer cannot be null");
        }
        PLACEHOLDERS.removeIf(registered -> registered.text.equals(textPlaceholder));
        PLACEHOLDERS.add(new Registered(plugin, textPlaceholder, replacer));
        return true;
    }

    public static Collection<String> getRegisteredPlaceholders(Plugin plugin) {
        List<String> result = new ArrayList<>();
        for (Registered registered : PLACEHOLDERS) {
            if (registered.plugin.equals(plugin)) {
                result.add(registered.text);
            }
        }
        return result;
    }

    public static void unregisterPlaceholders(Plugin plugin) {
        PLACEHOLDERS.removeIf(registered -> registered.plugin.equals(plugin));
    }

    /** Stand-in hook for the server's holo command: each registered placeholder in the text replaced. */
    public static String replacePlaceholders(String text) {
        String result = text;
        for (Registered registered : PLACEHOLDERS) {
            if (result.contains(registered.text)) {
                String value = registered.replacer.update();
                result = result.replace(registered.text, value == null ? "null" : value);
            }
        }
        return result;
    }
}

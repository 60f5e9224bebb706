// Stand-in for PlaceholderAPI's me.clip.placeholderapi.PlaceholderAPI: the registry of expansions
// and the replacement of %identifier_params% placeholders.
package me.clip.placeholderapi;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.OfflinePlayer;

public final class PlaceholderAPI {
    private static final Pattern PLACEHOLDER_PATTERN = Pattern.compile("[%]([^%]+)[%]");
    private static final Map<String, PlaceholderExpansion> EXPANSIONS = new ConcurrentHashMap<>();

    private PlaceholderAPI() {
    }

    /** Keeps the expansion under its identifier (ignoring case), replacing an earlier one. */
    public static boolean registerExpansion(PlaceholderExpansion expansion) {
        EXPANSIONS.put(expansion.getIdentifier().toLowerCase(Locale.ROOT), expansion);
        return true;
    }

    public static boolean unregisterExpansion(PlaceholderExpansion expansion) {
        return EXPANSIONS.remove(expansion.getIdentifier().toLowerCase(Locale.ROOT), expansion);
    }

    /**
     * Replaces each %identifier_params% of a registered expansion with its onRequest value; unknown
     * placeholders and null values stay as written.
     */
    public static String setPlaceholders(OfflinePlayer player, String text) {
        if (text == null) {
            return null;
        }
        Matcher matcher = PLACEHOLDER_PATTERN.matcher(text);
        StringBuilder builder = new StringBuilder();
        while (matcher.find()) {
            String format = matcher.group(1);
            int index = format.indexOf('_');
            String replacement = null;
            if (index > 0 && index < format.length()) {
                PlaceholderExpansion expansion = EXPANSIONS.get(format.substring(0, index).toLowerCase(Locale.ROOT));
                if (expansion != null) {
                    replacement = expansion.onRequest(player, format.substring(index + 1));
                }
            }
            matcher.appendReplacement(builder, Matcher.quoteReplacement(replacement == null ? matcher.group()
                    : replacement));
        }
        matcher.appendTail(builder);
        return builder.toString();
    }
}

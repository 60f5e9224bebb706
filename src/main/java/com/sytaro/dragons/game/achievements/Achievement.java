/*
 * Loads the achievement definitions from achievements.yml in the plugin data folder and answers
 * lookups against them. loadAll must run first, because it sets both the file and the config that
 * every getter and save uses. When the file is absent, loadAll also fills in default entries and
 * writes them out. Keys take the form section.count.field, and each lookup rebuilds that path from
 * its arguments.
 */
package com.sytaro.dragons.game.achievements;

import com.sytaro.dragons.Dragons;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

import lombok.SneakyThrows;
import org.bukkit.configuration.file.YamlConfiguration;

public class Achievement {

    private File file;
    private YamlConfiguration config;

    /**
     * SneakyThrows lets checked exceptions that are not caught below leave this method without
     * being declared, such as an IOException thrown while closing the reader.
     */
    @SneakyThrows
    public void loadAll() {

        file = new File(Dragons.get().getDataFolder() + File.separator + "achievements.yml");

        // The UTF-8 reader is tried first. A missing file raises FileNotFoundException, which
        // hands loading to the plain File overload instead.
        try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            config = YamlConfiguration.loadConfiguration(reader);
        } catch (UnsupportedEncodingException | FileNotFoundException e) {
            config = YamlConfiguration.loadConfiguration(file);
        }


        // Load defaults
        if (!file.exists()) {
            // The existence test comes after loading. A missing file therefore leaves an empty
            // config, the defaults are added to it, and the save creates the file.
            loadDefaults();
        }
    }

    public YamlConfiguration getConfig() {
        return config;
    }

    private void loadDefaults() {

        // Dragons Wins
        config.set("dragons_wins.1.enabled", true);
        config.set("dragons_wins.1.display-name", "&8&lThe Survivor");
        config.set("dragons_wins.1.description", "&7First Dragons win.");
        config.set("dragons_wins.1.commands", Collections.singletonList("dragons coins add %player% 100"));
        config.set("dragons_wins.3.enabled", true);
        config.set("dragons_wins.3.display-name", "&8&lThe 3x Survivor");
        config.set("dragons_wins.3.description", "&7Win 3 games of Dragons");
        config.set("dragons_wins.3.commands", Collections.singletonList("dragons coins add %player% 300"));

        // Dragons Games
        config.set("dragons_games.10.enabled", true);
        config.set("dragons_games.10.display-name", "&8&lDragon Hunter");
        config.set("dragons_games.10.description", "&7Play 10 games of Dragons");
        config.set("dragons_games.10.commands", Collections.singletonList("dragons coins add %player% 80"));

        // Escape Wins
        config.set("dragon_escape_wins.1.enabled", true);
        config.set("dragon_escape_wins.1.display-name", "&8&lThe Survivor");
        config.set("dragon_escape_wins.1.description", "&7First Dragons win.");
        config.set("dragon_escape_wins.1.commands", Collections.singletonList("dragons coins add %player% 100"));
        config.set("dragon_escape_wins.3.enabled", true);
        config.set("dragon_escape_wins.3.display-name", "&8&lGame Master");
        config.set("dragon_escape_wins.3.description", "&7Win 3 games of Dragon Escape");
        config.set("dragon_escape_wins.3.commands", Collections.singletonList("dragons coins add %player% 300"));

        // Escape Games
        config.set("dragon_escape_games.10.enabled", true);
        config.set("dragon_escape_games.10.display-name", "&8&lVeteran");
        config.set("dragon_escape_games.10.description", "&7Play 10 games of Dragon Escape");
        config.set("dragon_escape_games.10.commands", Collections.singletonList("dragons coins add %player% 80"));

        save();

    }

    /**
     * Presence is judged by the display-name key alone. For example, type DRAGONS_WINS with count
     * 3 checks dragons_wins.3.display-name.
     */
    public boolean containsAchievement(String type, int count) {
        return config.contains(type.toLowerCase() + "." + count + ".display-name");
    }

    /**
     * A missing enabled key reads as false, so an entry must set it to true to be active.
     */
    public boolean isEnabled(String type, int count) {
        return config.getBoolean(type.toLowerCase() + "." + count + ".enabled");
    }

    public List<String> getCommands(String type, int count) {
        return config.getStringList(type.toLowerCase() + "." + count + ".commands");
    }

    public String getDescription(String type, int count) {
        return config.getString(type.toLowerCase() + "." + count + ".description");
    }

    public String getDisplayName(String type, int count) {
        return config.getString(type.toLowerCase() + "." + count + ".display-name");
    }

    /**
     * Write failures are caught and discarded, so callers cannot tell whether the file on disk
     * matches the config.
     */
    public void save() {
        try {
            config.save(file);
        } catch (Exception ignored) {
        }
    }
}

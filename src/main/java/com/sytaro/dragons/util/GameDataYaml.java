/*
 * Backs one arena's data with a Bukkit YamlConfiguration that is read once, when the object is
 * made. Every getter and setter works on that in-memory copy, and nothing reaches the disk until
 * save() writes the whole configuration back to the same file. For an absent path the getters
 * return YamlConfiguration's defaults: null for strings, 0 for numbers, false for booleans and an
 * empty list.
 */
package com.sytaro.dragons.util;

import com.sytaro.dragons.Dragons;
import com.sytaro.dragons.game.GameType;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import org.bukkit.configuration.file.YamlConfiguration;

/**
 * An arena's data file, maps/<mode>/<name>/<name>.yml in the plugin folder, beside the arena's
 * saved world maps/<mode>/<name>/<name>.
 */
public class GameDataYaml implements GameDataFile {

    /**
     * Kept so save() writes back to the path the data was read from.
     */
    private final File file;
    private final YamlConfiguration yaml;

    private GameDataYaml(File file) {
        this.file = file;
        // A file that does not exist yet loads as an empty configuration, which is how a freshly
        // created arena starts.
        this.yaml = YamlConfiguration.loadConfiguration(file);
    }

    /**
     * Reads the arena's file, or starts an empty one that save() creates.
     */
    public static GameDataFile getMap(String name, GameType type) {
        return new GameDataYaml(new File(Dragons.get().getGM().getMapFolder(),
                type.toString() + File.separator + name + File.separator + name + ".yml"));
    }

    /**
     * Delegates to set, so adding to a path that already holds a value replaces it instead of
     * appending.
     */
    @Override
    public void add(String path, Object value) {
        set(path, value);
    }

    /**
     * Only the in-memory configuration changes; Bukkit removes the path when value is null.
     */
    @Override
    public void set(String path, Object value) {
        yaml.set(path, value);
    }

    /**
     * Creates the arena's folder when needed; a failure is logged.
     */
    @Override
    public void save() {
        try {
            file.getParentFile().mkdirs();
            yaml.save(file);
        } catch (IOException e) {
            Dragons.get().getLogger().log(Level.SEVERE, "Could not save " + file, e);
        }
    }

    @Override
    public boolean contains(String path) {
        return yaml.contains(path);
    }

    @Override
    public String getString(String path) {
        return yaml.getString(path);
    }

    @Override
    public int getInteger(String path) {
        return yaml.getInt(path);
    }

    @Override
    public double getDouble(String path) {
        return yaml.getDouble(path);
    }

    @Override
    public boolean getBoolean(String path) {
        return yaml.getBoolean(path);
    }

    @Override
    public List<String> getStringList(String path) {
        return new ArrayList<>(yaml.getStringList(path));
    }

    @Override
    public void createNewStringList(String path, List<String> list) {
        yaml.set(path, list);
    }
}

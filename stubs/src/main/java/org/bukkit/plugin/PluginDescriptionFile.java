// Stand-in for Spigot 1.17's org.bukkit.plugin.PluginDescriptionFile: a plugin.yml read with snakeyaml
// (name, version, main, author/authors, depend, softdepend, commands).
package org.bukkit.plugin;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;

public final class PluginDescriptionFile {
    private String name;
    private String main;
    private String version;
    private final List<String> authors = new ArrayList<>();
    private List<String> depend = Collections.emptyList();
    private List<String> softDepend = Collections.emptyList();
    private Map<String, Map<String, Object>> commands = Collections.emptyMap();

    public PluginDescriptionFile(InputStream stream) throws InvalidDescriptionException {
        this(new InputStreamReader(stream, StandardCharsets.UTF_8));
    }

    public PluginDescriptionFile(Reader reader) throws InvalidDescriptionException {
        Object loaded;
        try {
            loaded = new Yaml().load(reader);
        } catch (YAMLException e) {
            throw new InvalidDescriptionException(e, "plugin.yml is not valid YAML");
        }
        if (!(loaded instanceof Map)) {
            throw new InvalidDescriptionException("plugin.yml is not a map");
        }
        loadMap((Map<?, ?>) loaded);
    }

    public PluginDescriptionFile(String pluginName, String pluginVersion, String mainClass) {
        this.name = pluginName.replace(' ', '_');
        this.version = pluginVersion;
        this.main = mainClass;
    }

    private void loadMap(Map<?, ?> map) throws InvalidDescriptionException {
        name = required(map, "name").replace(' ', '_');
        if (!name.matches("^[A-Za-z0-9 _.-]+$")) {
            throw new InvalidDescriptionException("name '" + name + "' contains invalid characters.");
        }
        version = required(map, "version");
        // Spigot also rejects a main class inside the org.bukkit namespace; this stub does not
        // check it.
        main = required(map, "main");
        if (map.get("author") != null) {
            authors.add(map.get("author").toString());
        }
        authors.addAll(stringList(map.get("authors")));
        // Spigot requires a list here, replaces spaces in each name with underscores and throws on
        // a single value; this stub takes a scalar as a one-name list and keeps the spaces.
        depend = stringList(map.get("depend"));
        softDepend = stringList(map.get("softdepend"));
        Object cmds = map.get("commands");
        // A commands value that is not a map is skipped here; Spigot throws
        // InvalidDescriptionException for it.
        if (cmds instanceof Map) {
            Map<String, Map<String, Object>> parsed = new LinkedHashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) cmds).entrySet()) {
                Map<String, Object> props = new LinkedHashMap<>();
                if (entry.getValue() instanceof Map) {
                    for (Map.Entry<?, ?> prop : ((Map<?, ?>) entry.getValue()).entrySet()) {
                        props.put(prop.getKey().toString(), prop.getValue());
                    }
                }
                parsed.put(entry.getKey().toString(), props);
            }
            commands = parsed;
        }
    }

    private static String required(Map<?, ?> map, String key) throws InvalidDescriptionException {
        Object value = map.get(key);
        if (value == null) {
            throw new InvalidDescriptionException(key + " is not defined");
        }
        return value.toString();
    }

    private static List<String> stringList(Object value) {
        List<String> list = new ArrayList<>();
        if (value instanceof Iterable) {
            for (Object o : (Iterable<?>) value) {
                list.add(o.toString());
            }
        } else if (value != null) {
            list.add(value.toString());
        }
        return list;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public String getMain() {
        return main;
    }

    /**
     * The lists and maps returned here are mutable; Spigot's are immutable.
     */
    public List<String> getAuthors() {
        return authors;
    }

    /** Names of the plug-ins this one needs, enabled before it. */
    public List<String> getDepend() {
        return depend;
    }

    /** Command name to its properties (description, usage, aliases, ...). */
    public Map<String, Map<String, Object>> getCommands() {
        return commands;
    }

    public String getFullName() {
        return name + " v" + version;
    }
}

package com.sytaro.dragons.config;

import java.io.File;
import java.io.IOException;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * A YAML file mirrored by the public fields of a subclass; each annotated field is read from and
 * written to the path its annotation names.
 */
public abstract class Configuration {

    /**
     * The dotted path of a field in the file.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    public @interface ConfigOptions {
        String name();
    }

    private final File file;

    public Configuration(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }

    /**
     * Reads every annotated field from the file and writes the missing ones with the field's
     * current value. A value that does not fit its field leaves the field as it was and is
     * reported once every other field is read.
     */
    public void load() throws InvalidConfigurationException {
        YamlConfiguration yaml = read();
        boolean missing = false;
        String invalid = null;
        for (Field field : getClass().getFields()) {
            ConfigOptions option = field.getAnnotation(ConfigOptions.class);
            if (option == null) {
                continue;
            }
            try {
                if (yaml.contains(option.name())) {
                    field.set(this, convert(field.getType(), yaml.get(option.name())));
                } else {
                    yaml.set(option.name(), field.get(this));
                    missing = true;
                }
            } catch (IllegalArgumentException | IllegalAccessException e) {
                if (invalid == null) {
                    invalid = option.name();
                }
            }
        }
        if (missing) {
            write(yaml);
        }
        if (invalid != null) {
            throw new InvalidConfigurationException("Invalid value at " + invalid + " in " + file.getName());
        }
    }

    /**
     * Writes every annotated field to the file, keeping the file's other entries.
     */
    public void save() throws InvalidConfigurationException {
        YamlConfiguration yaml = read();
        for (Field field : getClass().getFields()) {
            ConfigOptions option = field.getAnnotation(ConfigOptions.class);
            if (option == null) {
                continue;
            }
            try {
                yaml.set(option.name(), field.get(this));
            } catch (IllegalAccessException e) {
                throw new InvalidConfigurationException(e);
            }
        }
        write(yaml);
    }

    private YamlConfiguration read() throws InvalidConfigurationException {
        YamlConfiguration yaml = new YamlConfiguration();
        if (file.exists()) {
            try {
                yaml.load(file);
            } catch (IOException e) {
                throw new InvalidConfigurationException(e);
            }
        }
        return yaml;
    }

    private void write(YamlConfiguration yaml) throws InvalidConfigurationException {
        try {
            file.getAbsoluteFile().getParentFile().mkdirs();
            yaml.save(file);
        } catch (IOException e) {
            throw new InvalidConfigurationException(e);
        }
    }

    /**
     * Turns a value read from the file into the field's type; values written as text, such as
     * "300" or "false", are parsed. Throws IllegalArgumentException when it cannot.
     */
    private static Object convert(Class<?> type, Object value) {
        if (value == null) {
            throw new IllegalArgumentException("null");
        }
        String text = String.valueOf(value).trim();
        if (type == String.class) {
            return String.valueOf(value);
        } else if (type == int.class) {
            return value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(text);
        } else if (type == double.class) {
            return value instanceof Number ? ((Number) value).doubleValue() : Double.parseDouble(text);
        } else if (type == boolean.class) {
            if (value instanceof Boolean) {
                return value;
            }
            if (!text.equalsIgnoreCase("true") && !text.equalsIgnoreCase("false")) {
                throw new IllegalArgumentException(text);
            }
            return Boolean.parseBoolean(text);
        } else if (type == List.class) {
            List<String> list = new ArrayList<>();
            for (Object element : value instanceof Collection ? (Collection<?>) value : Collections.singletonList(value)) {
                list.add(String.valueOf(element));
            }
            return list;
        }
        return value;
    }
}

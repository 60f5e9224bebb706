package com.sytaro.dragons.util;

import java.util.List;

/**
 * An arena's data: values under dotted paths, written to disk by save().
 */
public interface GameDataFile {

    void add(String path, Object value);

    void set(String path, Object value);

    void save();

    boolean contains(String path);

    String getString(String path);

    int getInteger(String path);

    double getDouble(String path);

    boolean getBoolean(String path);

    /**
     * A mutable copy; changes are stored by passing it to set.
     */
    List<String> getStringList(String path);

    void createNewStringList(String path, List<String> list);
}

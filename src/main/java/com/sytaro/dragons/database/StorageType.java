package com.sytaro.dragons.database;

/**
 * The database kinds that Storage.Type may name.
 */
public enum StorageType {
    SQLITE,
    MYSQL;

    /**
     * Matches the name in any case, e.g. "SQLite" or "MySQL"; null when nothing matches.
     */
    public static StorageType fromString(String type) {
        for (StorageType storage : values()) {
            if (storage.name().equalsIgnoreCase(type)) {
                return storage;
            }
        }
        return null;
    }
}

// Stand-in for Spigot 1.17's org.bukkit.metadata.Metadatable: only the members Dragons calls.
package org.bukkit.metadata;

public interface Metadatable {
    void setMetadata(String metadataKey, MetadataValue newMetadataValue);

    boolean hasMetadata(String metadataKey);
}

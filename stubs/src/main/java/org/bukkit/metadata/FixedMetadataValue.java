// Stand-in for Spigot 1.17's org.bukkit.metadata.FixedMetadataValue: a value that never changes.
package org.bukkit.metadata;

import java.lang.ref.WeakReference;

import org.bukkit.plugin.Plugin;

public class FixedMetadataValue implements MetadataValue {
    private final WeakReference<Plugin> owningPlugin;
    private final Object internalValue;

    public FixedMetadataValue(Plugin owningPlugin, Object value) {
        if (owningPlugin == null) {
            throw new IllegalArgumentException("owningPlugin cannot be null");
        }
        this.owningPlugin = new WeakReference<>(owningPlugin);
        this.internalValue = value;
    }

    @Override
    public Object value() {
        return internalValue;
    }

    @Override
    public Plugin getOwningPlugin() {
        return owningPlugin.get();
    }
}

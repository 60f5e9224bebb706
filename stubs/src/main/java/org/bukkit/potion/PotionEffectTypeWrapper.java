// Stand-in for Spigot 1.17's org.bukkit.potion.PotionEffectTypeWrapper: a named vanilla effect type.
package org.bukkit.potion;

public class PotionEffectTypeWrapper extends PotionEffectType {
    private final String name;

    protected PotionEffectTypeWrapper(int id, String name) {
        super(id);
        this.name = name;
        register(this);
    }

    @Override
    public String getName() {
        return name;
    }
}

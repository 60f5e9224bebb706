// Stand-in for Spigot 1.17's org.bukkit.FireworkEffect: only the members Dragons calls.
package org.bukkit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FireworkEffect {
    public enum Type {
        BALL,
        BALL_LARGE,
        STAR,
        BURST,
        CREEPER
    }

    /**
     * Has no withFade, unlike Spigot's Builder, so fadeColors stays empty in every effect built
     * here.
     */
    public static final class Builder {
        private boolean flicker;
        private boolean trail;
        private final List<Color> colors = new ArrayList<>();
        private final List<Color> fadeColors = new ArrayList<>();
        private Type type = Type.BALL;

        Builder() {
        }

        public Builder with(Type type) {
            if (type == null) {
                throw new IllegalArgumentException("Cannot have null type");
            }
            this.type = type;
            return this;
        }

        public Builder flicker(boolean flicker) {
            this.flicker = flicker;
            return this;
        }

        public Builder trail(boolean trail) {
            this.trail = trail;
            return this;
        }

        public Builder withColor(Color color) {
            if (color == null) {
                throw new IllegalArgumentException("Cannot have null color");
            }
            colors.add(color);
            return this;
        }

        public FireworkEffect build() {
            if (colors.isEmpty()) {
                throw new IllegalStateException("Firework effect must have at least one color");
            }
            return new FireworkEffect(flicker, trail, colors, fadeColors, type);
        }
    }

    /**
     * No getters such as Spigot's getColors, getType or hasFlicker exist here; these values show
     * only through equals, hashCode and toString.
     */
    private final boolean flicker;
    private final boolean trail;
    private final List<Color> colors;
    private final List<Color> fadeColors;
    private final Type type;

    FireworkEffect(boolean flicker, boolean trail, List<Color> colors, List<Color> fadeColors, Type type) {
        this.flicker = flicker;
        this.trail = trail;
        this.colors = Collections.unmodifiableList(new ArrayList<>(colors));
        this.fadeColors = Collections.unmodifiableList(new ArrayList<>(fadeColors));
        this.type = type;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof FireworkEffect)) {
            return false;
        }
        FireworkEffect that = (FireworkEffect) obj;
        return flicker == that.flicker && trail == that.trail && type == that.type && colors.equals(that.colors)
                && fadeColors.equals(that.fadeColors);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(flicker, trail, type, colors, fadeColors);
    }

    @Override
    public String toString() {
        return "FireworkEffect:" + type + colors;
    }
}

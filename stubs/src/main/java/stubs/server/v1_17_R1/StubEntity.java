// Stands in for the server's entities (CraftEntity and kin) with plain physics: ender dragons, primed TNT, fireworks, items, falling blocks.
package stubs.server.v1_17_R1;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.EntityEffect;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.EnderDragon;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.FallingBlock;
import org.bukkit.entity.Firework;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.TNTPrimed;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.entity.ExplosionPrimeEvent;
import org.bukkit.event.player.PlayerPickupItemEvent;
import org.bukkit.event.player.PlayerTeleportEvent.TeleportCause;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.FireworkMeta;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;

abstract class StubEntity implements Entity {
    static final double GRAVITY = 0.04;

    final StubServer server;
    StubWorld world;
    Location location;
    Vector velocity = new Vector();
    final UUID uuid;
    final Map<String, MetadataValue> metadata = new ConcurrentHashMap<>();
    int ticksLived;
    float fallDistance;
    volatile boolean dead;
    String customName;

    StubEntity(StubWorld world, Location location, UUID uuid) {
        this.server = world.server;
        this.world = world;
        this.location = location.clone();
        this.location.setWorld(world);
        this.uuid = uuid;
    }

    /** One tick: age, then plain physics. */
    void tick() {
        ticksLived++;
        physics();
    }

    void physics() {
        if (hasGravity()) {
            fall();
        } else if (velocity.lengthSquared() > 0) {
            location.add(velocity);
        }
    }

    boolean hasGravity() {
        return true;
    }

    /** Moves by the velocity and falls by 0.04 a tick until it lands on a solid block. */
    private void fall() {
        if (velocity.getY() <= 0 && isOnGround()) {
            velocity = new Vector();
            return;
        }
        double nx = location.getX() + velocity.getX();
        double ny = location.getY() + velocity.getY();
        double nz = location.getZ() + velocity.getZ();
        double ground = velocity.getY() < 0 ? ground(world, nx, nz, location.getY(), ny) : Double.NaN;
        if (!Double.isNaN(ground)) {
            location.setX(nx);
            location.setY(ground);
            location.setZ(nz);
            velocity = new Vector();
            landed();
            return;
        }
        location.setX(nx);
        location.setY(ny);
        location.setZ(nz);
        // Only gravity changes the velocity, and blocks are checked only straight below, so there
        // is no air drag (the game scales the velocity by 0.98 each tick for items, TNT and
        // falling blocks) and no sideways collision.
        velocity.setY(velocity.getY() - GRAVITY);
        if (ny < 0) {
            belowZero();
        }
    }

    void landed() {
    }

    void belowZero() {
        if (location.getY() < -64) {
            remove();
        }
    }

    /** The top of the first solid block met going down from y to ny at column (x, z), or NaN. */
    static double ground(StubWorld world, double x, double z, double y, double ny) {
        int bx = (int) Math.floor(x);
        int bz = (int) Math.floor(z);
        for (int top = (int) Math.floor(y); top >= Math.ceil(ny); top--) {
            if (world.isSolid(bx, top - 1, bz)) {
                return top;
            }
        }
        return Double.NaN;
    }

    @Override
    public Location getLocation() {
        return location.clone();
    }

    @Override
    public World getWorld() {
        return world;
    }

    @Override
    public void setVelocity(Vector velocity) {
        this.velocity = velocity.clone();
    }

    @Override
    public boolean isOnGround() {
        double y = location.getY();
        return y == Math.floor(y) && world.isSolid(location.getBlockX(), (int) y - 1, location.getBlockZ());
    }

    @Override
    public boolean teleport(Location target) {
        return teleport(target, TeleportCause.PLUGIN);
    }

    @Override
    public boolean teleport(Location target, TeleportCause cause) {
        if (target == null || dead) {
            return false;
        }
        moveTo(target);
        return true;
    }

    void moveTo(Location target) {
        StubWorld to = target.getWorld() == null ? world : (StubWorld) target.getWorld();
        if (to != world) {
            world.entities.remove(this);
            to.entities.add(this);
            world = to;
        }
        location = target.clone();
        location.setWorld(to);
    }

    @Override
    public UUID getUniqueId() {
        return uuid;
    }

    @Override
    public void setFireTicks(int ticks) {
        // Nothing burns here.
    }

    @Override
    public void setFallDistance(float distance) {
        fallDistance = distance;
    }

    @Override
    public int getTicksLived() {
        return ticksLived;
    }

    @Override
    public void remove() {
        dead = true;
        world.entities.remove(this);
    }

    @Override
    public boolean isDead() {
        return dead;
    }

    @Override
    public boolean isValid() {
        return !dead;
    }

    @Override
    public Entity getVehicle() {
        return null;
    }

    @Override
    public void playEffect(EntityEffect type) {
    }

    @Override
    public void setCustomName(String name) {
        customName = name;
    }

    @Override
    public void setCustomNameVisible(boolean flag) {
        // Names are not shown to anyone here.
    }

    @Override
    public void sendMessage(String message) {
    }

    @Override
    public String getName() {
        // Without a custom name this gives the enum constant, such as ENDER_DRAGON, where Bukkit
        // gives the display name, such as Ender Dragon.
        return customName != null ? customName : getType().name();
    }

    @Override
    public boolean hasPermission(String name) {
        return false;
    }

    @Override
    public void setMetadata(String metadataKey, MetadataValue newMetadataValue) {
        // Each key holds one value, so a second plugin's value replaces the first; Bukkit keeps
        // one value per plugin for each key.
        metadata.put(metadataKey, newMetadataValue);
    }

    @Override
    public boolean hasMetadata(String metadataKey) {
        return metadata.containsKey(metadataKey);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" + location + "}";
    }

    /** Health, damage, no-damage ticks and potion effects, shared by ender dragons and players. */
    abstract static class Living extends StubEntity implements LivingEntity {
        double health;
        double maxHealth;
        int noDamageTicks;
        final Map<PotionEffectType, PotionEffect> effects = new HashMap<>();
        final Map<PotionEffectType, Long> effectEnds = new HashMap<>();

        Living(StubWorld world, Location location, UUID uuid, double maxHealth) {
            super(world, location, uuid);
            this.health = maxHealth;
            this.maxHealth = maxHealth;
        }

        @Override
        void tick() {
            super.tick();
            if (noDamageTicks > 0) {
                noDamageTicks--;
            }
            synchronized (effects) {
                effectEnds.entrySet().removeIf(end -> {
                    boolean over = end.getValue() <= server.currentTick;
                    if (over) {
                        effects.remove(end.getKey());
                    }
                    return over;
                });
            }
        }

        double eyeHeight() {
            return 0;
        }

        abstract void die();

        /** Fires EntityDamageEvent (cause CUSTOM) and applies the damage unless cancelled. */
        @Override
        public void damage(double amount) {
            if (dead || health <= 0) {
                return;
            }
            EntityDamageEvent event = server.call(new EntityDamageEvent(this, DamageCause.CUSTOM, amount));
            if (!event.isCancelled()) {
                applyDamage(event.getDamage());
            }
        }

        /** Health drops, 10 no-damage ticks; at 0 the entity dies. */
        void applyDamage(double amount) {
            if (dead || health <= 0) {
                return;
            }
            health = Math.max(0, health - amount);
            // Ten no-damage ticks are set and any ticks left are ignored; the game sets 20 and, in
            // the first half of them, counts only damage above the last hit.
            noDamageTicks = 10;
            if (health <= 0) {
                die();
            }
        }

        public double getHealth() {
            return health;
        }

        @Override
        public void setHealth(double value) {
            // Health is clamped to 0..max, where Bukkit throws IllegalArgumentException for health
            // outside that range.
            health = Math.max(0, Math.min(maxHealth, value));
            if (health <= 0 && !dead) {
                die();
            }
        }

        @Override
        public double getMaxHealth() {
            return maxHealth;
        }

        @Override
        public Location getEyeLocation() {
            return getLocation().add(0, eyeHeight(), 0);
        }

        @Override
        public void setNoDamageTicks(int ticks) {
            noDamageTicks = ticks;
        }

        @Override
        public boolean addPotionEffect(PotionEffect effect) {
            synchronized (effects) {
                // The effect of that type is always replaced, where the game keeps the higher
                // amplifier of the old and new effects.
                effects.put(effect.getType(), effect);
                effectEnds.put(effect.getType(), server.currentTick + Math.max(1, (long) effect.getDuration()));
            }
            return true;
        }

        @Override
        public boolean addPotionEffects(Collection<PotionEffect> list) {
            for (PotionEffect effect : list) {
                addPotionEffect(effect);
            }
            return true;
        }

        @Override
        public void removePotionEffect(PotionEffectType type) {
            synchronized (effects) {
                effects.remove(type);
                effectEnds.remove(type);
            }
        }

        @Override
        public Collection<PotionEffect> getActivePotionEffects() {
            synchronized (effects) {
                return new ArrayList<>(effects.values());
            }
        }
    }

    /** An ender dragon: no gravity; hits players within 3 blocks (10 damage) when they have no no-damage ticks left. */
    static class Dragon extends Living implements EnderDragon {
        Dragon(StubWorld world, Location location) {
            super(world, location, UUID.randomUUID(), 200);
        }

        @Override
        boolean hasGravity() {
            return false;
        }

        @Override
        void tick() {
            super.tick();
            for (StubPlayer player : server.playerList()) {
                if (dead || player.getWorld() != world || player.isDead() || player.noDamageTicks > 0
                        || player.location.distance(location) > 3) {
                    continue;
                }
                EntityDamageByEntityEvent event = new EntityDamageByEntityEvent(this, player, DamageCause.ENTITY_ATTACK,
                        10);
                if (!server.call(event).isCancelled()) {
                    player.applyDamage(event.getDamage(), DamageCause.ENTITY_ATTACK);
                }
            }
        }

        @Override
        void die() {
            // The dragon drops no experience and vanishes at once, where the game plays a death
            // animation over many ticks and drops experience.
            server.call(new EntityDeathEvent(this, new ArrayList<>(), 0));
            remove();
        }

        @Override
        public EntityType getType() {
            return EntityType.ENDER_DRAGON;
        }
    }

    /** Primed TNT: when the fuse runs out, ExplosionPrimeEvent, then EntityExplodeEvent; listed blocks become air. */
    static class Tnt extends StubEntity implements TNTPrimed {
        int fuse;
        float yield = 4;

        Tnt(StubWorld world, Location location, int fuse) {
            super(world, location, UUID.randomUUID());
            this.fuse = fuse;
        }

        @Override
        void tick() {
            super.tick();
            if (!dead && --fuse <= 0) {
                explode();
            }
        }

        private void explode() {
            remove();
            ExplosionPrimeEvent prime = server.call(new ExplosionPrimeEvent(this));
            if (prime.isCancelled()) {
                return;
            }
            float radius = prime.getRadius();
            List<Block> blocks = new ArrayList<>();
            int r = (int) Math.ceil(radius);
            for (int dx = -r; dx <= r; dx++) {
                for (int dy = -r; dy <= r; dy++) {
                    for (int dz = -r; dz <= r; dz++) {
                        int bx = location.getBlockX() + dx;
                        int by = location.getBlockY() + dy;
                        int bz = location.getBlockZ() + dz;
                        double ox = bx + 0.5 - location.getX();
                        double oy = by + 0.5 - location.getY();
                        double oz = bz + 0.5 - location.getZ();
                        // Every non-air block in the sphere is taken, whatever its blast
                        // resistance, and no entity is hurt, unlike the game's ray-based
                        // explosion.
                        if (ox * ox + oy * oy + oz * oz <= radius * radius && !world.type(bx, by, bz).isAir()) {
                            blocks.add(world.getBlockAt(bx, by, bz));
                        }
                    }
                }
            }
            EntityExplodeEvent event = server.call(new EntityExplodeEvent(this, getLocation(), blocks, 1.0f / radius));
            if (!event.isCancelled()) {
                for (Block block : event.blockList()) {
                    block.setType(Material.AIR);
                }
            }
        }

        @Override
        public void setFuseTicks(int fuseTicks) {
            fuse = fuseTicks;
        }

        @Override
        public float getYield() {
            return yield;
        }

        @Override
        public EntityType getType() {
            return EntityType.PRIMED_TNT;
        }
    }

    /** A firework rocket: no gravity; it bursts (is removed) after 10 ticks per power level plus 10, or on detonate(). */
    static class Rocket extends StubEntity implements Firework {
        private FireworkMeta meta;
        Rocket(StubWorld world, Location location) {
            super(world, location, UUID.randomUUID());
            this.meta = (FireworkMeta) server.itemFactory.getItemMeta(Material.FIREWORK_ROCKET);
        }

        @Override
        boolean hasGravity() {
            return false;
        }

        @Override
        void tick() {
            super.tick();
            // The rocket bursts after exactly 10 × (power + 1) ticks with no effects or damage;
            // the game adds a random 0 to 11 ticks and pushes the rocket upward itself.
            if (ticksLived >= 10 * (meta.getPower() + 1)) {
                remove();
            }
        }

        @Override
        public FireworkMeta getFireworkMeta() {
            return meta.clone();
        }

        @Override
        public void setFireworkMeta(FireworkMeta value) {
            meta = value.clone();
        }

        @Override
        public void detonate() {
            remove();
        }

        @Override
        public org.bukkit.projectiles.ProjectileSource getShooter() {
            return null;
        }

        @Override
        public EntityType getType() {
            return EntityType.FIREWORK;
        }
    }

    /** A dropped item: falls, and a player within 1.5 blocks picks it up once its pickup delay is over. */
    static class DroppedItem extends StubEntity implements Item {
        private ItemStack stack;
        private int pickupDelay;

        DroppedItem(StubWorld world, Location location, ItemStack stack, int pickupDelay) {
            super(world, location, UUID.randomUUID());
            this.stack = stack;
            this.pickupDelay = pickupDelay;
        }

        @Override
        void tick() {
            super.tick();
            if (dead || ticksLived >= 6000) {
                remove();
                return;
            }
            if (pickupDelay > 0) {
                pickupDelay--;
                return;
            }
            for (StubPlayer player : server.playerList()) {
                if (player.getWorld() != world || player.isDead() || player.location.distance(location) > 1.5) {
                    continue;
                }
                if (!server.call(new PlayerPickupItemEvent(player, this, 0)).isCancelled()) {
                    // Items that do not fit are lost and the dropped item is removed anyway, where
                    // the game leaves the remainder on the ground.
                    player.getInventory().addItem(stack);
                    remove();
                }
                return;
            }
        }

        @Override
        public void setPickupDelay(int delay) {
            pickupDelay = delay;
        }

        @Override
        public EntityType getType() {
            return EntityType.DROPPED_ITEM;
        }
    }

    /** A falling block: on reaching a solid block, or y < 0, it sets its block there and is removed. */
    static class Falling extends StubEntity implements FallingBlock {
        private final Material material;
        private final byte data;

        Falling(StubWorld world, Location location, Material material, byte data) {
            super(world, location, UUID.randomUUID());
            this.material = material;
            this.data = data;
        }

        @Override
        void landed() {
            place();
        }

        @Override
        void belowZero() {
            // The block is set once y drops below 0, where the game's falling block keeps falling
            // into the void.
            place();
        }

        private void place() {
            world.set(location.getBlockX(), location.getBlockY(), location.getBlockZ(), material, data, null);
            remove();
        }

        @Override
        public Material getMaterial() {
            return material;
        }

        @Override
        public BlockData getBlockData() {
            return new StubBlock.Data(material);
        }

        @Override
        public EntityType getType() {
            return EntityType.FALLING_BLOCK;
        }
    }
}

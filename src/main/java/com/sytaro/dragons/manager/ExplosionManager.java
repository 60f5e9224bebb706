/*
 * Takes over explosion handling. Liquids inside a small primed blast are drained. For entity
 * explosions the hit blocks are snapshotted, then removed by hand or handed to blockRestore, and
 * one tick later relaunched as primed TNT or flying falling blocks. Launched falling blocks are
 * tracked in explosionBlocks; a per-tick UpdateEvent handler polls them to turn landed or expired
 * ones into debris, a timed restore or a break effect, and item spawns near them are cancelled.
 * blockExplosion offers the same debris launch for block lists from other code, while the setters
 * switch behaviour at runtime.
 */
package com.sytaro.dragons.manager;

import com.sytaro.dragons.Dragons;
import com.sytaro.dragons.ServerVersion;
import com.sytaro.dragons.util.BlockRestore;
import com.sytaro.dragons.util.BlockUtils;
import com.sytaro.dragons.util.MathUtils;
import com.sytaro.dragons.util.VelocityUtils;
import com.cryptomorin.xseries.XMaterial;
import com.sytaro.dragons.util.scheduler.UpdateEvent;
import com.sytaro.dragons.util.scheduler.UpdateType;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.AbstractMap;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.bukkit.Effect;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.FallingBlock;
import org.bukkit.entity.TNTPrimed;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.entity.ExplosionPrimeEvent;
import org.bukkit.event.entity.ItemSpawnEvent;
import org.bukkit.scheduler.BukkitRunnable;

public class ExplosionManager implements Listener {

    /**
     * Runtime switches changed through the setters below; the defaults leave ground unrestored,
     * debris unplaced, TNT chaining on and liquid draining on.
     */
    private boolean regenerateGround = false;
    private boolean temporaryDebris = true;
    private boolean enableDebris = false;
    private boolean tntSpread = true;
    private boolean liquidDamage = true;
    /**
     * Fixed at construction from the plugin options; when false no falling blocks are spawned, so
     * the set stays empty and the tick handler does nothing.
     */
    private final boolean fallingBlocks;

    private final BlockRestore blockRestore;
    /**
     * Falling blocks launched by this class and not yet resolved; its size also lowers the odds of
     * spawning more, throttling how much debris flies at once.
     */
    private final Set<FallingBlock> explosionBlocks = Sets.newHashSet();

    /**
     * Registers both itself and the given BlockRestore as listeners, so it needs the plugin
     * instance from Dragons.get() to be ready.
     */
    public ExplosionManager(BlockRestore blockRestore) {
        this.fallingBlocks = Dragons.get().getOptions().fallingBlocks;
        this.blockRestore = blockRestore;
        Dragons.get().getServer().getPluginManager().registerEvents(blockRestore, Dragons.get());
        Dragons.get().getServer().getPluginManager().registerEvents(this, Dragons.get());
    }

    @EventHandler
    public void explosionPrime(ExplosionPrimeEvent event) {
        // Explosions of radius 5 or more, and entities tagged with skills metadata, are left
        // untouched here.
        if (event.getRadius() >= 5) {
            return;
        }
        if (event.getEntity().hasMetadata("skills"))
            return;
        // Drains each liquid block that BlockUtils.getInRadius returns for the blast radius before
        // the explosion resolves.
        if (liquidDamage) {
            for (Block block : BlockUtils.getInRadius(event.getEntity().getLocation(), event.getRadius()).keySet()) {
                if (block.isLiquid()) {
                    block.setType(XMaterial.AIR.parseMaterial());
                }
            }
        }
    }

    /**
     * Runs at HIGHEST priority, after explosionBlocks (LOW) has already emptied the list of
     * entity-less explosions, so a non-empty list here comes with a source entity for the height
     * and trajectory maths below.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void explosionEntity(EntityExplodeEvent event) {
        if (event.isCancelled())
            return;
        if (event.getEntity() != null && event.getEntity().hasMetadata("skills"))
            return;

        // Creeper and wither skull explosions never destroy blocks
        try {
            if (event.getEntityType() == EntityType.CREEPER) {
                event.blockList().clear();
            }

            if (event.getEntityType() == EntityType.WITHER_SKULL) {
                event.blockList().clear();
            }
        } catch (Exception ignored) {
        }

        // Returning before setYield leaves the event unchanged when no block is affected.
        if (event.blockList().isEmpty()) {
            return;
        }

        // Zero yield stops the server from dropping items for destroyed blocks; drops then come
        // only from breakNaturally below.
        event.setYield(0f);

        // Snapshot of each handled block's original type and data, since by the time the delayed
        // task runs the blocks may already be air.
        final Map<Block, Map.Entry<Material, Byte>> blocks = Maps.newHashMap();

        // Process blocks
        for (Block block : event.blockList()) {
            if (block.getType() == XMaterial.AIR.parseMaterial() || block.isLiquid()) {
                continue;
            }

            // Chests and the four listed ores break with their normal drops instead of becoming
            // debris, so they still yield items despite the zero yield.
            if (block.getType() == XMaterial.CHEST.parseMaterial() ||
                    block.getType() == XMaterial.IRON_ORE.parseMaterial() ||
                    block.getType() == XMaterial.COAL_ORE.parseMaterial() ||
                    block.getType() == XMaterial.GOLD_ORE.parseMaterial() ||
                    block.getType() == XMaterial.DIAMOND_ORE.parseMaterial()
            ) {
                block.breakNaturally();
                continue;
            }


            blocks.put(block, new AbstractMap.SimpleEntry<>(block.getType(), block.getData()));

            if (regenerateGround) {
                // Blocks higher above the explosion are restored later
                int d = block.getLocation().getBlockY() - event.getEntity().getLocation().getBlockY();

                // The delay grows by 3000 per block of height above the exploding entity, plus up
                // to 2900 at random: a block 2 above gets 20000 + 6000 + 0..2900, that is 26000 to
                // 28900, and blocks below get less.
                blockRestore.add(block, XMaterial.AIR.parseMaterial(), (byte) 0, (long) (20000 + d * 3000 + Math.random() * 2900));
            } else {
                // Without regeneration, stone bricks with data 0 or 3 survive the blast; they stay
                // in the snapshot but are skipped when launching debris and may turn cracked in
                // the delayed task.
                if (block.getType() == XMaterial.STONE_BRICKS.parseMaterial() && (block.getData() == 0 || block.getData() == 3)) {
                    continue;
                }

                block.setType(XMaterial.AIR.parseMaterial());
            }
        }

        // Clear blocks
        event.blockList().clear();

        final Entity fEnt = event.getEntity();
        final Location fLoc = event.getLocation();

        // Runs one tick later, after the event has finished, and launches debris using only the
        // snapshot and the captured entity and location.
        new BukkitRunnable() {
            @Override
            public void run() {
                // Launch primed TNT and falling debris from the destroyed blocks
                for (Block block : blocks.keySet()) {
                    if (blocks.get(block).getKey() == XMaterial.STONE_BRICKS.parseMaterial() && (blocks.get(block).getValue() == 0 || blocks.get(block).getValue() == 3))
                        continue;

                    // TNT blocks become primed TNT thrown away from the exploding entity, with any
                    // downward component flipped upward and a 10-tick fuse, so chained TNT goes
                    // off quickly.
                    if (tntSpread && blocks.get(block).getKey() == XMaterial.TNT.parseMaterial()) {
                        TNTPrimed tnt = block.getWorld().spawn(block.getLocation().add(0.5, 0.5, 0.5), TNTPrimed.class);

                        org.bukkit.util.Vector vel = VelocityUtils.getTrajectory(fEnt, tnt);
                        if (vel.getY() < 0)
                            vel.setY(vel.getY() * -1);

                        VelocityUtils.velocity(tnt, vel, 1.0, false, 0, 0.6, 10, false);

                        tnt.setFuseTicks(10);

                    } else if (fallingBlocks) {
                        // Spawn odds fall as more debris is already flying: with 0 tracked blocks
                        // the offset is 0.85, so about 15% of blocks launch; at 50 tracked it is
                        // 0.95 (5%); from 63 on, the 0.975 cap keeps a 2.5% floor.
                        double offset = 0.85 + explosionBlocks.size() / 500d;

                        if (Math.random() > Math.min(0.975, offset)) {
                            FallingBlock fall = block.getWorld().spawnFallingBlock(block
                                            .getLocation().add(0.5, 0.5, 0.5),
                                    blocks.get(block).getKey(),
                                    blocks.get(block).getValue());

                            org.bukkit.util.Vector vel = VelocityUtils.getTrajectory(fEnt, fall);
                            if (vel.getY() < 0)
                                vel.setY(vel.getY() * -1);

                            // Randomised strength and extra arguments give each piece a slightly
                            // different launch, so debris scatters unevenly.
                            VelocityUtils
                                    .velocity(
                                            fall,
                                            vel,
                                            0.5 + 0.25 * Math.random(),
                                            false,
                                            0,
                                            0.4 + 0.2 * Math.random(),
                                            10,
                                            false);

                            // Tracking lets explosionBlockUpdate resolve it after landing and lets
                            // explosionItemSpawn suppress drops near it.
                            explosionBlocks.add(fall);
                        }
                    }
                }

                // Intact stone bricks (data 0 or 3) that getInRadius returns within 4 of the
                // explosion turn cracked, so surviving bricks still show damage.
                for (Block block : BlockUtils.getInRadius(fLoc, 4).keySet()) {
                    if (block.getType() == XMaterial.STONE_BRICKS.parseMaterial() && (block.getData() == 0 || block.getData() == 3)) {
                        block.setType(XMaterial.CRACKED_STONE_BRICKS.parseMaterial());
                    }
                }
            }
        }.runTaskLater(Dragons.get(), 1L);
    }

    @EventHandler
    public void explosionBlockUpdate(UpdateEvent event) {
        // Only TICK updates poll the tracked set; every other update type is ignored.
        if (event.getType() != UpdateType.TICK) {
            return;
        }

        if (fallingBlocks) {
            for (Iterator<FallingBlock> fallingBlockIterator = explosionBlocks.iterator(); fallingBlockIterator.hasNext(); ) {
                final FallingBlock fall = fallingBlockIterator.next();

                // A tracked block is resolved once it is dead or invalid, has lived over 400 ticks
                // (20 seconds), or sits in an unloaded chunk; shifting block X and Z right by 4
                // gives the chunk coordinates.
                if (fall.isDead() ||
                        !fall.isValid() ||
                        fall.getTicksLived() > 20 * 20 ||
                        !fall.getWorld().isChunkLoaded(fall.getLocation().getBlockX() >> 4, fall.getLocation().getBlockZ() >> 4)) {
                    // Remove from updates
                    fallingBlockIterator.remove();

                    // Remove entity
                    if (fall.getTicksLived() > 20 * 20 ||
                            !fall.getWorld().isChunkLoaded(fall.getLocation().getBlockX() >> 4, fall.getLocation().getBlockZ() >> 4)) {
                        // Timed-out or unloaded entries are just removed without debris, and the
                        // handler returns at once, so entries still later in the set are checked
                        // on a following tick.
                        fall.remove();
                        return;
                    }

                    // The block at the falling block's position is set to air before anything
                    // else, so landed debris stays only if enableDebris places it again.
                    Block block = fall.getLocation().getBlock();
                    block.setType(XMaterial.AIR.parseMaterial());

                    // Place block
                    if (enableDebris) {
                        // Temporary debris goes through blockRestore with a delay of 10000;
                        // otherwise the block is set for good, with its data from
                        // BlockUtils.transform.
                        if (temporaryDebris) {
                            blockRestore.add(block, fall.getMaterial(), (byte) BlockUtils.transform(fall), 10000);
                        } else {
                            BlockUtils.setBlockTypeAndData(block, fall.getMaterial(), (byte) BlockUtils.transform(fall));
                        }
                    } else {
                        // Without debris only the step-sound effect plays; legacy servers take the
                        // numeric material id, newer ones the Material itself.
                        if (ServerVersion.isLegacy()) {
                            fall.getWorld().playEffect(block.getLocation(), Effect.STEP_SOUND, fall
                                    .getMaterial().getId());
                        } else {
                            fall.getWorld().playEffect(block.getLocation(), Effect.STEP_SOUND, fall
                                    .getBlockData().getMaterial());
                        }
                    }

                    // Remove entity
                    fall.remove();

                }
            }
        }
    }

    /**
     * Cancels any item spawning within 1 block of a tracked falling block, so debris doesn't leave
     * items behind.
     */
    @EventHandler
    public void explosionItemSpawn(ItemSpawnEvent event) {
        for (FallingBlock fall : explosionBlocks) {
            if (MathUtils.offset(event.getEntity().getLocation(), fall.getLocation()) < 1) {
                event.setCancelled(true);
            }
        }
    }

    /**
     * Runs at LOW priority, before explosionEntity: explosions with no source entity destroy no
     * blocks, and skills-tagged entities are left alone.
     */
    @EventHandler(priority = EventPriority.LOW)
    public void explosionBlocks(EntityExplodeEvent event) {
        if (event.getEntity() != null && event.getEntity().hasMetadata("skills"))
            return;
        if (event.getEntity() == null) {
            event.blockList().clear();
        }
    }

    // Settings
    public void setRegenerate(boolean b) {
        regenerateGround = b;
    }

    public void setDebris(boolean b) {
        enableDebris = b;
    }

    public void setLiquidDamage(boolean b) {
        liquidDamage = b;
    }

    public void setTNTSpread(boolean b) {
        tntSpread = b;
    }

    public void setTemporaryDebris(boolean b) {
        temporaryDebris = b;
    }

    /**
     * Returns the live set, so changes by callers affect tracking and the spawn odds.
     */
    public Set<FallingBlock> getExplosionBlocks() {
        return explosionBlocks;
    }

    /**
     * Same as the four-argument form with remove set to true.
     */
    public void blockExplosion(Collection<Block> blockList, Location eLoc, boolean up) {
        blockExplosion(blockList, eLoc, up, true);
    }

    /**
     * Launches debris from blocks given by other code, relative to eLoc; when fallingBlocks is off
     * nothing is spawned, though with remove true the blocks are still cleared.
     */
    public void blockExplosion(Collection<Block> blockList, Location eLoc, boolean up, boolean remove) {
        if (blockList.isEmpty()) {
            return;
        }

        final Map<Block, Map.Entry<Material, Byte>> blocks = Maps.newHashMap();

        for (Block block : blockList) {
            if (block.getType() == XMaterial.AIR.parseMaterial()) {
                continue;
            }

            // With up set, blocks lower than the explosion point are skipped: neither removed nor
            // launched.
            if (up && block.getY() < eLoc.getY()) {
                continue;
            }

            blocks.put(block, new AbstractMap.SimpleEntry<>(block.getType(), block.getData()));

            // With remove false the originals stay in place and the launched pieces are copies.
            if (remove) {
                block.setType(XMaterial.AIR.parseMaterial());
            }
        }

        if (fallingBlocks) {
            new BukkitRunnable() {
                @Override
                public void run() {
                    for (Block block : blocks.keySet()) {
                        if (blocks.get(block).getKey() == XMaterial.STONE_BRICKS.parseMaterial() && (blocks.get(block).getValue() == 0 || blocks.get(block).getValue() == 3))
                            continue;

                        // Odds start higher and fall faster than in explosionEntity: with 0
                        // tracked blocks about 80% launch, at 40 tracked the offset is 0.7 (30%),
                        // and from 63 on the 0.98 cap leaves a 2% floor.
                        double offset = 0.2 + explosionBlocks.size() / 80d;

                        if (Math.random() > Math.min(0.98, offset)) {
                            FallingBlock fall = block.getWorld().spawnFallingBlock(block
                                            .getLocation().add(0.5, 0.5, 0.5),
                                    blocks.get(block).getKey(),
                                    blocks.get(block).getValue());

                            // The trajectory runs from eLoc to the spawned block, with downward
                            // motion flipped upward as in explosionEntity.
                            org.bukkit.util.Vector vel = VelocityUtils.getTrajectory(eLoc, fall.getLocation());
                            if (vel.getY() < 0)
                                vel.setY(vel.getY() * -1);

                            VelocityUtils
                                    .velocity(
                                            fall,
                                            vel,
                                            0.5 + 0.25 * Math.random(),
                                            false,
                                            0,
                                            0.4 + 0.2 * Math.random(),
                                            10,
                                            false);

                            explosionBlocks.add(fall);
                        }
                    }
                }
            }.runTaskLater(Dragons.get(), 1L);
        }
    }
}

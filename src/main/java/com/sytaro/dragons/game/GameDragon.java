/*
 * Spawns the ender dragon for one game and keeps it alongside that game, choosing the spawn point
 * from the arena according to the game mode. The spawned dragon is tagged with plugin metadata
 * under the key deDragon.
 */
package com.sytaro.dragons.game;

import com.sytaro.dragons.Dragons;
import com.sytaro.dragons.util.MathUtils;

import org.bukkit.Location;
import org.bukkit.entity.EnderDragon;
import org.bukkit.metadata.FixedMetadataValue;

public class GameDragon {

    private IGame game;
    private EnderDragon dragon;

    public GameDragon(IGame game) {
        this.game = game;
        // In DRAGONS mode the world comes from the arena's SKY location but the position comes
        // from getSpawn, so a fixed or randomly picked dragon spawn is placed into SKY's world.
        if (game.getArena().getMode() == GameType.DRAGONS) {
            this.dragon = game.getArena().getLocation("SKY").getWorld()
                    .spawn(getSpawn(), EnderDragon.class);
        } else {
            Location location = game.getArena().getLocation("DRAGON_SPAWN");
            this.dragon = location.getWorld()
                    .spawn(location, EnderDragon.class);
        }
        dragon.setMetadata("deDragon", new FixedMetadataValue(Dragons.get(), null));
    }

    public IGame getGame() {
        return game;
    }

    public EnderDragon getEnderDragon() {
        return dragon;
    }

    // Falls back to a random dragon spawn when no fixed spawn is set
    public Location getSpawn() {
        // A non-null DRAGON_SPAWN always wins, and the arena's dragon spawn list is only consulted
        // when it is missing.
        return game.getArena().getLocation("DRAGON_SPAWN") == null
                ? MathUtils.random(game.getArena().getDragonSpawns())
                : game.getArena().getLocation("DRAGON_SPAWN");
    }
}

// Stands in for a block of a world (CraftBlock), its state snapshots (BlockState, Sign) and its BlockData.
package stubs.server.v1_17_R1;

import java.util.Objects;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;
import org.bukkit.block.Sign;
import org.bukkit.block.data.BlockData;

class StubBlock implements Block {
    final StubWorld world;
    final int x;
    final int y;
    final int z;

    StubBlock(StubWorld world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    @Override
    public byte getData() {
        StubWorld.Cell cell = world.cell(x, y, z);
        return cell == null ? 0 : cell.data;
    }

    @Override
    public Block getRelative(BlockFace face) {
        return new StubBlock(world, x + face.getModX(), y + face.getModY(), z + face.getModZ());
    }

    @Override
    public Material getType() {
        return world.type(x, y, z);
    }

    @Override
    public World getWorld() {
        return world;
    }

    @Override
    public int getX() {
        return x;
    }

    @Override
    public int getY() {
        return y;
    }

    @Override
    public int getZ() {
        return z;
    }

    @Override
    public Location getLocation() {
        return new Location(world, x, y, z);
    }

    @Override
    public void setType(Material type) {
        // Writes data 0 and no sign lines and runs no physics, unlike Bukkit's setType(Material),
        // which applies physics.
        world.set(x, y, z, type, (byte) 0, null);
    }

    /** A snapshot of the block; a Sign for a sign. */
    @Override
    public BlockState getState() {
        // A Sign comes back only when the cell holds lines, so a sign material set by setType or
        // fill gives a plain BlockState; Bukkit picks the state class by material and gives a Sign
        // for any sign.
        StubWorld.Cell cell = world.cell(x, y, z);
        if (cell != null && cell.lines != null) {
            return new SignState(this, cell);
        }
        return new State(this, cell);
    }

    @Override
    public boolean isLiquid() {
        Material type = getType();
        return type == Material.WATER || type == Material.LAVA;
    }

    /** Turns the block to air (no drops); false when it already was air. */
    @Override
    public boolean breakNaturally() {
        if (getType().isAir()) {
            return false;
        }
        setType(Material.AIR);
        return true;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof StubBlock)) {
            return false;
        }
        StubBlock other = (StubBlock) obj;
        return world == other.world && x == other.x && y == other.y && z == other.z;
    }

    @Override
    public int hashCode() {
        return Objects.hash(world.getName(), x, y, z);
    }

    @Override
    public String toString() {
        return "StubBlock{" + world.getName() + " " + x + " " + y + " " + z + " " + getType() + "}";
    }

    /** A snapshot of a block's material and data; update writes it back. */
    static class State implements BlockState {
        final StubBlock block;
        final Material type;
        final byte data;

        State(StubBlock block, StubWorld.Cell cell) {
            this.block = block;
            this.type = cell == null ? Material.AIR : cell.type;
            this.data = cell == null ? 0 : cell.data;
        }

        String[] lines() {
            return null;
        }

        /** False (and nothing written) when the block's material changed since the snapshot, unless forced. */
        @Override
        public boolean update(boolean force) {
            if (!force && block.getType() != type) {
                return false;
            }
            block.world.set(block.x, block.y, block.z, type, data, lines());
            return true;
        }
    }

    /** A sign's snapshot with its four lines. */
    static class SignState extends State implements Sign {
        private final String[] lines;

        SignState(StubBlock block, StubWorld.Cell cell) {
            super(block, cell);
            this.lines = cell.lines.clone();
        }

        @Override
        String[] lines() {
            return lines;
        }

        @Override
        public String getLine(int index) {
            return lines[index];
        }

        @Override
        public void setLine(int index, String line) {
            lines[index] = line == null ? "" : line;
        }
    }

    /** The block data of a material. */
    static class Data implements BlockData {
        private final Material material;

        Data(Material material) {
            this.material = material;
        }

        @Override
        public Material getMaterial() {
            return material;
        }

        @Override
        public BlockData clone() {
            return new Data(material);
        }
    }
}

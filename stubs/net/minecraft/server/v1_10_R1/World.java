// Stand-in for the Minecraft 1.10 server's World: a block state at each position, air where none was set.
package net.minecraft.server.v1_10_R1;

import java.util.HashMap;
import java.util.Map;

public class World {

    private final Map<BlockPosition, IBlockData> blocks = new HashMap<>();
    private final org.bukkit.World world = new org.bukkit.World();

    public org.bukkit.World getWorld() {
        return world;
    }

    public IBlockData getType(BlockPosition position) {
        return blocks.getOrDefault(position, IBlockData.AIR);
    }

    public void setType(BlockPosition position, IBlockData data) {
        blocks.put(position, data);
    }
}

// Stand-in for the Bukkit API's World: hands out its blocks by coordinates.
package org.bukkit;

import org.bukkit.block.Block;

public class World {

    public Block getBlockAt(int x, int y, int z) {
        return new Block(this, x, y, z);
    }
}

// Stand-in for the Bukkit API's Block: the block of a world at x, y, z.
package org.bukkit.block;

import org.bukkit.World;

public record Block(World world, int x, int y, int z) {
}

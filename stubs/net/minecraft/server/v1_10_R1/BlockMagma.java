// Stand-in for the Minecraft 1.10 server's BlockMagma: its tick turns water in the block above to air.
package net.minecraft.server.v1_10_R1;

import java.util.Random;

public class BlockMagma {

    // Agent's patch needs the position above in slot 5 and the first stack map frame opening the if-body.
    public void b(World world, BlockPosition position, IBlockData data, Random random) {
        BlockPosition above = position.up();
        IBlockData dataAbove = world.getType(above);
        if (dataAbove == IBlockData.WATER || dataAbove == IBlockData.FLOWING_WATER) {
            world.setType(above, IBlockData.AIR);
        }
    }
}

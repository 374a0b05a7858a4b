// Stand-in for the Minecraft 1.10 server's IBlockData: the block states this plug-in meets.
package net.minecraft.server.v1_10_R1;

public enum IBlockData {
    AIR, MAGMA, WATER, FLOWING_WATER
}

// Stand-in for the Minecraft 1.10 server's BlockPosition: equal coordinates make equal positions.
package net.minecraft.server.v1_10_R1;

public record BlockPosition(int x, int y, int z) {

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getZ() {
        return z;
    }

    public BlockPosition up() {
        return new BlockPosition(x, y + 1, z);
    }
}

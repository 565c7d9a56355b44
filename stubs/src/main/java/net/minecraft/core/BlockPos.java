// Stand-in for Minecraft's BlockPos (the host is not served here).
package net.minecraft.core;

public record BlockPos(int x, int y, int z) {
    public int getX() { return x; }
    public int getY() { return y; }
    public int getZ() { return z; }

    public BlockPos relative(Direction dir) {
        return new BlockPos(x + dir.getStepX(), y + dir.getStepY(), z + dir.getStepZ());
    }

    public BlockPos above() { return relative(Direction.UP); }
    public BlockPos below() { return relative(Direction.DOWN); }
    public BlockPos immutable() { return this; }

    /**
     * Minecraft prints BlockPos{x=..., y=..., z=...} instead.
     */
    @Override
    public String toString() { return x + " " + y + " " + z; }
}

// Stand-in for Minecraft's ClientLevel: the blocks of the joined world.
package net.minecraft.client.multiplayer;

import java.util.Map;
import java.util.TreeMap;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class ClientLevel implements BlockAndTintGetter {
    /**
     * Holds blocks in one sorted map rather than chunks, and unset positions read as air.
     */
    private final Map<BlockPos, BlockState> blocks = new TreeMap<>((a, b) ->
            a.getY() != b.getY() ? Integer.compare(a.getY(), b.getY()) : a.getZ() != b.getZ() ? Integer.compare(a.getZ(), b.getZ()) : Integer.compare(a.getX(), b.getX()));

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState());
    }

    public void setBlock(BlockPos pos, BlockState state) { blocks.put(pos, state); }

    public Map<BlockPos, BlockState> getBlocks() { return blocks; }
}

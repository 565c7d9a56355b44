// Stand-in for Minecraft's Block (the host is not served here).
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.Property;

public class Block {
    private static final List<BlockState> STATE_IDS = new ArrayList<>();

    private final boolean air;
    private final boolean occludes;
    private final boolean solidRender;
    private final boolean skipsSameBlock;
    private final StateDefinition<Block, BlockState> stateDefinition;

    // occludes: hides neighbour faces; solidRender: a full opaque cube; skipsSameBlock: glass-like
    public Block(boolean air, boolean occludes, boolean solidRender, boolean skipsSameBlock, Property<?>... properties) {
        this.air = air;
        this.occludes = occludes;
        this.solidRender = solidRender;
        this.skipsSameBlock = skipsSameBlock;
        this.stateDefinition = new StateDefinition<>(this, List.of(properties));
        STATE_IDS.addAll(stateDefinition.getPossibleStates());
    }

    /**
     * A state not listed gives -1 in this stub, whereas Minecraft gives 0 for an unknown or null
     * state.
     */
    public static int getId(BlockState state) { return STATE_IDS.indexOf(state); }

    public BlockState defaultBlockState() { return stateDefinition.any(); }
    public StateDefinition<Block, BlockState> getStateDefinition() { return stateDefinition; }
    public boolean isAir() { return air; }
    public boolean canOcclude() { return occludes; }
    public boolean isSolidRender() { return solidRender; }

    public String getDescriptionId() {
        var id = BuiltInRegistries.BLOCK.getKey(this);
        return "block." + id.getNamespace() + "." + id.getPath();
    }

    public Component getName() { return Component.translatable(getDescriptionId()); }

    // Whether the face of state toward dir shows, given the block at neighborPos
    public static boolean shouldRenderFace(BlockState state, BlockGetter level, BlockPos pos, Direction dir, BlockPos neighborPos) {
        BlockState neighbor = level.getBlockState(neighborPos);
        if (state.getBlock().skipsSameBlock && neighbor.is(state.getBlock())) return false;
        // Here only a full solid neighbour hides the face, whereas Minecraft compares the
        // occlusion shapes of the two faces, so partial shapes such as slabs can hide a face too.
        return !(neighbor.canOcclude() && neighbor.isSolidRender(level, neighborPos));
    }

    @Override
    public String toString() { return "Block{" + BuiltInRegistries.BLOCK.getKey(this) + "}"; }
}

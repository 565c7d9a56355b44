// Stand-in for Minecraft's BlockRenderDispatcher (the host is not served here).
package net.minecraft.client.renderer.block;

import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.level.block.state.BlockState;

public class BlockRenderDispatcher {
    private final BlockModelShaper blockModelShaper = new BlockModelShaper();

    public BlockModelShaper getBlockModelShaper() { return blockModelShaper; }

    public BakedModel getBlockModel(BlockState state) { return blockModelShaper.getBlockModel(state); }
}

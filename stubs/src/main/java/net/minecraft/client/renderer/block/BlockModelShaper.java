// Stand-in for Minecraft's BlockModelShaper: the baked model of each block state.
package net.minecraft.client.renderer.block;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class BlockModelShaper {
    private Map<BlockState, BakedModel> modelByState = Map.of();

    /**
     * A state with no model gives null here, where the game returns its missing model.
     */
    public BakedModel getBlockModel(BlockState state) { return modelByState.get(state); }

    public void replaceCache(Map<ModelResourceLocation, BakedModel> models) {
        Map<BlockState, BakedModel> byState = new HashMap<>();
        for (Block block : BuiltInRegistries.BLOCK) {
            for (BlockState state : block.getStateDefinition().getPossibleStates()) {
                BakedModel model = models.get(new ModelResourceLocation(BuiltInRegistries.BLOCK.getKey(block), state.getVariantKey()));
                if (model != null) byState.put(state, model);
            }
        }
        modelByState = byState;
    }
}

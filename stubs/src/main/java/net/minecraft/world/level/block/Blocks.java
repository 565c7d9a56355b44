// Stand-in for Minecraft's Blocks: the few blocks the stand-in host offers.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

/**
 * Only six blocks, built from plain flags; in Minecraft the pane is also waterloggable, and the
 * leaves and slab carry properties they lack here.
 */
public class Blocks {
    public static final Block AIR = register("air", new Block(true, false, false, false));
    public static final Block STONE = register("stone", new Block(false, true, true, false));
    public static final Block GLASS = register("glass", new Block(false, false, false, true));
    public static final Block GLASS_PANE = register("glass_pane", new Block(false, false, false, true,
            BlockStateProperties.NORTH, BlockStateProperties.EAST, BlockStateProperties.SOUTH, BlockStateProperties.WEST));
    public static final Block OAK_LEAVES = register("oak_leaves", new Block(false, false, false, false));
    public static final Block STONE_SLAB = register("stone_slab", new Block(false, true, false, false));

    private static Block register(String id, Block block) {
        return BuiltInRegistries.BLOCK.register(ResourceLocation.withDefaultNamespace(id), block);
    }

    public static void bootstrap() {
    }
}

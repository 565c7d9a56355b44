// Stand-in for Minecraft's LevelRenderer: compiles each block's quads as the section compiler does, printing a line a quad.
package net.minecraft.client.renderer;

import java.io.PrintStream;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.data.ModelData;

public class LevelRenderer {
    private ClientLevel level;
    private boolean needsFullRenderUpdate;

    public void setLevel(ClientLevel level) {
        this.level = level;
        allChanged();
    }

    public void allChanged() { needsFullRenderUpdate = true; }

    // Rebuilds every section when something asked for it
    public void compileSections(PrintStream out) {
        // Sections rebuild only after setLevel or allChanged, and unlike the game, setting a block
        // here marks nothing dirty.
        if (level == null || !needsFullRenderUpdate) return;
        needsFullRenderUpdate = false;
        for (Map.Entry<BlockPos, BlockState> e : level.getBlocks().entrySet()) {
            BlockPos pos = e.getKey();
            BlockState state = e.getValue();
            if (state.isAir()) continue;
            BakedModel model = Minecraft.getInstance().getBlockRenderer().getBlockModel(state);
            if (model == null) continue;
            ModelData data = model.getModelData(level, pos, state, ModelData.EMPTY);
            // Every block is given seed 42, where the game seeds from the block state and
            // position.
            RandomSource rand = RandomSource.create(42L);
            for (Direction side : Direction.values()) {
                if (!Block.shouldRenderFace(state, level, pos, side, pos.relative(side))) continue;
                for (BakedQuad quad : model.getQuads(state, side, rand, data, null)) out.println(describe(pos, state, side, quad));
            }
            for (BakedQuad quad : model.getQuads(state, null, rand, data, null)) out.println(describe(pos, state, null, quad));
        }
    }

    // Position, side, sprite, the UV rect relative to the sprite, the quad's direction and its first vertex
    public static String describe(BlockPos pos, BlockState state, Direction side, BakedQuad quad) {
        TextureAtlasSprite s = quad.getSprite();
        int[] v = quad.getVertices();
        float uMin = 1, vMin = 1, uMax = 0, vMax = 0;
        for (int i = 0; i < 4; i++) {
            float u = (Float.intBitsToFloat(v[i * 8 + 4]) - s.getU0()) / (s.getU1() - s.getU0());
            float vv = (Float.intBitsToFloat(v[i * 8 + 5]) - s.getV0()) / (s.getV1() - s.getV0());
            uMin = Math.min(uMin, u); uMax = Math.max(uMax, u);
            vMin = Math.min(vMin, vv); vMax = Math.max(vMax, vv);
        }
        return String.format(Locale.ROOT, "%s %s side=%s sprite=%s uv=%.3f,%.3f-%.3f,%.3f dir=%s v0=%.4f,%.4f,%.4f",
                pos, state, side, s.contents().name(), uMin, vMin, uMax, vMax, quad.getDirection(),
                Float.intBitsToFloat(v[0]), Float.intBitsToFloat(v[1]), Float.intBitsToFloat(v[2]));
    }
}

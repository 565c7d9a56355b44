// Stand-in for Minecraft's SimpleBakedModel: baked quads by cull side, plus the unculled ones (the host is not served here).
package net.minecraft.client.resources.model;

import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.model.ItemOverrides;
import net.minecraft.client.renderer.block.model.ItemTransforms;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

public class SimpleBakedModel implements BakedModel {
    private final Map<Direction, List<BakedQuad>> culledFaces;
    private final List<BakedQuad> unculledFaces;
    private final boolean ambientOcclusion;
    private final TextureAtlasSprite particle;

    public SimpleBakedModel(Map<Direction, List<BakedQuad>> culledFaces, List<BakedQuad> unculledFaces, boolean ambientOcclusion, TextureAtlasSprite particle) {
        this.culledFaces = culledFaces;
        this.unculledFaces = unculledFaces;
        this.ambientOcclusion = ambientOcclusion;
        this.particle = particle;
    }

    @Override
    public List<BakedQuad> getQuads(BlockState state, Direction side, RandomSource rand) {
        return side == null ? unculledFaces : culledFaces.getOrDefault(side, List.of());
    }

    @Override public boolean useAmbientOcclusion() { return ambientOcclusion; }
    /**
     * Gui3d, block light, transforms and overrides are fixed in this stub; Minecraft's
     * SimpleBakedModel takes each from its constructor.
     */
    @Override public boolean isGui3d() { return true; }
    @Override public boolean usesBlockLight() { return true; }
    @Override public boolean isCustomRenderer() { return false; }
    @Override public TextureAtlasSprite getParticleIcon() { return particle; }
    @Override public ItemTransforms getTransforms() { return ItemTransforms.NO_TRANSFORMS; }
    @Override public ItemOverrides getOverrides() { return ItemOverrides.EMPTY; }
}

// Stand-in for Minecraft's ModelBakery: the host's own baking of every block's blockstate models (the host is not served here).
package net.minecraft.client.resources.model;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

import net.minecraft.client.renderer.block.model.BlockModel;
import net.minecraft.client.renderer.block.model.BlockModelDefinition;
import net.minecraft.client.renderer.block.model.MultiVariant;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ModelBakery {
    private static final Logger LOGGER = LoggerFactory.getLogger(ModelBakery.class);

    private final ResourceManager manager;
    private final Function<Material, TextureAtlasSprite> spriteGetter;
    // parsed models with parents resolved; null where a model could not be read
    private final Map<ResourceLocation, UnbakedModel> models = new HashMap<>();
    private final ModelBaker baker = this::getModel;

    public ModelBakery(ResourceManager manager, Function<Material, TextureAtlasSprite> spriteGetter) {
        this.manager = manager;
        this.spriteGetter = spriteGetter;
    }

    private UnbakedModel getModel(ResourceLocation location) {
        if (models.containsKey(location)) return models.get(location);
        models.put(location, null);
        ResourceLocation file = ResourceLocation.fromNamespaceAndPath(location.getNamespace(), "models/" + location.getPath() + ".json");
        Optional<Resource> resource = manager.getResource(file);
        if (resource.isEmpty()) return null;
        try (Reader reader = new InputStreamReader(resource.get().open(), StandardCharsets.UTF_8)) {
            BlockModel model = BlockModel.fromStream(reader);
            // cached before its parents resolve, so a cycle ends here
            models.put(location, model);
            model.resolveParents(this::getModel);
            return model;
        } catch (Exception e) {
            LOGGER.warn("Could not read model {}: {}", file, e.toString());
            return null;
        }
    }

    public Map<ModelResourceLocation, BakedModel> bakeBlockModels() {
        Map<ModelResourceLocation, BakedModel> result = new LinkedHashMap<>();
        for (Block block : BuiltInRegistries.BLOCK) {
            if (block.isAir()) continue;
            ResourceLocation id = BuiltInRegistries.BLOCK.getKey(block);
            try {
                result.putAll(bakeBlock(block, id));
            } catch (Exception e) {
                // The block's states get no entry at all in this stub, where Minecraft gives them
                // its missing model.
                LOGGER.warn("Could not bake models of block {}: {}", id, e.getMessage());
            }
        }
        return result;
    }

    // Every state's model of one block; throws when the blockstate or a model can't be read
    private Map<ModelResourceLocation, BakedModel> bakeBlock(Block block, ResourceLocation id) throws Exception {
        ResourceLocation file = ResourceLocation.fromNamespaceAndPath(id.getNamespace(), "blockstates/" + id.getPath() + ".json");
        Resource resource = manager.getResource(file).orElseThrow(() -> new IllegalStateException("missing " + file));
        BlockModelDefinition definition;
        try (Reader reader = new InputStreamReader(resource.open(), StandardCharsets.UTF_8)) {
            BlockModelDefinition.Context context = new BlockModelDefinition.Context();
            context.setDefinition(block.getStateDefinition());
            definition = BlockModelDefinition.fromStream(context, reader);
        }
        Map<ModelResourceLocation, BakedModel> out = new LinkedHashMap<>();
        BakedModel multiPart = null;
        if (definition.isMultiPart()) {
            definition.getMultiPart().resolveParents(this::getModel);
            multiPart = definition.getMultiPart().bake(baker, spriteGetter, BlockModelRotation.X0_Y0);
            if (multiPart == null) throw new IllegalStateException("no model of its multipart could be read");
        }
        Map<MultiVariant, BakedModel> bakedVariants = new HashMap<>();
        for (BlockState state : block.getStateDefinition().getPossibleStates()) {
            String key = state.getVariantKey();
            BakedModel model = multiPart;
            if (model == null) {
                // Matches the state's full variant key by exact text, falling back to the ""
                // entry; Minecraft reads each key as a property condition, so a key that names
                // only some properties also applies there.
                MultiVariant variant = definition.getVariants().getOrDefault(key, definition.getVariants().get(""));
                if (variant == null) throw new IllegalStateException("no variant for '" + key + "'");
                model = bakedVariants.get(variant);
                if (model == null) {
                    variant.resolveParents(this::getModel);
                    model = variant.bake(baker, spriteGetter, BlockModelRotation.X0_Y0);
                    if (model == null) throw new IllegalStateException("model of variant '" + key + "' could not be read");
                    bakedVariants.put(variant, model);
                }
            }
            out.put(new ModelResourceLocation(id, key), model);
        }
        return out;
    }
}

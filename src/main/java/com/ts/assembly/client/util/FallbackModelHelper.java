/*
 * Builds a baked block model by picking, per a pack rule from the client config, which pack's copy
 * of a blockstate or model JSON to read from the resource stack, then baking it with a ModelBaker
 * made for this call. getFallbackBakedModel finds the block and the rule for its default state. It
 * tries the blockstate file first, then models/block/<path>.json. getTargetResource picks the
 * entry from each resource stack, and the inline baker loads parent models through the same rule
 * with a per-call cache. Sprites come only from the caller's map, and errors are logged or
 * swallowed, giving null or falling through to the next source.
 */
package com.ts.assembly.client.util;

import com.ts.assembly.TsAssemblyMod;
import com.ts.assembly.client.config.TsAssemblyClientConfig;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.block.model.BlockModel;
import net.minecraft.client.renderer.block.model.BlockModelDefinition;
import net.minecraft.client.renderer.block.model.MultiVariant;
import net.minecraft.client.renderer.block.model.multipart.MultiPart;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.BlockModelRotation;
import net.minecraft.client.resources.model.Material;
import net.minecraft.client.resources.model.ModelBaker;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.client.resources.model.ModelState;
import net.minecraft.client.resources.model.UnbakedModel;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * 兜底模型解析助手：按资源包规则从资源栈中挑选方块状态/模型 JSON 并自行烘焙。
 */
public class FallbackModelHelper {

    /**
     * Returns null when the block, rule or resource manager is missing, or when an EXCLUDE rule's
     * pack is inactive; otherwise returns the first model that bakes.
     */
    public static BakedModel getFallbackBakedModel(ModelResourceLocation mrl, Map<ResourceLocation, TextureAtlasSprite> spriteMap) {
        try {
            Block block = BuiltInRegistries.BLOCK.get(mrl.id());
            if (block == null) return null;

            BlockState defaultState = block.defaultBlockState();
            // The rule is taken from the default state only, so every variant of the block uses
            // the same pack choice.
            TsAssemblyClientConfig.PackRuleResult rule = TsAssemblyClientConfig.getMatchedRule(defaultState);
            if (rule == null) return null;
            // A LOCK rule with an inactive pack still goes on; getTargetResource then returns the
            // first entry of each stack.
            if (rule.type == TsAssemblyClientConfig.RuleType.EXCLUDE && !rule.isPackActive) return null;

            ResourceManager rm = Minecraft.getInstance().getResourceManager();
            if (rm == null) return null;

            // 先按完整位置查找贴图，其次按路径匹配，最后退回任意一张贴图
            Function<Material, TextureAtlasSprite> spriteGetter = mat -> {
                ResourceLocation texLoc = mat.texture();
                if (spriteMap != null && spriteMap.containsKey(texLoc)) return spriteMap.get(texLoc);

                if (spriteMap != null) {
                    for (Map.Entry<ResourceLocation, TextureAtlasSprite> entry : spriteMap.entrySet()) {
                        // The path-only match ignores the namespace, so a texture under one
                        // namespace can take another namespace's sprite with the same path; the
                        // first match in iteration order wins.
                        if (entry.getKey().getPath().equals(texLoc.getPath())) return entry.getValue();
                    }
                    // Which sprite comes first depends on the map's iteration order, so a texture
                    // not found at all is drawn with some sprite instead of null.
                    if (!spriteMap.isEmpty()) return spriteMap.values().iterator().next();
                }
                return null;
            };

            // 已解析的未烘焙模型缓存（解析失败的位置记为 null）
            Map<ResourceLocation, UnbakedModel> modelCache = new HashMap<>();

            // Every model lookup, including parents, goes through getModel, so ancestors are read
            // under the same pack rule as the blockstate.
            ModelBaker baker = new ModelBaker() {
                @Override
                public UnbakedModel getModel(ResourceLocation location) {
                    if (modelCache.containsKey(location)) {
                        return modelCache.get(location);
                    }
                    try {
                        // For example, minecraft:block/cube_all is read from
                        // minecraft:models/block/cube_all.json.
                        ResourceLocation parentPath = ResourceLocation.fromNamespaceAndPath(location.getNamespace(), "models/" + location.getPath() + ".json");
                        List<Resource> parentStack = rm.getResourceStack(parentPath);
                        Resource parentRes = getTargetResource(parentStack, rule);
                        if (parentRes != null) {
                            try (Reader r = new InputStreamReader(parentRes.open(), StandardCharsets.UTF_8)) {
                                BlockModel bm = BlockModel.fromStream(r);

                                // 提前存入缓存，防止父链循环时无限递归
                                modelCache.put(location, bm);

                                bm.resolveParents(this::getModel);
                                return bm;
                            }
                        }
                    } catch (Exception e) {
                        TsAssemblyMod.LOGGER.warn("[TsAssembly] Failed to load parent model {}: {}", location, e.getMessage());
                    }

                    // Misses and failures are cached as null so a missing parent is not read
                    // again; the cache lives only for this call.
                    modelCache.put(location, null);
                    return null;
                }

                public UnbakedModel getTopLevelModel(ModelResourceLocation location) {
                    // Only the id is used; the variant of the location is ignored.
                    return this.getModel(location.id());
                }

                @Nullable
                public BakedModel bake(ResourceLocation location, ModelState state) {
                    // The two-argument form always uses the sprite getter built from the caller's
                    // map.
                    return this.bake(location, state, spriteGetter);
                }

                @Nullable
                public BakedModel bake(ResourceLocation location, ModelState state, Function<Material, TextureAtlasSprite> sprites) {
                    UnbakedModel unbaked = this.getModel(location);
                    return this.bakeUncached(unbaked, state, sprites);
                }

                // 不经缓存直接烘焙
                @Nullable
                public BakedModel bakeUncached(UnbakedModel unbaked, ModelState state, Function<Material, TextureAtlasSprite> sprites) {
                    if (unbaked != null) {
                        return unbaked.bake(this, sprites, state);
                    }
                    return null;
                }

                public Function<Material, TextureAtlasSprite> getModelTextureGetter() { return spriteGetter; }
            };

            // For example, the id minecraft:stone maps to minecraft:blockstates/stone.json.
            ResourceLocation bsLocation = ResourceLocation.fromNamespaceAndPath(mrl.id().getNamespace(), "blockstates/" + mrl.id().getPath() + ".json");
            List<Resource> bsStack = rm.getResourceStack(bsLocation);
            Resource targetBs = getTargetResource(bsStack, rule);

            // Any exception inside this block is dropped and control falls through to the plain
            // model file, as it does when the definition has neither the requested variant nor the
            // "" key.
            if (targetBs != null) {
                try (Reader reader = new InputStreamReader(targetBs.open(), StandardCharsets.UTF_8)) {
                    BlockModelDefinition.Context context = new BlockModelDefinition.Context();
                    // The block's state definition is set first so variant keys in the JSON are
                    // parsed against this block's properties.
                    context.setDefinition(block.getStateDefinition());
                    BlockModelDefinition def = BlockModelDefinition.fromStream(context, reader);
                    // A multipart definition is baked whole; otherwise the requested variant is
                    // tried, then the "" variant used by blocks with no properties. Both are baked
                    // unrotated.
                    if (def.isMultiPart()) {
                        MultiPart mp = def.getMultiPart();
                        mp.resolveParents(baker::getModel);
                        return mp.bake(baker, spriteGetter, BlockModelRotation.X0_Y0);
                    } else {
                        if (def.getVariants().containsKey(mrl.variant())) {
                            MultiVariant mv = def.getVariants().get(mrl.variant());
                            mv.resolveParents(baker::getModel);
                            return mv.bake(baker, spriteGetter, BlockModelRotation.X0_Y0);
                        } else if (def.getVariants().containsKey("")) {
                            MultiVariant mv = def.getVariants().get("");
                            mv.resolveParents(baker::getModel);
                            return mv.bake(baker, spriteGetter, BlockModelRotation.X0_Y0);
                        }
                    }
                } catch (Exception ignored) {}
            }

            // 方块状态不可用时，直接读取 models/block 下的同名模型
            ResourceLocation modelLocation = ResourceLocation.fromNamespaceAndPath(mrl.id().getNamespace(), "models/block/" + mrl.id().getPath() + ".json");
            // For example, minecraft:stone maps to minecraft:models/block/stone.json.
            List<Resource> stack = rm.getResourceStack(modelLocation);
            Resource targetResource = getTargetResource(stack, rule);

            if (targetResource != null) {
                try (Reader reader = new InputStreamReader(targetResource.open(), StandardCharsets.UTF_8)) {
                    BlockModel unbaked = BlockModel.fromStream(reader);
                    unbaked.resolveParents(baker::getModel);
                    return unbaked.bake(baker, spriteGetter, BlockModelRotation.X0_Y0);
                }
            }

        } catch (Exception e) {
            TsAssemblyMod.LOGGER.warn("[TsAssembly] Failed to parse model rules for {}: {}", mrl, e.getMessage());
        }
        return null;
    }

    /**
     * Returns null only for a null or empty stack; otherwise it always returns an entry. Without a
     * rule, or for a rule type other than LOCK or EXCLUDE, the last entry is returned.
     */
    private static Resource getTargetResource(List<Resource> stack, TsAssemblyClientConfig.PackRuleResult rule) {
        if (stack == null || stack.isEmpty()) return null;
        if (rule == null) return stack.get(stack.size() - 1);

        if (rule.type == TsAssemblyClientConfig.RuleType.LOCK) {
            // Example: with stack [vanilla, packA, packB] and LOCK on active packA, the loop
            // checks packB, then packA, and returns packA; if no entry matches, or the target is
            // empty or inactive, vanilla at index 0 is returned.
            if (rule.targetPack == null || rule.targetPack.isEmpty() || !rule.isPackActive) return stack.get(0);
            for (int i = stack.size() - 1; i >= 0; i--) {
                Resource res = stack.get(i);
                if (TsAssemblyClientConfig.isPackNameMatch(res.sourcePackId(), rule.targetPack)) return res;
            }
            return stack.get(0);
        }
        else if (rule.type == TsAssemblyClientConfig.RuleType.EXCLUDE) {
            // Returns the last entry whose pack does not match the target. Excluding packB from
            // [vanilla, packA, packB] gives packA; if every entry matches, index 0 is still
            // returned.
            for (int i = stack.size() - 1; i >= 0; i--) {
                Resource res = stack.get(i);
                if (!TsAssemblyClientConfig.isPackNameMatch(res.sourcePackId(), rule.targetPack)) return res;
            }
            return stack.get(0);
        }
        return stack.get(stack.size() - 1);
    }
}

/*
 * Replaces the block models in each baking result with RuleTileBakedModel wrappers, after
 * reloading the client config cache and clearing face-occlusion results. It first walks every
 * non-null baked model to build a map of sprites keyed by sprite name. For each block model, it
 * then asks FallbackModelHelper for a self-baked replacement built from that map, and wraps the
 * original model when none comes back. The sprite pass must finish before the wrapping loop, so
 * that the map is complete when fallbacks are built.
 */
package com.ts.assembly.client.model;

import com.ts.assembly.client.config.TsAssemblyClientConfig;
import com.ts.assembly.client.util.DynamicFaceOcclusionCache;
import com.ts.assembly.client.util.FallbackModelHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.model.data.ModelData;

@EventBusSubscriber(modid = "tsassembly", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public class ModelBakeHandler {

    @SubscribeEvent
    public static void onModelBake(ModelEvent.ModifyBakingResult event) {
        // The config cache is rebuilt from the current resource manager, so rules read later
        // during this bake see the freshly loaded resources.
        if (Minecraft.getInstance() != null) {
            TsAssemblyClientConfig.bakeCache(Minecraft.getInstance().getResourceManager());
        }
        // 新模型与贴图到来，丢弃旧的面遮挡结果
        DynamicFaceOcclusionCache.clear();

        Map<ModelResourceLocation, BakedModel> models = event.getModels();

        // 缓存当前烘焙轮次所有模型中的贴图，供自烘焙回退使用
        Map<ResourceLocation, TextureAtlasSprite> spriteMap = new HashMap<>();
        // Quads are queried with a null block state, so only state-independent geometry
        // contributes sprites.
        RandomSource rand = RandomSource.create();

        for (BakedModel bm : models.values()) {
            if (bm == null) continue;
            // Any exception from one model is swallowed, so a single faulty model cannot abort the
            // whole bake; its sprites are simply absent from the map.
            try {
                TextureAtlasSprite particle = bm.getParticleIcon(ModelData.EMPTY);
                if (particle != null) spriteMap.put(particle.contents().name(), particle);
                for (Direction d : Direction.values()) {
                    for (BakedQuad q : bm.getQuads(null, d, rand, ModelData.EMPTY, null)) {
                        // Sprites with the same name overwrite each other, so the last one seen
                        // wins.
                        if (q.getSprite() != null) spriteMap.put(q.getSprite().contents().name(), q.getSprite());
                    }
                }
                // A null side returns the quads that are not culled by any face, which the
                // per-direction loop above does not cover.
                for (BakedQuad q : bm.getQuads(null, null, rand, ModelData.EMPTY, null)) {
                    if (q.getSprite() != null) spriteMap.put(q.getSprite().contents().name(), q.getSprite());
                }
            } catch (Exception e) {
            }
        }

        // The loop walks a copy of the key set, so replacing entries in the map cannot disturb the
        // iteration.
        for (ModelResourceLocation key : new ArrayList<>(models.keySet())) {
            // Inventory variants and item/ paths are left untouched, so only block models get
            // wrapped.
            if ("inventory".equals(key.variant()) || key.id().getPath().startsWith("item/")) continue;

            BakedModel originalModel = models.get(key);
            // The instanceof check keeps a model that is already wrapped from being wrapped a
            // second time.
            if (originalModel != null && !(originalModel instanceof RuleTileBakedModel)) {
                // 使用自烘焙回退模型；若无法生成，则退回使用原始模型
                BakedModel fallbackModel = FallbackModelHelper.getFallbackBakedModel(key, spriteMap);
                BakedModel modelToWrap = fallbackModel != null ? fallbackModel : originalModel;
                models.put(key, new RuleTileBakedModel(modelToWrap));
            }
        }
    }
}

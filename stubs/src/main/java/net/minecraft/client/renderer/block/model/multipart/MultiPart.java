// Stand-in for Minecraft's MultiPart: models shown when their blockstate condition holds (the host is not served here).
package net.minecraft.client.renderer.block.model.multipart;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;

import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.model.ItemOverrides;
import net.minecraft.client.renderer.block.model.ItemTransforms;
import net.minecraft.client.renderer.block.model.MultiVariant;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.Material;
import net.minecraft.client.resources.model.ModelBaker;
import net.minecraft.client.resources.model.ModelState;
import net.minecraft.client.resources.model.UnbakedModel;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.Property;

public class MultiPart implements UnbakedModel {
    private record Part(Predicate<BlockState> condition, MultiVariant variant) {}

    private record BakedPart(Predicate<BlockState> condition, BakedModel model) {}

    private final List<Part> parts;

    private MultiPart(List<Part> parts) {
        this.parts = parts;
    }

    public static MultiPart fromJson(StateDefinition<Block, BlockState> definition, JsonArray json) {
        List<Part> parts = new ArrayList<>();
        for (JsonElement e : json) {
            JsonObject o = e.getAsJsonObject();
            Predicate<BlockState> condition = o.has("when") ? condition(definition, o.getAsJsonObject("when")) : s -> true;
            parts.add(new Part(condition, MultiVariant.fromJson(o.get("apply"))));
        }
        return new MultiPart(parts);
    }

    // {"OR": [...]}, {"AND": [...]}, or {"prop": "a|b", ...} where every key must hold
    private static Predicate<BlockState> condition(StateDefinition<Block, BlockState> definition, JsonObject when) {
        if (when.size() == 1 && (when.has("OR") || when.has("AND"))) {
            boolean or = when.has("OR");
            List<Predicate<BlockState>> terms = new ArrayList<>();
            for (JsonElement t : when.getAsJsonArray(or ? "OR" : "AND")) terms.add(condition(definition, t.getAsJsonObject()));
            return or ? s -> terms.stream().anyMatch(p -> p.test(s)) : s -> terms.stream().allMatch(p -> p.test(s));
        }
        // An empty when object gives a condition that always holds in this stub; Minecraft rejects
        // it as a selector with no elements.
        List<Predicate<BlockState>> terms = new ArrayList<>();
        for (Map.Entry<String, JsonElement> e : when.entrySet()) {
            Property<?> property = definition == null ? null : definition.getProperty(e.getKey());
            if (property == null) throw new IllegalArgumentException("Unknown property '" + e.getKey() + "'");
            terms.add(matches(property, e.getValue().getAsString()));
        }
        return s -> terms.stream().allMatch(p -> p.test(s));
    }

    private static <T extends Comparable<T>> Predicate<BlockState> matches(Property<T> property, String values) {
        Set<T> allowed = new HashSet<>();
        // Values are split on | only; Minecraft also accepts a leading ! that negates the list,
        // which this stub reads as part of the value and rejects as unknown.
        for (String v : values.split("\\|")) {
            allowed.add(property.getValue(v).orElseThrow(() -> new IllegalArgumentException("Unknown value '" + v + "' for property " + property)));
        }
        return s -> s.hasProperty(property) && allowed.contains(s.getValue(property));
    }

    @Override
    public void resolveParents(Function<ResourceLocation, UnbakedModel> resolver) {
        parts.forEach(p -> p.variant().resolveParents(resolver));
    }

    @Override
    public BakedModel bake(ModelBaker baker, Function<Material, TextureAtlasSprite> spriteGetter, ModelState state) {
        List<BakedPart> baked = new ArrayList<>();
        for (Part p : parts) {
            BakedModel model = p.variant().bake(baker, spriteGetter, state);
            if (model != null) baked.add(new BakedPart(p.condition(), model));
        }
        return baked.isEmpty() ? null : new Baked(baked);
    }

    // Quads of every part whose condition holds; the rest from the first part
    private static class Baked implements BakedModel {
        private final List<BakedPart> parts;
        private final BakedModel first;

        Baked(List<BakedPart> parts) {
            this.parts = parts;
            this.first = parts.get(0).model();
        }

        @Override
        public List<BakedQuad> getQuads(BlockState state, Direction side, RandomSource rand) {
            List<BakedQuad> quads = new ArrayList<>();
            if (state == null) return quads;
            for (BakedPart p : parts) if (p.condition().test(state)) quads.addAll(p.model().getQuads(state, side, rand));
            return quads;
        }

        @Override public boolean useAmbientOcclusion() { return first.useAmbientOcclusion(); }
        @Override public boolean isGui3d() { return first.isGui3d(); }
        @Override public boolean usesBlockLight() { return first.usesBlockLight(); }
        @Override public boolean isCustomRenderer() { return first.isCustomRenderer(); }
        @Override public TextureAtlasSprite getParticleIcon() { return first.getParticleIcon(); }
        @Override public ItemTransforms getTransforms() { return first.getTransforms(); }
        @Override public ItemOverrides getOverrides() { return first.getOverrides(); }
    }
}

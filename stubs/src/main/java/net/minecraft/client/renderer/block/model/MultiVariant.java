// Stand-in for Minecraft's MultiVariant: the models one blockstate variant may show (the host is not served here).
package net.minecraft.client.renderer.block.model;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.BlockModelRotation;
import net.minecraft.client.resources.model.Material;
import net.minecraft.client.resources.model.ModelBaker;
import net.minecraft.client.resources.model.ModelState;
import net.minecraft.client.resources.model.UnbakedModel;
import net.minecraft.resources.ResourceLocation;

public class MultiVariant implements UnbakedModel {
    // One model with its rotation; uvlock and weight are not used here
    public record Variant(ResourceLocation modelLocation, int x, int y) {}

    private final List<Variant> variants;

    private MultiVariant(List<Variant> variants) {
        this.variants = List.copyOf(variants);
    }

    // One variant object or an array of them
    public static MultiVariant fromJson(JsonElement json) {
        List<Variant> list = new ArrayList<>();
        for (JsonElement e : json.isJsonArray() ? json.getAsJsonArray().asList() : List.of(json)) {
            JsonObject o = e.getAsJsonObject();
            list.add(new Variant(ResourceLocation.parse(o.get("model").getAsString()),
                    o.has("x") ? o.get("x").getAsInt() : 0, o.has("y") ? o.get("y").getAsInt() : 0));
        }
        if (list.isEmpty()) throw new IllegalArgumentException("Empty variant list");
        return new MultiVariant(list);
    }

    @Override
    public void resolveParents(Function<ResourceLocation, UnbakedModel> resolver) {
        // Each model is only looked up, not asked to resolve its own parents as the game's
        // MultiVariant does.
        variants.forEach(v -> resolver.apply(v.modelLocation()));
    }

    @Override
    public BakedModel bake(ModelBaker baker, Function<Material, TextureAtlasSprite> spriteGetter, ModelState state) {
        // Only the first variant is baked here, where the game bakes every variant and picks among
        // them by weight.
        Variant v = variants.get(0);
        UnbakedModel model = baker.getModel(v.modelLocation());
        if (model == null) return null;
        ModelState rotation = v.x() != 0 || v.y() != 0 ? BlockModelRotation.by(v.x(), v.y()) : state;
        return model.bake(baker, spriteGetter, rotation);
    }
}

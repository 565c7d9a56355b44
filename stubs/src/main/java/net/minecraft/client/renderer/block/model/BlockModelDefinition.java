// Stand-in for Minecraft's BlockModelDefinition: a parsed blockstate JSON (the host is not served here).
package net.minecraft.client.renderer.block.model;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Reader;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.renderer.block.model.multipart.MultiPart;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;

public class BlockModelDefinition {
    // The block's states, which multipart conditions are read against
    public static class Context {
        private StateDefinition<Block, BlockState> definition;

        public void setDefinition(StateDefinition<Block, BlockState> definition) { this.definition = definition; }
    }

    private final Map<String, MultiVariant> variants;
    private final MultiPart multiPart;

    private BlockModelDefinition(Map<String, MultiVariant> variants, MultiPart multiPart) {
        this.variants = variants;
        this.multiPart = multiPart;
    }

    public static BlockModelDefinition fromStream(Context context, Reader reader) {
        JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
        Map<String, MultiVariant> variants = new LinkedHashMap<>();
        if (json.has("variants")) {
            for (Map.Entry<String, JsonElement> e : json.getAsJsonObject("variants").entrySet()) {
                variants.put(e.getKey(), MultiVariant.fromJson(e.getValue()));
            }
        }
        MultiPart multiPart = json.has("multipart") ? MultiPart.fromJson(context.definition, json.getAsJsonArray("multipart")) : null;
        if (variants.isEmpty() && multiPart == null) throw new IllegalArgumentException("Neither 'variants' nor 'multipart' found");
        return new BlockModelDefinition(variants, multiPart);
    }

    public boolean isMultiPart() { return multiPart != null; }

    public MultiPart getMultiPart() { return multiPart; }

    public Map<String, MultiVariant> getVariants() { return variants; }
}

// Stand-in for Minecraft's TextureManager: the loaded textures by id.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class TextureManager {
    private final Map<ResourceLocation, AbstractTexture> byPath = new HashMap<>();

    public void register(ResourceLocation id, AbstractTexture texture) { byPath.put(id, texture); }

    /**
     * Unknown ids give null here; Minecraft loads and registers a texture for them.
     */
    public AbstractTexture getTexture(ResourceLocation id) { return byPath.get(id); }
}

// Stand-in for Minecraft's ModelManager: the atlases of the last reload.
package net.minecraft.client.resources.model;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;

public class ModelManager {
    private final Map<ResourceLocation, TextureAtlas> atlases = new HashMap<>();

    public void setAtlas(TextureAtlas atlas) { atlases.put(atlas.location(), atlas); }

    public TextureAtlas getAtlas(ResourceLocation location) { return atlases.get(location); }
}

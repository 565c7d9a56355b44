// Stand-in for Minecraft's ModelBaker (the host is not served here).
package net.minecraft.client.resources.model;

import net.minecraft.resources.ResourceLocation;

public interface ModelBaker {
    UnbakedModel getModel(ResourceLocation location);
}

// Stand-in for Minecraft's AbstractTexture (the host is not served here).
package net.minecraft.client.renderer.texture;

/**
 * Empty here; Minecraft's AbstractTexture holds a GL texture id.
 */
public abstract class AbstractTexture {
}

// Stand-in for Minecraft's TextureAtlas: sprites stitched in rows, each with its own UV rect.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class TextureAtlas extends AbstractTexture {
    private static final int MAX_WIDTH = 1024;

    private final ResourceLocation location;
    private final Map<ResourceLocation, TextureAtlasSprite> sprites = new LinkedHashMap<>();
    private TextureAtlasSprite missing;

    public TextureAtlas(ResourceLocation location) {
        this.location = location;
    }

    public ResourceLocation location() { return location; }

    // Lays the images out in rows, then makes each sprite; the missing sprite comes first
    public void stitch(Map<ResourceLocation, NativeImage> images) {
        Map<ResourceLocation, NativeImage> all = new LinkedHashMap<>();
        NativeImage missingImage = new NativeImage(16, 16, false);
        for (int y = 0; y < 16; y++) for (int x = 0; x < 16; x++) missingImage.setPixelRGBA(x, y, ((x < 8) ^ (y < 8)) ? 0xFFF800F8 : 0xFF000000);
        all.put(MissingTextureAtlasSprite.getLocation(), missingImage);
        all.putAll(images);

        Map<ResourceLocation, int[]> places = new LinkedHashMap<>();
        int x = 0, y = 0, rowHeight = 0, width = 0;
        for (Map.Entry<ResourceLocation, NativeImage> e : all.entrySet()) {
            NativeImage img = e.getValue();
            // Sprites go in rows in map order and wrap past 1024 pixels, with no sorting or
            // power-of-two sizing; Minecraft's stitcher packs the largest sprites first into a
            // power-of-two atlas, so positions and UVs differ.
            if (x > 0 && x + img.getWidth() > MAX_WIDTH) {
                x = 0;
                y += rowHeight;
                rowHeight = 0;
            }
            places.put(e.getKey(), new int[]{x, y});
            x += img.getWidth();
            width = Math.max(width, x);
            rowHeight = Math.max(rowHeight, img.getHeight());
        }
        int height = y + rowHeight;

        sprites.clear();
        for (Map.Entry<ResourceLocation, NativeImage> e : all.entrySet()) {
            int[] p = places.get(e.getKey());
            sprites.put(e.getKey(), new TextureAtlasSprite(new SpriteContents(e.getKey(), e.getValue()), width, height, p[0], p[1]));
        }
        missing = sprites.get(MissingTextureAtlasSprite.getLocation());
    }

    public TextureAtlasSprite getSprite(ResourceLocation name) {
        TextureAtlasSprite sprite = sprites.get(name);
        return sprite != null ? sprite : missing;
    }
}

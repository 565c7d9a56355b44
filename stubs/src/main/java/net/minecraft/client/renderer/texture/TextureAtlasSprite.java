// Stand-in for Minecraft's TextureAtlasSprite: a sprite's place in its atlas.
package net.minecraft.client.renderer.texture;

public class TextureAtlasSprite {
    private final SpriteContents contents;
    private final float u0, u1, v0, v1;

    public TextureAtlasSprite(SpriteContents contents, int atlasWidth, int atlasHeight, int x, int y) {
        this.contents = contents;
        this.u0 = (float) x / atlasWidth;
        this.u1 = (float) (x + contents.width()) / atlasWidth;
        this.v0 = (float) y / atlasHeight;
        this.v1 = (float) (y + contents.height()) / atlasHeight;
    }

    public SpriteContents contents() { return contents; }
    public float getU0() { return u0; }
    public float getU1() { return u1; }
    public float getV0() { return v0; }
    public float getV1() { return v1; }

    // u in 0..16 of the sprite to the atlas
    public float getU(float u) { return u0 + (u1 - u0) * u / 16f; }
    public float getV(float v) { return v0 + (v1 - v0) * v / 16f; }

    /**
     * The frame is ignored, unlike Minecraft, which reads that animation frame.
     */
    public int getPixelRGBA(int frame, int x, int y) { return contents.getPixel(x, y); }
}

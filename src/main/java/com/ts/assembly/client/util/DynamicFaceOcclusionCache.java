/*
 * Decides, for each block state and face, whether the state's baked model covers that entire face
 * with fully opaque texels, and caches the yes/no answer under a key built from the state id and
 * face. isFaceSolidAndOpaque is the entry point. On a cache miss, evaluateFace takes the model's
 * quads, keeps those that face the requested side and span the whole unit face, and asks
 * hasTransparentPixels to scan the texels each one maps. Pixel data is read through a reflected
 * SpriteContents field. Cached answers persist until clear is called, so they go stale if models
 * or textures change without it.
 */
package com.ts.assembly.client.util;

import com.mojang.blaze3d.platform.NativeImage;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.SpriteContents;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class DynamicFaceOcclusionCache {

    // One random source per thread: faces may be evaluated by several meshing threads at once
    private static final ThreadLocal<RandomSource> RANDOM = ThreadLocal.withInitial(RandomSource::create);

    /**
     * Tolerance for a vertex coordinate to count as lying at 0 or 1.
     */
    private static final float EPSILON = 0.001f;

    /**
     * Maps a key to STATUS_SOLID or STATUS_TRANSPARENT; an absent key means the face has not been
     * evaluated yet.
     */
    private static final ConcurrentHashMap<Integer, Byte> CACHE = new ConcurrentHashMap<>();
    private static final byte STATUS_SOLID = 1;
    private static final byte STATUS_TRANSPARENT = 2;

    /**
     * Stays null when neither field type is found; getNativeImage then returns null and every
     * evaluated face is treated as not opaque.
     */
    private static final Field NATIVE_IMAGE_FIELD;
    // Finds the SpriteContents field holding the pixel data, either a single image or an array of images
    static {
        Field found = null;
        try {
            for (Field f : SpriteContents.class.getDeclaredFields()) {
                if (f.getType() == NativeImage.class) {
                    f.setAccessible(true);
                    found = f;
                    break;
                }
            }
            if (found == null) {
                for (Field f : SpriteContents.class.getDeclaredFields()) {
                    if (f.getType() == NativeImage[].class) {
                        f.setAccessible(true);
                        found = f;
                        break;
                    }
                }
            }
        } catch (Exception ignored) {
        }
        NATIVE_IMAGE_FIELD = found;
    }

    /**
     * For an array field, element 0 is the image that gets scanned.
     */
    private static NativeImage getNativeImage(SpriteContents contents) {
        if (contents == null || NATIVE_IMAGE_FIELD == null) return null;
        try {
            Object obj = NATIVE_IMAGE_FIELD.get(contents);
            if (obj instanceof NativeImage img) return img;
            if (obj instanceof NativeImage[] arr && arr.length > 0) return arr[0];
        } catch (Exception ignored) {}
        return null;
    }

    public static void clear() {
        CACHE.clear();
    }

    public static boolean isFaceSolidAndOpaque(BlockState state, Direction face) {
        // Rejected inputs return false without touching the cache.
        if (state == null || state.isAir() || face == null) return false;

        int stateId = Block.getId(state);
        // State id in the upper bits, face ordinal in the lowest three
        int key = (stateId << 3) | face.ordinal();

        Byte cached = CACHE.get(key);
        if (cached != null) {
            return cached == STATUS_SOLID;
        }

        // Two threads missing on the same key may both evaluate it; each put stores the same
        // answer, so the race only repeats work.
        boolean isSolid = evaluateFace(state, face);
        CACHE.put(key, isSolid ? STATUS_SOLID : STATUS_TRANSPARENT);
        return isSolid;
    }

    private static boolean evaluateFace(BlockState state, Direction face) {
        Minecraft mc = Minecraft.getInstance();
        // A missing renderer or model yields false, and that answer is cached like any other.
        if (mc.getBlockRenderer() == null) return false;

        BakedModel model = mc.getBlockRenderer().getBlockModel(state);
        if (model == null) return false;

        // Quads culled toward this face come first; if there are none, the unculled list is used
        // and filtered by each quad's own direction below.
        List<BakedQuad> quads = model.getQuads(state, face, RANDOM.get());
        if (quads.isEmpty()) {
            quads = model.getQuads(state, null, RANDOM.get());
        }
        if (quads.isEmpty()) return false;

        // One full-face quad with any transparent texel makes the face non-opaque at once;
        // otherwise the face is opaque only if at least one full-face quad was found.
        boolean foundMatchingQuad = false;
        for (BakedQuad quad : quads) {
            if (quad.getDirection() == face && isQuadFullFace(quad, face)) {
                TextureAtlasSprite sprite = quad.getSprite();
                if (sprite == null) continue;

                if (hasTransparentPixels(quad, sprite)) {
                    return false;
                } else {
                    foundMatchingQuad = true;
                }
            }
        }
        return foundMatchingQuad;
    }

    private static boolean isQuadFullFace(BakedQuad quad, Direction face) {
        int[] vertices = quad.getVertices();
        // The vertex data is read as four vertices of eight ints each, with the float position in
        // the first three ints of each vertex.
        if (vertices.length < 32) return false;

        float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE;
        float minY = Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        float minZ = Float.MAX_VALUE, maxZ = -Float.MAX_VALUE;

        for (int i = 0; i < 4; i++) {
            int off = i * 8;
            float x = Float.intBitsToFloat(vertices[off + 0]);
            float y = Float.intBitsToFloat(vertices[off + 1]);
            float z = Float.intBitsToFloat(vertices[off + 2]);

            minX = Math.min(minX, x); maxX = Math.max(maxX, x);
            minY = Math.min(minY, y); maxY = Math.max(maxY, y);
            minZ = Math.min(minZ, z); maxZ = Math.max(maxZ, z);
        }

        // The quad must lie on that face's boundary plane and span 0 to 1 on the other two axes,
        // within EPSILON; an UP quad at y=1 with x from 0 to 0.5 fails.
        return switch (face) {
            case DOWN  -> minY <= EPSILON && maxY <= EPSILON && minX <= EPSILON && maxX >= 1.0f - EPSILON && minZ <= EPSILON && maxZ >= 1.0f - EPSILON;
            case UP    -> minY >= 1.0f - EPSILON && maxY >= 1.0f - EPSILON && minX <= EPSILON && maxX >= 1.0f - EPSILON && minZ <= EPSILON && maxZ >= 1.0f - EPSILON;
            case NORTH -> minZ <= EPSILON && maxZ <= EPSILON && minX <= EPSILON && maxX >= 1.0f - EPSILON && minY <= EPSILON && maxY >= 1.0f - EPSILON;
            case SOUTH -> minZ >= 1.0f - EPSILON && maxZ >= 1.0f - EPSILON && minX <= EPSILON && maxX >= 1.0f - EPSILON && minY <= EPSILON && maxY >= 1.0f - EPSILON;
            case WEST  -> minX <= EPSILON && maxX <= EPSILON && minY <= EPSILON && maxY >= 1.0f - EPSILON && minZ <= EPSILON && maxZ >= 1.0f - EPSILON;
            case EAST  -> minX >= 1.0f - EPSILON && maxX >= 1.0f - EPSILON && minY <= EPSILON && maxY >= 1.0f - EPSILON && minZ <= EPSILON && maxZ >= 1.0f - EPSILON;
        };
    }

    /**
     * Returns true, meaning not opaque, when the pixel image or the vertex data is unavailable, so
     * faces are never reported opaque without a scan.
     */
    private static boolean hasTransparentPixels(BakedQuad quad, TextureAtlasSprite sprite) {
        SpriteContents contents = sprite.contents();
        NativeImage image = getNativeImage(contents);
        if (image == null) {
            return true;
        }

        int spriteWidth = contents.width();
        int spriteHeight = contents.height();

        int[] vertices = quad.getVertices();
        if (vertices.length < 32) return true;

        float uMin = Float.MAX_VALUE, uMax = -Float.MAX_VALUE;
        float vMin = Float.MAX_VALUE, vMax = -Float.MAX_VALUE;

        for (int i = 0; i < 4; i++) {
            int offset = i * 8;
            // UV coordinates sit at ints 4 and 5 of each eight-int vertex.
            float u = Float.intBitsToFloat(vertices[offset + 4]);
            float v = Float.intBitsToFloat(vertices[offset + 5]);
            uMin = Math.min(uMin, u); uMax = Math.max(uMax, u);
            vMin = Math.min(vMin, v); vMax = Math.max(vMax, v);
        }

        float u0 = sprite.getU0();
        float u1 = sprite.getU1();
        float v0 = sprite.getV0();
        float v1 = sprite.getV1();

        float deltaU = u1 - u0;
        float deltaV = v1 - v0;
        // A sprite with no UV extent has nothing to scan and counts as having no transparency.
        if (Math.abs(deltaU) < 1e-6f || Math.abs(deltaV) < 1e-6f) {
            return false;
        }

        // Maps atlas UVs to fractions of the sprite, e.g. u0=0.25 and u1=0.5 with quad U from 0.25
        // to 0.5 gives 0 to 1.
        float relUMin = clamp((uMin - u0) / deltaU, 0, 1);
        float relUMax = clamp((uMax - u0) / deltaU, 0, 1);
        float relVMin = clamp((vMin - v0) / deltaV, 0, 1);
        float relVMax = clamp((vMax - v0) / deltaV, 0, 1);

        // For a 16-wide sprite the fractions 0 and 1 become texels 0 and ceil(16)=16, clamped to
        // 15, so the scanned range is inclusive.
        int pxStart = Math.max(0, (int) Math.floor(Math.min(relUMin, relUMax) * spriteWidth));
        int pxEnd = Math.min(spriteWidth - 1, (int) Math.ceil(Math.max(relUMin, relUMax) * spriteWidth));
        int pyStart = Math.max(0, (int) Math.floor(Math.min(relVMin, relVMax) * spriteHeight));
        int pyEnd = Math.min(spriteHeight - 1, (int) Math.ceil(Math.max(relVMin, relVMax) * spriteHeight));

        for (int py = pyStart; py <= pyEnd; py++) {
            for (int px = pxStart; px <= pxEnd; px++) {
                int pixel = image.getPixelRGBA(px, py);
                int alpha = (pixel >> 24) & 0xFF;
                // Partially translucent texels count too; only alpha 255 is opaque.
                if (alpha < 255) {
                    return true;
                }
            }
        }

        return false;
    }

    private static float clamp(float val, float min, float max) {
        return Math.max(min, Math.min(max, val));
    }
}

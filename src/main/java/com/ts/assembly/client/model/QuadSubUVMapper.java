/*
 * Retextures a baked quad so that it samples one cell of a cols by rows grid laid over a target
 * sprite. Each vertex UV becomes a 0 to 1 position within the quad's own sprite, is optionally
 * mirrored, is scaled into the chosen cell, and is then mapped into the target sprite's atlas
 * bounds.
 */
package com.ts.assembly.client.model;

import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;

public class QuadSubUVMapper {
    /**
     * This overload skips any mirroring.
     */
    public static BakedQuad remapToGrid(BakedQuad original, TextureAtlasSprite targetSprite, RuleTileSolver.TileCoord coord, int cols, int rows) {
        return remapToGrid(original, targetSprite, coord, cols, rows, false, false);
    }

    public static BakedQuad remapToGrid(BakedQuad original, TextureAtlasSprite targetSprite, RuleTileSolver.TileCoord coord, int cols, int rows, boolean flipU, boolean flipV) {
        if (targetSprite == null || original == null) return original;

        // The vertex data is cloned, so the source quad is never modified.
        int[] vertices = original.getVertices().clone();
        TextureAtlasSprite origSprite = original.getSprite();

        float origU0 = origSprite.getU0();
        // Width and height are floored at a tiny positive value, so a zero-size sprite does not
        // cause a division by zero.
        float origWidth = Math.max(0.0000001f, origSprite.getU1() - origU0);
        float origV0 = origSprite.getV0();
        float origHeight = Math.max(0.0000001f, origSprite.getV1() - origV0);

        float targetU0 = targetSprite.getU0();
        float targetWidth = targetSprite.getU1() - targetU0;
        float targetV0 = targetSprite.getV0();
        float targetHeight = targetSprite.getV1() - targetV0;

        float subColMin = (float) coord.col() / cols;
        float subColMax = (float) (coord.col() + 1) / cols;
        float subRowMin = (float) coord.row() / rows;
        float subRowMax = (float) (coord.row() + 1) / rows;

        for (int i = 0; i < 4; i++) {
            // The code uses an 8-int stride per vertex, with U and V stored as float bits at ints
            // 4 and 5.
            int offset = i * 8;

            float rawU = Float.intBitsToFloat(vertices[offset + 4]);
            float rawV = Float.intBitsToFloat(vertices[offset + 5]);

            // Progress is clamped to 0..1, so UVs outside the source sprite land on the cell edge
            // instead of spilling into neighbouring cells.
            float progressU = Math.max(0, Math.min(1, (rawU - origU0) / origWidth));
            float progressV = Math.max(0, Math.min(1, (rawV - origV0) / origHeight));

            if (flipU) {
                progressU = 1.0f - progressU;
            }

            if (flipV) {
                progressV = 1.0f - progressV;
            }

            // Example: with cols=4 and rows=4 at column 1, row 2, progressU 0.5 gives sheetU
            // 0.25+0.25*0.5=0.375, and progressV 0 gives sheetV 0.5.
            float sheetU = subColMin + (subColMax - subColMin) * progressU;
            float sheetV = subRowMin + (subRowMax - subRowMin) * progressV;

            vertices[offset + 4] = Float.floatToRawIntBits(targetU0 + targetWidth * sheetU);
            vertices[offset + 5] = Float.floatToRawIntBits(targetV0 + targetHeight * sheetV);
        }

        // Tint index, direction, shading and ambient-occlusion flags are copied from the original
        // quad; only the sprite and the UVs change.
        return new BakedQuad(vertices, original.getTintIndex(), original.getDirection(), targetSprite, original.isShade(), original.hasAmbientOcclusion());
    }
}

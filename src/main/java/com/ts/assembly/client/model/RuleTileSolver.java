/*
 * Maps an 8-bit neighbour mask to tile coordinates on a tile sheet, in one of two ways. The low
 * four bits are up (0x01), down (0x02), left (0x04) and right (0x08), and the high four are the
 * up-left, up-right, down-left and down-right diagonals. One way returns a stack of layers from a
 * 3x3 region; the other picks a single tile of a 6x6 sheet from which neighbours are absent. Both
 * results are computed for all 256 masks when the class loads, so the public resolvers only index
 * an array. The flip helpers return the mask of the mirrored neighbourhood, which can be looked up
 * in the same tables.
 */
package com.ts.assembly.client.model;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * Resolves 8-neighbour connection masks to tile coordinates of a rule-tile sheet,
 * precomputed into lookup tables for all 256 masks.
 */
public class RuleTileSolver {
    public record TileCoord(int col, int row) {}

    /**
     * Holds one array per mask, and every caller asking for that mask gets the same array
     * instance, so writing into a returned array changes later lookups too.
     */
    private static final TileCoord[][] COMPOSITE_LUT = new TileCoord[256][];
    /**
     * Entries can be null: every mask with all four orthogonal bits set maps to null.
     */
    private static final TileCoord[] FULL_LUT = new TileCoord[256];

    static {
        for (int i = 0; i < 256; i++) {
            COMPOSITE_LUT[i] = buildCompositeLayers(i);
            FULL_LUT[i] = resolveFullRaw(i);
        }
    }

    public static TileCoord[] resolveCompositeLayers(int mask) {
        // Masking with 0xFF wraps any int into the table, e.g. 0x1FF and -1 both read entry 0xFF.
        return COMPOSITE_LUT[mask & 0xFF];
    }

    /**
     * Always starts with the background tile, then adds the orthogonal layers and then the
     * diagonal layers, giving 1 to 9 entries; mask 0x11 (up plus up-left) yields (1,1), (1,0),
     * (0,0) in that order.
     */
    private static TileCoord[] buildCompositeLayers(int mask) {
        List<TileCoord> layers = new ArrayList<>(9);
        layers.add(new TileCoord(1, 1)); // Background

        if ((mask & 0x01) != 0) layers.add(new TileCoord(1, 0)); // Top
        if ((mask & 0x02) != 0) layers.add(new TileCoord(1, 2)); // Bottom
        if ((mask & 0x04) != 0) layers.add(new TileCoord(0, 1)); // Left
        if ((mask & 0x08) != 0) layers.add(new TileCoord(2, 1)); // Right

        if ((mask & 0x10) != 0) layers.add(new TileCoord(0, 0)); // Top-Left
        if ((mask & 0x20) != 0) layers.add(new TileCoord(2, 0)); // Top-Right
        if ((mask & 0x40) != 0) layers.add(new TileCoord(0, 2)); // Bottom-Left
        if ((mask & 0x80) != 0) layers.add(new TileCoord(2, 2)); // Bottom-Right

        return layers.toArray(new TileCoord[0]);
    }

    @Nullable
    public static TileCoord resolveFull(int mask) {
        // Returns null when the tile has all four orthogonal neighbours, so callers must handle
        // null.
        return FULL_LUT[mask & 0xFF];
    }

    @Nullable
    private static TileCoord resolveFullRaw(int mask) {
        // Each flag is true when that neighbour bit is clear, so the tile choice below depends on
        // which sides are missing.
        boolean empty_u = (mask & 0x01) == 0;
        boolean empty_d = (mask & 0x02) == 0;
        boolean empty_l = (mask & 0x04) == 0;
        boolean empty_r = (mask & 0x08) == 0;
        boolean empty_ul = (mask & 0x10) == 0;
        boolean empty_ur = (mask & 0x20) == 0;
        boolean empty_dl = (mask & 0x40) == 0;
        boolean empty_dr = (mask & 0x80) == 0;

        // Number of orthogonal bits that are cleared
        int orth = (empty_u ? 1 : 0) + (empty_d ? 1 : 0) + (empty_l ? 1 : 0) + (empty_r ? 1 : 0);
        // With no orthogonal side missing the diagonals are ignored, e.g. 0x0F and 0xFF both give
        // null.
        if (orth == 0) return null;

        // Exactly one side is missing, so one of these four tests always returns.
        if (orth == 1) {
            if (empty_d) return new TileCoord(4, 0);
            if (empty_r) return new TileCoord(3, 1);
            if (empty_l) return new TileCoord(5, 1);
            if (empty_u) return new TileCoord(4, 2);
        }

        // The six checks cover every pair of missing sides, opposite pairs first and then the four
        // corners.
        if (orth == 2) {
            if (empty_l && empty_r) return new TileCoord(1, 4);
            if (empty_u && empty_d) return new TileCoord(4, 4);
            
            // Corners, with a variant depending on the diagonal between the two sides
            if (empty_d && empty_r) return empty_dr ? new TileCoord(0, 0) : new TileCoord(0, 3);
            if (empty_d && empty_l) return empty_dl ? new TileCoord(2, 0) : new TileCoord(2, 3);
            if (empty_u && empty_r) return empty_ur ? new TileCoord(0, 2) : new TileCoord(0, 5);
            if (empty_u && empty_l) return empty_ul ? new TileCoord(2, 2) : new TileCoord(2, 5);
        }

        // Only one orthogonal neighbour is present, and the variant depends on the two diagonals
        // on the opposite side; each block's four returns cover all diagonal combinations. For
        // 0x41 (up and down-left) the first three tests fail and (4,3) is returned.
        if (orth == 3) {
            if (empty_d && empty_l && empty_r) {
                if (empty_dl && empty_dr) return new TileCoord(1, 0);
                if (!empty_dl && !empty_dr) return new TileCoord(1, 3);
                if (empty_dl && !empty_dr) return new TileCoord(3, 3);
                return new TileCoord(4, 3);
            }
            if (empty_u && empty_l && empty_r) {
                if (empty_ul && empty_ur) return new TileCoord(1, 2);
                if (!empty_ul && !empty_ur) return new TileCoord(1, 5);
                if (!empty_ul && empty_ur) return new TileCoord(5, 5);
                return new TileCoord(4, 5);
            }
            if (empty_u && empty_d && empty_r) {
                if (empty_ur && empty_dr) return new TileCoord(0, 1);
                if (!empty_ur && !empty_dr) return new TileCoord(0, 4);
                if (empty_ur && !empty_dr) return new TileCoord(3, 4);
                return new TileCoord(3, 5);
            }
            if (empty_u && empty_d && empty_l) {
                if (empty_ul && empty_dl) return new TileCoord(2, 1);
                if (!empty_ul && !empty_dl) return new TileCoord(2, 4);
                if (empty_ul && !empty_dl) return new TileCoord(5, 3);
                return new TileCoord(5, 4);
            }
        }

        // All orthogonal sides are missing: no diagonal gives (1,1), a single diagonal gives its
        // own tile, and two or more, e.g. 0x30, give (4,1).
        if (orth == 4) {
            if (empty_ul && empty_ur && empty_dl && empty_dr) return new TileCoord(1, 1);

            // Exactly one diagonal bit set
            if (empty_ul && empty_ur && empty_dl && !empty_dr) return new TileCoord(3, 0);
            if (empty_ul && empty_ur && !empty_dl && empty_dr) return new TileCoord(5, 0);
            if (empty_ul && !empty_ur && empty_dl && empty_dr) return new TileCoord(3, 2);
            if (!empty_ul && empty_ur && empty_dl && empty_dr) return new TileCoord(5, 2);

            // Fallback for all other diagonal combinations
            return new TileCoord(4, 1);
        }

        return null;
    }

    /**
     * Keeps up and down, swaps left with right and each left diagonal with its right partner; bits
     * above 0xFF are dropped. For example 0x14 (left, up-left) becomes 0x28.
     */
    public static int flipHorizontalMask(int mask) {
        int res = mask & 0x03;
        if ((mask & 0x04) != 0) res |= 0x08;
        if ((mask & 0x08) != 0) res |= 0x04;
        if ((mask & 0x10) != 0) res |= 0x20;
        if ((mask & 0x20) != 0) res |= 0x10;
        if ((mask & 0x40) != 0) res |= 0x80;
        if ((mask & 0x80) != 0) res |= 0x40;
        return res;
    }

    /**
     * Swaps up with down and each upper diagonal with the lower one in the same column; 0x11 (up,
     * up-left) becomes 0x42 (down, down-left).
     */
    public static int flipVerticalMask(int mask) {
        int tl = (mask & 0x10) != 0 ? 1 : 0;
        int t  = (mask & 0x01) != 0 ? 1 : 0;
        int tr = (mask & 0x20) != 0 ? 1 : 0;
        int l  = (mask & 0x04) != 0 ? 1 : 0;
        int r  = (mask & 0x08) != 0 ? 1 : 0;
        int bl = (mask & 0x40) != 0 ? 1 : 0;
        int b  = (mask & 0x02) != 0 ? 1 : 0;
        int br = (mask & 0x80) != 0 ? 1 : 0;
        return (b << 0) | (t << 1) | (l << 2) | (r << 3) | (bl << 4) | (br << 5) | (tl << 6) | (tr << 7);
    }
}

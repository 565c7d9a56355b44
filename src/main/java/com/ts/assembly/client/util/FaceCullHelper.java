/*
 * Removes quads from a block's baked quad list according to the per-block culling rules in
 * TsAssemblyClientConfig. filterQuads reads the rule flags once per call. When any flag applies,
 * it builds a new list without the quads that shouldCullQuad rejects; otherwise it returns the
 * input list itself. shouldCullQuad computes each quad's centre and normal from its vertices and
 * drops quads facing the block centre. It then examines the neighbour on the quad's side:
 * same-block rules, the incomplete-face rule, solid occluding neighbours, and, through
 * DynamicFaceOcclusionCache, neighbours whose facing side is fully opaque.
 */
package com.ts.assembly.client.util;

import com.ts.assembly.client.config.TsAssemblyClientConfig;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;

public class FaceCullHelper {

    /**
     * Centre of the unit block in model coordinates, used to tell inward quads from outward ones.
     */
    private static final float CENTER = 0.5f;
    private static final float EPSILON = 0.001f;

    public static List<BakedQuad> filterQuads(BlockState state, BlockGetter level, BlockPos pos, List<BakedQuad> quads) {
        // Null or empty input comes back unchanged.
        if (quads == null || quads.isEmpty() || state == null) return quads;

        boolean checkInward = TsAssemblyClientConfig.isCullInwardFaceBlock(state);

        // Neighbour checks need both level and position; with either one null only the inward
        // check can apply.
        boolean hasLevel = level != null && pos != null;
        boolean checkFacingList = hasLevel && TsAssemblyClientConfig.isCullFacingBlock(state);
        // Used only to decide whether filtering runs at all; per quad, the same-block rule is
        // asked again with the actual neighbour state.
        boolean checkSameBlock = hasLevel && TsAssemblyClientConfig.shouldCullSameBlock(state, state);
        boolean checkFullyOccluded = hasLevel && TsAssemblyClientConfig.shouldCullFacingFullyOccluded(state);

        if (!checkInward && !checkFacingList && !checkSameBlock && !checkFullyOccluded) {
            return quads;
        }

        // A new list is built, so the caller's list is never modified.
        List<BakedQuad> result = new ArrayList<>(quads.size());
        for (BakedQuad quad : quads) {
            if (shouldCullQuad(quad, checkInward, checkFacingList, checkFullyOccluded, level, pos, state)) {
                continue;
            }
            result.add(quad);
        }

        return result;
    }

    public static boolean shouldCullQuad(BakedQuad quad, boolean checkInward, boolean checkFacingList,
                                          boolean checkFullyOccluded, BlockGetter level, BlockPos pos, BlockState selfState) {
        int[] vertices = quad.getVertices();
        // Quads with short vertex data are always kept.
        if (vertices.length < 32) return false;

        // Offsets 0, 8, 16 and 24 are the positions of the four eight-int vertices.
        float x0 = Float.intBitsToFloat(vertices[0]),  y0 = Float.intBitsToFloat(vertices[1]),  z0 = Float.intBitsToFloat(vertices[2]);
        float x1 = Float.intBitsToFloat(vertices[8]),  y1 = Float.intBitsToFloat(vertices[9]),  z1 = Float.intBitsToFloat(vertices[10]);
        float x2 = Float.intBitsToFloat(vertices[16]), y2 = Float.intBitsToFloat(vertices[17]), z2 = Float.intBitsToFloat(vertices[18]);
        float x3 = Float.intBitsToFloat(vertices[24]), y3 = Float.intBitsToFloat(vertices[25]), z3 = Float.intBitsToFloat(vertices[26]);

        float cx = (x0 + x1 + x2 + x3) * 0.25f;
        float cy = (y0 + y1 + y2 + y3) * 0.25f;
        float cz = (z0 + z1 + z2 + z3) * 0.25f;

        // Vector from the block centre to the quad centre.
        float dx = cx - CENTER;
        float dy = cy - CENTER;
        float dz = cz - CENTER;

        // Face normal from the cross product of two edges
        float nx = (y1 - y0) * (z2 - z0) - (z1 - z0) * (y2 - y0);
        float ny = (z1 - z0) * (x2 - x0) - (x1 - x0) * (z2 - z0);
        float nz = (x1 - x0) * (y2 - y0) - (y1 - y0) * (x2 - x0);

        if (checkInward) {
            float distSq = dx * dx + dy * dy + dz * dz;
            // A quad centred on the block centre has no inward direction and skips this check; an
            // UP quad centred at (0.5, 1, 0.5) has d=(0, 0.5, 0), so a downward normal gives a
            // negative dot and is culled.
            if (distSq > EPSILON) {
                float dot = nx * dx + ny * dy + nz * dz;
                if (dot < -EPSILON) {
                    return true;
                }
            }
        }

        if (level != null && pos != null) {
            // The side is the quad's stated direction, or else the dominant axis of the computed
            // normal.
            Direction dir = getQuadDirection(quad, nx, ny, nz);
            if (dir != null) {
                BlockPos neighborPos = pos.relative(dir);
                BlockState neighborState = level.getBlockState(neighborPos);

                // An air neighbour ends all neighbour checks and keeps the quad.
                if (neighborState.isAir()) {
                    return false;
                }

                if (TsAssemblyClientConfig.shouldCullSameBlock(selfState, neighborState)) {
                    return true;
                }

                // For listed blocks with the incomplete-face option on, any quad toward a non-air
                // neighbour is culled, whether or not it is flush with the boundary.
                if (checkFacingList && TsAssemblyClientConfig.shouldCullFacingIncomplete()) {
                    return true;
                }

                Direction oppositeDir = dir.getOpposite();

                // An occluding, solid-rendering neighbour culls only quads lying on the shared
                // boundary plane.
                if (neighborState.canOcclude() && neighborState.isSolidRender(level, neighborPos)
                        && isQuadFlushWithBoundary(x0, y0, z0, x1, y1, z1, x2, y2, z2, x3, y3, z3, dir)) {
                    return true;
                }

                if (checkFullyOccluded && isQuadFlushWithBoundary(x0, y0, z0, x1, y1, z1, x2, y2, z2, x3, y3, z3, dir)) {
                    // The neighbour's face that looks back is checked, e.g. for an EAST quad the
                    // neighbour's WEST face.
                    if (DynamicFaceOcclusionCache.isFaceSolidAndOpaque(neighborState, oppositeDir)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * True when all four vertices lie within EPSILON of that side's plane; unlike isQuadFullFace,
     * covering the whole face is not required.
     */
    private static boolean isQuadFlushWithBoundary(float x0, float y0, float z0, float x1, float y1, float z1,
                                                    float x2, float y2, float z2, float x3, float y3, float z3, Direction dir) {
        return switch (dir) {
            case DOWN  -> y0 <= EPSILON && y1 <= EPSILON && y2 <= EPSILON && y3 <= EPSILON;
            case UP    -> y0 >= 1f - EPSILON && y1 >= 1f - EPSILON && y2 >= 1f - EPSILON && y3 >= 1f - EPSILON;
            case NORTH -> z0 <= EPSILON && z1 <= EPSILON && z2 <= EPSILON && z3 <= EPSILON;
            case SOUTH -> z0 >= 1f - EPSILON && z1 >= 1f - EPSILON && z2 >= 1f - EPSILON && z3 >= 1f - EPSILON;
            case WEST  -> x0 <= EPSILON && x1 <= EPSILON && x2 <= EPSILON && x3 <= EPSILON;
            case EAST  -> x0 >= 1f - EPSILON && x1 >= 1f - EPSILON && x2 >= 1f - EPSILON && x3 >= 1f - EPSILON;
        };
    }

    private static Direction getQuadDirection(BakedQuad quad, float nx, float ny, float nz) {
        if (quad.getDirection() != null) {
            return quad.getDirection();
        }

        // Ties go to Y, then Z; a zero normal gives null, which skips every neighbour check.
        float absX = Math.abs(nx), absY = Math.abs(ny), absZ = Math.abs(nz);
        if (absY >= absX && absY >= absZ) {
            return ny > 0 ? Direction.UP : Direction.DOWN;
        } else if (absZ >= absX && absZ >= absY) {
            return nz > 0 ? Direction.SOUTH : Direction.NORTH;
        } else if (absX > 0) {
            return nx > 0 ? Direction.EAST : Direction.WEST;
        }
        return null;
    }
}

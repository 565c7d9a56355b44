/*
 * Builds one 8-bit connection mask per face of a block, based on which surrounding positions hold
 * the same Block. For each face, it samples the four in-plane neighbours and the four positions
 * one step beyond them along the face normal. Edge bits mark side neighbours that are absent, and
 * corner bits come from evalCorner, which may sample the diagonal and the position in front of it.
 * The result is indexed by Direction.get3DDataValue, so it always has six entries.
 */
package com.ts.assembly.client.model;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class NeighborDetector {

    public static int[] calculateMasks(BlockAndTintGetter level, BlockPos pos, BlockState selfState) {
        int[] masks = new int[6];
        Block targetBlock = selfState.getBlock();

        for (Direction face : Direction.values()) {
            masks[face.get3DDataValue()] = getFaceMask(level, pos, face, targetBlock);
        }
        return masks;
    }

    private static int getFaceMask(BlockAndTintGetter level, BlockPos pos, Direction face, Block target) {
        Direction up, down, left, right;
        Direction top = face;

        // Each face gets its own up/down/left/right axes as seen from outside; for example,
        // looking at the NORTH face from the north, EAST appears on the left.
        switch (face) {
            case UP:
                up = Direction.NORTH; down = Direction.SOUTH; left = Direction.WEST; right = Direction.EAST;
                break;
            case DOWN:
                up = Direction.SOUTH; down = Direction.NORTH; left = Direction.WEST; right = Direction.EAST;
                break;
            case NORTH:
                up = Direction.UP; down = Direction.DOWN; left = Direction.EAST; right = Direction.WEST;
                break;
            case SOUTH:
                up = Direction.UP; down = Direction.DOWN; left = Direction.WEST; right = Direction.EAST;
                break;
            case WEST:
                up = Direction.UP; down = Direction.DOWN; left = Direction.NORTH; right = Direction.SOUTH;
                break;
            case EAST:
                up = Direction.UP; down = Direction.DOWN; left = Direction.SOUTH; right = Direction.NORTH;
                break;
            default:
                throw new IllegalStateException();
        }

        boolean bU = isBlock(level, pos.relative(up), target);
        boolean bD = isBlock(level, pos.relative(down), target);
        boolean bL = isBlock(level, pos.relative(left), target);
        boolean bR = isBlock(level, pos.relative(right), target);

        // These positions sit one step in front of each side neighbour along the face normal, and
        // they reveal same-type blocks covering that edge of the face.
        boolean bUT = isBlock(level, pos.relative(up).relative(top), target);
        boolean bDT = isBlock(level, pos.relative(down).relative(top), target);
        boolean bLT = isBlock(level, pos.relative(left).relative(top), target);
        boolean bRT = isBlock(level, pos.relative(right).relative(top), target);

        boolean drawUL = evalCorner(level, pos, target, up, left, top, bU, bUT, bL, bLT);
        boolean drawUR = evalCorner(level, pos, target, up, right, top, bU, bUT, bR, bRT);
        boolean drawDL = evalCorner(level, pos, target, down, left, top, bD, bDT, bL, bLT);
        boolean drawDR = evalCorner(level, pos, target, down, right, top, bD, bDT, bR, bRT);

        // Bits 0 to 3 are set where a side neighbour is missing, and bits 4 to 7 where a corner
        // piece must be drawn. Example: an isolated block has every side open, so each corner
        // returns true and the mask is 0xFF.
        int mask = 0;
        if (!bU) mask |= (1 << 0);    // 0x01
        if (!bD) mask |= (1 << 1);    // 0x02
        if (!bL) mask |= (1 << 2);    // 0x04
        if (!bR) mask |= (1 << 3);    // 0x08
        if (drawUL) mask |= (1 << 4); // 0x10
        if (drawUR) mask |= (1 << 5); // 0x20
        if (drawDL) mask |= (1 << 6); // 0x40
        if (drawDR) mask |= (1 << 7); // 0x80
        return mask;
    }

    private static boolean evalCorner(BlockAndTintGetter level, BlockPos pos, Block target, Direction dirA, Direction dirB, Direction top, boolean a, boolean at, boolean b, boolean bt) {
        // A side without a same-type neighbour, but with one in front of that side, always forces
        // the corner.
        if (!a && at) return true;
        if (!b && bt) return true;

        boolean openA = !a && !at;
        boolean openB = !b && !bt;
        // Both sides empty both beside and in front means an outer corner.
        if (openA && openB) return true;

        boolean diag = isBlock(level, pos.relative(dirA).relative(dirB), target);

        // With no diagonal block, one side fully open while the other is filled still draws the
        // corner.
        if (!diag && ((openA && b) || (openB && a))) return true;
        // With a diagonal present, exactly one filled side draws the corner unless both front
        // positions are filled.
        if (diag && (a ^ b) && !(at && bt)) return true;

        // Both sides filled and the diagonal missing gives an inner corner: it is drawn when
        // neither front position is filled, and when exactly one is, it is drawn only if the
        // position in front of the diagonal is empty.
        if (!diag && a && b) {
            if (!at && !bt) return true;
            if (at ^ bt) {
                boolean diagTop = isBlock(level, pos.relative(dirA).relative(dirB).relative(top), target);
                return !diagTop;
            }
        }
        return false;
    }

    /**
     * The comparison is by Block, so different states of the same block still count as connected.
     */
    private static boolean isBlock(BlockAndTintGetter level, BlockPos pos, Block target) {
        return level.getBlockState(pos).is(target);
    }
}

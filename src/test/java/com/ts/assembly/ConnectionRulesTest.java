/*
 * Calls the connection logic directly without booting a client. NeighborDetector turns a block's
 * surroundings into one mask per face, and RuleTileSolver turns a mask into composite layers or a
 * full-sheet tile and mirrors masks. In the cases here, a set bit marks an open side: 0x01 is the
 * top edge, 0x08 the right edge, 0x10 and 0x20 the two top corners, and 0x80 the bottom-right
 * corner.
 */
package com.ts.assembly;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.ts.assembly.client.model.NeighborDetector;
import com.ts.assembly.client.model.RuleTileSolver;
import com.ts.assembly.client.model.RuleTileSolver.TileCoord;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

class ConnectionRulesTest {
    @Test
    void wallMasksCarryTheOpenEdgesAndCorners() {
        // 3x3 玻璃墙，位于 z = 0 平面；北面的左侧为东 (+x)
        ClientLevel level = new ClientLevel();
        for (int x = 0; x < 3; x++) for (int y = 0; y < 3; y++) level.setBlock(new BlockPos(x, y, 0), Blocks.GLASS.defaultBlockState());
        // calculateMasks returns an array indexed by a direction's 3D data value.
        int north = Direction.NORTH.get3DDataValue();

        // The centre block is connected on all sides, so its north mask is 0.
        assertEquals(0, NeighborDetector.calculateMasks(level, new BlockPos(1, 1, 0), Blocks.GLASS.defaultBlockState())[north]);
        // 顶边：上边缘与两个上角
        assertEquals(0x01 | 0x10 | 0x20, NeighborDetector.calculateMasks(level, new BlockPos(1, 2, 0), Blocks.GLASS.defaultBlockState())[north]);
        // 西上角：上、右边缘，两个上角与右下角
        assertEquals(0x01 | 0x08 | 0x10 | 0x20 | 0x80, NeighborDetector.calculateMasks(level, new BlockPos(0, 2, 0), Blocks.GLASS.defaultBlockState())[north]);
    }

    @Test
    void compositeLayersFollowTheMask() {
        // An empty mask resolves to the centre tile alone. Adding the top edge, right edge and
        // top-right corner layers tiles (1,0), (2,1) and (2,0) over the centre.
        assertArrayEquals(new TileCoord[]{new TileCoord(1, 1)}, RuleTileSolver.resolveCompositeLayers(0));
        assertArrayEquals(new TileCoord[]{new TileCoord(1, 1), new TileCoord(1, 0), new TileCoord(2, 1), new TileCoord(2, 0)},
                RuleTileSolver.resolveCompositeLayers(0x01 | 0x08 | 0x20));
    }

    @Test
    void fullTileByConnectedSides() {
        // A mask with all eight bits set gives no full tile, and an empty mask gives the centre
        // tile (1,1).
        assertNull(RuleTileSolver.resolveFull(0xFF));
        assertEquals(new TileCoord(4, 0), RuleTileSolver.resolveFull(0x01 | 0x04 | 0x08));
        assertEquals(new TileCoord(1, 1), RuleTileSolver.resolveFull(0));
    }

    @Test
    void flipsSwapOppositeSides() {
        // The horizontal flip swaps 0x04 with 0x08 and the corner pairs 0x10/0x20 and 0x40/0x80,
        // keeping 0x01. The vertical flip swaps 0x01 with 0x02 and moves the top corners to the
        // bottom corners, keeping 0x04.
        assertEquals(0x01 | 0x08 | 0x20 | 0x80, RuleTileSolver.flipHorizontalMask(0x01 | 0x04 | 0x10 | 0x40));
        assertEquals(0x02 | 0x04 | 0x40 | 0x80, RuleTileSolver.flipVerticalMask(0x01 | 0x04 | 0x10 | 0x20));
    }
}

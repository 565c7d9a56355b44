/*
 * Boots a client with the built-in connected glass pack and a folder pack Rules holding rule tile
 * files and sheet images. It then checks both the parsed rules and the quads rendered for blocks
 * placed in a small world described as text. The world holds a 3x3 glass wall, an isolated glass
 * block, two adjacent stone blocks, stacked and lone glass panes, oak leaves and a stone slab,
 * each spaced apart from the others. Parsed rules are read through
 * RuleTileRegistry.getMatchedRule. Rendering goes through TestClient.render, whose output lines
 * carry side, sprite, uv and dir fields that the helpers filter as text.
 */
package com.ts.assembly;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ts.assembly.client.config.RuleConfig;
import com.ts.assembly.client.config.RuleConfig.TileMode;
import com.ts.assembly.client.registry.RuleTileRegistry;

import java.util.List;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ConnectedTexturesTest {
    private static final String RULES = "resourcepacks/Rules/assets/tsassembly/";

    @BeforeAll
    static void boot() throws Exception {
        StringBuilder world = new StringBuilder();
        // Fills x and y from 0 to 2 at z = 0 with glass, one block per line in the form 'x y z
        // block'.
        for (int x = 0; x < 3; x++) for (int y = 0; y < 3; y++) world.append(x).append(' ').append(y).append(" 0 minecraft:glass\n");
        world.append("10 0 0 minecraft:glass\n20 0 0 minecraft:stone\n21 0 0 minecraft:stone\n")
                .append("30 0 0 minecraft:glass_pane\n30 1 0 minecraft:glass_pane\n32 0 0 minecraft:glass_pane\n")
                .append("40 0 0 minecraft:oak_leaves\n50 0 0 minecraft:stone_slab\n");
        // The rules cover every tile mode: FULL with and without an original texture, PANE_EDGE,
        // COMPOSITE restricted by a match sprite, an AUTO top rule and a bottom rule whose sheet
        // does not exist. broken.json is cut off mid-object, and the other rules still load.
        TestClient.gameDir("world.txt", world.toString(),
                "options.txt", "resourcePacks:[\"tsassembly_connected_glass\",\"file/Rules\"]\n",
                "resourcepacks/Rules/pack.mcmeta", "{\"pack\":{\"pack_format\":34,\"description\":\"rules\"}}",
                RULES + "rule_tiles/stone_full.json", rule("FULL", "all", "stone_sheet", "stone_orig", "", "minecraft:stone"),
                RULES + "rule_tiles/fallback.json", rule("FULL", "all", "stone_sheet", "", "", "minecraft:air"),
                RULES + "rule_tiles/pane.json", rule("PANE_EDGE", "all", "pane_edge", "pane_orig", "", "minecraft:glass_pane"),
                RULES + "rule_tiles/leaves.json", rule("COMPOSITE", "all", "leaf_sheet", "", "minecraft:block/oak_leaves", "#minecraft:leaves"),
                RULES + "rule_tiles/slab_top.json", rule("AUTO", "top", "leaf_sheet", "", "", "minecraft:stone_slab"),
                RULES + "rule_tiles/slab_sides.json", rule("COMPOSITE", "sides", "leaf_sheet", "", "minecraft:block/glass", "minecraft:stone_slab"),
                RULES + "rule_tiles/slab_bottom.json", rule("COMPOSITE", "bottom", "nope", "", "", "minecraft:stone_slab"),
                RULES + "rule_tiles/broken.json", "{ \"type\": ");
        // 96x96 整图：第 5 列透明；48x48 组合图：左上图块透明
        TestClient.png(RULES + "textures/block/stone_sheet.png", 96, 96, (x, y) -> x >= 80 ? 0 : 0xFFFFFFFF);
        TestClient.png(RULES + "textures/block/stone_orig.png", 16, 16, (x, y) -> 0xFF0000FF);
        TestClient.png(RULES + "textures/block/leaf_sheet.png", 48, 48, (x, y) -> x < 16 && y < 16 ? 0 : 0xFF00FF00);
        TestClient.png(RULES + "textures/block/pane_edge.png", 16, 16, (x, y) -> 0xFFFF0000);
        TestClient.png(RULES + "textures/block/pane_orig.png", 16, 16, (x, y) -> 0xFF00FFFF);
        TestClient.boot();
    }

    /**
     * Empty strings are written as-is for unused fields such as original_texture and match_sprite.
     */
    private static String rule(String type, String face, String texture, String original, String matchSprite, String target) {
        return String.format("{\"type\":\"%s\",\"faces\":[\"%s\"],\"texture\":\"%s\",\"original_texture\":\"%s\",\"match_sprite\":\"%s\",\"target_blocks\":[\"%s\"]}",
                type, face, texture, original, matchSprite, target);
    }

    private static List<String> face(String pos, String side) {
        // Keeps the render lines whose side field equals the given value; the spaces on both sides
        // stop one value from matching inside a longer token.
        return TestClient.render(pos).stream().filter(l -> l.contains(" side=" + side + " ")).toList();
    }

    @Test
    void sheetAnalysis() {
        RuleConfig full = RuleTileRegistry.getMatchedRule(Blocks.STONE, Direction.NORTH, null);
        assertEquals(TileMode.MAIN, full.tileModes[0][0]);
        // In the 96x96 sheet each tile is 16 pixels, so column 5 spans x 80 to 95, which is fully
        // transparent. Stone's rule falls back to its original texture there, and the air rule,
        // which has no original, falls back to vanilla.
        assertEquals(TileMode.ORIGINAL_TEXTURE, full.tileModes[5][1]);
        assertEquals(TileMode.FALLBACK_VANILLA, RuleTileRegistry.getMatchedRule(Blocks.AIR, Direction.NORTH, null).tileModes[5][1]);
        // The AUTO top rule on a 48x48 sheet is read as composite, and its transparent top-left
        // tile becomes EMPTY.
        RuleConfig auto = RuleTileRegistry.getMatchedRule(Blocks.STONE_SLAB, Direction.UP, null);
        assertTrue(auto.isComposite);
        assertEquals(TileMode.EMPTY, auto.tileModes[0][0]);
        assertTrue(RuleTileRegistry.getMatchedRule(Blocks.GLASS_PANE, Direction.NORTH, null).isPaneEdge);
        // The bottom rule names the missing sheet 'nope', so it has no main texture and its tiles
        // are EMPTY.
        RuleConfig missing = RuleTileRegistry.getMatchedRule(Blocks.STONE_SLAB, Direction.DOWN, null);
        assertFalse(missing.hasMainTexture);
        assertEquals(TileMode.EMPTY, missing.tileModes[1][1]);
    }

    @Test
    void builtInGlassConnectsTheWall() {
        // 墙中心只画中心图块，孤立方块画全部九层
        assertEquals(List.of("uv=0.333,0.333-0.667,0.667"), face("1 1 0", "north").stream().map(l -> l.replaceAll(".* (uv=\\S+) .*", "$1")).toList());
        assertTrue(face("1 1 0", "north").get(0).contains("sprite=tsassembly:block/glass_composite"));
        // The isolated block at x 10 draws nine layers on its north face, and the top-middle wall
        // block draws four.
        assertEquals(9, face("10 0 0", "north").size());
        assertEquals(4, face("1 2 0", "north").size());
    }

    @Test
    void fullTileChosenByNeighbours() {
        // 北面左侧（东）相连 -> (5,1)，该图块透明而改用原图；南面右侧相连 -> (3,1)
        assertTrue(face("20 0 0", "north").get(0).contains("sprite=tsassembly:block/stone_orig uv=0.000,0.000-1.000,1.000"));
        // Tile (3,1) in a 6x6 sheet spans u 3/6 to 4/6 and v 1/6 to 2/6, giving
        // 0.500,0.167-0.667,0.333.
        assertTrue(face("20 0 0", "south").get(0).contains("sprite=tsassembly:block/stone_sheet uv=0.500,0.167-0.667,0.333"));
    }

    @Test
    void facesAndMatchSpriteFilter() {
        // The slab's side-null quads take the AUTO top rule's sheet. The north face keeps vanilla
        // stone because the sides rule only matches quads using the glass sprite, and the down
        // face keeps it because the bottom rule's sheet is missing.
        assertTrue(face("50 0 0", "null").stream().allMatch(l -> l.contains("leaf_sheet")));
        assertTrue(face("50 0 0", "north").get(0).contains("sprite=minecraft:block/stone "));
        assertTrue(face("50 0 0", "down").get(0).contains("sprite=minecraft:block/stone "));
    }

    @Test
    void paneEdgeByMatchingPaneAboveOrBelow() {
        // The pane at x 30 has a pane above it, so all its north-facing quads use pane_edge; the
        // lone pane at x 32 uses pane_orig.
        assertTrue(TestClient.render("30 0 0").stream().filter(l -> l.contains("dir=north")).allMatch(l -> l.contains("pane_edge")));
        assertTrue(TestClient.render("32 0 0").stream().filter(l -> l.contains("dir=north")).allMatch(l -> l.contains("pane_orig")));
    }

    @Test
    void tagRuleAppliesOnceTagsAreBound() {
        // Leaves reach the rule only through the #minecraft:leaves tag, so this depends on the
        // booted client having bound tags.
        assertTrue(face("40 0 0", "north").stream().allMatch(l -> l.contains("sprite=tsassembly:block/leaf_sheet")));
    }
}

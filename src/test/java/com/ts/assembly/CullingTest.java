/*
 * Checks which faces the renderer keeps for oak leaves, a glass pane and a glass wall under
 * different culling settings. One client is booted with a pack that replaces the oak leaves model
 * and adds a FULL rule for glass. Each test first rewrites the config file through config and
 * reloads it, so settings from an earlier test do not carry over. Results are read either as the
 * ordered list of quad directions at a position or, for the wall's back faces, straight from
 * BakedQuad vertex data.
 */
package com.ts.assembly;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.client.model.data.ModelData;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class CullingTest {
    // 树叶模型：六面均无 cullface（side null），另有一个 z=14/16 处朝内（北）的面
    private static final String LEAVES = """
            {"textures": {"all": "minecraft:block/oak_leaves"}, "elements": [
              {"from": [0, 0, 0], "to": [16, 16, 16], "faces": {"down": {"texture": "#all"}, "up": {"texture": "#all"},
                "north": {"texture": "#all"}, "south": {"texture": "#all"}, "west": {"texture": "#all"}, "east": {"texture": "#all"}}},
              {"from": [0, 0, 14], "to": [16, 16, 16], "faces": {"north": {"texture": "#all"}}}]}""";

    @BeforeAll
    static void boot() throws Exception {
        // 树叶依次挨着：树叶、半砖（东）、半砖（上）、玻璃（上）、石头（东）；北邻石头的玻璃板；另有背靠石墙的 3x3 玻璃墙
        StringBuilder world = new StringBuilder("""
                0 0 0 minecraft:oak_leaves
                1 0 0 minecraft:oak_leaves
                0 0 4 minecraft:oak_leaves
                1 0 4 minecraft:stone_slab
                0 0 8 minecraft:oak_leaves
                0 1 8 minecraft:stone_slab
                0 0 12 minecraft:oak_leaves
                0 1 12 minecraft:glass
                0 0 16 minecraft:oak_leaves
                1 0 16 minecraft:stone
                0 0 20 minecraft:glass_pane
                0 0 19 minecraft:stone
                """);
        // Each glass block at z 0 has stone directly north of it at z -1, which hides every north
        // face of the wall.
        for (int x = 10; x < 13; x++) {
            for (int y = 0; y < 3; y++) world.append(x + " " + y + " 0 minecraft:glass\n" + x + " " + y + " -1 minecraft:stone\n");
        }
        String pack = "resourcepacks/MyPack/";
        TestClient.gameDir("options.txt", "resourcePacks:[\"file/MyPack\"]\n", "world.txt", world.toString(),
                pack + "pack.mcmeta", "{\"pack\": {\"pack_format\": 34, \"description\": \"test\"}}",
                pack + "assets/minecraft/models/block/oak_leaves.json", LEAVES,
                pack + "assets/tsassembly/rule_tiles/glass.json",
                "{\"type\": \"FULL\", \"texture\": \"glass_full\", \"target_blocks\": [\"minecraft:glass\"]}");
        // 6x6 图块全部半透明：各图块为 MAIN，玻璃面仍有透明像素
        TestClient.png(pack + "assets/tsassembly/textures/block/glass_full.png", 12, 12, (x, y) -> 0x80FFFFFF);
        TestClient.boot();
    }

    // 写入配置（其余键取默认）并重新读取
    private static void config(String... lines) throws Exception {
        // Keys left out take their defaults, so calling config() with no arguments restores the
        // default settings.
        TestClient.write("config/tsassembly-client.toml", "[rendering]\n" + String.join("\n", lines) + "\n");
        ModLoader.loadConfigs(TestClient.dir.resolve("config"));
    }

    // pos 处方块各四边形的朝向
    private static String dirs(String pos) {
        // Each render line is reduced to its dir value, keeping render order.
        return TestClient.render(pos).stream().map(l -> l.replaceAll(".* dir=(\\w+) .*", "$1")).collect(Collectors.joining(" "));
    }

    // 玻璃墙 (x, y, 0) 的 side null 四边形：被石头遮住的北面的背面（与渲染时的调用相同）
    private static BakedQuad back(int x, int y) {
        Minecraft mc = Minecraft.getInstance();
        BlockPos pos = new BlockPos(x, y, 0);
        BlockState state = mc.level.getBlockState(pos);
        BakedModel model = mc.getBlockRenderer().getBlockModel(state);
        ModelData data = model.getModelData(mc.level, pos, state, ModelData.EMPTY);
        // The fixed seed 42 keeps the random source deterministic, and side null selects the quads
        // that have no cull face.
        List<BakedQuad> quads = model.getQuads(state, null, RandomSource.create(42L), data, null);
        // Exactly one such quad must exist, or the test fails here.
        assertEquals(1, quads.size());
        return quads.get(0);
    }

    // 第 i 个顶点的第 k 个分量（0..2 为坐标，4 为 u）
    private static float at(BakedQuad quad, int i, int k) {
        // Each vertex takes 8 ints, so component k of vertex i sits at i*8+k, stored as float
        // bits.
        return Float.intBitsToFloat(quad.getVertices()[i * 8 + k]);
    }

    // 背面是否水平翻转：北面顶点 0 本取其图块的最小 u
    private static boolean flipped(BakedQuad quad) {
        // Returns false as soon as another vertex has a larger u than vertex 0, so true means
        // vertex 0 holds the largest u.
        for (int i = 1; i < 4; i++) if (at(quad, i, 4) > at(quad, 0, 4)) return false;
        return true;
    }

    @Test
    void sameBlockFacesCulled() throws Exception {
        config();
        // Leaves to the east at x 1 cull the east face. The second element's inward north face is
        // also absent under the default settings.
        assertEquals("down up north south west", dirs("0 0 0"));
    }

    @Test
    void facingIncompleteBlockCulledOnlyWhenEnabled() throws Exception {
        config("cull_facing_incomplete_blocks = true");
        // The stone slab to the east is not a full block, so the east face is culled only while
        // cull_facing_incomplete_blocks is on.
        assertEquals("down up north south west", dirs("0 0 4"));
        config();
        assertEquals("down up north south west east", dirs("0 0 4"));
    }

    @Test
    void solidNeighbourCullsOnlyFlushFaces() throws Exception {
        config("cull_facing_fully_occluded = false");
        // With fully occluded culling off, the stone to the east still removes the east face,
        // because that face lies flush on the block boundary.
        assertEquals("down up north south west", dirs("0 0 16"));
        // 玻璃板柱子朝北（石头）的面在方块内部，保留
        config("cull_inward_face_blocks = [\"minecraft:glass_pane\"]");
        assertEquals("down up north south west east", dirs("0 0 20"));
    }

    @Test
    void fullyOccludedFaceCulledUnlessTransparentOrBlacklisted() throws Exception {
        config();
        // The slab above covers the top face fully and removes up. The glass above the leaves at z
        // 12 does not, since glass is transparent.
        assertEquals("down north south west east", dirs("0 0 8"));
        assertTrue(dirs("0 0 12").startsWith("down up "));
        // 黑名单按剔除方的方块匹配
        config("cull_facing_fully_occluded_blacklist = [\"#minecraft:leaves\"]");
        assertTrue(dirs("0 0 8").startsWith("down up "));
    }

    @Test
    void inwardFaceCulled() throws Exception {
        config("cull_inward_face_blocks = []");
        // With an empty inward-face list, the second element's north face at z 14/16 is drawn as
        // an extra north quad.
        assertEquals("down up north south west east north", dirs("0 0 12"));
        config();
        assertEquals("down up north south west east", dirs("0 0 12"));
    }

    @Test
    void fakeCullBackFacesWithoutInversion() throws Exception {
        config("enable_fake_cull_blocks = true", "invert_backface_blocks = []");
        List<String> centre = TestClient.render("11 1 0");
        // 被石头遮住的北面：中心图块的背面，朝南，内移 0.0002 + 0.0006；可见的南面内移 0.0002
        assertTrue(centre.contains("11 1 0 minecraft:glass side=null sprite=tsassembly:block/glass_full"
                + " uv=0.167,0.167-0.333,0.333 dir=south v0=1.0000,1.0000,0.0008"), centre.toString());
        assertTrue(centre.stream().anyMatch(l -> l.contains("side=south") && l.endsWith("dir=south v0=0.0000,1.0000,0.9998")));
        // 顶点顺序反转：法线朝南（+z），且 UV 不翻转
        BakedQuad back = back(11, 1);
        // This is the z component of the cross product of the first two edges; a positive value
        // means the vertices run counter-clockwise seen from +z.
        assertTrue((at(back, 1, 0) - at(back, 0, 0)) * (at(back, 2, 1) - at(back, 0, 1))
                - (at(back, 1, 1) - at(back, 0, 1)) * (at(back, 2, 0) - at(back, 0, 0)) > 0);
        assertFalse(flipped(back));
    }

    @Test
    void invertedBackFaceFlipsOnlyCentreTile() throws Exception {
        config("enable_fake_cull_blocks = true");
        // The top-east corner block 12 2 0 draws its back face with tile (0,0), uv 0 to 0.167.
        assertTrue(TestClient.render("12 2 0").stream().anyMatch(l -> l.contains("side=null") && l.contains("uv=0.000,0.000-0.167,0.167")));
        // With the default invert list, the centre block's back face is mirrored while the corner
        // block's is not.
        assertTrue(flipped(back(11, 1)));
        assertFalse(flipped(back(12, 2)));
    }
}

/*
 * Checks which pack a block's model is baked from when packs override each other and
 * pack_block_exclusions excludes a block from a pack or locks it to one. Boot writes the folder
 * pack rules, with a north-face composite rule for glass and stone, and the folder pack My Folder
 * with its own glass. It also builds two zip packs from staging folders under z. Each test calls
 * use, which rewrites the config, reselects packs and reloads resources before rendering, so no
 * test depends on another's pack selection. Results compare rendered quad lines across pack setups
 * and read is3DCompatibilityActiveFor.
 */
package com.ts.assembly;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ts.assembly.client.config.TsAssemblyClientConfig;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.minecraft.client.Minecraft;
import net.minecraft.server.packs.repository.PackRepository;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.fml.ModLoader;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class PackRoutingTest {
    /**
     * D3 is a zip file name containing spaces and dots, used verbatim in the pack id file/<name>.
     */
    static final String D3 = "3D Default 1.20+ v1.15.0.zip", META = "{\"pack\":{\"pack_format\":34}}";
    static final String M = "assets/minecraft/models/block/", GLASS = "0 0 0", STONE = "0 0 5";
    static final BlockState GLASS_STATE = Blocks.GLASS.defaultBlockState(), STONE_STATE = Blocks.STONE.defaultBlockState();

    @BeforeAll
    static void boot() throws Exception {
        // 规则包：玻璃与石头朝北的面取 3x3 图块；文件夹包：改绘玻璃，其模型无 cullface（经父模型与 #引用取贴图）
        TestClient.gameDir("world.txt", "0 0 0 minecraft:glass\n1 0 0 minecraft:glass\n0 0 5 minecraft:stone\n",
                "options.txt", "resourcePacks:[\"file/rules\",\"file/My Folder\",\"file/" + D3 + "\"]\n",
                "resourcepacks/rules/pack.mcmeta", META,
                "resourcepacks/rules/assets/tsassembly/rule_tiles/r.json", "{\"type\":\"COMPOSITE\",\"faces\":[\"north\"],"
                        + "\"texture\":\"sheet\",\"target_blocks\":[\"minecraft:glass\",\"minecraft:stone\"]}",
                "resourcepacks/My Folder/pack.mcmeta", META,
                "resourcepacks/My Folder/" + M + "glass.json", "{\"parent\":\"block/cube_all\",\"textures\":{\"all\":\"block/glass\"},"
                        + "\"elements\":[{\"from\":[0,0,0],\"to\":[16,16,16],\"faces\":{\"north\":{\"texture\":\"#north\"},"
                        + "\"up\":{\"texture\":\"#up\"},\"south\":{\"texture\":\"#south\"}}}]}",
                // 3D 包：玻璃为带自有贴图的薄片，石头为顶部凸台，其朝北的面随上方剔除
                "z/" + D3 + "/pack.mcmeta", META,
                "z/" + D3 + "/" + M + "glass.json", "{\"textures\":{\"f\":\"block/glass_3d\"},\"elements\":[{\"from\":[0,0,7],"
                        + "\"to\":[16,16,9],\"faces\":{\"north\":{\"texture\":\"#f\"},\"south\":{\"texture\":\"#f\"}}}]}",
                "z/" + D3 + "/" + M + "stone.json", "{\"parent\":\"block/cube_all\",\"textures\":{\"all\":\"block/stone\"},"
                        + "\"elements\":[{\"from\":[0,12,0],\"to\":[16,16,16],\"faces\":{\"north\":{\"texture\":\"#all\",\"cullface\":\"up\"}}}]}",
                // Other.zip：石头为半砖，树叶的父模型损坏
                "z/Other.zip/pack.mcmeta", META,
                "z/Other.zip/" + M + "stone.json", "{\"parent\":\"block/stone_slab\"}",
                "z/Other.zip/" + M + "oak_leaves.json", "{\"parent\":\"block/broken\"}",
                "z/Other.zip/" + M + "broken.json", "{");
        TestClient.png("resourcepacks/rules/assets/tsassembly/textures/block/sheet.png", 3, 3, (x, y) -> -1);
        TestClient.png("resourcepacks/My Folder/assets/minecraft/textures/block/glass.png", 16, 16, (x, y) -> 0x8000FF00);
        TestClient.png("z/" + D3 + "/assets/minecraft/textures/block/glass_3d.png", 16, 16, (x, y) -> 0x80FF0000);
        // The zips are built after their staging files and images are written and before boot
        // scans resourcepacks.
        zip(D3);
        zip("Other.zip");
        TestClient.boot();
    }

    // 将 z/<name>/ 下的文件打包为 resourcepacks/<name>
    static void zip(String name) throws Exception {
        Path src = TestClient.dir.resolve("z/" + name);
        try (ZipOutputStream z = new ZipOutputStream(Files.newOutputStream(TestClient.dir.resolve("resourcepacks/" + name)));
             Stream<Path> files = Files.walk(src)) {
            for (Path f : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                // Entry names are relative to the staging folder and use forward slashes, as zip
                // entries require, whatever the platform separator.
                z.putNextEntry(new ZipEntry(src.relativize(f).toString().replace('\\', '/')));
                z.write(Files.readAllBytes(f));
            }
        }
    }

    // 写入路由规则（null 为默认配置），在规则包之上选择各资源包（自下而上）并重载，返回 pos 处的四边形行
    static List<String> use(String rule, String pos, String... packs) throws Exception {
        // A null rule writes an empty section so every key takes its default; otherwise one
        // exclusion string is written.
        TestClient.write("config/tsassembly-client.toml", "[rendering]\n" + (rule == null ? "" : "pack_block_exclusions = [\"" + rule + "\"]\n"));
        ModLoader.loadConfigs(TestClient.dir.resolve("config"));
        PackRepository repo = Minecraft.getInstance().getResourcePackRepository();
        List<String> ids = new ArrayList<>(List.of("vanilla", "mod_resources", "file/rules"));
        for (String p : packs) ids.add("file/" + p);
        // reload rescans the folder so packs written after boot can be selected; setSelected then
        // fixes the order, with the last id on top.
        repo.reload();
        repo.setSelected(ids);
        // Models are rebaked on this resource reload, so the render reflects the new config and
        // packs.
        Minecraft.getInstance().reloadResourcePacks();
        return TestClient.render(pos);
    }

    @Test
    void excludedGlassIsBakedFromThePackBelowAndStoneKeepsThe3DModel() throws Exception {
        // 未选 3D 包：文件夹包的模型原样渲染
        List<String> folder = use(null, GLASS, "My Folder");
        List<String> vanilla = use(null, GLASS);
        // The folder pack's glass must render differently from vanilla, or the later equality
        // checks would show nothing.
        assertNotEquals(vanilla, folder);
        // 默认配置排除 3D 包的玻璃：取其下文件夹包的模型，如同没有 3D 包（含连接纹理）
        assertEquals(folder, use(null, GLASS, "My Folder", D3));
        assertFalse(TsAssemblyClientConfig.is3DCompatibilityActiveFor(GLASS_STATE));
        // 未被排除的石头保留 3D 模型：side=up 下朝北的面按自身方向取规则图块
        assertTrue(String.join("\n", TestClient.render(STONE)).contains("side=up sprite=tsassembly:block/sheet"));
        assertTrue(TsAssemblyClientConfig.is3DCompatibilityActiveFor(STONE_STATE));
        // 没有文件夹包时取原版
        assertEquals(vanilla, use(null, GLASS, D3));
    }

    @Test
    void lockBakesFromItsPackEvenUnderAHigherPack() throws Exception {
        // 锁定 Other.zip：即使 3D 包在其上覆盖石头，也取其半砖
        String out = String.join("\n", use("Other.zip!=minecraft:stone", STONE, "Other.zip", D3));
        // v0 at y 0.5 on an up-facing quad shows the half-height slab top from Other.zip, not the
        // 3D pack's stone.
        assertTrue(out.contains("side=null sprite=minecraft:block/stone uv=0.000,0.000-1.000,1.000 dir=up v0=0.0000,0.5000,0.0000"), out);
        assertFalse(TsAssemblyClientConfig.is3DCompatibilityActiveFor(STONE_STATE));
    }

    @Test
    void lockWithItsPackInactiveBakesVanilla() throws Exception {
        List<String> vanilla = use(null, STONE);
        // Other.zip is not selected here, so the lock bakes vanilla stone.
        assertEquals(vanilla, use("Other.zip!=minecraft:stone", STONE, D3));
        assertFalse(TsAssemblyClientConfig.is3DCompatibilityActiveFor(STONE_STATE));
    }

    @Test
    void lockNamingNoPackBakesVanilla() throws Exception {
        List<String> vanilla = use(null, STONE);
        // A lock that names no pack bakes vanilla even with both packs selected.
        assertEquals(vanilla, use("=minecraft:stone", STONE, "Other.zip", D3));
        assertFalse(TsAssemblyClientConfig.is3DCompatibilityActiveFor(STONE_STATE));
    }

    @Test
    void brokenParentInTheLockedPackIsLogged() throws Exception {
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // Standard error is redirected into a buffer so the model loader's log can be searched;
        // the finally block restores it even if use throws.
        System.setErr(new PrintStream(log, true));
        try {
            // Locking oak leaves to Other.zip makes the loader read that pack's leaves model,
            // whose parent broken.json is cut-off JSON.
            use("Other.zip!=minecraft:oak_leaves", STONE, "Other.zip");
        } finally {
            System.setErr(err);
        }
        assertTrue(log.toString().contains("Failed to load parent model minecraft:block/broken"), log.toString());
    }
}

/*
 * Drives the /tsassembly export chat command on a booted client and inspects what it writes: a
 * resource pack folder under resourcepacks holding pack.mcmeta, rule tile JSON and template
 * sheets. Pack Test replaces stone's model with different up, down and side textures. It also
 * gives glass a gradient texture in which every pixel has its own value, so a pixel read back from
 * an exported sheet shows which source pixel it was copied from. TestClient.chat returns the chat
 * output with its colour tag, and the tests match it as text.
 */
package com.ts.assembly;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.platform.NativeImage;
import com.ts.assembly.client.registry.RuleTileRegistry;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ExportCommandTest {
    // 测试包 "Test"：石头顶、底、侧面贴图各异，玻璃为渐变贴图
    private static final String STONE = "{\"parent\":\"minecraft:block/cube\",\"textures\":{\"up\":\"minecraft:block/glass\","
            + "\"down\":\"minecraft:block/oak_leaves\",\"north\":\"minecraft:block/stone\",\"south\":\"minecraft:block/stone\","
            + "\"east\":\"minecraft:block/stone\",\"west\":\"minecraft:block/stone\"}}";

    @BeforeAll
    static void start() throws Exception {
        TestClient.gameDir("world.txt", "0 0 0 minecraft:glass\n",
                "options.txt", "resourcePacks:[\"file/Test\"]\n",
                "resourcepacks/Test/pack.mcmeta", "{\"pack\":{\"pack_format\":34,\"description\":\"t\"}}",
                "resourcepacks/Test/assets/minecraft/models/block/stone.json", STONE);
        TestClient.png("resourcepacks/Test/assets/minecraft/textures/block/glass.png", 16, 16, ExportCommandTest::pixel);
        TestClient.boot();
    }

    private static int pixel(int x, int y) {
        // Alpha is 0x60, red is x*16 and green is y*16, so each x, y pair from 0 to 15 gives a
        // distinct value; for example, (3,9) gives 0x60009030.
        return 0x60000000 | x * 16 | y * 16 << 8;
    }

    private static Path pack(String name, String file) {
        // Packs are resolved by folder name, so names with spaces map straight to folders.
        return TestClient.dir.resolve("resourcepacks/" + name + "/" + file);
    }

    private static JsonObject rule(String pack, String name) throws Exception {
        return JsonParser.parseString(Files.readString(pack(pack, "assets/tsassembly/rule_tiles/" + name + ".json"))).getAsJsonObject();
    }

    private static NativeImage image(String pack, String name) throws Exception {
        try (InputStream in = Files.newInputStream(pack(pack, "assets/tsassembly/textures/block/" + name + ".png"))) {
            // The stream is closed on return; the caller owns the image and closes it.
            return NativeImage.read(in);
        }
    }

    @Test
    void defaultExportWritesCompositeTemplate() throws Exception {
        // With no mode or pack name, the command uses COMPOSITE mode and the pack 'TsAssembly
        // Export'.
        String out = TestClient.chat("/tsassembly export minecraft:glass");
        assertTrue(out.contains("[chat/green] Exported Glass: 1 template(s) in COMPOSITE mode to resource pack 'TsAssembly Export'"), out);
        assertTrue(Files.readString(pack("TsAssembly Export", "pack.mcmeta")).contains("\"pack_format\": 34"));
        JsonObject rule = rule("TsAssembly Export", "glass");
        // Unset fields such as original_texture are absent from the written JSON.
        assertEquals("{\"type\":\"COMPOSITE\",\"faces\":[\"all\"],\"texture\":\"glass_composite\","
                + "\"match_sprite\":\"minecraft:block/glass\",\"target_blocks\":[\"minecraft:glass\"]}", rule.toString());
        try (NativeImage sheet = image("TsAssembly Export", "glass_composite")) {
            assertEquals(48, sheet.getWidth());
            assertEquals(48, sheet.getHeight());
            // 每格都是精灵图的副本
            assertEquals(pixel(3, 9), sheet.getPixelRGBA(35, 41));
            assertEquals(pixel(15, 0), sheet.getPixelRGBA(15, 16));
        }
    }

    @Test
    void fullExportWithQuotedPackName() throws Exception {
        // The command accepts both a block state with properties and a quoted pack name containing
        // a space.
        String out = TestClient.chat("/tsassembly export minecraft:glass_pane[north=true] full \"My Pack\"");
        assertTrue(out.contains("[chat/green] Exported Glass Pane: 1 template(s) in FULL mode to resource pack 'My Pack'"), out);
        JsonObject rule = rule("My Pack", "glass_pane");
        assertEquals("FULL", rule.get("type").getAsString());
        assertEquals("glass_pane_full", rule.get("texture").getAsString());
        assertEquals("glass_pane_original", rule.get("original_texture").getAsString());
        try (NativeImage sheet = image("My Pack", "glass_pane_full"); NativeImage original = image("My Pack", "glass_pane_original")) {
            assertEquals(96, sheet.getWidth());
            // A width of 96 means 16-pixel tiles, so pixel (87,82) is offset (7,2) in tile (5,5),
            // as 87 = 80 + 7 and 82 = 80 + 2.
            assertEquals(pixel(7, 2), sheet.getPixelRGBA(87, 82));
            assertEquals(16, original.getWidth());
            assertEquals(pixel(7, 2), original.getPixelRGBA(7, 2));
        }
    }

    @Test
    void differingFacesGetOwnGroups() throws Exception {
        String out = TestClient.chat("/tsassembly export minecraft:stone composite Groups");
        // Stone's top, bottom and side textures differ, so it yields three templates, each named
        // after the block, the sprite and the face group.
        assertTrue(out.contains("Exported Stone: 3 template(s)"), out);
        assertEquals("[\"top\"]", rule("Groups", "stone_glass_top").get("faces").toString());
        assertEquals("[\"bottom\"]", rule("Groups", "stone_oak_leaves_bottom").get("faces").toString());
        JsonObject sides = rule("Groups", "stone_stone_sides");
        assertEquals("[\"sides\"]", sides.get("faces").toString());
        assertEquals("stone_stone_sides_composite", sides.get("texture").getAsString());
        assertEquals("minecraft:block/stone", sides.get("match_sprite").getAsString());
        assertTrue(Files.exists(pack("Groups", "assets/tsassembly/textures/block/stone_glass_top_composite.png")));
    }

    @Test
    void exportedPackLoadsAndApplies() throws Exception {
        TestClient.chat("/tsassembly export minecraft:glass composite Trip");
        // Exporting only writes files. Glass gets no rules until the pack list is reloaded, Trip
        // is selected above Test and resources are reloaded.
        assertFalse(RuleTileRegistry.hasRulesFor(Blocks.GLASS));
        Minecraft mc = Minecraft.getInstance();
        mc.getResourcePackRepository().reload();
        mc.getResourcePackRepository().setSelected(List.of("vanilla", "mod_resources", "file/Test", "file/Trip"));
        mc.reloadResourcePacks();
        assertTrue(RuleTileRegistry.hasRulesFor(Blocks.GLASS));
        // 单个玻璃：正面中心取自导出图集的中心格
        List<String> quads = TestClient.render("0 0 0");
        assertTrue(quads.stream().anyMatch(q -> q.contains("side=north sprite=tsassembly:block/glass_composite uv=0.333,0.333-0.667,0.667 ")), String.join("\n", quads));
    }

    @Test
    void failuresPrintRed() throws Exception {
        // 包目录的位置被一个文件占用
        TestClient.write("resourcepacks/Blocked", "x");
        // The failure is reported as red chat text rather than thrown.
        assertTrue(TestClient.chat("/tsassembly export minecraft:glass full Blocked").startsWith("[chat/red] Export failed: "));
        // An unknown block id and a bare command without arguments also produce red messages.
        assertTrue(TestClient.chat("/tsassembly export minecraft:nope").startsWith("[chat/red] Unknown block type 'minecraft:nope'"));
        assertTrue(TestClient.chat("/tsassembly").startsWith("[chat/red] Unknown or incomplete command"));
    }
}

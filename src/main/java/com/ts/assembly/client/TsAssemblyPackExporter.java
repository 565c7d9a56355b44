/*
 * Turns a block's current textures into editable rule-tile templates inside a resource pack folder
 * under the game directory. export resolves the block id, creates the texture and rule folders,
 * and writes pack.mcmeta only if it is absent. It then collects every sprite the block's models
 * use, grouped by sprite name with the faces it appears on. For each group it picks a file name
 * and face tags, writes a tiled grid PNG (plus an untiled copy in FULL mode) and a JSON rule that
 * links the texture, faces, source sprite and target block. Models of type RuleTileBakedModel are
 * unwrapped so that the scan reads the wrapped model's quads.
 */
package com.ts.assembly.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mojang.blaze3d.platform.NativeImage;
import com.ts.assembly.client.model.RuleTileBakedModel;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.block.BlockModelShaper;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.data.ModelData;

public class TsAssemblyPackExporter {
    /**
     * Pretty printing writes the JSON across multiple indented lines.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * COMPOSITE produces a 3x3 grid; FULL produces a 6x6 grid and also writes an original untiled
     * copy.
     */
    public enum ExportMode { COMPOSITE, FULL }

    // 记录组合体定义 (同一张精灵图可能在多个面复用)
    private record SpriteGroup(TextureAtlasSprite sprite, Set<Direction> faces) {}

    /**
     * Returns how many sprite groups were exported, which equals the number of rule JSON files
     * written; zero when no sprite was found.
     */
    public static int export(BlockState state, ExportMode mode, String packName) throws IOException {
        Block targetBlock = state.getBlock();
        String rawBlockPath = BuiltInRegistries.BLOCK.getKey(targetBlock).getPath();
        String blockNamespace = BuiltInRegistries.BLOCK.getKey(targetBlock).getNamespace();
        String targetBlockFullId = blockNamespace + ":" + rawBlockPath;
        // Every file is written under the tsassembly namespace, whatever the block's own
        // namespace; the block's full id appears only in target_blocks.
        String exportNamespace = "tsassembly"; // 硬编码写入当前 Mod 的命名空间

        File gameDir = Minecraft.getInstance().gameDirectory;
        // packName is used directly as the folder name, so the default becomes
        // resourcepacks/TsAssembly Export.
        File packRoot = new File(gameDir, "resourcepacks/" + packName);
        File texturesDir = new File(packRoot, "assets/" + exportNamespace + "/textures/block");
        File rulesDir = new File(packRoot, "assets/" + exportNamespace + "/rule_tiles");

        // mkdirs also creates packRoot and the assets folders; its boolean result is not checked.
        texturesDir.mkdirs();
        rulesDir.mkdirs();

        File mcmetaFile = new File(packRoot, "pack.mcmeta");
        // An existing pack.mcmeta is left unchanged, so repeated exports into the same pack keep
        // its description.
        if (!mcmetaFile.exists()) {
            writePackMcmeta(mcmetaFile, "TsAssembly Dynamic Connected Textures Pack");
        }

        // 采集当前方块的所有精灵图资产
        Map<ResourceLocation, SpriteGroup> spriteGroups = collectAllSpritesForBlock(targetBlock);
        // With exactly one sprite, file names omit the sprite name and the rule is tagged "all".
        boolean isUniform = spriteGroups.size() == 1;

        int exportedCount = 0;
        for (SpriteGroup group : spriteGroups.values()) {
            TextureAtlasSprite sprite = group.sprite();
            Set<Direction> faces = group.faces();

            List<String> faceTags = new ArrayList<>();
            String faceSuffix = "";

            // Suffix choice, for example: a sprite seen only on the four horizontal faces gets
            // "_sides", one seen only on UP gets "_top", and one covering all six faces (or the
            // only sprite) gets no suffix and the tag "all".
            if (!isUniform && faces.size() < 6) {
                // 智能聚合分面逻辑
                if (faces.size() == 4 && faces.contains(Direction.NORTH) && faces.contains(Direction.SOUTH) && faces.contains(Direction.WEST) && faces.contains(Direction.EAST)) {
                    faceSuffix = "_sides";
                    faceTags.add("sides");
                } else if (faces.size() == 1) {
                    Direction single = faces.iterator().next();
                    // Vertical faces are renamed top and bottom; a single horizontal face keeps
                    // its serialized name, for example "_north".
                    if (single == Direction.UP) { faceSuffix = "_top"; faceTags.add("top"); }
                    else if (single == Direction.DOWN) { faceSuffix = "_bottom"; faceTags.add("bottom"); }
                    else { faceSuffix = "_" + single.getSerializedName(); faceTags.add(single.getSerializedName()); }
                } else { // 任意其他的面组合，逐个列出
                    // Order follows HashSet iteration, so a group on UP and DOWN may produce
                    // "_up_down" or "_down_up".
                    StringBuilder sb = new StringBuilder();
                    for (Direction d : faces) { sb.append("_").append(d.getSerializedName()); faceTags.add(d.getSerializedName()); }
                    faceSuffix = sb.toString();
                }
            } else {
                faceSuffix = ""; // 只有一张图或覆盖全部六个面，不需要加后缀
                faceTags.add("all");
            }

            String spritePath = sprite.contents().name().getPath();
            // Keeps only the text after the last slash: "block/oak_log_top" gives "oak_log_top",
            // and a path with no slash is kept whole.
            String spriteShortName = spritePath.substring(spritePath.lastIndexOf('/') + 1);

            // 根据模式提前确定规则名和纹理名
            String fileBaseName = isUniform ? rawBlockPath + faceSuffix : rawBlockPath + "_" + spriteShortName + faceSuffix;
            int gridSize = mode == ExportMode.COMPOSITE ? 3 : 6;
            String typeStr = mode == ExportMode.COMPOSITE ? "COMPOSITE" : "FULL";

            // 纹理名由规则名加上模式后缀构成
            String textureName = fileBaseName + "_" + typeStr.toLowerCase();
            String originalTextureName = (mode == ExportMode.FULL) ? fileBaseName + "_original" : null;
            // The full namespaced sprite id, for example "minecraft:block/glass", is stored so a
            // rule can match the exact source sprite.
            String matchSpriteName = sprite.contents().name().toString();

            if (originalTextureName != null) {
                exportOriginalImage(sprite, new File(texturesDir, originalTextureName + ".png"));
            }
            // The grid PNG has the same name as the texture field written into the rule JSON
            // below.
            exportGridTemplate(sprite, new File(texturesDir, textureName + ".png"), gridSize);

            // The rule file shares fileBaseName with its textures, so a second group with the same
            // base name would overwrite an earlier one.
            writeRuleJson(rulesDir, fileBaseName, targetBlockFullId, faceTags, typeStr, textureName, originalTextureName, matchSpriteName);
            exportedCount++;
        }

        return exportedCount;
    }

    // 扫描该方块所有状态变体的全部朝向
    private static Map<ResourceLocation, SpriteGroup> collectAllSpritesForBlock(Block block) {
        // LinkedHashMap keeps first-seen order, so groups are exported in the order the scan finds
        // them.
        Map<ResourceLocation, SpriteGroup> spriteGroups = new LinkedHashMap<>();
        BlockModelShaper shaper = Minecraft.getInstance().getBlockRenderer().getBlockModelShaper();
        // A fixed seed makes any random model variant selection repeat the same way on every
        // export; the same source is consumed across all states.
        RandomSource rand = RandomSource.create(42L);

        // 遍历方块的所有状态，收集所有分面
        for (BlockState state : block.getStateDefinition().getPossibleStates()) {
            BakedModel model = shaper.getBlockModel(state);
            while (model instanceof RuleTileBakedModel ruleModel) model = ruleModel.getVanillaModel();

            // Scan face-culled quads from all directions
            for (Direction face : Direction.values()) {
                // Culled quads are credited to the face they are culled against.
                var quads = model.getQuads(state, face, rand, ModelData.EMPTY, null);
                for (var quad : quads) registerSpriteQuad(spriteGroups, quad.getSprite(), face);
            }
            // Scan floating/unculled quads (direction == null)
            var unculled = model.getQuads(state, null, rand, ModelData.EMPTY, null);
            for (var quad : unculled) {
                Direction quadDir = quad.getDirection();
                // Unculled quads are credited to their own facing, with UP used if the quad
                // reports no direction.
                registerSpriteQuad(spriteGroups, quad.getSprite(), quadDir != null ? quadDir : Direction.UP);
            }
        }

        // If no quads were found, the particle icon is used as one group covering all six faces,
        // so the block still exports as uniform.
        if (spriteGroups.isEmpty()) {
            BakedModel defaultModel = shaper.getBlockModel(block.defaultBlockState());
            while (defaultModel instanceof RuleTileBakedModel ruleModel) defaultModel = ruleModel.getVanillaModel();
            TextureAtlasSprite particle = defaultModel.getParticleIcon(ModelData.EMPTY);
            // If there is no particle either, the map stays empty and export writes no textures or
            // rules.
            if (particle != null) {
                Set<Direction> allFaces = new HashSet<>(Arrays.asList(Direction.values()));
                spriteGroups.put(particle.contents().name(), new SpriteGroup(particle, allFaces));
            }
        }
        return spriteGroups;
    }

    private static void registerSpriteQuad(Map<ResourceLocation, SpriteGroup> spriteGroups, TextureAtlasSprite sprite, Direction face) {
        if (sprite == null) return;
        ResourceLocation spriteName = sprite.contents().name();
        // compute merges faces into an existing group and keeps the first sprite instance seen for
        // that name.
        spriteGroups.compute(spriteName, (k, g) -> {
            if (g == null) {
                Set<Direction> faceSet = new HashSet<>();
                if (face != null) faceSet.add(face);
                return new SpriteGroup(sprite, faceSet);
            }
            if (face != null) g.faces().add(face);
            return g;
        });
    }

    private static void exportOriginalImage(TextureAtlasSprite sprite, File outputFile) throws IOException {
        // Only animation frame 0 is read, so an animated sprite exports as a single still frame.
        int tileW = sprite.contents().width(); int tileH = sprite.contents().height();
        // try-with-resources releases the image's native memory even if writing fails.
        try (NativeImage image = new NativeImage(tileW, tileH, false)) {
            for (int y = 0; y < tileH; y++) for (int x = 0; x < tileW; x++) image.setPixelRGBA(x, y, sprite.getPixelRGBA(0, x, y));
            image.writeToFile(outputFile);
        }
    }

    private static void exportGridTemplate(TextureAtlasSprite sprite, File outputFile, int size) throws IOException {
        int tileW = sprite.contents().width(); int tileH = sprite.contents().height();
        // The sheet is size times the tile in each dimension: a 16x16 sprite gives 48x48 in
        // COMPOSITE mode and 96x96 in FULL mode.
        try (NativeImage baseImage = new NativeImage(tileW, tileH, false); NativeImage sheet = new NativeImage(tileW * size, tileH * size, false)) {
            // The sprite is copied into baseImage once, so each grid cell can be filled from this
            // plain buffer.
            for (int y = 0; y < tileH; y++) for (int x = 0; x < tileW; x++) baseImage.setPixelRGBA(x, y, sprite.getPixelRGBA(0, x, y));

            // Every cell receives an identical copy; col sets the x offset and row sets the y
            // offset.
            for (int col = 0; col < size; col++) for (int row = 0; row < size; row++) {
                for (int y = 0; y < tileH; y++) for (int x = 0; x < tileW; x++) sheet.setPixelRGBA(col * tileW + x, row * tileH + y, baseImage.getPixelRGBA(x, y));
            }
            sheet.writeToFile(outputFile);
        }
    }

    /**
     * original_texture appears only in FULL mode; match_sprite is left out when null or empty;
     * target_blocks always holds one id.
     */
    private static void writeRuleJson(File dir, String ruleName, String targetBlockId, List<String> faceTags, String type, String textureName, String originalTextureName, String matchSpriteName) throws IOException {
        JsonObject root = new JsonObject();
        root.addProperty("type", type);
        JsonArray faces = new JsonArray(); faceTags.forEach(faces::add); root.add("faces", faces);
        root.addProperty("texture", textureName);
        if (originalTextureName != null) root.addProperty("original_texture", originalTextureName);
        if (matchSpriteName != null && !matchSpriteName.isEmpty()) root.addProperty("match_sprite", matchSpriteName);

        JsonArray targets = new JsonArray(); targets.add(targetBlockId); root.add("target_blocks", targets);

        // FileWriter replaces an existing file with the same rule name.
        try (FileWriter writer = new FileWriter(new File(dir, ruleName + ".json"))) { GSON.toJson(root, writer); }
    }

    private static void writePackMcmeta(File mcmetaFile, String description) throws IOException {
        JsonObject mcmeta = new JsonObject(); JsonObject pack = new JsonObject();
        // pack_format is written as a fixed number, together with the given description.
        pack.addProperty("pack_format", 34); pack.addProperty("description", description); mcmeta.add("pack", pack);
        try (FileWriter writer = new FileWriter(mcmetaFile)) { GSON.toJson(mcmeta, writer); }
    }
}

/*
 * Loads every JSON file in the "rule_tiles" resource folder on each resource reload, turns it into
 * a RuleConfig and registers it in RuleTileRegistry. apply bakes the client config cache, empties
 * the registry, and then parses, analyzes and registers each entry. It calls finishReload once all
 * entries are done. analyzeSheet fills the config's derived fields: the pane-edge, composite and
 * texture-present flags and a grid of per-tile modes read from the alpha of the main texture's
 * PNG.
 */
package com.ts.assembly.client.reload;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.mojang.blaze3d.platform.NativeImage;
import com.ts.assembly.TsAssemblyMod;
import com.ts.assembly.client.config.RuleConfig;
import com.ts.assembly.client.config.TsAssemblyClientConfig;
import com.ts.assembly.client.registry.RuleTileRegistry;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;

public class RuleTileReloadListener extends SimpleJsonResourceReloadListener {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    public RuleTileReloadListener() {
        // The parent scans the "rule_tiles" directory of every namespace, so each map key passed
        // to apply is a file id relative to that directory.
        super(GSON, "rule_tiles");
    }

    @Override
    protected void apply(Map<ResourceLocation, JsonElement> resources, ResourceManager manager, ProfilerFiller profiler) {
        TsAssemblyClientConfig.bakeCache(manager);
        // Emptied before registering, so rules from the previous reload do not survive, including
        // those whose file fails to parse this time.
        RuleTileRegistry.clear();
        resources.forEach((location, json) -> {
            try {
                RuleConfig config = GSON.fromJson(json, RuleConfig.class);
                analyzeSheet(config, manager);
                RuleTileRegistry.registerRule(config);
            } catch (Exception e) {
                TsAssemblyMod.LOGGER.error("[TsAssembly] Failed to parse RuleTile JSON: {}", location, e);
            }
        });
        RuleTileRegistry.finishReload();
    }

    private void analyzeSheet(RuleConfig config, ResourceManager manager) {
        config.isPaneEdge = "PANE_EDGE".equalsIgnoreCase(config.type) || "PANE".equalsIgnoreCase(config.type);
        config.hasOriginalTexture = false;
        if (config.original_texture != null && !config.original_texture.isEmpty()) {
            ResourceLocation origLoc = RuleTileRegistry.resolveSpriteLocation(config.original_texture);
            // A sprite location such as ns:block/x is checked as the file ns:textures/block/x.png;
            // the flag records only whether that resource exists.
            ResourceLocation origPngPath = ResourceLocation.fromNamespaceAndPath(origLoc.getNamespace(), "textures/" + origLoc.getPath() + ".png");
            config.hasOriginalTexture = manager.getResource(origPngPath).isPresent();
        }
        config.hasMainTexture = false;
        if (config.texture != null && !config.texture.isEmpty()) {
            ResourceLocation spriteLoc = RuleTileRegistry.resolveSpriteLocation(config.texture);
            ResourceLocation pngPath = ResourceLocation.fromNamespaceAndPath(spriteLoc.getNamespace(), "textures/" + spriteLoc.getPath() + ".png");
            config.hasMainTexture = manager.getResource(pngPath).isPresent();
        }
        // AUTO starts out as composite here, and its real layout is decided later from the image
        // size once the texture is read.
        if ("AUTO".equalsIgnoreCase(config.type)) {
            config.isComposite = true;
        } else {
            config.isComposite = "COMPOSITE".equalsIgnoreCase(config.type);
        }
        // Composite sheets are cut into a 3x3 grid of tiles, all other sheets into 6x6.
        int cols = config.isComposite ? 3 : 6;
        int rows = config.isComposite ? 3 : 6;
        config.tileModes = new RuleConfig.TileMode[cols][rows];
        // Default for every cell, chosen in the same order as the per-tile fallback below; it
        // stays when analysis returns early (pane edges, no main texture) or the image cannot be
        // opened.
        RuleConfig.TileMode defaultMode = config.isComposite ? RuleConfig.TileMode.EMPTY :
                (config.hasOriginalTexture ? RuleConfig.TileMode.ORIGINAL_TEXTURE : RuleConfig.TileMode.FALLBACK_VANILLA);
        for (int c = 0; c < cols; c++) {
            Arrays.fill(config.tileModes[c], defaultMode);
        }
        if (config.isPaneEdge || !config.hasMainTexture) return;
        ResourceLocation spriteLoc = RuleTileRegistry.resolveSpriteLocation(config.texture);
        ResourceLocation pngPath = ResourceLocation.fromNamespaceAndPath(spriteLoc.getNamespace(), "textures/" + spriteLoc.getPath() + ".png");
        Optional<Resource> res = manager.getResource(pngPath);
        if (res.isEmpty()) return;
        try (InputStream is = res.get().open();
             NativeImage img = NativeImage.read(is)) {
            int w = img.getWidth();
            int h = img.getHeight();
            if ("AUTO".equalsIgnoreCase(config.type)) {
                // An AUTO sheet is composite only when square: 48x48 gives a 3x3 grid of 16x16
                // tiles, while 96x64 gives a 6x6 grid of 16x10 tiles.
                config.isComposite = (w == h) && ((w / 3) == (h / 3));
                cols = config.isComposite ? 3 : 6;
                rows = config.isComposite ? 3 : 6;
                // A freshly allocated grid holds nulls, but the loop below assigns every one of
                // its cells.
                if (config.tileModes.length != cols) {
                    config.tileModes = new RuleConfig.TileMode[cols][rows];
                }
            }
            // Integer division drops leftover pixels: a 50-pixel-wide composite sheet has 16-pixel
            // tiles, so columns 48 and 49 are never examined.
            int tileW = Math.max(1, w / cols);
            int tileH = Math.max(1, h / rows);
            // A tile uses the main texture if any of its pixels is not fully transparent
            for (int col = 0; col < cols; col++) {
                for (int row = 0; row < rows; row++) {
                    boolean hasPixel = false;
                    for (int x = 0; x < tileW && !hasPixel; x++) {
                        for (int y = 0; y < tileH && !hasPixel; y++) {
                            int pixel = img.getPixelRGBA(col * tileW + x, row * tileH + y);
                            // The top byte of the packed pixel is alpha in either channel order,
                            // so any alpha above zero marks the tile as drawn.
                            int alpha = (pixel >> 24) & 0xFF;
                            if (alpha > 0) {
                                hasPixel = true;
                            }
                        }
                    }
                    // A blank tile falls back to EMPTY for composite sheets, otherwise to the
                    // original texture when it exists, otherwise to vanilla.
                    if (hasPixel) {
                        config.tileModes[col][row] = RuleConfig.TileMode.MAIN;
                    } else if (config.isComposite) {
                        config.tileModes[col][row] = RuleConfig.TileMode.EMPTY;
                    } else if (config.hasOriginalTexture) {
                        config.tileModes[col][row] = RuleConfig.TileMode.ORIGINAL_TEXTURE;
                    } else {
                        config.tileModes[col][row] = RuleConfig.TileMode.FALLBACK_VANILLA;
                    }
                }
            }
        } catch (Exception e) {
            // A read or decode failure is logged, and cells set before the failure keep their new
            // modes while the rest keep the default.
            TsAssemblyMod.LOGGER.error("[TsAssembly] Failed to read and analyze decal pixels: {}", pngPath, e);
        }
    }
}

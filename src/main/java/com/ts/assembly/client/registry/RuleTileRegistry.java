/*
 * Collects RuleConfig entries and builds from them a map from each block to the rules that target
 * it; lookups then search that map for the first rule whose face list and sprite name fit a quad.
 * Rules are added after clear, and the map only changes when rebuildTags runs, directly or through
 * finishReload. Writers are synchronized, while the map is published with a single volatile
 * assignment of an immutable copy, so the lookup methods read it without a lock. Sprite names are
 * parsed into ResourceLocations once and cached, and getSprite resolves a texture name against the
 * block atlas.
 */
package com.ts.assembly.client.registry;

import com.ts.assembly.client.config.RuleConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.client.renderer.texture.MissingTextureAtlasSprite;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.level.block.Block;

public class RuleTileRegistry {

    /**
     * Replaced as a whole on each rebuild and empty until the first one, so hasRulesFor is false
     * for every block before rules are published.
     */
    private static volatile Map<Block, List<RuleConfig>> BLOCK_RULES = Map.of();
    /**
     * Touched only inside synchronized methods; its order sets match priority.
     */
    private static final List<RuleConfig> RAW_RULES = new ArrayList<>();
    /**
     * Keyed by the raw string; entries are never removed, not even by clear.
     */
    private static final Map<String, ResourceLocation> LOCATION_CACHE = new ConcurrentHashMap<>();

    /**
     * Only the pending list is emptied; lookups keep using the previous map until rebuildTags
     * runs.
     */
    public static synchronized void clear() {
        RAW_RULES.clear();
    }

    public static synchronized void registerRule(RuleConfig rule) {
        if (rule.match_sprite != null && !rule.match_sprite.isEmpty()) {
            // Pre-parses the sprite name; an invalid name makes parse throw here, before the rule
            // is added.
            LOCATION_CACHE.computeIfAbsent(rule.match_sprite, ResourceLocation::parse);
        }
        RAW_RULES.add(rule);
    }

    public static synchronized void finishReload() {
        rebuildTags();
    }

    /**
     * A target starting with "#" is a block tag and anything else a block id. A rule is appended
     * once per matching target, so a block named by two targets of the same rule gets that rule
     * twice.
     */
    public static synchronized void rebuildTags() {
        Map<Block, List<RuleConfig>> stagingMap = new HashMap<>();

        for (RuleConfig rule : RAW_RULES) {
            for (String target : rule.target_blocks) {
                if (target == null || target.isBlank()) continue;
                target = target.trim();

                if (target.startsWith("#")) {
                    ResourceLocation tagLoc = ResourceLocation.tryParse(target.substring(1));
                    if (tagLoc != null) {
                        TagKey<Block> tagKey = TagKey.create(Registries.BLOCK, tagLoc);
                        Optional<HolderSet.Named<Block>> tagHolders = BuiltInRegistries.BLOCK.getTag(tagKey);
                        // An unknown tag or one with no members falls through to the name-based
                        // fallback.
                        if (tagHolders.isPresent() && tagHolders.get().size() > 0) {
                            for (Holder<Block> holder : tagHolders.get()) {
                                stagingMap.computeIfAbsent(holder.value(), b -> new ArrayList<>()).add(rule);
                            }
                        } else {
                            // Tag not bound yet: fall back to matching block names
                            String tagPath = tagLoc.getPath().toLowerCase(Locale.ROOT);
                            for (Block block : BuiltInRegistries.BLOCK) {
                                ResourceLocation bLoc = BuiltInRegistries.BLOCK.getKey(block);
                                String bPath = bLoc.getPath();
                                // Substring matching: "#minecraft:glass" picks every block whose
                                // path contains "glass" but not "pane", while "#c:glass_panes"
                                // picks only blocks containing "pane"; a tag path with neither
                                // word adds nothing.
                                if ((tagPath.contains("glass_blocks") || tagPath.contains("glass")) && !tagPath.contains("pane")) {
                                    if (bPath.contains("glass") && !bPath.contains("pane")) {
                                        stagingMap.computeIfAbsent(block, b -> new ArrayList<>()).add(rule);
                                    }
                                }
                                if (tagPath.contains("glass_panes") || tagPath.contains("pane")) {
                                    if (bPath.contains("pane")) {
                                        stagingMap.computeIfAbsent(block, b -> new ArrayList<>()).add(rule);
                                    }
                                }
                            }
                        }
                    }
                } else {
                    ResourceLocation blockLoc = ResourceLocation.tryParse(target);
                    // Unparseable or unregistered ids are skipped without error.
                    if (blockLoc == null || !BuiltInRegistries.BLOCK.containsKey(blockLoc)) continue;
                    Block block = BuiltInRegistries.BLOCK.get(blockLoc);
                    if (block != null) {
                        stagingMap.computeIfAbsent(block, b -> new ArrayList<>()).add(rule);
                    }
                }
            }
        }

        Map<Block, List<RuleConfig>> immutableCopy = new HashMap<>();
        // Each list and the map itself are copied into unmodifiable collections before the single
        // volatile write, so readers never see a half-built map.
        stagingMap.forEach((block, list) -> immutableCopy.put(block, List.copyOf(list)));
        BLOCK_RULES = Map.copyOf(immutableCopy);
    }

    public static boolean hasRulesFor(Block block) {
        return BLOCK_RULES.containsKey(block);
    }

    /**
     * Returns the first rule, in registration order, whose faces and sprite both match, or null
     * when none does.
     */
    public static RuleConfig getMatchedRule(Block block, Direction side, TextureAtlasSprite quadSprite) {
        List<RuleConfig> list = BLOCK_RULES.get(block);
        if (list == null || list.isEmpty()) return null;

        for (int i = 0; i < list.size(); i++) {
            RuleConfig r = list.get(i);
            if (matchesFace(r.faces, side) && matchesSprite(r.match_sprite, quadSprite)) {
                return r;
            }
        }
        return null;
    }

    private static boolean matchesSprite(String matchSprite, TextureAtlasSprite quadSprite) {
        // An unset sprite filter accepts any quad, even one with a null sprite.
        if (matchSprite == null || matchSprite.isEmpty()) return true;
        if (quadSprite == null) return false;
        ResourceLocation targetLoc = LOCATION_CACHE.computeIfAbsent(matchSprite, ResourceLocation::parse);
        return quadSprite.contents().name().equals(targetLoc);
    }

    private static boolean matchesFace(List<String> faces, Direction side) {
        // Face names can be direction names or the aliases all, top, bottom and sides; a null side
        // matches every rule.
        if (faces == null || faces.isEmpty() || faces.contains("all")) return true;
        if (side == null) return true; 

        String name = side.getSerializedName();
        if (faces.contains(name)) return true;
        if (side == Direction.UP && faces.contains("top")) return true;
        if (side == Direction.DOWN && faces.contains("bottom")) return true;
        if (side.getAxis().isHorizontal() && faces.contains("sides")) return true;

        return false;
    }

    /**
     * Names without a colon go to the tsassembly namespace under block/, e.g. "frame" becomes
     * tsassembly:block/frame.
     */
    public static ResourceLocation resolveSpriteLocation(String textureName) {
        return LOCATION_CACHE.computeIfAbsent(textureName, name -> {
            if (name.contains(":")) return ResourceLocation.parse(name);
            return ResourceLocation.fromNamespaceAndPath("tsassembly", "block/" + name);
        });
    }

    /**
     * Looks the sprite up first in the atlas held by the texture manager, then in the one from the
     * model manager; the missing-texture sprite counts as not found, and any exception yields
     * null.
     */
    public static TextureAtlasSprite getSprite(String textureName) {
        if (textureName == null || textureName.isEmpty()) return null;
        try {
            ResourceLocation loc = resolveSpriteLocation(textureName);
            Minecraft mc = Minecraft.getInstance();
            if (mc == null) return null;
            
            if (mc.getTextureManager() != null) {
                AbstractTexture tex = mc.getTextureManager().getTexture(InventoryMenu.BLOCK_ATLAS);
                if (tex instanceof TextureAtlas atlas) {
                    TextureAtlasSprite sprite = atlas.getSprite(loc);
                    if (sprite != null && !sprite.contents().name().equals(MissingTextureAtlasSprite.getLocation())) {
                        return sprite;
                    }
                }
            }
            
            if (mc.getModelManager() == null) return null;
            TextureAtlas atlas = mc.getModelManager().getAtlas(InventoryMenu.BLOCK_ATLAS);
            if (atlas == null) return null;
            
            TextureAtlasSprite sprite = atlas.getSprite(loc);
            if (sprite == null || sprite.contents().name().equals(MissingTextureAtlasSprite.getLocation())) return null;
            
            return sprite;
        } catch (Exception e) {
            return null;
        }
    }
}

/*
 * Builds the client-side rendering config and turns its raw string lists into cached block
 * matchers and flags that renderer code queries per block state. The static initializer defines
 * every value on a spec builder. bakeCache then reads the loaded values, or the defaults when the
 * spec is not loaded, and replaces each static matcher and flag; it runs on config load, config
 * reload and client tag updates. BlockMatcher resolves entries to exact blocks or tag keys.
 * PackBlockMatcher parses pack routing rules and, given the IDs of the currently active resource
 * packs, picks the rule that governs a block. Until the first bake the matchers are empty, so
 * checks that need a list match return false.
 */
package com.ts.assembly.client.config;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Registered on the mod event bus on the client only, which is where the config loading and
 * reloading events below are received.
 */
@net.neoforged.fml.common.EventBusSubscriber(modid = "tsassembly", value = net.neoforged.api.distmarker.Dist.CLIENT, bus = net.neoforged.fml.common.EventBusSubscriber.Bus.MOD)
public class TsAssemblyClientConfig {

    /**
     * Built once in the static block; the event handlers compare against it by identity.
     */
    public static final net.neoforged.neoforge.common.ModConfigSpec SPEC;
    /**
     * Singleton holding the ConfigValue handles; bakeCache reads every value through it.
     */
    public static final TsAssemblyClientConfig INSTANCE;

    /**
     * Raw config handles whose list entries are block IDs or '#'-prefixed block tag IDs, and each
     * list validator accepts only String elements. The query methods read the baked statics below,
     * not these handles.
     */
    public final net.neoforged.neoforge.common.ModConfigSpec.ConfigValue<List<? extends String>> relativePositionBlocks;
    public final net.neoforged.neoforge.common.ModConfigSpec.ConfigValue<List<? extends String>> fakeCullBlocks;
    public final net.neoforged.neoforge.common.ModConfigSpec.ConfigValue<Boolean> enableFakeCullBlocks;
    public final net.neoforged.neoforge.common.ModConfigSpec.ConfigValue<List<? extends String>> invertBackfaceBlocks;
    /**
     * Resource pack file names; bakeCache trims and lowercases them into active3DPackNames.
     */
    public final net.neoforged.neoforge.common.ModConfigSpec.ConfigValue<List<? extends String>> compatible3DPacks;
    /**
     * Routing rules written as 'pack=blockOrTag' or 'pack!=blockOrTag', parsed by
     * PackBlockMatcher.
     */
    public final net.neoforged.neoforge.common.ModConfigSpec.ConfigValue<List<? extends String>> packBlockExclusions;

    public final net.neoforged.neoforge.common.ModConfigSpec.ConfigValue<Boolean> enableCullInwardFaces;
    public final net.neoforged.neoforge.common.ModConfigSpec.ConfigValue<List<? extends String>> cullInwardFaceBlocks;
    public final net.neoforged.neoforge.common.ModConfigSpec.ConfigValue<List<? extends String>> cullFacingBlocks;
    public final net.neoforged.neoforge.common.ModConfigSpec.ConfigValue<Boolean> cullFacingIncompleteBlocks;
    public final net.neoforged.neoforge.common.ModConfigSpec.ConfigValue<Boolean> cullFacingFullyOccluded;
    public final net.neoforged.neoforge.common.ModConfigSpec.ConfigValue<List<? extends String>> cullFacingFullyOccludedBlacklist;
    public final net.neoforged.neoforge.common.ModConfigSpec.ConfigValue<Boolean> cullSameBlockFaces;
    public final net.neoforged.neoforge.common.ModConfigSpec.ConfigValue<List<? extends String>> cullSameBlockList;

    /**
     * Baked caches that bakeCache replaces wholesale. Before it first runs, the boolean flags
     * below hold the same values as the spec defaults, but the matchers are empty and ignore the
     * default lists.
     */
    private static BlockMatcher relativePositionMatcher = new BlockMatcher();
    private static BlockMatcher fakeCullMatcher = new BlockMatcher();
    private static BlockMatcher invertBackfaceMatcher = new BlockMatcher();
    /**
     * Configured pack names, trimmed and lowercased; while this is empty, 3D compatibility is off
     * for every block, including under LOCK rules.
     */
    private static Set<String> active3DPackNames = Collections.emptySet();
    private static PackBlockMatcher exclusionMatcher = new PackBlockMatcher(Collections.emptyList());
    private static boolean fakeCullBlocksEnabled = false;

    private static BlockMatcher cullInwardFaceMatcher = new BlockMatcher();
    private static BlockMatcher cullFacingMatcher = new BlockMatcher();
    private static BlockMatcher cullSameBlockMatcher = new BlockMatcher();

    private static boolean cullInwardFacesEnabled = true;
    private static boolean cullFacingIncompleteBlocksEnabled = false;
    private static boolean cullFacingFullyOccludedEnabled = true;
    private static BlockMatcher cullFacingFullyOccludedBlacklistMatcher = new BlockMatcher();
    private static boolean cullSameBlockFacesEnabled = true;

    static {
        // The constructor must run before build() so that every define call is recorded in the
        // spec, which is why INSTANCE is assigned first.
        net.neoforged.neoforge.common.ModConfigSpec.Builder builder = new net.neoforged.neoforge.common.ModConfigSpec.Builder();
        INSTANCE = new TsAssemblyClientConfig(builder);
        SPEC = builder.build();
    }

    /**
     * Defines each value inside a single "rendering" section, and each define returns the handle
     * stored in the matching field. The push at the start must be paired with the pop at the end.
     */
    private TsAssemblyClientConfig(net.neoforged.neoforge.common.ModConfigSpec.Builder builder) {
        builder.comment("TsAssembly Rendering and Compatibility Settings")
               .translation("tsassembly.configuration.section.rendering")
               .push("rendering");

        relativePositionBlocks = builder.comment("Evaluate backface flip based on vertex-to-center offset (Supports #tag)")
               .translation("tsassembly.configuration.relative_position_blocks")
               .defineListAllowEmpty("relative_position_blocks", Collections.emptyList(), o -> o instanceof String);

        // Master switch: isFakeCullBlock returns false while it is off, whatever fakeCullBlocks
        // holds.
        enableFakeCullBlocks = builder.comment("Allow dual-sided rendering (FakeCull)")
               .translation("tsassembly.configuration.enable_fake_cull_blocks")
               .define("enable_fake_cull_blocks", false);

        // The default targets the common glass tag, which also feeds BlockMatcher's name-based
        // fallback when that tag is absent or empty.
        fakeCullBlocks = builder.comment("Blocks or tags to receive automatic internal backface quads (Supports #tag)")
               .translation("tsassembly.configuration.fake_cull_blocks")
               .defineListAllowEmpty("fake_cull_blocks", List.of("#c:glass_blocks"), o -> o instanceof String);

        invertBackfaceBlocks = builder.comment("Invert generated backface UV horizontally/vertically to remove mirroring (Supports #tag)")
               .translation("tsassembly.configuration.invert_backface_blocks")
               .defineListAllowEmpty("invert_backface_blocks", List.of("#c:glass_blocks"), o -> o instanceof String);

        compatible3DPacks = builder.comment("Enable 3D resource pack compatibility (Zip filename, e.g. '3D Default 1.20+ v1.15.0.zip')")
               .translation("tsassembly.configuration.compatible_3d_packs")
               .defineListAllowEmpty("compatible_3d_packs", List.of("3D Default 1.20+ v1.15.0.zip"), o -> o instanceof String);

        // Both default entries are exclusion rules because they use '=' with a non-empty pack
        // name.
        packBlockExclusions = builder.comment("Resource pack model routing rules:\n1. Exclusion: 'Pack.zip=BlockOrTag' (Strips 3D model, falls back to prior pack/vanilla)\n2. Whitelist: 'Pack.zip!=BlockOrTag' (Locks model to Pack.zip; forces vanilla if disabled)")
               .translation("tsassembly.configuration.pack_block_exclusions")
               .defineListAllowEmpty("pack_block_exclusions", List.of(
                       "3D Default 1.20+ v1.15.0.zip=#c:glass_blocks",
                       "3D Default 1.20+ v1.15.0.zip=#c:glass_panes"
               ), o -> o instanceof String);

        // Gates isCullInwardFaceBlock; the list below only applies while this is true.
        enableCullInwardFaces = builder.comment("【剔除內部朝內面】：自動檢測並完全剔除朝向方塊幾何內部的 Quad 貼圖")
               .translation("tsassembly.configuration.enable_cull_inward_faces")
               .define("enable_cull_inward_faces", true);

        cullInwardFaceBlocks = builder.comment("剔除幾何朝內貼圖的方塊/Tag 清單 (支援 #tag，例如 '#minecraft:leaves')")
               .translation("tsassembly.configuration.cull_inward_face_blocks")
               .defineListAllowEmpty("cull_inward_face_blocks", List.of("#minecraft:leaves"), o -> o instanceof String);

        // Unlike the inward-face list, this list has no enable flag of its own; isCullFacingBlock
        // checks only membership.
        cullFacingBlocks = builder.comment("啟用面朝相鄰方塊剔除的目標清單 (支援 #tag，例如 '#minecraft:leaves')")
               .translation("tsassembly.configuration.cull_facing_blocks")
               .defineListAllowEmpty("cull_facing_blocks", List.of("#minecraft:leaves"), o -> o instanceof String);

        // Exposed through shouldCullFacingIncomplete; this class stores the flag but applies it to
        // no block itself.
        cullFacingIncompleteBlocks = builder.comment("是否面對任意不完整方塊皆剔除：\ntrue  = 只要相鄰不是空氣（即使只是一截火把、欄杆、半磚），一律剔除接觸面\nfalse = 僅在相鄰符合完整方塊或完全遮蔽貼合時剔除")
               .translation("tsassembly.configuration.cull_facing_incomplete_blocks")
               .define("cull_facing_incomplete_blocks", false);

        // While on, shouldCullFacingFullyOccluded(state) is true for every non-null state that is
        // not in the blacklist below.
        cullFacingFullyOccluded = builder.comment("【完全遮蔽貼合剔除】：全域預設開啟。相鄰方塊若非完整方塊（如實心地板門、半磚），但在接觸面完全實心平貼且貼圖無孔時，一律剔除接觸面")
               .translation("tsassembly.configuration.cull_facing_fully_occluded")
               .define("cull_facing_fully_occluded", true);

        cullFacingFullyOccludedBlacklist = builder.comment("【完全遮蔽貼合剔除】黑名單：不執行完全遮蔽剔除的方塊/Tag 清單 (預設為空，支援 #tag)")
               .translation("tsassembly.configuration.cull_facing_fully_occluded_blacklist")
               .defineListAllowEmpty("cull_facing_fully_occluded_blacklist", Collections.emptyList(), o -> o instanceof String);

        cullSameBlockFaces = builder.comment("【同方塊內部接觸面剔除】：相鄰方塊若為同種方塊或同屬該 Tag 時，是否剔除兩者之間的內部接觸面")
               .translation("tsassembly.configuration.cull_same_block_faces")
               .define("cull_same_block_faces", true);

        cullSameBlockList = builder.comment("啟用同方塊內部接觸面剔除的目標清單 (支援 #tag，例如 '#minecraft:leaves')")
               .translation("tsassembly.configuration.cull_same_block_list")
               .defineListAllowEmpty("cull_same_block_list", List.of("#minecraft:leaves"), o -> o instanceof String);

        builder.pop();
    }

    @net.neoforged.bus.api.SubscribeEvent
    public static void onConfigLoading(net.neoforged.fml.event.config.ModConfigEvent.Loading event) {
        // Re-bakes only when the event concerns this spec, since the event is raised for each of
        // the mod's configs.
        if (event.getConfig().getSpec() == SPEC) {
            bakeCache();
        }
    }

    /**
     * Edits picked up while the game runs rebuild all caches the same way as the first load.
     */
    @net.neoforged.bus.api.SubscribeEvent
    public static void onConfigReloading(net.neoforged.fml.event.config.ModConfigEvent.Reloading event) {
        if (event.getConfig().getSpec() == SPEC) {
            bakeCache();
        }
    }

    /**
     * Returns the current value only when the spec is loaded and reading succeeds. Otherwise,
     * including when get throws, it returns the declared default, so a bake before loading yields
     * the default lists.
     */
    @SuppressWarnings("unchecked")
    private static List<? extends String> getSafeList(net.neoforged.neoforge.common.ModConfigSpec.ConfigValue<List<? extends String>> val) {
        try {
            if (SPEC.isLoaded()) {
                return val.get();
            }
        } catch (Exception ignored) {}
        return val.getDefault();
    }

    /**
     * Same fallback as getSafeList; Boolean.TRUE.equals turns a null value into false.
     */
    private static boolean getSafeBoolean(net.neoforged.neoforge.common.ModConfigSpec.ConfigValue<Boolean> val) {
        try {
            if (SPEC.isLoaded()) {
                return Boolean.TRUE.equals(val.get());
            }
        } catch (Exception ignored) {}
        return Boolean.TRUE.equals(val.getDefault());
    }

    /**
     * Overload used by the event handlers; it passes no resource manager.
     */
    public static void bakeCache() {
        bakeCache(null);
    }

    /**
     * Synchronized, so bakes triggered by different events run one after another rather than
     * interleaving their field writes. Each matcher is built afresh, so entries removed from the
     * config stop matching after the next bake.
     */
    public static synchronized void bakeCache(net.minecraft.server.packs.resources.ResourceManager preReloadManager) {
        // Skips baking when no instance exists yet.
        if (INSTANCE == null) return;
        
        List<? extends String> relList = getSafeList(INSTANCE.relativePositionBlocks);
        // A null list bakes to an empty matcher instead of failing.
        relativePositionMatcher = new BlockMatcher(relList != null ? relList : Collections.emptyList());

        List<? extends String> fakeList = getSafeList(INSTANCE.fakeCullBlocks);
        fakeCullMatcher = new BlockMatcher(fakeList != null ? fakeList : Collections.emptyList());

        List<? extends String> invList = getSafeList(INSTANCE.invertBackfaceBlocks);
        invertBackfaceMatcher = new BlockMatcher(invList != null ? invList : Collections.emptyList());

        fakeCullBlocksEnabled = getSafeBoolean(INSTANCE.enableFakeCullBlocks);

        // Example: the entries ' 3D Pack.ZIP ' and '3d pack.zip' both become '3d pack.zip' and
        // collapse into one set element; null and blank entries are dropped.
        Set<String> set = new HashSet<>();
        List<? extends String> compPacks = getSafeList(INSTANCE.compatible3DPacks);
        if (compPacks != null) {
            for (String s : compPacks) {
                if (s != null && !s.isBlank()) {
                    set.add(s.trim().toLowerCase(java.util.Locale.ROOT));
                }
            }
        }
        // Wrapped read-only; the next bake replaces the whole set rather than editing it.
        active3DPackNames = Collections.unmodifiableSet(set);

        List<? extends String> exclList = getSafeList(INSTANCE.packBlockExclusions);
        exclusionMatcher = new PackBlockMatcher(exclList != null ? exclList : Collections.emptyList());

        cullInwardFacesEnabled = getSafeBoolean(INSTANCE.enableCullInwardFaces);
        cullFacingIncompleteBlocksEnabled = getSafeBoolean(INSTANCE.cullFacingIncompleteBlocks);
        cullFacingFullyOccludedEnabled = getSafeBoolean(INSTANCE.cullFacingFullyOccluded);
        cullSameBlockFacesEnabled = getSafeBoolean(INSTANCE.cullSameBlockFaces);

        List<? extends String> inwardList = getSafeList(INSTANCE.cullInwardFaceBlocks);
        cullInwardFaceMatcher = new BlockMatcher(inwardList != null ? inwardList : Collections.emptyList());

        List<? extends String> facingList = getSafeList(INSTANCE.cullFacingBlocks);
        cullFacingMatcher = new BlockMatcher(facingList != null ? facingList : Collections.emptyList());

        List<? extends String> fullyOccludedBlacklist = getSafeList(INSTANCE.cullFacingFullyOccludedBlacklist);
        cullFacingFullyOccludedBlacklistMatcher = new BlockMatcher(fullyOccludedBlacklist != null ? fullyOccludedBlacklist : Collections.emptyList());

        List<? extends String> sameBlockList = getSafeList(INSTANCE.cullSameBlockList);
        cullSameBlockMatcher = new BlockMatcher(sameBlockList != null ? sameBlockList : Collections.emptyList());
    }

    /**
     * Collects the IDs of the packs the client is using: first the packs listed by the resource
     * manager, then the repository's selected IDs. The LinkedHashSet keeps that order and
     * collapses IDs that appear in both sources. Without a client instance it returns an empty
     * set, so every pack check reports inactive. A new set is built on every call, and every
     * per-state rule lookup calls it.
     */
    public static Set<String> getAllActivePackIds() {
        Set<String> set = new java.util.LinkedHashSet<>();
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
        if (mc == null) return set;
        
        // 1. 加入當前所有載入的資源包 (Loaded Packs)
        if (mc.getResourceManager() != null) {
            mc.getResourceManager().listPacks().forEach(p -> {
                if (p != null && p.packId() != null) {
                    set.add(p.packId());
                }
            });
        }
        
        // 2. 補齊 Repository 中已選取的資源包 ID (Selected Pack IDs)
        net.minecraft.server.packs.repository.PackRepository repo = mc.getResourcePackRepository();
        if (repo != null && repo.getSelectedIds() != null) {
            set.addAll(repo.getSelectedIds());
        }
        
        return set;
    }

    /**
     * A disabled flag or a null state gives false. Otherwise every state passes unless the
     * blacklist matches it, so an empty blacklist returns true for all states.
     */
    public static boolean shouldCullFacingFullyOccluded(net.minecraft.world.level.block.state.BlockState state) {
        if (!cullFacingFullyOccludedEnabled || state == null) {
            return false;
        }
        return !cullFacingFullyOccludedBlacklistMatcher.matches(state);
    }

    /**
     * No enable flag gates this lookup, and a null state gives false.
     */
    public static boolean isRelativePositionBlock(net.minecraft.world.level.block.state.BlockState state) {
        return state != null && relativePositionMatcher.matches(state);
    }

    public static boolean isFakeCullBlock(net.minecraft.world.level.block.state.BlockState state) {
        return fakeCullBlocksEnabled && state != null && fakeCullMatcher.matches(state);
    }

    public static boolean isInvertBackfaceBlock(net.minecraft.world.level.block.state.BlockState state) {
        return state != null && invertBackfaceMatcher.matches(state);
    }

    /**
     * Requires both the inward-face switch and list membership.
     */
    public static boolean isCullInwardFaceBlock(net.minecraft.world.level.block.state.BlockState state) {
        return cullInwardFacesEnabled && state != null && cullInwardFaceMatcher.matches(state);
    }

    public static boolean isCullFacingBlock(net.minecraft.world.level.block.state.BlockState state) {
        return state != null && cullFacingMatcher.matches(state);
    }

    public static boolean shouldCullFacingIncomplete() {
        return cullFacingIncompleteBlocksEnabled;
    }

    /**
     * Flag-only variant for callers without a state; it does not consult the blacklist.
     */
    public static boolean shouldCullFacingFullyOccluded() {
        return cullFacingFullyOccludedEnabled;
    }

    /**
     * Culls only when the switch is on and the block itself is in the list. A neighbour of the
     * identical block always qualifies; otherwise both must share one of the list's tags. Example:
     * with '#minecraft:leaves', oak leaves beside birch leaves pass through the shared tag. An
     * entry naming a single block only culls against that same block, because matchesSameTag
     * checks tags and not exact blocks.
     */
    public static boolean shouldCullSameBlock(net.minecraft.world.level.block.state.BlockState selfState, net.minecraft.world.level.block.state.BlockState neighborState) {
        if (!cullSameBlockFacesEnabled || selfState == null || neighborState == null) return false;
        if (!cullSameBlockMatcher.matches(selfState)) return false;
        if (selfState.is(neighborState.getBlock())) return true;
        return cullSameBlockMatcher.matchesSameTag(selfState, neighborState);
    }

    /**
     * Returns early without touching the client when no pack names are configured. Otherwise it is
     * true if any active pack ID names the same file as any configured name, compared by
     * isPackFileExactMatch.
     */
    public static boolean is3DCompatibilityActive() {
        if (active3DPackNames.isEmpty()) return false;
        Set<String> activeIds = getAllActivePackIds();
        for (String packId : activeIds) {
            for (String target : active3DPackNames) {
                if (PackBlockMatcher.isPackFileExactMatch(packId, target)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * EXCLUDE comes from 'pack=block' rules; LOCK comes from 'pack!=block' rules and from '=block'
     * rules that give no pack.
     */
    public enum RuleType {
        EXCLUDE,
        LOCK
    }

    /**
     * Outcome of a routing lookup. targetPack is the lowercased pack file name, or empty for a
     * lock without a pack, and isPackActive tells whether that pack was among the active IDs at
     * lookup time.
     */
    public static class PackRuleResult {
        public final RuleType type;
        public final String targetPack;
        public final boolean isPackActive;

        public PackRuleResult(RuleType type, String targetPack, boolean isPackActive) {
            this.type = type;
            this.targetPack = targetPack;
            this.isPackActive = isPackActive;
        }
    }

    /**
     * Gathers the active pack IDs anew on each call, so results follow pack changes without a
     * re-bake. A null result means no rule applies.
     */
    public static PackRuleResult getMatchedRule(net.minecraft.world.level.block.state.BlockState state) {
        if (state == null) return null;
        Set<String> activeIds = getAllActivePackIds();
        return exclusionMatcher.getMatchedRule(state, activeIds);
    }

    /**
     * Decides per block. An active EXCLUDE pack turns 3D handling off. A LOCK rule turns it on
     * only if its pack is active and is also a configured 3D pack. With no matching rule, the
     * global check decides. Example: with 'a.zip!=#c:glass_panes', a.zip active and a.zip listed
     * in compatible_3d_packs, panes give true; if a.zip is not listed they give false even though
     * the pack is loaded.
     */
    public static boolean is3DCompatibilityActiveFor(net.minecraft.world.level.block.state.BlockState state) {
        PackRuleResult rule = getMatchedRule(state);
        if (rule != null) {
            if (rule.type == RuleType.EXCLUDE && rule.isPackActive) return false;
            if (rule.type == RuleType.LOCK) {
                // A lock without a pack has an empty target and always disables 3D handling for
                // the block.
                if (rule.targetPack.isEmpty()) return false;
                if (!rule.isPackActive) return false;
                for (String target : active3DPackNames) {
                    if (PackBlockMatcher.isPackFileExactMatch(rule.targetPack, target)) return true;
                }
                return false;
            }
        }
        return is3DCompatibilityActive();
    }

    /**
     * Non-null only when an EXCLUDE rule for an active pack governs the state; the result is the
     * lowercased file name taken from the rule.
     */
    public static String getMatchedExcludedPack(net.minecraft.world.level.block.state.BlockState state) {
        PackRuleResult res = getMatchedRule(state);
        if (res != null && res.type == RuleType.EXCLUDE && res.isPackActive) {
            return res.targetPack;
        }
        return null;
    }

    /**
     * Lets callers outside this class compare pack names the same way the rule lookup does.
     */
    public static boolean isPackNameMatch(String packId, String targetZipName) {
        return PackBlockMatcher.isPackFileExactMatch(packId, targetZipName);
    }

    /**
     * Matches block states against entries resolved when they are added. Registered block IDs
     * become exact blocks, and '#' entries become tag keys plus a lowercased raw copy that is used
     * for name-based fallback.
     */
    public static class BlockMatcher {
        private final Set<net.minecraft.world.level.block.Block> exactBlocks = new HashSet<>();
        private final Set<net.minecraft.tags.TagKey<net.minecraft.world.level.block.Block>> tagKeys = new HashSet<>();
        /**
         * Lowercased tag IDs without the '#', kept even when the tag ID does not parse.
         */
        private final Set<String> rawTags = new HashSet<>();

        public BlockMatcher() {}

        public BlockMatcher(Collection<? extends String> entries) {
            addAll(entries);
        }

        /**
         * Unregistered or unparseable block IDs are dropped silently, and any exception is
         * swallowed so that one bad entry does not stop the rest of the list.
         */
        public void add(String entry) {
            if (entry == null || entry.isBlank()) return;
            entry = entry.trim();
            try {
                // '#minecraft:leaves' stores 'minecraft:leaves' both as raw text and, when it
                // parses, as a block tag key; whether the tag has members is only checked at match
                // time.
                if (entry.startsWith("#")) {
                    String tagPath = entry.substring(1);
                    rawTags.add(tagPath.toLowerCase(java.util.Locale.ROOT));
                    net.minecraft.resources.ResourceLocation tagLoc = net.minecraft.resources.ResourceLocation.tryParse(tagPath);
                    if (tagLoc != null) {
                        tagKeys.add(net.minecraft.tags.TagKey.create(net.minecraft.core.registries.Registries.BLOCK, tagLoc));
                    }
                } else {
                    net.minecraft.resources.ResourceLocation blockLoc = net.minecraft.resources.ResourceLocation.tryParse(entry);
                    // containsKey keeps unknown IDs out rather than relying on what get returns
                    // for a missing key.
                    if (blockLoc != null && net.minecraft.core.registries.BuiltInRegistries.BLOCK.containsKey(blockLoc)) {
                        net.minecraft.world.level.block.Block block = net.minecraft.core.registries.BuiltInRegistries.BLOCK.get(blockLoc);
                        if (block != null) {
                            exactBlocks.add(block);
                        }
                    }
                }
            } catch (Exception ignored) {}
        }

        public void addAll(Collection<? extends String> entries) {
            if (entries == null) return;
            for (String entry : entries) {
                add(entry);
            }
        }

        /**
         * Checks the exact block first, then membership in any tag key, then the name-based
         * fallback, and returns on the first hit.
         */
        public boolean matches(net.minecraft.world.level.block.state.BlockState state) {
            if (state == null) return false;
            net.minecraft.world.level.block.Block block = state.getBlock();

            if (exactBlocks.contains(block)) return true;

            for (net.minecraft.tags.TagKey<net.minecraft.world.level.block.Block> tag : tagKeys) {
                if (state.is(tag)) return true;
            }

            // The path is the ID without its namespace, such as 'white_stained_glass'.
            net.minecraft.resources.ResourceLocation blockLoc = net.minecraft.core.registries.BuiltInRegistries.BLOCK.getKey(block);
            String path = blockLoc.getPath();

            for (String rawTag : rawTags) {
                // 标签已绑定时只按标签匹配，未绑定时才按名称匹配
                net.minecraft.resources.ResourceLocation tagLoc = net.minecraft.resources.ResourceLocation.tryParse(rawTag);
                // A tag that exists and has at least one member is trusted fully; only tags that
                // are absent or empty fall through to name matching.
                if (tagLoc != null && net.minecraft.core.registries.BuiltInRegistries.BLOCK.getTag(net.minecraft.tags.TagKey.create(net.minecraft.core.registries.Registries.BLOCK, tagLoc)).filter(t -> t.size() > 0).isPresent()) continue;
                // Fallback examples: raw 'c:glass_blocks' matches 'white_stained_glass' but not
                // 'glass_pane'. Raw 'c:glass_panes' skips this branch and matches any path
                // containing 'pane' in the next one. Raw tags naming neither glass nor pane never
                // match by name.
                if ((rawTag.contains("glass_blocks") || rawTag.contains("glass")) && !rawTag.contains("pane") && path.contains("glass") && !path.contains("pane")) {
                    return true;
                }
                if ((rawTag.contains("glass_panes") || rawTag.contains("pane")) && path.contains("pane")) {
                    return true;
                }
            }

            return false;
        }

        /**
         * Only tag keys count here; exact block entries and raw names do not, so two different
         * blocks that share no listed tag give false.
         */
        public boolean matchesSameTag(net.minecraft.world.level.block.state.BlockState stateA, net.minecraft.world.level.block.state.BlockState stateB) {
            if (stateA == null || stateB == null) return false;
            for (net.minecraft.tags.TagKey<net.minecraft.world.level.block.Block> tag : tagKeys) {
                if (stateA.is(tag) && stateB.is(tag)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Entries dropped by add do not count, so a list of only unknown block IDs is empty.
         */
        public boolean isEmpty() {
            return exactBlocks.isEmpty() && tagKeys.isEmpty() && rawTags.isEmpty();
        }
    }

    /**
     * Parses routing rules into an ordered list and finds the rule that governs a block state,
     * given the active pack IDs.
     */
    public static class PackBlockMatcher {
        /**
         * One parsed rule: its kind, the lowercased pack file name (empty for a lock without a
         * pack), and a matcher for its single block or tag.
         */
        private static class RuleEntry {
            final RuleType type;
            final String zipFileName;
            final BlockMatcher matcher;
            RuleEntry(RuleType type, String zipFileName, BlockMatcher matcher) {
                this.type = type;
                this.zipFileName = zipFileName;
                this.matcher = matcher;
            }
        }

        private final List<RuleEntry> ruleEntries = new ArrayList<>();

        public PackBlockMatcher(List<? extends String> entries) {
            if (entries == null) return;
            for (String entry : entries) {
                if (entry == null) continue;
                entry = entry.trim();

                // '!=' is tested first because every '!=' entry also contains '='. The two-way
                // split keeps any later separator inside the block part. Example:
                // 'Pack.zip!=#c:glass_panes' becomes a LOCK on 'pack.zip' for '#c:glass_panes'.
                if (entry.contains("!=")) {
                    String[] split = entry.split("!=", 2);
                    String zipFileName = split[0].trim().toLowerCase(java.util.Locale.ROOT);
                    String blockOrTag = split[1].trim();
                    // Entries with nothing after the separator, and entries with no separator at
                    // all, add no rule.
                    if (!blockOrTag.isEmpty()) {
                        BlockMatcher matcher = new BlockMatcher(List.of(blockOrTag));
                        ruleEntries.add(new RuleEntry(RuleType.LOCK, zipFileName, matcher));
                    }
                } else if (entry.contains("=")) {
                    String[] split = entry.split("=", 2);
                    String zipFileName = split[0].trim().toLowerCase(java.util.Locale.ROOT);
                    String blockOrTag = split[1].trim();
                    if (!blockOrTag.isEmpty()) {
                        BlockMatcher matcher = new BlockMatcher(List.of(blockOrTag));
                        if (zipFileName.isEmpty()) {
                            // 沒填資源包 ID，視為無條件白名單鎖定原版
                            ruleEntries.add(new RuleEntry(RuleType.LOCK, "", matcher));
                        } else {
                            // Example: '3D Pack.zip=#c:glass_blocks' becomes an EXCLUDE on '3d
                            // pack.zip'.
                            ruleEntries.add(new RuleEntry(RuleType.EXCLUDE, zipFileName, matcher));
                        }
                    }
                }
            }
        }

        /**
         * Walks the rules in list order and returns the first that applies. A matching lock
         * without a pack always applies, and a matching LOCK applies whether or not its pack is
         * active. A matching EXCLUDE applies only when its pack is active; otherwise the search
         * moves on to later rules. Null means no rule applies.
         */
        public PackRuleResult getMatchedRule(net.minecraft.world.level.block.state.BlockState state, Set<String> activePackIds) {
            if (ruleEntries.isEmpty() || state == null) return null;

            for (RuleEntry entry : ruleEntries) {
                if (entry.matcher.matches(state)) {
                    if (entry.zipFileName.isEmpty()) {
                        return new PackRuleResult(RuleType.LOCK, "", false);
                    }

                    boolean isActive = false;
                    for (String packId : activePackIds) {
                        if (isPackFileExactMatch(packId, entry.zipFileName)) {
                            isActive = true;
                            break;
                        }
                    }

                    if (entry.type == RuleType.EXCLUDE) {
                        if (isActive) {
                            return new PackRuleResult(RuleType.EXCLUDE, entry.zipFileName, true);
                        }
                    } else if (entry.type == RuleType.LOCK) {
                        return new PackRuleResult(RuleType.LOCK, entry.zipFileName, isActive);
                    }
                }
            }
            return null;
        }

        /**
         * Compares by file name only. Both sides are lowercased, trimmed and cut after the last
         * '/' or '\', then compared with and without a trailing '.zip'. Example: 'file/My
         * Pack.zip' matches 'my pack.zip' directly, and 'file/My Pack' matches 'My Pack.zip' once
         * '.zip' is removed. A null or empty target never matches.
         */
        public static boolean isPackFileExactMatch(String rawPackId, String targetZipName) {
            if (rawPackId == null || targetZipName == null || targetZipName.isEmpty()) return false;
            String raw = rawPackId.toLowerCase(java.util.Locale.ROOT).trim();
            String target = targetZipName.toLowerCase(java.util.Locale.ROOT).trim();

            // Math.max picks whichever separator occurs last; when neither occurs, the -1 leaves
            // the whole string.
            int lastSlash = Math.max(raw.lastIndexOf('/'), raw.lastIndexOf('\\'));
            String rawFileName = lastSlash >= 0 ? raw.substring(lastSlash + 1) : raw;

            int lastTargetSlash = Math.max(target.lastIndexOf('/'), target.lastIndexOf('\\'));
            String targetFileName = lastTargetSlash >= 0 ? target.substring(lastTargetSlash + 1) : target;

            if (rawFileName.equals(targetFileName)) return true;

            String rawNoZip = rawFileName.endsWith(".zip") ? rawFileName.substring(0, rawFileName.length() - 4) : rawFileName;
            String targetNoZip = targetFileName.endsWith(".zip") ? targetFileName.substring(0, targetFileName.length() - 4) : targetFileName;

            return rawNoZip.equals(targetNoZip);
        }
    }

    /**
     * Registered on the game event bus on the client, where tag update events are posted.
     */
    @net.neoforged.fml.common.EventBusSubscriber(modid = "tsassembly", value = net.neoforged.api.distmarker.Dist.CLIENT, bus = net.neoforged.fml.common.EventBusSubscriber.Bus.GAME)
    public static class ClientGameEvents {
        /**
         * Baking runs before the chunk refresh, so rebuilt chunks read the refreshed matchers and
         * routing rules.
         */
        @net.neoforged.bus.api.SubscribeEvent
        public static void onTagsUpdated(net.neoforged.neoforge.event.TagsUpdatedEvent event) {
            // 當世界載入或標籤集更新時，重新建構標籤匹配器快取
            TsAssemblyClientConfig.bakeCache();
            // 標籤綁定後重新解析規則的 #tag 目標
            com.ts.assembly.client.registry.RuleTileRegistry.rebuildTags();

            // 強制刷新當前世界區塊網格，確保已放置的方塊立即按照標籤更新剔除狀態
            net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
            if (mc.levelRenderer != null) {
                mc.levelRenderer.allChanged();
            }
        }
    }
}

/*
 * Checks the client config against a booted test client. A game directory is written first, with
 * an options file that enables pack R, a rule tile in that pack and a config file, and then the
 * client boots and reads them. One test checks that config values change the fake-cull and
 * same-block answers. Another checks how tag entries match before and after tags are bound, and a
 * third how the three textual forms of pack block rules parse and match. All tests share one
 * booted client and the registry's tag bindings, so the tag test sets the bindings it relies on
 * before reading answers.
 */
package com.ts.assembly;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ts.assembly.client.config.TsAssemblyClientConfig;
import com.ts.assembly.client.config.TsAssemblyClientConfig.PackBlockMatcher;
import com.ts.assembly.client.config.TsAssemblyClientConfig.PackRuleResult;
import com.ts.assembly.client.config.TsAssemblyClientConfig.RuleType;
import com.ts.assembly.client.registry.RuleTileRegistry;

import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.TagsUpdatedEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ClientConfigTest {
    @BeforeAll
    static void boot() throws Exception {
        // Files are given as path/content pairs relative to the test game directory.
        // cull_same_block_faces holds a string rather than a boolean, and the first test expects
        // that value to be rejected in favour of the default.
        TestClient.gameDir("options.txt", "resourcePacks:[\"file/R\"]\n", "resourcepacks/R/pack.mcmeta", "{\"pack\":{\"pack_format\":34}}",
                "resourcepacks/R/assets/tsassembly/rule_tiles/panes.json", "{\"target_blocks\":[\"#c:glass_panes\"]}",
                "config/tsassembly-client.toml", """
                [rendering]
                enable_fake_cull_blocks = true
                fake_cull_blocks = ["minecraft:stone", "#c:glass_panes"]
                invert_backface_blocks = ["#c:glass_blocks", "#minecraft:leaves"]
                cull_same_block_faces = "yes"
                """);
        // Booting after the files exist means the config, options and pack are all read at
        // startup.
        TestClient.boot();
    }

    @Test
    void configFileChangesTheAnswers() {
        assertTrue(TsAssemblyClientConfig.isFakeCullBlock(Blocks.STONE.defaultBlockState()));
        // Glass is in neither the stone entry nor the glass pane tag, so it is not fake-cull,
        // while glass pane matches through the #c:glass_panes entry.
        assertFalse(TsAssemblyClientConfig.isFakeCullBlock(Blocks.GLASS.defaultBlockState()));
        assertTrue(TsAssemblyClientConfig.isFakeCullBlock(Blocks.GLASS_PANE.defaultBlockState()));
        // 校验不通过的值保持默认 (true)
        assertTrue(TsAssemblyClientConfig.shouldCullSameBlock(Blocks.OAK_LEAVES.defaultBlockState(), Blocks.OAK_LEAVES.defaultBlockState()));
    }

    @Test
    void tagsMatchByNameUntilBoundThenByTag() {
        // Binding an empty map leaves every tag unbound, and bakeCache then rebuilds the config's
        // matchers against that state.
        BuiltInRegistries.BLOCK.bindTags(Map.of());
        TsAssemblyClientConfig.bakeCache();
        assertTrue(TsAssemblyClientConfig.isInvertBackfaceBlock(Blocks.GLASS.defaultBlockState()));
        assertFalse(TsAssemblyClientConfig.isInvertBackfaceBlock(Blocks.OAK_LEAVES.defaultBlockState()));

        TagKey<Block> leaves = TagKey.create(Registries.BLOCK, ResourceLocation.parse("minecraft:leaves"));
        // Binding #minecraft:leaves to oak leaves and posting the event the game fires after a tag
        // reload makes the leaves entry match by membership.
        BuiltInRegistries.BLOCK.bindTags(Map.of(leaves, List.<Block>of(Blocks.OAK_LEAVES)));
        NeoForge.EVENT_BUS.post(new TagsUpdatedEvent());
        assertTrue(TsAssemblyClientConfig.isInvertBackfaceBlock(Blocks.OAK_LEAVES.defaultBlockState()));
        // 未绑定的 #c:glass_panes 规则按名称只匹配玻璃板
        assertFalse(RuleTileRegistry.hasRulesFor(Blocks.GLASS));
        assertTrue(RuleTileRegistry.hasRulesFor(Blocks.GLASS_PANE));

        // 已绑定的 #c:glass_blocks 不含玻璃时，玻璃不再按名称匹配
        TagKey<Block> glassBlocks = TagKey.create(Registries.BLOCK, ResourceLocation.parse("c:glass_blocks"));
        // Binding #c:glass_blocks to stone only means glass no longer matches that entry, even
        // though it matched while the tag was unbound.
        BuiltInRegistries.BLOCK.bindTags(Map.of(leaves, List.<Block>of(Blocks.OAK_LEAVES), glassBlocks, List.<Block>of(Blocks.STONE)));
        assertFalse(TsAssemblyClientConfig.isInvertBackfaceBlock(Blocks.GLASS.defaultBlockState()));
    }

    @Test
    void packRuleForms() {
        // These are the three forms: pack=block gives an exclusion for that pack, pack!=block a
        // lock on that pack, and =block with no pack a lock with an empty target.
        PackBlockMatcher matcher = new PackBlockMatcher(List.of("Pack.zip=minecraft:stone", "Other.zip!=minecraft:glass", "=minecraft:oak_leaves"));

        PackRuleResult exclude = matcher.getMatchedRule(Blocks.STONE.defaultBlockState(), Set.of("file/Pack.zip"));
        assertEquals(RuleType.EXCLUDE, exclude.type);
        // The target pack name is stored in lower case, while the active set carries the file/
        // prefix and the original casing.
        assertEquals("pack.zip", exclude.targetPack);
        // 排除规则仅在其资源包启用时生效
        assertNull(matcher.getMatchedRule(Blocks.STONE.defaultBlockState(), Set.of("file/Else.zip")));

        PackRuleResult lock = matcher.getMatchedRule(Blocks.GLASS.defaultBlockState(), Set.of());
        assertEquals(RuleType.LOCK, lock.type);
        assertFalse(lock.isPackActive);
        // The active set holds file/Other without the .zip suffix, yet the lock's pack is still
        // reported active.
        assertTrue(matcher.getMatchedRule(Blocks.GLASS.defaultBlockState(), Set.of("file/Other")).isPackActive);

        PackRuleResult vanilla = matcher.getMatchedRule(Blocks.OAK_LEAVES.defaultBlockState(), Set.of());
        assertEquals(RuleType.LOCK, vanilla.type);
        assertEquals("", vanilla.targetPack);
    }
}

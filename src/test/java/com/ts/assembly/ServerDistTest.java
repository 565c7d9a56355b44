/*
 * Boots the client with a glass world and the mod's pack named in options while the loader reports
 * a dedicated server. It then checks that nothing client-side took hold: the config is not loaded,
 * there are no reload listeners, the pack is unselected, the export command is unknown and glass
 * keeps its plain model.
 */
package com.ts.assembly;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ts.assembly.client.config.TsAssemblyClientConfig;
import com.ts.assembly.client.model.RuleTileBakedModel;

import net.minecraft.client.Minecraft;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;

import org.junit.jupiter.api.Test;

class ServerDistTest {
    @Test
    void offTheClientNothingIsRegistered() throws Exception {
        // Static field set before boot so setup sees the server side; nothing here resets it.
        FMLEnvironment.dist = Dist.DEDICATED_SERVER;
        TestClient.gameDir("world.txt", "0 0 0 minecraft:glass\n", "options.txt", "resourcePacks:[\"tsassembly_connected_glass\"]\n");
        TestClient.boot();
        Minecraft mc = Minecraft.getInstance();

        assertFalse(TsAssemblyClientConfig.SPEC.isLoaded());
        assertTrue(mc.getReloadListeners().isEmpty());
        assertFalse(mc.getResourcePackRepository().getSelectedIds().contains("tsassembly_connected_glass"));
        assertTrue(TestClient.chat("/tsassembly export minecraft:glass").contains("Unknown command"));
        assertFalse(mc.getBlockRenderer().getBlockModel(Blocks.GLASS.defaultBlockState()) instanceof RuleTileBakedModel);
    }
}

package com.ts.assembly;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ts.assembly.client.config.TsAssemblyClientConfig;
import com.ts.assembly.client.model.RuleTileBakedModel;
import com.ts.assembly.client.reload.RuleTileReloadListener;

import net.minecraft.client.Minecraft;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

class StartTest {
    @Test
    void clientStartRegistersEverything() throws Exception {
        TestClient.gameDir("world.txt", "0 0 0 minecraft:glass\n");
        String out = TestClient.boot();
        Minecraft mc = Minecraft.getInstance();

        assertTrue(TsAssemblyClientConfig.SPEC.isLoaded());
        assertTrue(mc.getReloadListeners().stream().anyMatch(l -> l instanceof RuleTileReloadListener));
        assertTrue(mc.getResourcePackRepository().getAvailableIds().contains("tsassembly_connected_glass"));
        assertNotNull(mc.getCommandDispatcher().getRoot().getChild("tsassembly"));
        assertInstanceOf(RuleTileBakedModel.class, mc.getBlockRenderer().getBlockModel(Blocks.GLASS.defaultBlockState()));
        assertTrue(out.contains("0 0 0 minecraft:glass side=north sprite=minecraft:block/glass"), out);
    }
}

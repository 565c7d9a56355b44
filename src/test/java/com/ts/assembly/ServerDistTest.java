package com.ts.assembly;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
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
        FMLEnvironment.dist = Dist.DEDICATED_SERVER;
        TestClient.gameDir("world.txt", "0 0 0 minecraft:glass\n");
        TestClient.boot();
        Minecraft mc = Minecraft.getInstance();

        assertFalse(TsAssemblyClientConfig.SPEC.isLoaded());
        assertTrue(mc.getReloadListeners().isEmpty());
        assertFalse(mc.getResourcePackRepository().getAvailableIds().contains("tsassembly_connected_glass"));
        assertNull(mc.getCommandDispatcher().getRoot().getChild("tsassembly"));
        assertFalse(mc.getBlockRenderer().getBlockModel(Blocks.GLASS.defaultBlockState()) instanceof RuleTileBakedModel);
    }
}

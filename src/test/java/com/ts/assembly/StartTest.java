/*
 * Boots the client with one glass block at the origin and the mod's pack named in options. It then
 * checks that each client hook took hold: the config, the reload listener, the selected pack, the
 * export command, the rule-tile glass model and its rendered output.
 */
package com.ts.assembly;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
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
        TestClient.gameDir("world.txt", "0 0 0 minecraft:glass\n", "options.txt", "resourcePacks:[\"tsassembly_connected_glass\"]\n");
        String out = TestClient.boot();
        Minecraft mc = Minecraft.getInstance();

        assertTrue(TsAssemblyClientConfig.SPEC.isLoaded());
        assertTrue(mc.getReloadListeners().stream().anyMatch(l -> l instanceof RuleTileReloadListener));
        assertTrue(mc.getResourcePackRepository().getSelectedIds().contains("tsassembly_connected_glass"));
        // A bad block id reaches the command's own error, which proves the command was registered.
        assertTrue(TestClient.chat("/tsassembly export minecraft:nope").contains("Unknown block type"));
        assertInstanceOf(RuleTileBakedModel.class, mc.getBlockRenderer().getBlockModel(Blocks.GLASS.defaultBlockState()));
        // The north face at 0 0 0 must use the composite sprite; out doubles as the failure
        // message.
        assertTrue(out.contains("0 0 0 minecraft:glass side=north sprite=tsassembly:block/glass_composite"), out);
    }
}

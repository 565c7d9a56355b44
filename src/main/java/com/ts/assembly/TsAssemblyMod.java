/*
 * Sets up the mod on the client only: on any other distribution the constructor returns before
 * registering anything. On the client it registers the client config spec and adds mod-bus
 * listeners for config loading and reloading, resource reload listeners and the built-in pack
 * finder, plus a game-bus listener for client commands. Config loading and reloading both re-bake
 * the config cache, but only when the event carries this mod's own spec.
 */
package com.ts.assembly;

import com.mojang.logging.LogUtils;
import com.ts.assembly.client.ModPackFinder;
import com.ts.assembly.client.TsAssemblyExportCommand;
import com.ts.assembly.client.config.TsAssemblyClientConfig;
import com.ts.assembly.client.reload.RuleTileReloadListener;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.client.event.RegisterClientCommandsEvent;
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.slf4j.Logger;

@Mod(TsAssemblyMod.MOD_ID)
public class TsAssemblyMod {
    public static final String MOD_ID = "tsassembly";
    public static final Logger LOGGER = LogUtils.getLogger();

    public TsAssemblyMod(IEventBus modEventBus, ModContainer modContainer) {
        // 仅客户端：非客户端环境直接返回，不注册任何内容
        if (FMLEnvironment.dist != Dist.CLIENT) return;

        // The spec instance registered here is the same object the config listeners compare
        // against by identity.
        modContainer.registerConfig(ModConfig.Type.CLIENT, TsAssemblyClientConfig.SPEC);

        modEventBus.addListener(this::onConfigLoad);
        modEventBus.addListener(this::onConfigReload);
        modEventBus.addListener(this::onRegisterReloadListeners);
        modEventBus.addListener(ModPackFinder::onAddPackFinders);

        // Client command registration is fired on the NeoForge game bus rather than the mod bus,
        // so this listener is attached to NeoForge.EVENT_BUS.
        NeoForge.EVENT_BUS.addListener(this::onRegisterClientCommands);
    }

    private void onConfigLoad(ModConfigEvent.Loading event) {
        // Config events fire for every mod's configs, so the reference comparison keeps other
        // mods' configs from triggering a re-bake.
        if (event.getConfig().getSpec() == TsAssemblyClientConfig.SPEC) {
            TsAssemblyClientConfig.bakeCache();
        }
    }

    private void onConfigReload(ModConfigEvent.Reloading event) {
        if (event.getConfig().getSpec() == TsAssemblyClientConfig.SPEC) {
            TsAssemblyClientConfig.bakeCache();
        }
    }

    private void onRegisterReloadListeners(RegisterClientReloadListenersEvent event) {
        event.registerReloadListener(new RuleTileReloadListener());
    }

    private void onRegisterClientCommands(RegisterClientCommandsEvent event) {
        TsAssemblyExportCommand.register(event.getDispatcher(), event.getBuildContext());
    }
}

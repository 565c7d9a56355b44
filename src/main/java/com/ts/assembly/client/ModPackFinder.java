/*
 * Puts the pack folder bundled inside the mod's own file into the client resource pack list. The
 * handler ignores every pack type other than client resources. It then resolves the folder inside
 * the mod file and registers a repository source that builds the Pack each time the repository
 * asks for it.
 */
package com.ts.assembly.client;

import java.nio.file.Path;
import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.PackLocationInfo;
import net.minecraft.server.packs.PackSelectionConfig;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.PathPackResources;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackSource;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.event.AddPackFindersEvent;
import net.neoforged.neoforgespi.language.IModFileInfo;

public class ModPackFinder {
    /**
     * The name argument is ignored, so every pack from this source shows the same translated
     * label.
     */
    private static final PackSource MOD_SOURCE = PackSource.create(name -> Component.translatable("pack.tsassembly.builtin"), true);

    public static void onAddPackFinders(AddPackFindersEvent event) {
        if (event.getPackType() != PackType.CLIENT_RESOURCES) return;

        // 获取本 Mod 的文件信息
        IModFileInfo modFile = ModList.get().getModFileById("tsassembly");
        // If the mod file cannot be found, no source is added and the bundled pack never appears.
        if (modFile == null) return;

        // 内置资源包位于 resources/resourcepacks/tsassembly_connected_glass
        Path resourcePath = modFile.getFile().findResource("resourcepacks/tsassembly_connected_glass");

        // The folder path is resolved once, when the event runs, and then captured by this lambda
        // for every later repository scan.
        event.addRepositorySource(consumer -> {
            PackLocationInfo locationInfo = new PackLocationInfo(
                    "tsassembly_connected_glass",
                    Component.translatable("pack.tsassembly.glass_pack_title"),
                    MOD_SOURCE,
                    Optional.empty()
            );

            // The pack is not required, is placed at the top by default, and is not locked to that
            // position, so players can still move or disable it.
            PackSelectionConfig selectionConfig = new PackSelectionConfig(false, Pack.Position.TOP, false);

            // 创建资源包
            Pack pack = Pack.readMetaAndCreate(
                    locationInfo,
                    new PathPackResources.PathResourcesSupplier(resourcePath),
                    PackType.CLIENT_RESOURCES,
                    selectionConfig
            );

            // A null pack, such as one whose metadata could not be read, is skipped so nothing
            // null reaches the consumer.
            if (pack != null) {
                consumer.accept(pack);
            }
        });
    }
}

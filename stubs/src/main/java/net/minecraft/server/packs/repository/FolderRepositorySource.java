// Stand-in for Minecraft's FolderRepositorySource: each folder or .zip with a pack.mcmeta, as file/<name>.
package net.minecraft.server.packs.repository;

import java.io.File;
import java.util.Arrays;
import java.util.Optional;
import java.util.function.Consumer;

import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.FilePackResources;
import net.minecraft.server.packs.PackLocationInfo;
import net.minecraft.server.packs.PackSelectionConfig;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.PathPackResources;

public class FolderRepositorySource implements RepositorySource {
    private final File folder;

    public FolderRepositorySource(File folder) { this.folder = folder; }

    @Override
    public void loadPacks(Consumer<Pack> onLoad) {
        File[] files = folder.listFiles();
        if (files == null) return;
        Arrays.sort(files);
        for (File f : files) {
            Pack.ResourcesSupplier supplier = f.isDirectory() ? new PathPackResources.PathResourcesSupplier(f.toPath())
                    : f.getName().endsWith(".zip") ? new FilePackResources.FileResourcesSupplier(f) : null;
            if (supplier == null) continue;
            PackLocationInfo info = new PackLocationInfo("file/" + f.getName(), Component.literal(f.getName()), PackSource.DEFAULT, Optional.empty());
            // The pack type and source are fixed here, whereas Minecraft's folder source takes
            // both from its constructor.
            Pack pack = Pack.readMetaAndCreate(info, supplier, PackType.CLIENT_RESOURCES, new PackSelectionConfig(false, Pack.Position.TOP, false));
            if (pack != null) onLoad.accept(pack);
        }
    }
}

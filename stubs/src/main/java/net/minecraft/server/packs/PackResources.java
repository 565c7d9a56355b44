// Stand-in for Minecraft's PackResources: the files of one pack.
package net.minecraft.server.packs;

import java.io.InputStream;
import java.util.Set;
import java.util.function.BiConsumer;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.IoSupplier;

public interface PackResources extends AutoCloseable {
    String packId();

    // A file at the pack's root, such as pack.mcmeta; null when absent
    IoSupplier<InputStream> getRootResource(String... path);

    // null when absent
    IoSupplier<InputStream> getResource(PackType type, ResourceLocation location);

    // Each file under assets/<namespace>/<path>/
    void listResources(PackType type, String namespace, String path, BiConsumer<ResourceLocation, IoSupplier<InputStream>> output);

    Set<String> getNamespaces(PackType type);

    @Override
    void close();
}

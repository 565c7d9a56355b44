// Stand-in for Minecraft's ResourceManager (the host is not served here).
package net.minecraft.server.packs.resources;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackResources;

public interface ResourceManager {
    // The top-most pack's file
    Optional<Resource> getResource(ResourceLocation location);

    // Every pack's file, bottom to top
    List<Resource> getResourceStack(ResourceLocation location);

    // Top-most files under a folder, by full location
    Map<ResourceLocation, Resource> listResources(String path, Predicate<ResourceLocation> filter);

    Stream<PackResources> listPacks();
}

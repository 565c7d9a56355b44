// Stand-in for Minecraft's MultiPackResourceManager: the selected packs, bottom to top.
package net.minecraft.server.packs.resources;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackType;

public class MultiPackResourceManager implements ResourceManager {
    private final PackType type;
    private final List<PackResources> packs;

    public MultiPackResourceManager(PackType type, List<PackResources> packs) {
        this.type = type;
        // Filter sections in pack.mcmeta are not read here, whereas in Minecraft a pack's filter
        // hides matching files of the packs below it.
        this.packs = List.copyOf(packs);
    }

    @Override
    public Optional<Resource> getResource(ResourceLocation location) {
        for (int i = packs.size() - 1; i >= 0; i--) {
            IoSupplier<InputStream> in = packs.get(i).getResource(type, location);
            if (in != null) return Optional.of(new Resource(packs.get(i), in));
        }
        return Optional.empty();
    }

    @Override
    public List<Resource> getResourceStack(ResourceLocation location) {
        List<Resource> stack = new ArrayList<>();
        for (PackResources pack : packs) {
            IoSupplier<InputStream> in = pack.getResource(type, location);
            if (in != null) stack.add(new Resource(pack, in));
        }
        return stack;
    }

    @Override
    public Map<ResourceLocation, Resource> listResources(String path, Predicate<ResourceLocation> filter) {
        Map<ResourceLocation, Resource> found = new TreeMap<>();
        for (PackResources pack : packs) {
            for (String namespace : pack.getNamespaces(type)) {
                pack.listResources(type, namespace, path, (loc, in) -> {
                    if (filter.test(loc)) found.put(loc, new Resource(pack, in));
                });
            }
        }
        return found;
    }

    @Override
    public Stream<PackResources> listPacks() { return packs.stream(); }
}

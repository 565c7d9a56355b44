// Stand-in for Minecraft's PathPackResources: a pack in a folder.
package net.minecraft.server.packs;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.resources.IoSupplier;

public class PathPackResources implements PackResources {
    private final PackLocationInfo location;
    private final Path root;

    public PathPackResources(PackLocationInfo location, Path root) {
        this.location = location;
        this.root = root;
    }

    @Override
    public String packId() { return location.id(); }

    private static IoSupplier<InputStream> open(Path file) {
        return Files.isRegularFile(file) ? () -> Files.newInputStream(file) : null;
    }

    @Override
    public IoSupplier<InputStream> getRootResource(String... path) {
        return open(root.resolve(String.join("/", path)));
    }

    @Override
    public IoSupplier<InputStream> getResource(PackType type, ResourceLocation loc) {
        return open(root.resolve(type.getDirectory()).resolve(loc.getNamespace()).resolve(loc.getPath()));
    }

    @Override
    public void listResources(PackType type, String namespace, String path, BiConsumer<ResourceLocation, IoSupplier<InputStream>> output) {
        Path nsRoot = root.resolve(type.getDirectory()).resolve(namespace);
        Path dir = nsRoot.resolve(path);
        if (!Files.isDirectory(dir)) return;
        try (Stream<Path> files = Files.walk(dir)) {
            files.filter(Files::isRegularFile).sorted().forEach(f -> {
                ResourceLocation loc = ResourceLocation.tryParse(namespace + ":" + nsRoot.relativize(f).toString().replace('\\', '/'));
                if (loc != null) output.accept(loc, () -> Files.newInputStream(f));
            });
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public Set<String> getNamespaces(PackType type) {
        Set<String> names = new HashSet<>();
        try (Stream<Path> dirs = Files.list(root.resolve(type.getDirectory()))) {
            // Minecraft skips, with a warning, folders whose names are not valid namespaces,
            // whereas this stub adds every folder name.
            dirs.filter(Files::isDirectory).forEach(d -> names.add(d.getFileName().toString()));
        } catch (IOException ignored) {
            // no assets folder: no namespaces
        }
        return names;
    }

    @Override
    public void close() {
    }

    public static class PathResourcesSupplier implements Pack.ResourcesSupplier {
        private final Path root;

        public PathResourcesSupplier(Path root) { this.root = root; }

        @Override
        public PackResources openPrimary(PackLocationInfo location) { return new PathPackResources(location, root); }
    }
}

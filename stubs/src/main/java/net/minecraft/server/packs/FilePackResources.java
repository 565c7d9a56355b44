// Stand-in for Minecraft's FilePackResources: a pack in a .zip file.
package net.minecraft.server.packs;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.resources.IoSupplier;

public class FilePackResources implements PackResources {
    private final PackLocationInfo location;
    private final ZipFile zip;

    public FilePackResources(PackLocationInfo location, File file) {
        this.location = location;
        try {
            // The zip is opened at construction in this stub, and a bad file throws, whereas
            // Minecraft opens it lazily and treats a zip it cannot open as having no files.
            this.zip = new ZipFile(file);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public String packId() { return location.id(); }

    private IoSupplier<InputStream> open(String name) {
        ZipEntry entry = zip.getEntry(name);
        return entry == null || entry.isDirectory() ? null : () -> zip.getInputStream(entry);
    }

    @Override
    public IoSupplier<InputStream> getRootResource(String... path) { return open(String.join("/", path)); }

    @Override
    public IoSupplier<InputStream> getResource(PackType type, ResourceLocation loc) {
        return open(type.getDirectory() + "/" + loc.getNamespace() + "/" + loc.getPath());
    }

    @Override
    public void listResources(PackType type, String namespace, String path, BiConsumer<ResourceLocation, IoSupplier<InputStream>> output) {
        String nsPrefix = type.getDirectory() + "/" + namespace + "/";
        zip.stream().filter(e -> !e.isDirectory() && e.getName().startsWith(nsPrefix + path + "/")).forEach(e -> {
            ResourceLocation loc = ResourceLocation.tryParse(namespace + ":" + e.getName().substring(nsPrefix.length()));
            if (loc != null) output.accept(loc, () -> zip.getInputStream(e));
        });
    }

    @Override
    public Set<String> getNamespaces(PackType type) {
        Set<String> names = new HashSet<>();
        zip.stream().map(ZipEntry::getName).filter(n -> n.startsWith(type.getDirectory() + "/")).forEach(n -> {
            String[] parts = n.split("/");
            // Minecraft also skips, with a warning, folder names that are not valid namespaces,
            // whereas this stub keeps every name.
            if (parts.length > 2) names.add(parts[1]);
        });
        return names;
    }

    @Override
    public void close() {
        try {
            zip.close();
        } catch (IOException ignored) {
            // already closed
        }
    }

    public static class FileResourcesSupplier implements Pack.ResourcesSupplier {
        private final File file;

        public FileResourcesSupplier(File file) { this.file = file; }

        @Override
        public PackResources openPrimary(PackLocationInfo location) { return new FilePackResources(location, file); }
    }
}

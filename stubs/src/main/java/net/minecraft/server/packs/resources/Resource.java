// Stand-in for Minecraft's Resource: a file of one pack.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.InputStream;

import net.minecraft.server.packs.PackResources;

/**
 * Unlike Minecraft's, this stub carries no .mcmeta metadata.
 */
public class Resource {
    private final PackResources source;
    private final IoSupplier<InputStream> streamSupplier;

    public Resource(PackResources source, IoSupplier<InputStream> streamSupplier) {
        this.source = source;
        this.streamSupplier = streamSupplier;
    }

    public String sourcePackId() { return source.packId(); }
    public InputStream open() throws IOException { return streamSupplier.get(); }
}

// Stand-in for Minecraft's IoSupplier (the host is not served here).
package net.minecraft.server.packs.resources;

import java.io.IOException;

public interface IoSupplier<T> {
    T get() throws IOException;
}

// Stand-in for NeoForge's IModFile (the host is not served here).
package net.neoforged.neoforgespi.locating;

import java.nio.file.Path;

public interface IModFile {
    Path findResource(String... path);
}

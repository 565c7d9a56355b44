// Stand-in for NeoForge's ModList: the loaded mods' files by mod id.
package net.neoforged.fml;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import net.neoforged.neoforgespi.language.IModFileInfo;

public class ModList {
    private static final ModList INSTANCE = new ModList();

    private final Map<String, IModFileInfo> files = new HashMap<>();

    public static ModList get() { return INSTANCE; }

    // The mod's file is the class-path root that holds its manifest
    public void add(String modId, Path root) {
        files.put(modId, () -> path -> root.resolve(String.join("/", path)));
    }

    public IModFileInfo getModFileById(String modId) { return files.get(modId); }
}

// Stand-in for Minecraft's PreparableReloadListener: run at each resource reload (here in one thread).
package net.minecraft.server.packs.resources;

import net.minecraft.util.profiling.ProfilerFiller;

public interface PreparableReloadListener {
    void reload(ResourceManager manager, ProfilerFiller profiler);
}

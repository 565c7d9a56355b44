// Stand-in for Minecraft's PackSource: where a pack comes from (its decorated name is for the pack screen, which the stand-in host has not).
package net.minecraft.server.packs.repository;

import java.util.function.Function;

import net.minecraft.network.chat.Component;

public interface PackSource {
    PackSource BUILT_IN = create(Function.identity(), true);
    PackSource DEFAULT = create(Function.identity(), false);

    static PackSource create(Function<Component, Component> decorator, boolean addAutomatically) {
        // Both arguments are ignored here; Minecraft keeps them.
        return new PackSource() {};
    }
}

// Stand-in for Minecraft's PackSource: how a pack's name is shown.
package net.minecraft.server.packs.repository;

import java.util.function.Function;

import net.minecraft.network.chat.Component;

public interface PackSource {
    PackSource BUILT_IN = create(Function.identity(), true);
    PackSource DEFAULT = create(Function.identity(), false);

    Component decorate(Component name);

    boolean shouldAddAutomatically();

    static PackSource create(Function<Component, Component> decorator, boolean addAutomatically) {
        return new PackSource() {
            @Override
            public Component decorate(Component name) { return decorator.apply(name); }

            @Override
            public boolean shouldAddAutomatically() { return addAutomatically; }
        };
    }
}

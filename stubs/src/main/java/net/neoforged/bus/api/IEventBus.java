// Stand-in for NeoForge's IEventBus (the host is not served here).
package net.neoforged.bus.api;

import java.util.function.Consumer;

public interface IEventBus {
    <T extends Event> void addListener(Consumer<T> listener);

    <T extends Event> void addListener(Class<T> eventType, Consumer<T> listener);

    // Each static @SubscribeEvent method of the class
    void register(Class<?> subscriber);

    <T extends Event> T post(T event);
}

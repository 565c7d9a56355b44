// Stand-in for Minecraft's Holder (the host is not served here).
package net.minecraft.core;

public interface Holder<T> {
    T value();
}

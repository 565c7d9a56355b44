// Stand-in for Minecraft's ItemOverrides: the stand-in host has no items, so no overrides.
package net.minecraft.client.renderer.block.model;

public class ItemOverrides {
    public static final ItemOverrides EMPTY = new ItemOverrides();
}

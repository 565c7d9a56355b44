// Stand-in for Minecraft's ItemTransforms: the stand-in host has no items, so no transforms.
package net.minecraft.client.renderer.block.model;

public class ItemTransforms {
    public static final ItemTransforms NO_TRANSFORMS = new ItemTransforms();
}

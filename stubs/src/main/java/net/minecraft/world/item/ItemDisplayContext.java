// Stand-in for Minecraft's ItemDisplayContext (the host is not served here).
package net.minecraft.world.item;

public enum ItemDisplayContext {
    /**
     * Minecraft also has hand and head contexts.
     */
    NONE, GUI, GROUND, FIXED
}

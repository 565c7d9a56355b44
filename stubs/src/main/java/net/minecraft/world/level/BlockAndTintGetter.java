// Stand-in for Minecraft's BlockAndTintGetter (the host is not served here).
package net.minecraft.world.level;

public interface BlockAndTintGetter extends BlockGetter {
}
